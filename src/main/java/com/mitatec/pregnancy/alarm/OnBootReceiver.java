package com.mitatec.pregnancy.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mitatec.pregnancy.prefs.PrefsManager;

/**
 * Restarts the scheduled alarm to notify the user a new week started.
 * 
 */
public class OnBootReceiver extends BroadcastReceiver {
  
  /**
   * Alarms do not survive a reboot. The weekly alarm is set again only if the user has it enabled.
   */
  public void onReceive(Context context, Intent intent) {
    PrefsManager prefs = PrefsManager.getInstance(context);
    boolean enabled = prefs.is("weekly_alarm");
    if(enabled) {
      WeeklyAlarmHelper.scheduleWeeklyAlarm(context);
    }
  }
}
