/*
 * Exercises HomeActivity's two faces, the due-date entry screen and the main menu, which a
 * ViewSwitcher shows as children 0 and 1. Dates are chosen through the activity's own radio
 * buttons, date picker and continue button, and the results are read back from PrefsManager, the
 * alarm shadow and the shown child. A further test follows each home button, the title-bar home
 * button and the options menu to the activity each one starts.
 */
package com.mitatec.pregnancy.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ViewSwitcher;

import com.mitatec.pregnancy.R;
import com.mitatec.pregnancy.prefs.PrefsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * J1 (set the due date) and J2 (home menu, title-bar home button and Settings menu item).
 */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final PrefsManager prefs = PrefsManager.getInstance(app);
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

    /**
     * Builds today's date at local midnight plus an offset in days, which matches what the date
     * picker yields, so a saved due date can be compared exactly.
     */
    private static Calendar midnight(int daysFromToday) {
        Calendar now = new GregorianCalendar();
        Calendar day = new GregorianCalendar(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
        day.add(Calendar.DAY_OF_MONTH, daysFromToday);
        return day;
    }

    /**
     * The radio button decides whether the date is read as the due date or as the first day of the
     * last period; continue then validates the date and saves it.
     */
    private static HomeActivity pick(HomeActivity home, int radio, Calendar date) {
        home.findViewById(radio).performClick();
        ((DatePicker) home.findViewById(R.id.due_date_picker)).updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH),
                date.get(Calendar.DAY_OF_MONTH));
        home.findViewById(R.id.continue_btn).performClick();
        return home;
    }

    /**
     * A null intent starts the activity the way a plain launch would.
     */
    private static HomeActivity start(Intent intent) {
        return Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
    }

    private static int shownChild(Activity home) {
        return ((ViewSwitcher) home.findViewById(R.id.splash_switcher)).getDisplayedChild();
    }


    @Test
    public void firstStartSavesPickedDueDateSchedulesAlarmAndShowsMenu() {
        // With no due date saved, the entry screen comes first.
        HomeActivity home = start(null);
        assertEquals(0, shownChild(home));
        Calendar due = midnight(150);

        pick(home, R.id.birth_day_checkbox, due);

        assertEquals(due.getTimeInMillis(), prefs.getLong("due_date"));
        assertNotNull(alarms.getNextScheduledAlarm());
        assertEquals(1, shownChild(home));
    }

    @Test
    public void lastPeriodIsSavedPlusFortyWeeks() {
        Calendar lastPeriod = midnight(-70);

        pick(start(null), R.id.last_period_checkbox, lastPeriod);

        // A last-period date is stored as that date plus 40 weeks, the due date it implies.
        assertEquals(lastPeriod.getTimeInMillis() + 40 * 7 * 24 * 3600 * 1000L, prefs.getLong("due_date"));
    }

    @Test
    public void impossibleDatesAreRefusedAndNothingIsSaved() {
        // A due date ten days past is refused as a birth that has already happened.
        HomeActivity home = pick(start(null), R.id.birth_day_checkbox, midnight(-10));
        assertEquals(app.getString(R.string.you_already_had_that_child), ShadowToast.getTextOfLatestToast());
        // A last period starting tomorrow is refused as not pregnant.
        pick(home, R.id.last_period_checkbox, midnight(1));
        assertEquals(app.getString(R.string.you_are_not_pregnant), ShadowToast.getTextOfLatestToast());
        // Clearing the toasts keeps the next check from passing on the identical message just
        // shown.
        ShadowToast.reset();
        // A due date 294 days away, which is 42 weeks, is also refused as not pregnant.
        pick(home, R.id.birth_day_checkbox, midnight(7 * 42));
        assertEquals(app.getString(R.string.you_are_not_pregnant), ShadowToast.getTextOfLatestToast());

        // None of the refused dates is saved, no alarm is set and the entry screen stays shown.
        assertNull(prefs.getCalendar("due_date"));
        assertNull(alarms.getNextScheduledAlarm());
        assertEquals(0, shownChild(home));
    }

    @Test
    public void dueDateTodayGivesHospitalToast() {
        // showedToast checks every toast shown, not only the latest.
        pick(start(null), R.id.birth_day_checkbox, midnight(0));

        assertTrue(ShadowToast.showedToast(app.getString(R.string.run_to_the_hospital)));
    }

    @Test
    public void settingsDueDateRowReopensPickerOnSavedDate() {
        Calendar saved = midnight(100);
        // With a due date saved, the Settings due-date row leads back to HomeActivity on its entry
        // screen, with the picker preset to that date.
        prefs.setLong("due_date", saved.getTimeInMillis());
        Settings settings = Robolectric.buildActivity(Settings.class).setup().get();

        settings.findViewById(R.id.due_date).performClick();
        HomeActivity home = start(shadowOf(settings).getNextStartedActivity());

        assertEquals(0, shownChild(home));
        DatePicker picker = home.findViewById(R.id.due_date_picker);
        assertEquals(saved.get(Calendar.YEAR), picker.getYear());
        assertEquals(saved.get(Calendar.MONTH), picker.getMonth());
        assertEquals(saved.get(Calendar.DAY_OF_MONTH), picker.getDayOfMonth());
    }

    @Test
    public void homeButtonsTitleBarAndMenuOpenTheirScreens() {
        prefs.setLong("due_date", midnight(150).getTimeInMillis());
        // From here on, startActivity fails for any activity missing from the manifest, so each
        // button's target must be declared.
        shadowOf(app).checkActivities(true);
        HomeActivity home = start(null);
        assertEquals(1, shownChild(home));
        // buttons and screens are parallel arrays: each click must start the class at the same
        // index, and my_tasks opens ThisWeek as well.
        int[] buttons = { R.id.home_btn_this_week, R.id.my_tasks, R.id.home_btn_free, R.id.home_btn_names, R.id.home_btn_stats,
                R.id.settings_btn };
        Class<?>[] screens = { ThisWeek.class, ThisWeek.class, FreeSamples.class, NamesList.class, Countdown.class, Settings.class };
        Activity[] opened = new Activity[buttons.length];
        for ( int i = 0; i < buttons.length; i++ ) {
            home.findViewById(buttons[i]).performClick();
            Intent intent = shadowOf(home).getNextStartedActivity();
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            opened[i] = Robolectric.buildActivity(screens[i].asSubclass(Activity.class), intent).setup().get();
        }
        // The ThisWeek opened by my_tasks shows its task list.
        View tasks = opened[1].findViewById(R.id.week_flipper).findViewById(R.id.todo_list);
        assertEquals(View.VISIBLE, tasks.getVisibility());

        Activity countdown = opened[4];
        countdown.findViewById(R.id.title_home_btn).performClick();
        Intent back = shadowOf(countdown).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), back.getComponent().getClassName());
        // The title-bar home button returns to HomeActivity with FLAG_ACTIVITY_CLEAR_TOP, so the
        // activities above an existing home are cleared.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        Menu menu = new RoboMenu(countdown);
        countdown.onCreateOptionsMenu(menu);
        // Other screens offer Settings as the first options menu item and open it when that item
        // is selected.
        assertEquals(app.getString(R.string.settings), menu.getItem(0).getTitle());
        countdown.onOptionsItemSelected(menu.getItem(0));
        assertEquals(Settings.class.getName(), shadowOf(countdown).getNextStartedActivity().getComponent().getClassName());
        Menu homeMenu = new RoboMenu(home);
        home.onCreateOptionsMenu(homeMenu);
        // The home screen itself shows no options menu items.
        assertFalse(homeMenu.hasVisibleItems());
    }
}
