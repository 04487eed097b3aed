/*
 * Stand-in for the Pontiflex ad SDK's IAdManager: not served, so a plain local replacement. See
 * AdManagerFactory.
 */
package com.pontiflex.mobile.webview.sdk;

public interface IAdManager {
    void setRegistrationRequired(boolean required);

    void setRegistrationMode(RegistrationMode mode);

    /**
     * @return what the user gave at registration under this key, or null
     */
    String getRegistrationData(String key);

    enum RegistrationMode {
        RegistrationAtLaunch
    }
}
