/*
 * Stand-in for the Pontiflex ad SDK's AdManagerFactory: not served, so a plain local replacement
 * that shows no ads. Its managers hold no registration data unless a test sets some with
 * setRegistrationData.
 */
package com.pontiflex.mobile.webview.sdk;

import android.app.Application;

import java.util.HashMap;
import java.util.Map;

public class AdManagerFactory {
    private static final Map<String, String> sRegistrationData = new HashMap<String, String>();

    public static IAdManager createInstance(Application application) {
        return new AdManager();
    }

    /**
     * Test hook: what the user gave at registration under this key (e.g. first_name, last_name,
     * email, postalCode); null forgets the key.
     */
    public static synchronized void setRegistrationData(String key, String value) {
        if (value == null) {
            sRegistrationData.remove(key);
        } else {
            sRegistrationData.put(key, value);
        }
    }

    /**
     * Test hook: forgets all registration data.
     */
    public static synchronized void reset() {
        sRegistrationData.clear();
    }

    private static class AdManager implements IAdManager {
        @Override
        public void setRegistrationRequired(boolean required) {
        }

        @Override
        public void setRegistrationMode(RegistrationMode mode) {
        }

        @Override
        public String getRegistrationData(String key) {
            synchronized (AdManagerFactory.class) {
                return sRegistrationData.get(key);
            }
        }
    }
}
