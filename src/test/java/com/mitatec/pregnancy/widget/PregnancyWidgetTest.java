/*
 * Exercises WidgetSettings as the widget's configure screen and the PregnancyWidget provider
 * through Robolectric's ShadowAppWidgetManager, adding a shadow so updates addressed to the
 * provider reach its widgets. Page choices are stored in PrefsManager under the PAGES keys;
 * WidgetSettings writes them and the widget reads them when it renders. Before each test, setUp
 * clears the widget's static helper and puts the due date ten and a half weeks ahead. Tests create
 * a widget with createWidget and send update broadcasts to move it to its next page.
 */
package com.mitatec.pregnancy.widget;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.mitatec.pregnancy.R;
import com.mitatec.pregnancy.prefs.PrefsManager;
import com.mitatec.pregnancy.ui.HomeActivity;
import com.mitatec.pregnancy.ui.WidgetSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.lang.reflect.Field;

/**
 * J15 (home-screen widget): WidgetSettings as the configure screen, and PregnancyWidget's pages,
 * rotation, progress bar and tap.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PregnancyWidgetTest.ShadowWidgets.class)
public class PregnancyWidgetTest {

    /**
     * Milliseconds in one week; the L on the last factor makes the product a long.
     */
    private static final long WEEK = 7 * 24 * 3600 * 1000L;

    /**
     * Preference keys, one per page, in the order of the settings list, so list position 1 is the
     * week page and position 2 is the time-passed page.
     */
    private static final String[] PAGES = { "widget, still to go", "widget, week", "widget, time passed",
            "widget, estimated birthday" };

    /** Hands updates sent by provider name, which Robolectric drops, to that provider's widgets. */
    @Implements(AppWidgetManager.class)
    public static class ShadowWidgets extends ShadowAppWidgetManager {

        @Implementation
        protected void updateAppWidget( ComponentName provider, RemoteViews views ) {
            // Looks up every widget id of the provider and updates each one, so the rendered view
            // can be read back through getViewFor.
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final PrefsManager prefs = PrefsManager.getInstance(app);
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));

    @Before
    public void setUp() throws Exception {
        // PregnancyWidget keeps its CountdownHelper in a static field across tests
        Field helper = PregnancyWidget.class.getDeclaredField("mHelper");
        // Setting the static field on a null receiver clears it, so each test's widget builds a
        // new helper from that test's due date.
        helper.setAccessible(true);
        helper.set(null, null);
        // Ten and a half weeks ahead puts today 29 and a half weeks into 40, which the first test
        // reads as 29 full weeks and the 30th week.
        prefs.setLong("due_date", System.currentTimeMillis() + 10 * WEEK + WEEK / 2);
    }

    private String label( int widgetId ) {
        return ((TextView) widgets.getViewFor(widgetId).findViewById(R.id.widget_content_label)).getText().toString();
    }

    private void update( int widgetId ) {
        // The broadcast reaches the provider the way a system update would, and idling lets its
        // receiver run.
        Intent update = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        update.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { widgetId });
        app.sendBroadcast(update);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void configuredWidgetShowsChosenPageWithProgressAndOpensHome() {
        Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).setClass(app, WidgetSettings.class)
            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 42);
        WidgetSettings settings = Robolectric.buildActivity(WidgetSettings.class, configure).setup().get();
        // Position 1 picks the week page; pressing back then returns RESULT_OK with the same
        // widget id 42 that came in.
        settings.getListView().performItemClick(null, 1, 1);
        settings.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        settings.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        assertEquals(42, shadowOf(settings).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));

        // A widget created after configuration shows the week page, its text and a progress of 75.
        int id = widgets.createWidget(PregnancyWidget.class, R.layout.widget);
        View view = widgets.getViewFor(id);
        assertEquals(app.getString(R.string.week), label(id));
        assertEquals("29 full weeks, now in your 30th week", ((TextView) view.findViewById(R.id.widget_content)).getText());
        assertEquals(75, ((ProgressBar) view.findViewById(R.id.week_progress)).getProgress());

        // Tapping the widget's root view starts HomeActivity.
        view.performClick();
        assertEquals(HomeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void settingsKeepExactlyOnePageChecked() {
        WidgetSettings settings = Robolectric.buildActivity(WidgetSettings.class).setup().get();

        // Clicking the same item twice must leave it checked rather than toggle it off, and no
        // other page may remain checked.
        settings.getListView().performItemClick(null, 2, 2);
        settings.getListView().performItemClick(null, 2, 2);
        // Reopening keeps the choice
        Robolectric.buildActivity(WidgetSettings.class).setup();

        for ( int i = 0; i < PAGES.length; i++ ) {
            // Only PAGES[2] may be on, and the key is the failure message.
            assertEquals(PAGES[i], i == 2, prefs.is(PAGES[i]));
        }
    }

    @Test
    public void widgetRotatesThroughEnabledPages() {
        // With the week and due-date pages on, the widget starts on the week page, and each update
        // moves to the next enabled page and wraps back to the first.
        prefs.setBoolean(PAGES[1], true);
        prefs.setBoolean(PAGES[3], true);
        int id = widgets.createWidget(PregnancyWidget.class, R.layout.widget);
        assertEquals(app.getString(R.string.week), label(id));

        update(id);
        assertEquals(app.getString(R.string.due_date), label(id));
        update(id);
        assertEquals(app.getString(R.string.week), label(id));
    }

    @Test
    public void passedDueDateShowsError() {
        prefs.setBoolean(PAGES[0], true);
        // A due date one week in the past makes the widget show Error instead of a page.
        prefs.setLong("due_date", System.currentTimeMillis() - WEEK);

        int id = widgets.createWidget(PregnancyWidget.class, R.layout.widget);

        assertEquals("Error", label(id));
    }
}
