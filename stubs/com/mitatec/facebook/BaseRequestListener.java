/*
 * Stand-in for the Facebook SDK's BaseRequestListener: not served, so a plain local replacement.
 * Receives what AsyncFacebookRunner answers.
 */
package com.mitatec.facebook;

import android.util.Log;

public abstract class BaseRequestListener {
    public abstract void onComplete(String response, Object state);

    public void onFacebookError(FacebookError e, Object state) {
        Log.e("Facebook", e.getMessage());
    }
}
