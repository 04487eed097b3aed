/*
 * Stand-in for the Facebook SDK's SessionEvents: not served, so a plain local replacement. Tells
 * the registered auth listeners how a log-in ended.
 */
package com.mitatec.facebook;

import java.util.ArrayList;
import java.util.List;

public class SessionEvents {
    private static final List<AuthListener> sAuthListeners = new ArrayList<AuthListener>();

    public static synchronized void addAuthListener(AuthListener listener) {
        sAuthListeners.add(listener);
    }

    public static synchronized void removeAllAuthListeners() {
        sAuthListeners.clear();
    }

    static void onLoginSuccess() {
        for (AuthListener listener : listeners()) {
            listener.onAuthSucceed();
        }
    }

    static void onLoginError(String error) {
        for (AuthListener listener : listeners()) {
            listener.onAuthFail(error);
        }
    }

    private static synchronized List<AuthListener> listeners() {
        return new ArrayList<AuthListener>(sAuthListeners);
    }

    public interface AuthListener {
        void onAuthSucceed();

        void onAuthFail(String error);
    }
}
