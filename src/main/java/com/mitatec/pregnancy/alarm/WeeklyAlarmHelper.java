package com.mitatec.pregnancy.alarm;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

import com.mitatec.pregnancy.R;
import com.mitatec.pregnancy.prefs.PrefsManager;
import com.mitatec.pregnancy.ui.ThisWeek;
import com.mitatec.pregnancy.util.AlreadyHadTheChildException;
import com.mitatec.pregnancy.util.WeeksUtil;

import java.util.Calendar;

/**
 * Schedules, shows and cancels the new-week notification, using the prefs "due_date",
 * "preferred_alarm_time" and "last_weekly_alarm_execution".
 */
public class WeeklyAlarmHelper {

  private WeeklyAlarmHelper() {};
  
  /**
   * One week in milliseconds: 1000*60*60*24*7 = 604,800,000, which still fits in int arithmetic.
   */
  private static final long WEEK=1000*60*60*24*7;
  /**
   * Both the alarm's PendingIntent request code and the notification id use this value.
   */
  private static final int WEEKLY_ALARM_REQUEST=0;

  /**
   * Returns the general intent set to be executed on a certain moment.
   * 
   * @param context Context
   * @return PendingIntent Pending intent to be executed when alarm goes off
   */
  public static PendingIntent getWeeklyAlarmIntent(Context context) {
    Intent i=new Intent(context, OnAlarmReceiver.class);
    // The same component and request code give an equal PendingIntent, so cancelWeeklyAlarm
    // matches what scheduleWeeklyAlarm set.
    PendingIntent pi=PendingIntent.getBroadcast(context, WEEKLY_ALARM_REQUEST, i, 0);

    return(pi);
  }

   /**
   * Schedule weekly alarm to notify user of beginning week, based on due date.
   * 
   * @param context The context
   */
  public static void scheduleWeeklyAlarm(Context context) {
    
    PrefsManager prefs = PrefsManager.getInstance(context);
    
    // Calculate alarm start time based on due date
    Calendar dueDate = prefs.getCalendar("due_date");
    try {
      long lastExecution = prefs.getLong("last_weekly_alarm_execution");
      long startOfNextWeek = WeeksUtil.getStartOfNextWeek(dueDate, lastExecution);
      // Only the hour and minute of this value are used. The default is a fixed instant.
      long preferredTime = prefs.getLong("preferred_alarm_time", 1303135200000L);
      Calendar preferredTimeCal = Calendar.getInstance();
      preferredTimeCal.setTimeInMillis(preferredTime);
      Calendar calendar = Calendar.getInstance();
      calendar.setTimeInMillis(startOfNextWeek);
      // Use same time the user selected as preference
      calendar.set(Calendar.HOUR_OF_DAY, preferredTimeCal.get(Calendar.HOUR_OF_DAY));
      calendar.set(Calendar.MINUTE, preferredTimeCal.get(Calendar.MINUTE));
      // Seconds are zeroed, but milliseconds are kept from startOfNextWeek.
      calendar.set(Calendar.SECOND, 0);
      long alarmTime = calendar.getTimeInMillis();
      
      Log.i("WeeklyAlarm", "Setting alarm to " + calendar.getTime());
  
      // Converts wall-clock time to the elapsed-realtime base. Example: an alarm due in 2 h with
      // elapsedRealtime 10,000 ms gives 7,210,000. A time already past fires at once.
      long triggerTime = (alarmTime - System.currentTimeMillis()) + SystemClock.elapsedRealtime();
  
      AlarmManager mgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
      PendingIntent pi = WeeklyAlarmHelper.getWeeklyAlarmIntent(context);
      // Setting the alarm with an equal PendingIntent replaces any earlier one. It then repeats
      // every WEEK from the first trigger.
      mgr.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerTime, WEEK, pi);
      
    } catch (AlreadyHadTheChildException e) {
      // In this case nothing is scheduled, and any alarm already set is left as it is.
      e.printStackTrace();
    }
  }

  /**
   * Show notification when a new week has started.
   * 
   * @param context The context
   */
  public static void showWeeklyAlarmNotification(Context context) {
    
    int icon = R.drawable.icon;
    String tickerText = context.getString(R.string.today_starts_week);
    long when = System.currentTimeMillis();

    // Create notification
    Notification notification = new Notification(icon, tickerText, when);

    // Click action
    Intent notificationIntent = new Intent(context, ThisWeek.class);
    PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);

    // Set notification text
    PrefsManager prefs = PrefsManager.getInstance(context);
    Calendar dueDate = prefs.getCalendar("due_date");
    int currentWeek=0;
    try {
      currentWeek = WeeksUtil.getCurrentWeek(dueDate);
    } catch (AlreadyHadTheChildException e) {
      // Past the due date there is no new week: the repeating alarm ends and nothing is shown.
      e.printStackTrace();
      cancelWeeklyAlarm(context);
      return;
    }
    String ending = WeeksUtil.getNumberEnding(currentWeek);
    String contentTitle = context.getString(R.string.new_week_just_started, ending);
    String contentText = context.getString(R.string.click_to_see_more_info);
    notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
    notification.defaults = notification.defaults | Notification.DEFAULT_SOUND;
    notification.vibrate= new long[]{500,200,200,500};
    notification.flags = notification.flags | Notification.FLAG_AUTO_CANCEL;

    // Show notification
    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    // Reusing the same id replaces the previous week's notification instead of adding a second
    // one.
    notificationManager.notify(WEEKLY_ALARM_REQUEST, notification);

    // Set executed
    prefs.setLong("last_weekly_alarm_execution", System.currentTimeMillis());
  }

  /**
   * Only the alarm is cancelled. A shown notification and the stored last execution are left
   * untouched.
   */
  public static void cancelWeeklyAlarm(Context context) {
    AlarmManager mgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
    PendingIntent pi = WeeklyAlarmHelper.getWeeklyAlarmIntent(context);

    mgr.cancel(pi);
    Log.i("WeeklyAlarm", "Canceling weekly alarm");
  }
}
