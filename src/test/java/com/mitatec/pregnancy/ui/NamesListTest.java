/*
 * Drives NamesList through its views: the list's cursor is read back as name/gender text, items
 * are clicked through performItemClick, and the latest AlertDialog shows which prompt a click
 * raised. One test runs without the Baby Names app installed. The other registers an activity
 * whose intent filter matches the view intent, which changes both the dialogs and where the home
 * names button leads.
 */
package com.mitatec.pregnancy.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.mitatec.pregnancy.R;
import com.mitatec.pregnancy.adapter.NamesAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * J8 (baby names): the list with its gender filter and prefix search, the Baby Names dialogs 99 and
 * 100, "yes from now on" and the one-time promotion.
 */
@RunWith(RobolectricTestRunner.class)
public class NamesListTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** The listed names as "name/gender,...". */
    private static String shown(NamesList activity) {
        // The cursor adapter hands back its shared cursor for any position; the loop then walks it
        // from the start, reading column 1 as the name and column 2 as the gender.
        Cursor cursor = (Cursor) ((ListView) activity.findViewById(R.id.names_list)).getAdapter().getItem(0);
        StringBuilder names = new StringBuilder();
        for ( cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext() ) {
            names.append(cursor.getString(1)).append('/').append(cursor.getString(2)).append(',');
        }
        return names.toString();
    }

    private static void clickName(NamesList activity, int position) {
        ListView list = activity.findViewById(R.id.names_list);
        // The position doubles as the row id passed to the click listener.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private static String dialogTitle() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
    }

    @Test
    public void namesButtonListsNamesFilteredByGenderAndPrefix() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.home_btn_names).performClick();
        NamesList names = Robolectric.buildActivity(NamesList.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // Without Baby Names installed, the first NamesList shows the did-you-know promotion.
        AlertDialog promotion = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.did_you_know), dialogTitle());
        Robolectric.buildActivity(NamesList.class).setup();
        // A second NamesList shows no new dialog, so the promotion appears only once.
        assertSame(promotion, ShadowAlertDialog.getLatestAlertDialog());

        assertTrue(shown(names).startsWith("Aaron/boy,"));
        // The list opens filtered to boys.
        assertFalse(shown(names).contains("/girl"));
        ((EditText) names.findViewById(R.id.search_box)).setText("Ja");
        // Typing a prefix narrows the list to names that start with it, still within the gender
        // filter.
        assertEquals("Jack/boy,Jacob/boy,James/boy,Jason/boy,Jayden/boy,", shown(names));
        names.findViewById(R.id.girl_filter_btn).performClick();
        assertEquals("Jasmine/girl,", shown(names));
        // The active filter's button is disabled and the other one enabled.
        assertFalse(names.findViewById(R.id.girl_filter_btn).isEnabled());
        assertTrue(names.findViewById(R.id.boy_filter_btn).isEnabled());

        clickName(names, 0);
        // Without the app installed, clicking a name offers to download it.
        assertEquals(app.getString(R.string.download_baby_names_title), dialogTitle());

        // Releasing the list's data empties it
        ListView list = names.findViewById(R.id.names_list);
        ((NamesAdapter) list.getAdapter()).changeCursor(null);
        assertEquals(0, list.getCount());
    }

    @Test
    public void installedBabyNamesIsAskedForThenLaunchedFromNowOn() throws Exception {
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        ComponentName babyNames = new ComponentName("com.mitatec.babynames", "com.mitatec.babynames.View");
        packages.addActivityIfNotPresent(babyNames);
        IntentFilter filter = new IntentFilter("com.mitatec.babynames.VIEW");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("vnd.android.babyname/babyname");
        // The filter matches the action, default category and MIME type of the intent that
        // BabyNamesChecker queries, so the app counts as installed.
        packages.addIntentFilterForActivity(babyNames, filter);
        NamesList names = Robolectric.buildActivity(NamesList.class).setup().get();
        // With the app present, no promotion is shown.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        ((EditText) names.findViewById(R.id.search_box)).setText("Ja");

        // With the Ja prefix and the boy filter, position 1 is Jacob.
        clickName(names, 1);
        assertEquals(app.getString(R.string.baby_names_app), dialogTitle());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent launch = shadowOf(names).getNextStartedActivity();
        assertEquals("com.mitatec.babynames.VIEW", launch.getAction());
        assertEquals("Jacob", launch.getStringExtra("com.mitatec.babynames.NAME"));
        // The gender is sent as 1 for a boy.
        assertEquals(1, launch.getIntExtra("com.mitatec.babynames.GENDER", 0));
        clickName(names, 2);
        // After the positive answer, later clicks raise no dialog and go straight to Baby Names,
        // here with James at position 2.
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals("James", shadowOf(names).getNextStartedActivity().getStringExtra("com.mitatec.babynames.NAME"));

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.home_btn_names).performClick();
        // The choice also makes the home names button open Baby Names instead of NamesList.
        assertEquals("com.mitatec.babynames.VIEW", shadowOf(home).getNextStartedActivity().getAction());
    }
}
