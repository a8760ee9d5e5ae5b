package com.pelralia.sanxing.broadcastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsMessage;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SMSBroadcastReceiver extends BroadcastReceiver {
	public static final String SMS_RECEIVED_ACTION = "android.provider.Telephony.SMS_RECEIVED";
	private String sender;
	private String content;
	private long date;
	private String verificationCode;
	private Date timeDate;
	private SimpleDateFormat simpleDateFormat;
	
	private static MessageListener mMessageListener;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// Only the SMS_RECEIVED action is handled, and only once a screen has set the listener; any
		// other intent passes through untouched.
		if (intent.getAction().equals(SMS_RECEIVED_ACTION) && mMessageListener != null) {
			Object[] pdus = (Object[]) intent.getExtras().get("pdus");
			// Each PDU is handled on its own, so a multi-part message notifies the listener once
			// per part.
			for (Object pdu : pdus) {
				SmsMessage sms = SmsMessage.createFromPdu((byte[]) pdu);
				sender = sms.getDisplayOriginatingAddress();
				content = sms.getDisplayMessageBody();
				// only 16-character messages are treated as verification messages
				if(content.length() == 16) {
					verificationCode = get_StringNum(content);

					date = sms.getTimestampMillis();
					timeDate = new Date(date);
					simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					simpleDateFormat.format(timeDate);
					
					mMessageListener.onReceived(verificationCode);
					// Only a verification message is kept from the receivers after this one.
					this.abortBroadcast();
				} else {
					// Messages of any other length still notify the listener, with an empty
					// string.
					mMessageListener.onReceived("");
				}
			}
		}

	}
	
	public interface MessageListener {
		public void onReceived(String message);
	}
	
	public void setOnReceivedMessageListener(MessageListener messageListener) {
		// The listener is static, so the last one set serves every receiver instance.
		mMessageListener = messageListener;
	}
	
	/**
	 * Keeps only ASCII digits in order, e.g. "ab12cd34" gives "1234"; null or empty input gives
	 * "".
	 */
	public String get_StringNum(String content){
		String result="";
		if(content==null||"".equals(content))
			return result;
		for (int i = 0; i < content.length(); i++) {
			if(content.charAt(i)>=48 && content.charAt(i)<=57)
				result+= content.charAt(i);
		}
		return result;
	}

}
