/*
 * Opens ThisWeek at a chosen pregnancy week by writing a due date into PrefsManager, then checks
 * the title and text, movement by buttons, swipes and menu, the task list, and the copy and e-mail
 * actions. The helpers always read from the screen the ViewFlinger currently shows, so after any
 * move they see the new week. Each call to open builds a new activity, and a ticked task still
 * shows as done in an activity opened later.
 */
package com.mitatec.pregnancy.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mitatec.android.widget.flinger.ViewFlinger;
import com.mitatec.pregnancy.R;
import com.mitatec.pregnancy.model.Task;
import com.mitatec.pregnancy.prefs.PrefsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * J4 (read the week), J5 (week tasks), J6 (copy the week) and J7's e-mail share.
 */
@RunWith(RobolectricTestRunner.class)
public class ThisWeekTest {

    /**
     * Milliseconds in one week; the L on the last factor makes the product a long.
     */
    private static final long WEEK = 7 * 24 * 3600 * 1000L;

    private final Application app = RuntimeEnvironment.getApplication();

    /** Opens ThisWeek with a due date that puts today in the middle of the given week. */
    private ThisWeek open(int week, boolean showTasks) {
        // For week w the due date is (40 - w) and a half weeks ahead; for week 24 that is 16.5
        // weeks, so today falls in the middle of week 24 rather than on a boundary.
        PrefsManager.getInstance(app).setLong("due_date", System.currentTimeMillis() + (40 - week) * WEEK + WEEK / 2);
        // show_tasks decides whether the week opens on its task list or on its text.
        Intent intent = new Intent(app, ThisWeek.class).putExtra("show_tasks", showTasks);
        return Robolectric.buildActivity(ThisWeek.class, intent).setup().get();
    }

    private static void click(ThisWeek activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String title(ThisWeek activity) {
        return ((TextView) activity.findViewById(R.id.title_text)).getText().toString();
    }

    /**
     * The flinger holds several screens, and only the current one shows the week on display.
     */
    private static View screen(ThisWeek activity) {
        ViewFlinger flinger = activity.findViewById(R.id.week_flipper);
        return flinger.getScreenAt(flinger.getCurrentScreen());
    }

    private static String text(ThisWeek activity) {
        return ((TextView) screen(activity).findViewById(R.id.text)).getText().toString();
    }

    /** Picks the options-menu item with the given title, then lets its animation run. */
    private static void menu(ThisWeek activity, int title) {
        // The activity's own onCreateOptionsMenu fills a RoboMenu, so items can be chosen by title
        // without showing a real menu.
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        for ( int i = 0; i < menu.size(); i++ ) {
            if ( activity.getString(title).equals(menu.getItem(i).getTitle()) ) {
                activity.onOptionsItemSelected(menu.getItem(i));
            }
        }
        // idleFor moves the clock forward two seconds so delayed animation steps run; plain idle
        // would leave them queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void showsCurrentWeekAndMovesWithButtonsAndSwipes() {
        ThisWeek activity = open(24, false);
        assertEquals("Week 24", title(activity));
        assertEquals(app.getString(R.string.week24_content), text(activity));
        assertNotNull(((ImageView) screen(activity).findViewById(R.id.image)).getDrawable());

        click(activity, R.id.next_week);
        assertEquals("Week 25", title(activity));

        ViewFlinger flinger = activity.findViewById(R.id.week_flipper);
        // Four events that drag x from 300 down to 100 within 30 ms make a quick leftward swipe,
        // which moves from week 25 to week 26.
        long t = SystemClock.uptimeMillis();
        float[] xs = { 300, 260, 180, 100 };
        int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
        for ( int i = 0; i < xs.length; i++ ) {
            flinger.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, actions[i], xs[i], 200, 0));
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Week 26", title(activity));

        // Three steps back from week 26 land on week 23, and one step forward returns to week 24.
        click(activity, R.id.previous_week);
        click(activity, R.id.previous_week);
        click(activity, R.id.previous_week);
        assertEquals("Week 23", title(activity));
        click(activity, R.id.next_week);
        assertEquals("Week 24", title(activity));
    }

    @Test
    public void endButtonsDisableOnlyAtPreludeAndLastWeek() {
        // Week 2 leaves two steps back: week 1, where the back button is still enabled, and then
        // the prelude, where it is disabled.
        ThisWeek first = open(2, false);
        click(first, R.id.previous_week);
        assertEquals("Week 1", title(first));
        assertTrue(first.findViewById(R.id.previous_week).isEnabled());
        click(first, R.id.previous_week);
        assertEquals(app.getString(R.string.prelude_title), title(first));
        assertFalse(first.findViewById(R.id.previous_week).isEnabled());

        // From week 40 the forward button stays enabled at week 41 and is disabled only at week
        // 42.
        ThisWeek last = open(40, false);
        click(last, R.id.next_week);
        assertEquals("Week 41", title(last));
        assertTrue(last.findViewById(R.id.next_week).isEnabled());
        click(last, R.id.next_week);
        assertEquals("Week 42", title(last));
        assertFalse(last.findViewById(R.id.next_week).isEnabled());
    }

    @Test
    public void tickingATaskSavesItAndListShowsIt() {
        ThisWeek activity = open(20, true);
        ListView list = screen(activity).findViewById(R.id.todo_list);
        assertEquals(View.VISIBLE, list.getVisibility());
        // Week 20 has four tasks.
        assertEquals(4, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(app.getString(R.string.week_20_task_1), ((TextView) row.findViewById(R.id.text)).getText());

        // Clicking a row opens a dialog titled with the task number and the week, and its
        // mark_complete view ticks the task.
        list.performItemClick(row, 0, 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.task_n_from_week_m, 1, "Week 20"), shadowOf(dialog).getTitle());
        dialog.findViewById(R.id.mark_complete).performClick();

        // getView builds a new row, so its checkbox shows the task's updated state.
        row = list.getAdapter().getView(0, null, list);
        assertTrue(((CheckBox) row.findViewById(R.id.checkbox)).isChecked());
        // A second activity opened at week 20 sees the saved state: the first task is completed
        // and the second is not.
        ListView reopened = screen(open(20, true)).findViewById(R.id.todo_list);
        assertTrue(((Task) reopened.getAdapter().getItem(0)).isCompleted());
        assertFalse(((Task) reopened.getAdapter().getItem(1)).isCompleted());
    }

    @Test
    public void menuFlipsWeekToItsTasks() {
        ThisWeek activity = open(20, false);
        assertEquals(View.GONE, screen(activity).findViewById(R.id.todo_list).getVisibility());

        menu(activity, R.string.switch_to_tasks);

        assertEquals(View.VISIBLE, screen(activity).findViewById(R.id.todo_list).getVisibility());
        // The task list replaces the content scroll instead of showing beside it.
        assertEquals(View.GONE, screen(activity).findViewById(R.id.content_scroll).getVisibility());
        click(activity, R.id.next_week);
        // After moving to the next week its screen also shows tasks, so the task mode carries
        // over.
        assertEquals(View.VISIBLE, screen(activity).findViewById(R.id.todo_list).getVisibility());
    }

    @Test
    public void copyPutsTitleAndTextOnClipboard() {
        ThisWeek activity = open(20, false);

        menu(activity, R.string.copy);

        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard holds the title, a blank line, then the week text.
        assertEquals("Week 20\n\n" + text(activity), clipboard.getText().toString());
        assertEquals(app.getString(R.string.text_copied), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emailShareSendsTitleAndTextOrToastsWithoutClient() throws Exception {
        ThisWeek activity = open(20, false);

        screen(activity).findViewById(R.id.share_btn).performClick();
        // Item 0 of the share list is e-mail; until checkActivities is turned on, Robolectric
        // records the SEND intent even though no app could handle it.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);

        Intent email = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals("Week 20", email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(text(activity), email.getStringExtra(Intent.EXTRA_TEXT));

        // From here on, starting an activity that no app resolves fails, so the e-mail menu item
        // finds no client and shows a toast instead.
        shadowOf(app).checkActivities(true);
        menu(activity, R.string.email_it);
        assertEquals(app.getString(R.string.no_email_clients), ShadowToast.getTextOfLatestToast());

        // An e-mail app that takes plain text is found
        ComponentName mail = new ComponentName("com.example.mail", "com.example.mail.Compose");
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("text/plain");
        // Registering an activity with a SEND, DEFAULT and text/plain filter gives the intent a
        // handler, so the second menu pick starts it.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(mail);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(mail, filter);
        menu(activity, R.string.email_it);
        assertEquals("Week 20", shadowOf(activity).getNextStartedActivity().getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void weekWithoutTasksListsNoTaskToOpen() {
        // Week 41 has no tasks: the list still holds one row, and that row is disabled so there is
        // nothing to open.
        ThisWeek activity = open(40, true);
        click(activity, R.id.next_week);
        assertEquals("Week 41", title(activity));
        ListView list = screen(activity).findViewById(R.id.todo_list);
        assertEquals(1, list.getCount());
        assertFalse(list.getAdapter().isEnabled(0));
    }
}
