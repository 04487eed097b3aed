/*
 * doInBackground builds the client with BaseAuthChecker.getTwitter and posts mStatus, reducing
 * every outcome to a Boolean; onPostExecute then shows a toast on the UI thread.
 */
package com.mitatec.pregnancy.twitter;

import android.content.Context;
import android.os.AsyncTask;

import com.mitatec.pregnancy.R;
import com.mitatec.pregnancy.util.ToastUtils;

import twitter4j.Twitter;
import twitter4j.TwitterException;

/**
 * Tweets a status off the main thread with the account saved by Settings, then tells the user how
 * it went.
 */
public class BaseAsyncTweet extends AsyncTask<Void, Void, Boolean> {
    private final Context mContext;
    private final String mStatus;

    public BaseAsyncTweet(Context context, String status) {
        mContext = context;
        mStatus = status;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        Twitter twitter = BaseAuthChecker.getTwitter(mContext);
        if (twitter == null) {
            // No saved tokens counts as a failure, so the user sees the error toast.
            return false;
        }
        try {
            twitter.updateStatus(mStatus);
            return true;
        } catch (TwitterException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean tweeted) {
        if (tweeted) {
            ToastUtils.showSuccessToast(mContext, R.string.success_tweet);
        } else {
            ToastUtils.showErrorToast(mContext, R.string.error_tweeting);
        }
    }
}
