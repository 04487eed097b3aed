/*
 * Holds only the permission list; the private constructor keeps the class from being instantiated.
 */
package com.mitatec.pregnancy.facebook;

/**
 * Facebook values shared by the screens that log in and share.
 */
public final class FacebookConstants {
    /**
     * Asked at log-in: "email" to read the address along with the public name, "publish_stream" to
     * post to the wall.
     */
    public static final String[] PERMISSIONS = { "email", "publish_stream" };

    private FacebookConstants() {
    }
}
