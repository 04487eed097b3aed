/*
 * Stand-in for the Facebook SDK's LoginDialogListener: not served, so a plain local replacement.
 * Passes the log-in dialog's outcome on to SessionEvents' auth listeners.
 */
package com.mitatec.facebook;

import android.os.Bundle;

public class LoginDialogListener {
    void onComplete(Bundle values) {
        SessionEvents.onLoginSuccess();
    }

    void onFacebookError(FacebookError error) {
        SessionEvents.onLoginError(error.getMessage());
    }
}
