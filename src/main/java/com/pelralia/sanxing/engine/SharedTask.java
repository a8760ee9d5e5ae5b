/*
 * Sends a request to share one device, given by MAC address, with another user's phone number. It
 * posts a URL-encoded UTF-8 form to the shareHistory/request endpoint, authenticated with the
 * username and password in PreferenceStorage. The Handler always receives exactly one message:
 * NET_ERROR if the POST throws, otherwise SHARED_SUCCESS or SHARED_FAIL depending on what doPost
 * returns.
 */
package com.pelralia.sanxing.engine;

import android.content.Context;
import android.os.Handler;

import com.pelralia.sanxing.activity.SharedActivity;
import com.pelralia.sanxing.storage.PreferenceStorage;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

public class SharedTask extends AbstractHttpTask {
    
    private Handler handler;
    
    private String phone;
    
    private int shareType;
    
    private String macAddress;
    
    private PreferenceStorage ps;
    
    public SharedTask(Context ctx, Handler handler, String phone, int shareType, String macAddress){
        this.handler = handler;
        this.phone = phone;
        this.shareType = shareType;
        this.macAddress = macAddress;
        this.ps = new PreferenceStorage(ctx);
    }

    @Override
    public void run() {
        // Credentials are read when the task runs, not when it is built, so a login that changes
        // in between is picked up.
        String user = ps.getUsername();
        String pass = ps.getPassword();
        List<NameValuePair> parameters = new ArrayList<NameValuePair>();
        parameters.add(new BasicNameValuePair("accessKey", "YOUR_ACCESS_KEY"));
        parameters.add(new BasicNameValuePair("username", user));
        parameters.add(new BasicNameValuePair("password", pass));
        // The recipient is sent under "toUsername", so the phone number must be the other
        // account's username.
        parameters.add(new BasicNameValuePair("toUsername", phone));
        // Concatenation turns the int into its decimal text, e.g. 2 becomes "2".
        parameters.add(new BasicNameValuePair("shareType", shareType + ""));
        parameters.add(new BasicNameValuePair("macAddress", macAddress));
        UrlEncodedFormEntity entity = null;
        try {
            entity = new UrlEncodedFormEntity(parameters, "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            //ignore
        }
    	boolean success = false;
        try {
            success = doPost("https://api.backend.example/api/shareHistory/request", entity);
        } catch (Exception ex) {
            // Returning here keeps the success/fail branch from also sending a message.
            handler.sendEmptyMessage(SharedActivity.NET_ERROR);
            return;
        }
        // The doPost result alone picks SHARED_SUCCESS or SHARED_FAIL.
        if(success == true){
            handler.sendEmptyMessage(SharedActivity.SHARED_SUCCESS);
        } else {
            handler.sendEmptyMessage(SharedActivity.SHARED_FAIL);
        }
    }

}
