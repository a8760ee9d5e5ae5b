/*
 * Registers a new account by POSTing the username, password and SMS code as a URL-encoded UTF-8
 * form to the account/signup endpoint. It needs no Context or stored preferences; everything comes
 * from the constructor. PhoneRegisterMainActivity's Handler gets exactly one message: NET_ERROR if
 * the POST throws, otherwise SIGNUP_SUCCESS or SIGNUP_FAIL from doPost's result.
 */
package com.pelralia.sanxing.engine;

import android.os.Handler;

import com.pelralia.sanxing.activity.PhoneRegisterMainActivity;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

public class SignupTask extends AbstractHttpTask {
    
    private Handler handler;
    
    private String username;
    
    private String password;
    
    private String smscode;
    
    public SignupTask(Handler handler, String username, String password, String smscode){
        this.handler = handler;
        this.username = username;
        this.password = password;
        this.smscode = smscode;
    }

    @Override
    public void run() {
        List<NameValuePair> parameters = new ArrayList<NameValuePair>();
        parameters.add(new BasicNameValuePair("accessKey", "YOUR_ACCESS_KEY"));
        parameters.add(new BasicNameValuePair("username", username));
        // The password is sent exactly as passed in; any hashing is left to the caller.
        parameters.add(new BasicNameValuePair("password", password));
        parameters.add(new BasicNameValuePair("smsCode", smscode));
        UrlEncodedFormEntity entity = null;
        try {
            // UTF-8 support is required on every Java platform, so this catch is not expected to
            // run; entity would otherwise stay null.
            entity = new UrlEncodedFormEntity(parameters, "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            //ignore
        }
        boolean success = false;
        try {
            success = doPost("https://api.backend.example/api/account/signup", entity);
        } catch (Exception ex) {
            // Return after NET_ERROR so that no second message follows.
            handler.sendEmptyMessage(PhoneRegisterMainActivity.NET_ERROR);
            return;
        }
        if (success == true) {
        	handler.sendEmptyMessage(PhoneRegisterMainActivity.SIGNUP_SUCCESS);
        } else {
            handler.sendEmptyMessage(PhoneRegisterMainActivity.SIGNUP_FAIL);
        }
    }
}
