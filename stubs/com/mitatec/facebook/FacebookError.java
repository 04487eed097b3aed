/*
 * Stand-in for the Facebook SDK's FacebookError: not served, so a plain local replacement. An
 * error answered by Facebook.
 */
package com.mitatec.facebook;

public class FacebookError extends Exception {
    private static final long serialVersionUID = 1L;

    public FacebookError(String message) {
        super(message);
    }
}
