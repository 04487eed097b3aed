/*
 * Stand-in for the Facebook Android SDK's AsyncFacebookRunner: not served, so a plain local
 * replacement. Requests are answered by Facebook's in-memory Graph API after the call has returned,
 * as the SDK's are: the answer is posted to the main looper, which keeps runs deterministic.
 */
package com.mitatec.facebook;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class AsyncFacebookRunner {
    private final Facebook mFacebook;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public AsyncFacebookRunner(Facebook facebook) {
        mFacebook = facebook;
    }

    public void request(String graphPath, BaseRequestListener listener) {
        request(graphPath, new Bundle(), "GET", listener, null);
    }

    public void request(final String graphPath, final Bundle parameters, final String httpMethod,
            final BaseRequestListener listener, final Object state) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                String response;
                try {
                    response = Facebook.graph(mFacebook.getAccessToken(), graphPath, parameters, httpMethod);
                } catch (FacebookError e) {
                    listener.onFacebookError(e, state);
                    return;
                }
                listener.onComplete(response, state);
            }
        });
    }

    /**
     * Ends the session: its access token stops working and the Facebook object has none.
     */
    public void logout(Context context, final BaseRequestListener listener) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Facebook.expireToken(mFacebook.getAccessToken());
                mFacebook.setAccessToken(null);
                listener.onComplete("true", null);
            }
        });
    }
}
