/*
 * Drives the Settings activity through Robolectric by clicking its rows and pressing buttons on
 * the dialogs they open, then checks both the values saved in PrefsManager and the text shown in
 * each row. Every test starts a new StandInServer and resets Facebook in setUp, and tearDown stops
 * the server, so no linked account or sign-up carries over to the next test. AsyncTask work runs
 * inline by default, and the click and press helpers idle the main looper after each action, so
 * posted work has finished before any assertion runs.
 */
package com.mitatec.pregnancy.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.mitatec.facebook.Facebook;
import com.mitatec.pregnancy.R;
import com.mitatec.pregnancy.prefs.PrefsManager;
import com.mitatec.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * J11 personal settings, J12 the Facebook account and J13 the Twitter account, against the
 * stand-ins; J16's sign-up from a Facebook profile.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * All four fields are rebuilt by setUp before each test and read by the helpers below.
     */
    private StandInServer mServer;
    private ActivityController<Settings> mController;
    private Settings mSettings;
    private PrefsManager mPrefs;

    @Before
    public void setUp() throws Exception {
        // The name given here is the account name that the Twitter row later shows through the
        // connected_as string.
        mServer = new StandInServer("anna_tweets");
        mServer.start();
        Facebook.reset();
        // Runs AsyncTask work on the calling thread, so a click that starts a background task has
        // finished it before click returns; the Twitter test swaps this executor for a while and
        // then restores it.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        mPrefs = PrefsManager.getInstance(RuntimeEnvironment.getApplication());
        // setup() takes the activity through create, start and resume, so every row is laid out
        // before a test clicks it.
        mController = Robolectric.buildActivity(Settings.class).setup();
        mSettings = mController.get();
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    /**
     * Idling the main looper after the click lets dialogs open and handler-posted work run before
     * the caller inspects any state.
     */
    private void click( int row ) {
        mSettings.findViewById(row).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * row is the id of a settings row, and each row shows its value in a child view with id
     * setting_content.
     */
    private String rowText( int row ) {
        return ((TextView) mSettings.findViewById(row).findViewById(R.id.setting_content)).getText().toString();
    }

    /**
     * The cast limits this to AlertDialog and its subclasses, which include DatePickerDialog and
     * TimePickerDialog.
     */
    private static void press( Dialog dialog, int button ) {
        ((AlertDialog) dialog).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Scans every dialog shown so far, not only the latest, because a later dialog can sit over an
     * earlier progress dialog; only dialogs still showing count.
     */
    private static boolean progressShowing() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof ProgressDialog && dialog.isShowing()) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void personalRowsAreSavedFromTheirDialogs() {
        // The first-name row opens an AlertDialog whose custom view is the EditText itself, which
        // is why getView is cast straight to EditText.
        click(R.id.first_name);
        Dialog input = ShadowDialog.getLatestDialog();
        EditText text = (EditText) shadowOf((AlertDialog) input).getView();
        text.setText("Anna");
        press(input, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Anna", mPrefs.get("first_name"));
        assertEquals("Anna", rowText(R.id.first_name));

        click(R.id.my_birthday);
        DatePickerDialog birthday = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar months are zero-based, so the month is given as Calendar.MAY; the assertions
        // below check only the year and the day.
        birthday.updateDate(1990, Calendar.MAY, 17);
        press(birthday, DialogInterface.BUTTON_POSITIVE);
        Calendar saved = mPrefs.getCalendar("my_birth");
        assertEquals(1990, saved.get(Calendar.YEAR));
        assertEquals(17, saved.get(Calendar.DAY_OF_MONTH));
        assertTrue(rowText(R.id.my_birthday).contains("1990"));
    }

    @Test
    public void notificationToggleEnablesThePreferredTime() {
        // The preferred-time row starts disabled while notifications are off, and the first click
        // turns them on.
        assertFalse(mSettings.findViewById(R.id.preferred_time).isEnabled());
        click(R.id.notifications);
        assertTrue(mPrefs.is("weekly_alarm"));
        assertEquals(mSettings.getString(R.string.enabled), rowText(R.id.notifications));
        assertTrue(mSettings.findViewById(R.id.preferred_time).isEnabled());

        click(R.id.preferred_time);
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(7, 30);
        press(time, DialogInterface.BUTTON_POSITIVE);
        Calendar preferred = mPrefs.getCalendar("preferred_alarm_time");
        assertEquals(7, preferred.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, preferred.get(Calendar.MINUTE));

        // A second click turns the alarm flag back off and disables the time row again, so the row
        // follows the flag in both directions.
        click(R.id.notifications);
        assertFalse(mPrefs.is("weekly_alarm"));
        assertFalse(mSettings.findViewById(R.id.preferred_time).isEnabled());
    }

    @Test
    public void facebookLinksFillsTheProfileAndUnlinks() {
        // Without an account set here the login fails, as facebookLoginWithoutAnAccountFails
        // shows.
        Facebook.setAccount("Anna", "Smith", "anna@example.com");
        click(R.id.facebook);
        // Pressing positive on the login dialog links the account, and the profile set above fills
        // the last-name row and the email preference.
        press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);

        assertEquals("Smith", rowText(R.id.last_name));
        assertEquals("anna@example.com", mPrefs.get("email"));
        assertEquals(mSettings.getString(R.string.connected_as, "anna@example.com"), rowText(R.id.facebook));
        // J16: the profile is signed up to the mailing list
        Map<String, String> signUp = mServer.getSignUps().get(0);
        // get(0) expects this profile to be the first sign-up the server received, and the
        // preference checked below records that it has been sent.
        assertEquals("anna@example.com", signUp.get("email"));
        assertEquals("Anna", signUp.get("first_name"));
        assertTrue(mPrefs.is("already_sent_to_contactology"));

        // Clicking the linked row again opens a dialog whose neutral button unlinks: the row goes
        // blank, a toast reports the logout, and no progress dialog is left showing.
        click(R.id.facebook);
        press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_NEUTRAL);
        assertEquals("", rowText(R.id.facebook));
        assertEquals(mSettings.getString(R.string.logged_out_facebook), ShadowToast.getTextOfLatestToast());
        assertFalse(progressShowing());
    }

    @Test
    public void facebookRelinkLogsOutAndAsksAgain() {
        Facebook.setAccount("Anna", "Smith", "anna@example.com");
        click(R.id.facebook);
        Dialog login = ShadowDialog.getLatestDialog();
        press(login, DialogInterface.BUTTON_POSITIVE);
        // With the account linked, a second click followed by positive logs out and shows the
        // first login dialog again, so the dialog captured earlier is showing while the row is
        // blank.
        click(R.id.facebook);
        press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(login.isShowing());
        assertFalse(progressShowing());
        assertEquals("", rowText(R.id.facebook));
    }

    @Test
    public void facebookLoginWithoutAnAccountFails() {
        // No account was set, so pressing positive fails: the error toast appears and no email is
        // stored.
        click(R.id.facebook);
        press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(mSettings.getString(R.string.error_fb_auth), ShadowToast.getTextOfLatestToast());
        assertNull(mPrefs.get("email"));
    }

    @Test
    public void twitterLinksThroughTheCallbackAndUnlinks() throws Exception {
        // Linking Twitter starts a VIEW intent whose data is the authorize URL on the server.
        click(R.id.twitter);
        Intent browser = shadowOf(mSettings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());

        // The browser signs in and follows Twitter's redirect to the app's callback
        HttpURLConnection authorize = (HttpURLConnection) new URL(browser.getDataString()).openConnection();
        // Redirects are turned off so the callback URI can be read from the Location header rather
        // than followed.
        authorize.setInstanceFollowRedirects(false);
        Uri callback = Uri.parse(authorize.getHeaderField("Location"));
        assertEquals("x-pregnancy-oauth-twitter", callback.getScheme());
        List<Runnable> background = new ArrayList<>();
        // Queuing tasks in a list instead of running them lets the test prove that newIntent
        // returns before any access token has been issued.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        mController.newIntent(new Intent(Intent.ACTION_VIEW, callback));
        // The access token is fetched in the background, not on the main thread
        assertTrue(mServer.getAccessTokens().isEmpty());
        // The inline executor is restored before the queued task runs, so any task it starts in
        // turn also runs at once.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // get(0) is the token fetch queued by newIntent; idling afterwards delivers its result on
        // the main thread.
        background.get(0).run();
        shadowOf(Looper.getMainLooper()).idle();

        // The single access token the server issued must be the one stored under oauth_token.
        assertEquals(mServer.getAccessTokens().keySet().iterator().next(), mPrefs.get("oauth_token"));
        assertEquals(mSettings.getString(R.string.connected_as, "anna_tweets"), rowText(R.id.twitter));
        assertEquals(mSettings.getString(R.string.twitter_auth_success), ShadowToast.getTextOfLatestToast());

        click(R.id.twitter);
        press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_NEUTRAL);
        assertNull(mPrefs.get("oauth_token"));
        assertEquals("", rowText(R.id.twitter));
    }

    @Test
    public void twitterUnreachableShowsNetworkProblems() {
        // With a token and secret already stored and the server stopped, clicking the Twitter row
        // cannot reach the server and shows the network-problem toast.
        mPrefs.set("oauth_token", "token");
        mPrefs.set("oauth_token_secret", "secret");
        mServer.stop();
        click(R.id.twitter);
        assertEquals(mSettings.getString(R.string.network_problems_twitter), ShadowToast.getTextOfLatestToast());
    }
}
