/*
 * Counts launches of HomeActivity and checks which dialogs each launch raises, along with the
 * mailing-list sign-ups sent to a local StandInServer. Every launch builds a new HomeActivity,
 * idles the main looper and collects the titles of the dialogs shown since; press() clicks a
 * button on the newest dialog. AsyncTask work runs inline, so uploads reach the server before the
 * assertions.
 */
package com.mitatec.pregnancy.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.mitatec.pregnancy.R;
import com.mitatec.pregnancy.prefs.PrefsManager;
import com.mitatec.standin.StandInServer;
import com.pontiflex.mobile.webview.sdk.AdManagerFactory;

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

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * J3: the prompts of HomeActivity's counted launches, and J16: the mailing-list sign-ups from the
 * e-mail offer and from the ad manager's registration data.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchPromptsTest {

    private StandInServer mServer;
    private PrefsManager mPrefs;
    private ActivityController<HomeActivity> mController;

    @Before
    public void setUp() throws Exception {
        // Started fresh for each test and stopped in tearDown; its getSignUps lists what was
        // posted to it.
        mServer = new StandInServer("anna_tweets");
        mServer.start();
        // Clears registration data left behind by an earlier test in the same process.
        AdManagerFactory.reset();
        // AsyncTasks run on the calling thread, so each sign-up has finished by the time launch()
        // returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        mPrefs = PrefsManager.getInstance(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    /** Starts the app once and returns the titles of the dialogs that launch showed. */
    private List<String> launch() {
        // ShadowDialog keeps every dialog shown so far, so only the dialogs after this index
        // belong to the new launch.
        int before = ShadowDialog.getShownDialogs().size();
        mController = Robolectric.buildActivity(HomeActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        List<String> titles = new ArrayList<String>();
        for (Dialog dialog : ShadowDialog.getShownDialogs().subList(before, ShadowDialog.getShownDialogs().size())) {
            titles.add(shadowOf((AlertDialog) dialog).getTitle().toString());
        }
        return titles;
    }

    private String title(int res) {
        return RuntimeEnvironment.getApplication().getString(res);
    }

    private static void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // Idling runs whatever the click posted, such as starting an activity.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void launchesBringTheirPrompts() {
        // Prompts follow the saved counter: the 1st, 3rd, 5th and 7th launches show nothing, the
        // 2nd asks about a Facebook account, the 4th asks for a rating, the 6th shows the
        // did-you-know dialog, and the 8th shows the rating and promotion dialogs together.
        assertEquals(List.of(), launch());
        assertEquals(List.of(title(R.string.facebook_account)), launch());
        press(DialogInterface.BUTTON_POSITIVE);
        Intent settings = shadowOf(mController.get()).getNextStartedActivity();
        assertEquals(Settings.class.getName(), settings.getComponent().getClassName());
        // The positive answer opens Settings and asks it to configure Facebook.
        assertTrue(settings.getBooleanExtra(Settings.CONFIGURE_FACEBOOK, false));

        // A rotation is not a launch
        mController.recreate();
        assertEquals(2, mPrefs.getLong("counter"));

        assertEquals(List.of(), launch());
        assertEquals(List.of(title(R.string.rate_our_app_title)), launch());
        // With activity checks on, the market intent finds no declared handler, so accepting the
        // rating shows the could-not-load toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(title(R.string.couldnt_load_market), ShadowToast.getTextOfLatestToast());

        assertEquals(List.of(), launch());
        assertEquals(List.of(title(R.string.did_you_know)), launch());
        assertEquals(List.of(), launch());
        assertEquals(List.of(title(R.string.rate_our_app_title), title(R.string.promo_title)), launch());
    }

    @Test
    public void alreadyRatedEndsThePromptsOnceTheOthersAreDone() {
        // Presetting the mailing-list and widget flags leaves only the rating prompt, and counter
        // 3 makes the next launch the 4th.
        mPrefs.setBoolean("already_sent_to_contactology", true);
        mPrefs.setBoolean("already_promote_widget", true);
        mPrefs.setLong("counter", 3);
        assertEquals(List.of(title(R.string.rate_our_app_title)), launch());
        // Declining the rating ends the prompts: with the counter set to 7, the next launch shows
        // nothing and the counter no longer advances.
        press(DialogInterface.BUTTON_NEGATIVE);
        mPrefs.setLong("counter", 7);
        assertEquals(List.of(), launch());
        assertEquals(7, mPrefs.getLong("counter"));
    }

    @Test
    public void emailOfferSignsUpTheGoogleAccounts() {
        // Only the account of type com.google is signed up; the account of the other type is
        // ignored.
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication()))
                .addAccount(new Account("anna@gmail.com", "com.google"));
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication()))
                .addAccount(new Account("anna@work.example", "com.example"));
        // Counter 7 makes this the 8th launch; accepting its latest dialog signs up the Google
        // account and marks the list as sent.
        mPrefs.setLong("counter", 7);
        launch();
        press(DialogInterface.BUTTON_POSITIVE);

        assertEquals(1, mServer.getSignUps().size());
        assertEquals("anna@gmail.com", mServer.getSignUps().get(0).get("email"));
        assertTrue(mPrefs.is("already_sent_to_contactology"));
    }

    @Test
    public void adRegistrationDataIsSignedUp() {
        // Registration data held by the ad manager is signed up during the launch itself, with no
        // dialog pressed.
        AdManagerFactory.setRegistrationData("first_name", "Anna Maria");
        AdManagerFactory.setRegistrationData("last_name", "Smith");
        AdManagerFactory.setRegistrationData("email", "anna@example.com");
        AdManagerFactory.setRegistrationData("postalCode", "90210");
        launch();

        Map<String, String> signUp = mServer.getSignUps().get(0);
        assertEquals("Anna Maria", signUp.get("first_name"));
        // The postalCode entry arrives under the key Zip.
        assertEquals("90210", signUp.get("Zip"));
        assertTrue(mPrefs.is("already_sent_to_contactology"));
    }
}
