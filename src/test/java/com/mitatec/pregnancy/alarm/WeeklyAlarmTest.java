/*
 * Drives the weekly notification chain through Robolectric shadows: a boot broadcast with saved
 * prefs, the scheduled alarm's PendingIntent, the started service run by hand, and finally the
 * posted notification. Each test sets due_date and weekly_alarm itself, then idles the main looper
 * so queued broadcasts reach their receivers before anything is asserted.
 */
package com.mitatec.pregnancy.alarm;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import com.mitatec.pregnancy.R;
import com.mitatec.pregnancy.prefs.PrefsManager;
import com.mitatec.pregnancy.ui.ThisWeek;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.Calendar;

/**
 * J14 (new-week notification): boot schedules the weekly alarm, the alarm reaches OnAlarmReceiver,
 * WeeklyAlarmService posts the notification; nothing happens while notifications are off.
 */
@RunWith(RobolectricTestRunner.class)
public class WeeklyAlarmTest {

    /**
     * One week in milliseconds, used both for the due-date offsets and for the expected repeat
     * interval.
     */
    private static final long WEEK = 7 * 24 * 3600 * 1000L;

    private final Application app = RuntimeEnvironment.getApplication();
    private final PrefsManager prefs = PrefsManager.getInstance(app);
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    private static Calendar calendar(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return calendar;
    }

    private void boot(boolean notificationsOn) {
        // A due date 20.5 weeks ahead means 19.5 of the 40 weeks have passed, so the pregnancy is
        // in its 20th week, the ordinal the notification title must show.
        prefs.setLong("due_date", System.currentTimeMillis() + 20 * WEEK + WEEK / 2);
        prefs.setBoolean("weekly_alarm", notificationsOn);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Runs the boot receiver that sendBroadcast queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bootSchedulesAlarmThatPostsNewWeekNotification() throws Exception {
        boot(true);

        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.type);
        assertEquals(WEEK, alarm.interval);
        // Converts the elapsed-realtime trigger to wall-clock time by adding its distance from now
        // to the current time.
        Calendar at = calendar(alarm.triggerAtTime - SystemClock.elapsedRealtime() + System.currentTimeMillis());
        // Only this instant's hour and minute in the default zone are compared with the trigger.
        Calendar preferred = calendar(1303135200000L);
        // The alarm falls on the weekday on which the pregnancy started, 40 weeks before the due
        // date, so it fires as each new week begins.
        assertEquals(calendar(prefs.getLong("due_date") - 40 * WEEK).get(Calendar.DAY_OF_WEEK), at.get(Calendar.DAY_OF_WEEK));
        assertEquals(preferred.get(Calendar.HOUR_OF_DAY), at.get(Calendar.HOUR_OF_DAY));
        assertEquals(preferred.get(Calendar.MINUTE), at.get(Calendar.MINUTE));
        long inAWeek = at.getTimeInMillis() - System.currentTimeMillis();
        // The next occurrence lies strictly in the future and at most one week away.
        assertTrue(inAWeek > 0 && inAWeek <= WEEK);

        // Firing the PendingIntent delivers the broadcast to OnAlarmReceiver, which must start
        // WeeklyAlarmService and leave a wake lock held for it.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent work = shadowOf(app).getNextStartedService();
        assertEquals(WeeklyAlarmService.class.getName(), work.getComponent().getClassName());
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        // handleIntent runs the service's work synchronously; after it, the lock must be released
        // and the run time recorded.
        Robolectric.buildIntentService(WeeklyAlarmService.class, work).create().handleIntent();

        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals(app.getString(R.string.new_week_just_started, "20th"), shadowOf(notification).getContentTitle());
        assertEquals(ThisWeek.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        assertTrue(prefs.getLong("last_weekly_alarm_execution") > 0);
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void passedDueDateEndsTheAlarmAndPostsNothing() throws Exception {
        boot(true);
        // Moving the due date into the past after the alarm is scheduled makes the next run find
        // the pregnancy over.
        prefs.setLong("due_date", System.currentTimeMillis() - WEEK);

        alarms.peekNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        Robolectric.buildIntentService(WeeklyAlarmService.class, shadowOf(app).getNextStartedService()).create().handleIntent();

        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
        // Besides posting nothing, that run cancels the repeating alarm.
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void notificationsOffScheduleAndPostNothing() {
        boot(false);
        assertNull(alarms.getNextScheduledAlarm());

        // Sent straight to OnAlarmReceiver, as an alarm would be, to show that the receiver itself
        // checks the setting and starts no service.
        app.sendBroadcast(new Intent(app, OnAlarmReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(shadowOf(app).getNextStartedService());
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }
}
