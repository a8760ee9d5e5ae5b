/*
 * Requests the user's share history with the saved credentials as query parameters. When the reply
 * is not empty, every message from XGMessageDao().getMyMessageList() is deleted. The raw JSON is
 * then handed to the Handler as the object of GET_SHAREHISTORY_SUCCESS. A failed request is only
 * logged, and the task then ends without a message.
 */
package com.pelralia.sanxing.engine;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.pelralia.droid.utils.StringUtil;
import com.pelralia.sanxing.activity.MessageListActivity;
import com.pelralia.sanxing.db.XGMessageDao;
import com.pelralia.sanxing.domain.XGMessage;
import com.pelralia.sanxing.storage.FileStorage;
import com.pelralia.sanxing.storage.PreferenceStorage;

import java.util.List;

public class GetShareHistoryTask extends AbstractHttpTask{

	private static final String TAG = "GetShareHistoryTask";
	private Handler handler;
	private PreferenceStorage ps;
	private FileStorage fs;
	
	private String shareId;
	private int shareType;
	private String content;
	private String time;
	private boolean agree;
	private List<XGMessage> allXGMessageList = null;
	
	private boolean result = false;
	private int agreeFlag;
	
	private int tag;
	
	public GetShareHistoryTask(Context context, Handler handler, int tag){
		this.handler = handler;
		ps = new PreferenceStorage(context);
		fs = new FileStorage();
		this.tag = tag;
	}
	
	@Override
	public void run() {
		shareHistory();
	}
	
	private void shareHistory(){
		Uri uri = Uri.parse("https://appserver.example/api/shareHistory/list");
		Uri.Builder builder = uri.buildUpon();
		builder.appendQueryParameter("accessKey", "YOUR_ACCESS_KEY");
		builder.appendQueryParameter("username", ps.getUsername());
		builder.appendQueryParameter("password", ps.getPassword());
		String urlString = builder.build().toString();
		String json = null;
		try {
			// If doGet throws, json stays null and the non-empty check below decides whether
			// anything more happens.
			json = doGet(urlString);
		} catch(Exception ex) {
			Log.e(TAG, ex.getMessage(), ex);
		}
		if(!StringUtil.isEmptyJson(json)){
			allXGMessageList = new XGMessageDao().getMyMessageList();
			// Messages are deleted one at a time, in list order, before the handler is told
			// anything. The deletion happens whatever the value of tag.
			for(int i = 0; i < allXGMessageList.size(); i++){
				new XGMessageDao().deleteMessage(allXGMessageList.get(i));
			}
			
			try {
				// Tags 1 and 2 send the same message with the same JSON, and any other tag sends
				// nothing. Exceptions from sending are swallowed.
				if(tag == 1){
					handler.sendMessage(handler.obtainMessage(MessageListActivity.GET_SHAREHISTORY_SUCCESS, json));
				}else if(tag == 2){
					handler.sendMessage(handler.obtainMessage(MessageListActivity.GET_SHAREHISTORY_SUCCESS, json));
				}
			} catch (Exception e) {
			}			
		}
	}
}
