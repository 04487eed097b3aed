/*
 * Stand-in for the Airpush ad SDK: not served, so a plain local replacement that shows no ads.
 */
package com.airpush.android;

import android.content.Context;

public class Airpush {
    public Airpush(Context context, String appId, String apiKey) {
    }
}
