/*
 * Stand-in for the Facebook SDK's SessionStore: not served, so a plain local replacement. Keeps the
 * access token in a SharedPreferences file of its own.
 */
package com.mitatec.facebook;

import android.content.Context;
import android.content.SharedPreferences;

public class SessionStore {
    private static final String FILE = "facebook-session";
    private static final String TOKEN = "access_token";

    public static boolean save(Context context, Facebook session) {
        return prefs(context).edit().putString(TOKEN, session.getAccessToken()).commit();
    }

    /**
     * @return whether a valid session was restored
     */
    public static boolean restore(Context context, Facebook session) {
        session.setAccessToken(prefs(context).getString(TOKEN, null));
        return session.isSessionValid();
    }

    public static void clear(Context context) {
        prefs(context).edit().clear().commit();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }
}
