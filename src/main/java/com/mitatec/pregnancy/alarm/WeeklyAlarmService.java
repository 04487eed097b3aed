/*
 * Background service whose wakeful work shows the weekly notification through WeeklyAlarmHelper,
 * using the application context.
 */
package com.mitatec.pregnancy.alarm;

import android.content.Intent;

public class WeeklyAlarmService extends WakefulIntentService {

  public WeeklyAlarmService() {
    super("WeeklyAlarmService");
  }

  @Override
  protected void doWakefulWork(Intent intent) {
    WeeklyAlarmHelper.showWeeklyAlarmNotification(getApplicationContext());
  }
}
