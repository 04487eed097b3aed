/*
 * Stand-in for the Facebook Android SDK's AsyncFacebookRunner: not served, so a plain local
 * replacement. Requests are answered by Facebook's in-memory Graph API, and the listener is called
 * synchronously on the calling thread.
 */
package com.mitatec.facebook;

import android.content.Context;
import android.os.Bundle;

public class AsyncFacebookRunner {
    private final Facebook mFacebook;

    public AsyncFacebookRunner(Facebook facebook) {
        mFacebook = facebook;
    }

    public void request(String graphPath, BaseRequestListener listener) {
        request(graphPath, new Bundle(), "GET", listener, null);
    }

    public void request(String graphPath, Bundle parameters, String httpMethod, BaseRequestListener listener,
            Object state) {
        String response;
        try {
            response = Facebook.graph(mFacebook.getAccessToken(), graphPath, parameters, httpMethod);
        } catch (FacebookError e) {
            listener.onFacebookError(e, state);
            return;
        }
        listener.onComplete(response, state);
    }

    /**
     * Ends the session: its access token stops working and the Facebook object has none.
     */
    public void logout(Context context, BaseRequestListener listener) {
        Facebook.expireToken(mFacebook.getAccessToken());
        mFacebook.setAccessToken(null);
        listener.onComplete("true", null);
    }
}
