/*
 * Uploads at most one queued icon image per run as a multipart POST, and removes the queue entry
 * once the server accepts it or the local file is gone. The uploadingImage flag on MyApplication
 * keeps runs from overlapping. The finally block clears the flag on every exit, including the
 * early returns.
 */
package com.pelralia.sanxing.engine;

import android.content.Context;
import android.util.Log;

import com.pelralia.droid.utils.StringUtil;
import com.pelralia.sanxing.MyApplication;
import com.pelralia.sanxing.db.ImageQueueDao;
import com.pelralia.sanxing.domain.ImageQueue;
import com.pelralia.sanxing.storage.FileStorage;
import com.pelralia.sanxing.storage.PreferenceStorage;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

public class SynchUpImageTask extends AbstractHttpTask{
	
	private static final String TAG = "SynchUpImageTask";
	
	private PreferenceStorage ps;
	
	public SynchUpImageTask(Context ctx){
		this.ps = new PreferenceStorage(ctx);
	}

	@Override
	public void run() {
		if(!MyApplication.getInstance().isUploadingImage()){
			MyApplication.getInstance().setUploadingImage(true);
			try {
				ImageQueueDao dao = new ImageQueueDao();
				// Only one entry is handled per run, so repeated runs drain the queue one image at
				// a time.
				ImageQueue iq = dao.getLatestOne();
				if(iq != null){
					String imageName = iq.getImageName();
					// An entry with an empty name ends the run without being removed from the
					// queue.
					if(StringUtil.isEmpty(imageName)){
						return;
					}
					FileStorage fs = new FileStorage();
					File dir = fs.getIconDir();
					File file = new File(dir, imageName);
					//本地文件已不存在，直接移出队列
					if(!file.exists()){
						// The queue entry is removed without any request being made.
						dao.finishSynchUp(iq);
						return;
					}
					//Use MultipartEntity
					MultipartEntity entity = new MultipartEntity();
					Charset charset = Charset.forName("UTF-8");
					try {
						// The text parts carry the access key, the stored credentials and the
						// image name, each encoded as UTF-8, and the file goes in a separate
						// "file" part.
						entity.addPart("accessKey", new StringBody("YOUR_ACCESS_KEY", charset));
						entity.addPart("username", new StringBody(ps.getUsername(), charset));
						entity.addPart("password", new StringBody(ps.getPassword(), charset));
						entity.addPart("imageName", new StringBody(imageName, charset));
					} catch (UnsupportedEncodingException ex) {
						Log.e(TAG, ex.getMessage(), ex);
					}
					FileBody fileBody = new FileBody(file);
					entity.addPart("file", fileBody);
					boolean success = false;
					try {
						success = doPost("https://appserver.example/image/upload", entity);
					} catch (Exception ex) {
						Log.e(TAG, ex.getMessage(), ex);
					}
					// A failed post leaves the entry queued, so the same image is retried on the
					// next run.
					if(success){
						dao.finishSynchUp(iq);
					}
				}
			} finally {
				MyApplication.getInstance().setUploadingImage(false);
			}
		}
	}

}
