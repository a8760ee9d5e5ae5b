/*
 * Base class for background request tasks. Subclasses implement run() and call one of these
 * helpers, each of which builds its own DefaultHttpClient, sends a single GET or POST, and shuts
 * that client's connection manager down in a finally block, so no connection state is shared
 * between calls. Network and JSON exceptions are not caught here; they reach the caller after
 * cleanup, while a non-200 status only logs and yields false, null, or no file. The helpers differ
 * only in how they read a 200 reply: a boolean from the "success" flag, the raw body, the body or
 * the "msg" text, the "url" field, or the body streamed to a file.
 */
package com.pelralia.sanxing.engine;

import android.util.Log;

import com.pelralia.droid.utils.StreamUtil;
import com.pelralia.droid.utils.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public abstract class AbstractHttpTask implements Runnable {
	
	private static final String TAG = "AbstractHttpTask";
	
	/**
	 * Returns true only when the status is 200, StringUtil.isEmptyJson does not reject the body,
	 * and its JSON has "success" true; for example, {"success":false,"msg":"x"} logs x and returns
	 * false.
	 */
	protected boolean doPost(String url, HttpEntity entity) throws Exception {
		HttpClient client = new DefaultHttpClient();
		// The value 3000 is in milliseconds.
		HttpConnectionParams.setConnectionTimeout(client.getParams(), 3000);//设置连接超时
        HttpPost post = new HttpPost(url);
        post.setEntity(entity);
        boolean result = false;
        try {
            HttpResponse response = client.execute(post);
            if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
            	String content = EntityUtils.toString(response.getEntity());
            	if( !StringUtil.isEmptyJson(content) ){
            		JSONObject jo = new JSONObject(content);
            		// optBoolean yields false when the key is missing or is not a boolean, so a
            		// reply without "success" counts as failure.
            		if( jo.optBoolean("success") ){
            			result = true;
            		}
            		else{
            			result = false;
            			Log.e(TAG, jo.optString("msg"));
            		}
            	}
            }
            else{
            	Log.e(TAG, "Response Status Code is not 200");
            }
        }
        finally {
            // Runs whether execute returns or throws, and releases only this call's own client.
            client.getConnectionManager().shutdown();
        }
        return result;
	}
	
	/**
	 * Returns the body unchanged on a 200 reply that StringUtil.isEmptyJson does not reject, and
	 * null otherwise, so the caller cannot tell a non-200 status from an empty body.
	 */
	protected String doGet(String url) throws Exception {
		HttpClient client = new DefaultHttpClient();
		HttpConnectionParams.setConnectionTimeout(client.getParams(), 3000);//设置超时
        HttpGet get = new HttpGet(url);
        String result = null;
        try {
            HttpResponse response = client.execute(get);
            if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
            	String content = EntityUtils.toString(response.getEntity());
            	if( !StringUtil.isEmptyJson(content) ){
            		result = content;
            	}
            }
            else{
            	Log.e(TAG, "Response Status Code is not 200");
            }
        }
        finally {
            client.getConnectionManager().shutdown();
        }
        return result;
	}
	//带返回json的doPost方法
	protected String doPost3(String url, HttpEntity entity) throws Exception {
		HttpClient client = new DefaultHttpClient();
		HttpConnectionParams.setConnectionTimeout(client.getParams(), 3000);//设置连接超时
        HttpPost post = new HttpPost(url);
        post.setEntity(entity);
        String result = null;
        try {
            HttpResponse response = client.execute(post);
            if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
            	String content = EntityUtils.toString(response.getEntity());
            	if( !StringUtil.isEmptyJson(content) ){
            		JSONObject jo = new JSONObject(content);
            		if( jo.optBoolean("success") ){
            			result = content;
            		}
            		else{
            			// optString gives an empty string when "msg" is absent, so
            			// {"success":false} returns "" rather than null.
            			result = jo.optString("msg");
            			Log.e(TAG, jo.optString("msg"));
            		}
            	}
            }
            else{
            	Log.e(TAG, "Response Status Code is not 200");
            }
        }
        finally {
            client.getConnectionManager().shutdown();
        }
        return result;
	}

	/**
	 * Checks only StringUtil.isEmpty, not the JSON form, then reads "url" with getString, which
	 * throws JSONException when the key is absent; that exception propagates after the finally
	 * block.
	 */
	protected String doPost1(String url, HttpEntity entity) throws Exception {
		HttpClient client = new DefaultHttpClient();
		HttpConnectionParams.setConnectionTimeout(client.getParams(), 3000);//设置连接超时
        HttpPost post = new HttpPost(url);
        post.setEntity(entity);
        String result = null;
        try {
            HttpResponse response = client.execute(post);
            if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
            	String content = EntityUtils.toString(response.getEntity());
            	if( !StringUtil.isEmpty(content) ){
            		JSONObject jo = new JSONObject(content);
            		result = jo.getString("url");
            	}
            }
            else{
            	Log.e(TAG, "Response Status Code is not 200");
            }
        }
        finally {
            client.getConnectionManager().shutdown();
        }
        return result;
	}
	/**
	 * Writes the body of a 200 reply to file; on any other status it logs and returns before the
	 * FileOutputStream is created, so the file is left untouched.
	 */
	protected void doGetFile(String url, File file) throws Exception{
		HttpClient client = new DefaultHttpClient();
		HttpConnectionParams.setConnectionTimeout(client.getParams(), 3000);//设置超时
        HttpGet get = new HttpGet(url);
        InputStream in = null;
        FileOutputStream out = null;
        try {
        	HttpResponse response = client.execute(get);
        	if(response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
        		Log.e(TAG, "Response Status Code is not 200");
        		return;
        	}
        	HttpEntity httpEntity = response.getEntity();
            in = httpEntity.getContent();
            out = new FileOutputStream(file);
        	// Copies in 4096-byte chunks and writes only the count that read returned; a final
        	// short read of 1000 bytes writes exactly 1000, and -1 marks the end of the stream.
        	byte[] buffer = new byte[4096];
        	while (true) {
        	int data = in.read(buffer);
        	if (data == -1) {
        	break;
        	}
        	out.write(buffer,0, data);
        	}
        	out.flush();
        }
        catch (Exception e) {
        	// 下载未完成时删除文件，下次重新下载
        	file.delete();
        	// Rethrows after the delete so the caller still sees the failure.
        	throw e;
        }
        finally {
        	// Closes out before in; these calls also run on the early return, when both are still
        	// null.
        	StreamUtil.safeClose(out);
     		StreamUtil.safeClose(in);
     		client.getConnectionManager().shutdown();
        }
	}
}
