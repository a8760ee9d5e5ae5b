/*
 * Builds a TLS SSLContext whose trust decisions come only from the certificates in the BKS
 * keystore shipped as the raw resource suplcerts. The keystore is opened with a fixed password
 * through the application's Resources. An X509 TrustManagerFactory is initialised from it, and the
 * context is set up with those trust managers. No client key managers are supplied.
 */
package com.pelralia.sanxing.engine;

import android.util.Log;

import com.pelralia.sanxing.MyApplication;
import com.pelralia.sanxing.activity.R;

import java.io.InputStream;
import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

public class SslContextFactory {
    private static final String CLIENT_KEY_KEYSTORE = "BKS";
    private static final String CLIENT_TRUST_KEYSTORE = "BKS";
    private static final String CLIENT_TRUST_PASSWORD = "KEYSTORE_PASSWORD";
    private static final String CLIENT_AGREEMENT = "TLS";
    private static final String CLIENT_KEY_MANAGER = "X509";
    private static final String CLIENT_TRUST_MANAGER = "X509";
    private SSLSocket Client_sslSocket;
    MyApplication ctx = MyApplication.getInstance();
    SSLContext sslContext;
    
    public SSLContext getSslContext() {
    	
		try {
			// A new context is created on every call and replaces the field, so earlier callers
			// keep their own instance.
			sslContext = SSLContext.getInstance(CLIENT_AGREEMENT);
			TrustManagerFactory trustManager = TrustManagerFactory
					.getInstance(CLIENT_TRUST_MANAGER);
			KeyStore tks = KeyStore.getInstance(CLIENT_TRUST_KEYSTORE);
			InputStream is = ctx.getResources().openRawResource(R.raw.suplcerts);
			try {
				tks.load(is, CLIENT_TRUST_PASSWORD.toCharArray());
			} finally {
				// The finally block closes the raw resource stream whether or not the keystore
				// loads.
				is.close();
			}
			trustManager.init(tks);
			// Null key managers mean no client certificate is offered; a null SecureRandom makes
			// the provider use its default source.
			sslContext.init(null, trustManager.getTrustManagers(), null);
		} catch (final Exception e) {
			// Any failure is only logged; the method then returns whatever the field holds at that
			// point, which may be null or a context that was never initialised.
			Log.e("SslContextFactory", e.getMessage());
		}
		
        return sslContext;
    }
}
