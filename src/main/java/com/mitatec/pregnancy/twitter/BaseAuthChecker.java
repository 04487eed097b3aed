/*
 * doInBackground builds a client from the saved tokens, calls verifyCredentials and maps the
 * result to a status code. onPostExecute then passes that code to mCallback on the UI thread,
 * together with the verified client on success only. getTwitter is shared with BaseAsyncTweet, so
 * both use the same tokens.
 */
package com.mitatec.pregnancy.twitter;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.mitatec.pregnancy.prefs.PrefsManager;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;

/**
 * Checks off the main thread whether the Twitter tokens saved by Settings still work, and hands the
 * outcome to an OnAuthCheckerResult on the UI thread.
 */
public class BaseAuthChecker extends AsyncTask<Void, Void, Integer> {
    public static final String CONSUMER_KEY = "YOUR_TWITTER_CONSUMER_KEY";
    public static final String CONSUMER_SECRET = "YOUR_TWITTER_CONSUMER_SECRET";

    private final Context mContext;
    private final OnAuthCheckerResult mCallback;
    /**
     * Set only after verifyCredentials succeeds, so the callback gets null for every non-zero
     * status.
     */
    private Twitter mTwitter;

    public BaseAuthChecker(Context context, OnAuthCheckerResult callback) {
        mContext = context;
        mCallback = callback;
    }

    /**
     * @return 0 when the tokens work, 1 when there are none or Twitter refuses them, 2 on a network
     *         failure, 3 on any other problem
     */
    @Override
    protected Integer doInBackground(Void... voids) {
        Twitter twitter = getTwitter(mContext);
        if (twitter == null) {
            return 1;
        }
        try {
            twitter.verifyCredentials();
            mTwitter = twitter;
            return 0;
        } catch (TwitterException e) {
            // 401 means Twitter rejected the tokens, which counts the same as having none.
            if (e.getStatusCode() == 401) {
                return 1;
            }
            // isCausedByNetworkIssue separates connection failures from other errors.
            return e.isCausedByNetworkIssue() ? 2 : 3;
        }
    }

    @Override
    protected void onPostExecute(Integer status) {
        mCallback.onAuthChecker(status, mTwitter);
    }

    /**
     * @return a Twitter client with the tokens Settings saved, or null when there are none
     */
    static Twitter getTwitter(Context context) {
        PrefsManager prefs = PrefsManager.getInstance(context);
        String token = prefs.get("oauth_token");
        String secret = prefs.get("oauth_token_secret");
        // isEmpty catches both a missing key, read as null, and an empty value.
        if (TextUtils.isEmpty(token) || TextUtils.isEmpty(secret)) {
            return null;
        }
        // A new client on every call, set up with the app's consumer pair and the user's access
        // token.
        Twitter twitter = new TwitterFactory().getInstance();
        twitter.setOAuthConsumer(CONSUMER_KEY, CONSUMER_SECRET);
        twitter.setOAuthAccessToken(new AccessToken(token, secret));
        return twitter;
    }

    public interface OnAuthCheckerResult {
        /**
         * @param status as returned by doInBackground
         * @param twitter the verified client when status is 0, otherwise null
         */
        void onAuthChecker(int status, Twitter twitter);
    }
}
