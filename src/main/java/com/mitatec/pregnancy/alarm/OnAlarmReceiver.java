/*
 * Gates the weekly alarm on the "weekly_alarm" setting, which reads false when unset, and starts
 * WeeklyAlarmService through WakefulIntentService.sendWakefulWork.
 */
package com.mitatec.pregnancy.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mitatec.pregnancy.prefs.PrefsManager;

/**
 * Receives the weekly alarm and hands it on, under a wake lock, to the service that posts the
 * new-week notification, while the user has the notification enabled.
 */
public class OnAlarmReceiver extends BroadcastReceiver {

  public void onReceive(Context context, Intent intent) {
    if (PrefsManager.getInstance(context).is("weekly_alarm")) {
      // The wake lock is taken here, before onReceive returns.
      WakefulIntentService.sendWakefulWork(context, WeeklyAlarmService.class);
    }
  }
}
