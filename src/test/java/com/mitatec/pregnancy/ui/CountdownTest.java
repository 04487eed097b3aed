/*
 * Launches Countdown with due dates set a fraction of a day off whole days and checks the text of
 * each row. This pins down how partial days are rounded and how singular and plural are worded.
 */
package com.mitatec.pregnancy.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mitatec.pregnancy.R;
import com.mitatec.pregnancy.prefs.PrefsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.DateFormat;
import java.util.Date;

/**
 * J9 (countdown): the rows and progress bar that Countdown shows from CountdownHelper.
 */
@RunWith(RobolectricTestRunner.class)
public class CountdownTest {

    private static final long DAY = 24 * 3600 * 1000L;

    private final Application app = RuntimeEnvironment.getApplication();

    private final PrefsManager prefs = PrefsManager.getInstance(app);

    /**
     * Saves the due date before building the activity, since Countdown reads it during onCreate.
     */
    private Countdown dueIn(long millis) {
        prefs.setLong("due_date", System.currentTimeMillis() + millis);
        return Robolectric.buildActivity(Countdown.class).setup().get();
    }

    private static String row(Countdown countdown, int row) {
        return ((TextView) countdown.findViewById(row).findViewById(R.id.countdown_content)).getText().toString();
    }

    @Test
    public void countdownButtonShowsTimeLeftTrimesterWeekBirthAndProgress() {
        // 73.5 days left round up to 74 days, shown as 10 weeks and 4 days; the 280-day term minus
        // 73.5 leaves 206.5 days passed, shown as 29 weeks and 3 days, the third trimester and the
        // 30th week.
        prefs.setLong("due_date", System.currentTimeMillis() + 73 * DAY + DAY / 2);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.home_btn_stats).performClick();
        // The activity is built from the intent the home button's click started, so the click is
        // what opens it.
        Countdown countdown = Robolectric.buildActivity(Countdown.class, shadowOf(home).getNextStartedActivity()).setup().get();

        assertEquals("10 weeks and 4 days", row(countdown, R.id.still_to_go));
        assertEquals("74 days", row(countdown, R.id.which_is));
        assertEquals("29 weeks and 3 days", row(countdown, R.id.time_passed));
        assertEquals("Third trimester", row(countdown, R.id.trimester));
        assertEquals("29 full weeks, now in your 30th week", row(countdown, R.id.week));
        String birth = DateFormat.getDateInstance().format(new Date(prefs.getLong("due_date")));
        // The helper capitalises the first letter of the locale's date format.
        assertEquals(birth.substring(0, 1).toUpperCase() + birth.substring(1), row(countdown, R.id.estimated_birth));
        assertEquals(75, ((ProgressBar) countdown.findViewById(R.id.week_progress)).getProgress());
    }

    @Test
    public void singleWeekAndSingleDayWording() {
        // 10.5 days count as 11, which is 1 week and 4 days; 7.5 days count as 8, which is 1 week
        // and 1 day.
        assertEquals("1 week and 4 days", row(dueIn(10 * DAY + DAY / 2), R.id.still_to_go));
        assertEquals("1 week and 1 day", row(dueIn(7 * DAY + DAY / 2), R.id.still_to_go));
        Countdown lastDay = dueIn(DAY / 2);
        assertEquals("0 weeks and 1 day", row(lastDay, R.id.still_to_go));
        // Half a day left counts as one day, worded in the singular.
        assertEquals("1 day", row(lastDay, R.id.which_is));
    }

    @Test
    public void passedDueDateToastsAndCloses() {
        // A due date a day in the past makes the helper throw during onCreate.
        Countdown countdown = dueIn(-DAY);

        assertEquals(app.getString(R.string.you_already_had_that_child), ShadowToast.getTextOfLatestToast());
        assertTrue(countdown.isFinishing());
    }
}
