/*
 * Submits a new password, confirmed by an SMS code, for a given username as a URL-encoded UTF-8
 * form POST, and reports the outcome to a Handler. Exactly one message is always sent. NET_ERROR
 * means the POST threw. CHANGE_SUCCESS or CHANGE_FAIL follows the boolean that doPost returns.
 */
package com.pelralia.sanxing.engine;

import android.content.Context;
import android.os.Handler;

import com.pelralia.droid.utils.StringUtil;
import com.pelralia.sanxing.activity.SetNewPasswordAtivity;
import com.pelralia.sanxing.storage.PreferenceStorage;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

public class SetNewPasswordTask extends AbstractHttpTask {
    
    private Handler handler;
    
    private String newPassword;
    
    private String smsCode;
    
    private String username;
    
    private PreferenceStorage ps;
    
    public SetNewPasswordTask(Context ctx, Handler handler, String newPassword, String smsCode, String username){
        this.handler = handler;
        this.newPassword = newPassword;
        this.smsCode = smsCode;
        this.username = username;
        this.ps = new PreferenceStorage(ctx);
    }

    @Override
    public void run() {
        List<NameValuePair> parameters = new ArrayList<NameValuePair>();
        parameters.add(new BasicNameValuePair("accessKey", "YOUR_ACCESS_KEY"));
        parameters.add(new BasicNameValuePair("username", username));
        parameters.add(new BasicNameValuePair("smsCode", smsCode));
        // Only the MD5 digest of the new password is sent, under the key "newpassword"; the other
        // values are sent as given.
        parameters.add(new BasicNameValuePair("newpassword", StringUtil.encodeMD5(newPassword)));
        UrlEncodedFormEntity entity = null;
        try {
            // Every Java platform must support UTF-8, so this catch is not expected to run; if it
            // did, entity would stay null and be passed to doPost as is.
            entity = new UrlEncodedFormEntity(parameters, "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            //ignore
        }
        boolean success = false;
        try {
            success = doPost("https://api.backend.example/api/account/password/submit/newpassword", entity);
        } catch (Exception ex) {
            // Returning here keeps the success/fail branch from also sending a message, so the
            // Handler gets exactly one.
            handler.sendEmptyMessage(SetNewPasswordAtivity.NET_ERROR);
            return;
        }
        // true gives CHANGE_SUCCESS; false, including a default left by a POST that did not throw,
        // gives CHANGE_FAIL.
        if (success == true) {
        	handler.sendEmptyMessage(SetNewPasswordAtivity.CHANGE_SUCCESS);
        } else {
            handler.sendEmptyMessage(SetNewPasswordAtivity.CHANGE_FAIL);
        }
    }
}
