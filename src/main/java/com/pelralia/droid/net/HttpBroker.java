/*
 * Wraps one DefaultHttpClient with 3 s connect and 5 s read timeouts and reuses it across calls.
 * get and post return the body as a string, and getImage decodes a Bitmap from the stream.
 * getCachableImage downloads an image once into an external-storage cache keyed by the URL's file
 * name and decodes from that file afterwards. Any status other than 200 becomes an IOException,
 * and every request is aborted in finally so its connection is released back to the shared client.
 */
package com.pelralia.droid.net;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.pelralia.droid.utils.StreamUtil;
import com.pelralia.droid.utils.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * Http请求工具类
 */
public class HttpBroker {

	/** 图片缓存目录 */
	public static final String IMAGE_CACHE = "/pelralia/cache";
	/** 请求客户端 */
	private HttpClient client;

	/**
	 * Http请求工具类构造函数 初始化请求超时时间
	 */
	public HttpBroker() {
		// Timeouts are in milliseconds and apply to every request made through this instance.
		client = new DefaultHttpClient();
		HttpParams params = client.getParams();
		// 设置连接超时时间
		params.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 3000);
		// 设置数据获取超时时间
		params.setParameter(CoreConnectionPNames.SO_TIMEOUT, 5000);
	}

	/**
	 * 发送Http GET请求
	 * 
	 * @param url
	 *            请求的URL地址
	 * @return 请求响应的报文数据信息
	 * @throws IOException
	 *             请求发生出错时抛出
	 */
	public String get(String url) throws IOException {
		String data;
		HttpGet get = new HttpGet(url);
		try {
			HttpResponse resp = client.execute(get);
			int statusCode = resp.getStatusLine().getStatusCode();
			if (statusCode == HttpStatus.SC_OK) {
				// EntityUtils.toString uses the entity's declared charset and falls back to
				// ISO-8859-1 when none is given.
				data = EntityUtils.toString(resp.getEntity());
			} else {
				throw new IOException("http response status code is not 200");
			}
		} finally {
			// 只释放本次请求的连接，client留给下次请求
			get.abort();
		}
		return data;
	}

	/**
	 * 发送Http POST请求
	 * 
	 * @param url
	 *            请求的URL地址
	 * @return 请求响应的报文数据信息
	 * @throws IOException
	 *             请求发生出错时抛出
	 */
	public String post(String url) throws IOException {
		String data;
		HttpPost post = new HttpPost(url);
		// The POST carries no body; only the URL is sent.
		post.setEntity(null);
		try {
			HttpResponse resp = client.execute(post);
			int statusCode = resp.getStatusLine().getStatusCode();
			if (statusCode == HttpStatus.SC_OK) {
				data = EntityUtils.toString(resp.getEntity());
			} else {
				throw new IOException("http response status code is not 200");
			}
		} finally {
			post.abort();
		}
		return data;
	}

	/**
	 * 获取远程Internet上的图片
	 * 
	 * @param url
	 *            图片在网络上的URL地址
	 * @return Bitmap图片对象
	 * @throws IOException
	 *             获取图片发生异常时抛出
	 */
	public Bitmap getImage(String url) throws IOException {
		Bitmap image;
		HttpGet get = new HttpGet(url);
		InputStream in = null;
		try {
			HttpResponse resp = client.execute(get);
			// The status is checked before reading, so an error page is never handed to the
			// decoder.
			if (resp.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				throw new IOException("http response status code is not 200");
			}
			HttpEntity entity = resp.getEntity();
			in = entity.getContent();
			// decodeStream returns null rather than throwing when the data is not a decodable
			// image, so callers can receive null.
			image = BitmapFactory.decodeStream(in);
		} finally {
			StreamUtil.safeClose(in);
			get.abort();
		}
		return image;
	}

	/**
	 * 获取图片并进行本机缓存 若缓存中已存在，则直接使用缓存中的图片
	 * 
	 * @param url
	 *            图片在网络上的URL地址
	 * @return Bitmap图片对象
	 * @throws IOException
	 *             获取图片发生异常时抛出
	 */
	public Bitmap getCachableImage(String url) throws IOException {
		File baseDir = Environment.getExternalStorageDirectory();
		File dir = new File(baseDir, IMAGE_CACHE);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// The cache key is only the file name from the URL, so two URLs ending in the same name
		// share one cached file.
		String filename = StringUtil.getFilename(url);
		File image = new File(baseDir, IMAGE_CACHE + "/" + filename);
		// An existing file counts as cached. Otherwise an empty file is created first and then
		// filled from the response.
		if (!image.exists()) {
			image.createNewFile();
			HttpGet get = new HttpGet(url);
			InputStream in = null;
			FileOutputStream fout = null;
			try {
				HttpResponse resp = client.execute(get);
				if (resp.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
					throw new IOException("http response status code is not 200");
				}
				HttpEntity entity = resp.getEntity();
				in = entity.getContent();
				fout = new FileOutputStream(image);
				byte[] b = new byte[4096];
				int ch = -1;
				while ((ch = in.read(b)) != -1) {
					fout.write(b, 0, ch);
				}
				fout.flush();
			} catch (IOException e) {
				// 下载未完成时删除缓存文件，下次重新下载
				image.delete();
				// The IOException from the status check also lands here, so a non-200 response
				// leaves no cache file either.
				throw e;
			} finally {
				StreamUtil.safeClose(fout);
				StreamUtil.safeClose(in);
				get.abort();
			}
		}
		// decodeFile returns null when the cached file cannot be decoded as an image.
		return BitmapFactory.decodeFile(image.getAbsolutePath());
	}

}
