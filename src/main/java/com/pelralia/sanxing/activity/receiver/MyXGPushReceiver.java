/*
 * Reacts to push-service callbacks but acts only on pass-through text messages; the registration,
 * tag and notification callbacks are empty. onTextMessage reads the message's custom JSON and
 * plays the user's default notification sound through playKeyVoice. It then saves the message
 * through XGMessageDao and posts a system notification whose tap either opens the message URL or
 * starts LoginStartActivity. The only instance state is the MediaPlayer of the latest sound.
 */
package com.pelralia.sanxing.activity.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.Log;

import com.pelralia.droid.utils.StringUtil;
import com.pelralia.sanxing.MyApplication;
import com.pelralia.sanxing.activity.LoginStartActivity;
import com.pelralia.sanxing.activity.R;
import com.pelralia.sanxing.db.XGMessageDao;
import com.pelralia.sanxing.domain.XGMessage;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 接收自定义消息或通知点击等事件
 */
public class MyXGPushReceiver extends XGPushBaseReceiver {

	/**
	 * Everything is dropped unless the custom content parses as JSON and carries a numeric
	 * msgType; only then is it kept unread, a sound played and a notification posted.
	 */
	private static final String TAG = "MyXGPushReceiver";
	
	/**
	 * Player for the latest notification sound; each call of playKeyVoice replaces it.
	 */
	private MediaPlayer mp;

	/**
	 * 反注册的回调
	 * 
	 * @param context
	 *            上下文
	 * @param errorCode
	 *            错误码
	 */
	@Override
	public void onUnregisterResult(Context context, int errorCode) {
		
	}

	/**
	 * 设置标签的回调
	 * 
	 * @param context
	 *            上下文
	 * @param errorCode
	 *            错误码。如果返回0，则说明已经成功绑定了一个标签到设备
	 * @param tagName
	 *            操作的标签内容
	 */
	@Override
	public void onSetTagResult(Context context, int errorCode, String tagName) {
		
	}

	/**
	 * 删除标签的回调
	 * 
	 * @param context
	 *            上下文
	 * @param errorCode
	 *            错误码。如果返回0，则说明已经成功从设备取消绑定一个标签
	 * @param tagName
	 *            被操作的标签名称
	 */
	@Override
	public void onDeleteTagResult(Context context, int errorCode, String tagName) {
		
	}

	/**
	 * 收到透传消息的回调
	 * 
	 * @param context
	 *            上下文
	 * @param message
	 *            接收到的消息的详细信息
	 */
	@Override
	public void onTextMessage(Context ctx, XGPushTextMessage message) {
		String content = message.getContent();
		
		//获取自定义key-value
		String customContent =  message.getCustomContent();
		// -1 means no usable message. It stays -1 when customContent is not a JSON object, or when
		// msgType is missing or not an integer string: optString then yields "" or text that
		// parseInt rejects, and the empty catch swallows the exception. For example,
		// {"msgType":"abc"} is dropped.
		int msgType = -1;
		String url = null;
		String shareId = null;
		int shareType = -1;
		
		try{
			JSONObject jsonObject = new JSONObject(customContent);
			msgType = Integer.parseInt(jsonObject.optString("msgType"));
			url = jsonObject.optString("url");
			// Once msgType has parsed, a missing shareType becomes 0 through optInt, and a missing
			// url or shareId becomes an empty string rather than null.
			shareType = jsonObject.optInt("shareType");
			shareId = jsonObject.optString("shareId");

		}catch(Exception e){}
		
		if (msgType != -1) {
			//有声音
			playKeyVoice();
			
			Log.d(TAG, "content:"+content);//消息内容
			Log.d(TAG, "msgType:"+msgType);
			Log.d(TAG, "url:"+url);
			Log.d(TAG, "shareType:"+shareType);
			Log.d(TAG, "shareId:"+shareId);
			
			// This one clock reading feeds the stored receive time, the notification's when field
			// and the notification id, so all three agree.
			long now = System.currentTimeMillis();
			
			//保存消息，未读
			XGMessage xgMsg = new XGMessage();
			xgMsg.setContent(content);
			xgMsg.setUrl(url);
			xgMsg.setMsgType(msgType);
			xgMsg.setSharedType(shareType);
			xgMsg.setSharedId(shareId);
			xgMsg.setReceiveTime(new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss").format(new Date(now)));
			new XGMessageDao().addNewMessage(xgMsg);
			
			//点击通知后
			Intent go = new Intent();
			// Only type 0 with a non-empty url opens the page; any other type, or type 0 without a
			// url, falls back to LoginStartActivity.
			if(msgType == 0 && !StringUtil.isEmpty(url)){
				//弹出网页
				go.setAction("android.intent.action.VIEW");  
				go.addCategory("android.intent.category.DEFAULT");  
				go.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				Uri uri = Uri.parse(url);  
				go.setDataAndType(uri, "text/html");  
			}else{
				//无操作
				go.setClass(ctx, LoginStartActivity.class);
			}
		
			
			// Every notification uses request code 0, so intents that are equal under
			// Intent.filterEquals map to one PendingIntent: all LoginStartActivity taps share it,
			// while VIEW intents differ by their URL data.
			PendingIntent pi = PendingIntent.getActivity(ctx, 0, go, 0);
			
			//构造Notification
			@SuppressWarnings("deprecation")
			Notification notification = new Notification.Builder(ctx)
						.setSmallIcon(R.drawable.app_icon)
						.setContentTitle(ctx.getString(R.string.app_name))
						.setContentText(content).setWhen(now)
						.setContentIntent(pi).build();
				
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
				
			NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
			// The id is whole seconds since the epoch, so two messages received in the same second
			// share an id and the later replaces the earlier notification; for example, now values
			// of 5,200 ms and 5,900 ms both give id 5.
			nm.notify((int)(now/1000), notification);
		}
		
	}

	/**
	 * 通知的回调
	 * 
	 * @param context
	 *            上下文
	 * @param message
	 *            接收到的通知的详细信息
	 */
	@Override
	public void onNotifactionClickedResult(Context context,
			XGPushClickedResult message) {
		
	}

	/**
	 * 通知的回调
	 * 
	 * @param context
	 *            上下文
	 * @param message
	 *            接收到的通知的详细信息
	 */
	@Override
	public void onNotifactionShowedResult(Context context,
			XGPushShowedResult message) {
		
	}

	/**
	 * 注册的回调
	 * 
	 * @param context
	 *            上下文
	 * @param errorCode
	 *            错误码。如果返回0，则说明注册成功，否则说明注册失败
	 * 
	 * @param message
	 *            注册结果
	 */
	@Override
	public void onRegisterResult(Context context, int errorCode,
			XGPushRegisterResult message) {
		
	}
	
	/**
	 * Any exception from create, stop or prepare is printed and swallowed, so a failed sound never
	 * stops the message from being saved and shown.
	 */
	private void playKeyVoice() {  
        try {  
            mp = MediaPlayer.create(MyApplication.getInstance(), getSystemDefaultRingtoneUri());  
            if (mp.isPlaying())  
                mp.stop();  
                  
            mp.prepare();  
        } catch (IllegalStateException e) {  
            e.printStackTrace();  
        } catch (Exception e) {  

            e.printStackTrace();  
        }  
        // 没有默认通知铃声时 create 返回 null
        if (mp != null)  
            mp.start();  

    }  
	
	/**
	 * Returns the notification sound the user has currently chosen in system settings, not a sound
	 * bundled with the app.
	 */
	private Uri getSystemDefaultRingtoneUri() {  
        return RingtoneManager.getActualDefaultRingtoneUri(MyApplication.getInstance(), RingtoneManager.TYPE_NOTIFICATION);  
    }  

}
