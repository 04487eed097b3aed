/*
 * Turns the result of a wall-post request into a success or an error toast.
 */
package com.mitatec.pregnancy.facebook;

import android.app.Activity;

import com.mitatec.facebook.BaseRequestListener;
import com.mitatec.facebook.FacebookError;
import com.mitatec.pregnancy.R;
import com.mitatec.pregnancy.util.ToastUtils;

/**
 * Tells the user, on the UI thread, whether a post to the Facebook wall went through.
 */
public class SharerListener extends BaseRequestListener {
    private final Activity mActivity;

    public SharerListener(Activity activity) {
        mActivity = activity;
    }

    @Override
    public void onComplete(String response, Object state) {
        // The request callback may arrive off the UI thread, and toasts must be shown on it, so
        // both outcomes are posted there.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showSuccessToast(mActivity, R.string.shared);
            }
        });
    }

    @Override
    public void onFacebookError(FacebookError e, Object state) {
        // The base class's handling runs before the toast is queued.
        super.onFacebookError(e, state);
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showErrorToast(mActivity, R.string.error_sharing);
            }
        });
    }
}
