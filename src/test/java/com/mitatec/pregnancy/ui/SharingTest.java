/*
 * Covers sharing the current week when the account is not linked yet: ThisWeek's share prompt
 * starts Settings with a configure extra, Settings links the account and finishes, and ThisWeek
 * then completes the post when it resumes. The test plays both activities in turn by pausing and
 * stopping ThisWeek's controller before it builds Settings, then restarting and resuming it. setUp
 * starts a new StandInServer, resets Facebook and makes AsyncTask work run inline, and tearDown
 * stops the server.
 */
package com.mitatec.pregnancy.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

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
import java.util.Calendar;

/**
 * J7: sharing the week on Facebook and Twitter, which first sends the user to Settings to link the
 * account and resumes the share on return.
 */
@RunWith(RobolectricTestRunner.class)
public class SharingTest {

    private StandInServer mServer;
    private ActivityController<ThisWeek> mController;
    private ThisWeek mThisWeek;

    @Before
    public void setUp() throws Exception {
        mServer = new StandInServer("anna_tweets");
        mServer.start();
        Facebook.reset();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Calendar due = Calendar.getInstance();
        // A due date 20 weeks and 3 days ahead puts today in week 20, and both the posted text and
        // the tweet depend on the title being Week 20.
        due.add(Calendar.DAY_OF_MONTH, 20 * 7 + 3);
        PrefsManager.getInstance(RuntimeEnvironment.getApplication()).setLong("due_date", due.getTimeInMillis());
        mController = Robolectric.buildActivity(ThisWeek.class).setup();
        mThisWeek = mController.get();
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks one of the share button's choices, then accepts the prompt to link the account. */
    private Intent shareAndConfigure( int choice ) {
        mThisWeek.findViewById(R.id.share_btn).performClick();
        // choice is the position in the share list: here 1 is Facebook and 2 is Twitter, and
        // ThisWeekTest uses 0 for e-mail.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(choice);
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Pausing and stopping ThisWeek matches it leaving the screen for Settings, so
        // returnFromSettings can bring it back through restart and resume.
        mController.pause().stop();
        return shadowOf(mThisWeek).getNextStartedActivity();
    }

    private void returnFromSettings() {
        // ThisWeek completes the pending share during this restart and resume, which is why the
        // tests check the post only after calling this.
        mController.restart().resume();
        idle();
    }

    @Test
    public void facebookShareLinksTheAccountThenPosts() {
        Intent configure = shareAndConfigure(1);
        assertTrue(configure.getBooleanExtra(Settings.CONFIGURE_FACEBOOK, false));

        Facebook.setAccount("Anna", "Smith", "anna@example.com");
        // Settings built from the configure intent opens the Facebook login on its own, so the
        // latest dialog is that login.
        Settings settings = Robolectric.buildActivity(Settings.class, configure).setup().get();
        Dialog login = ShadowDialog.getLatestDialog();
        ((AlertDialog) login).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // In configure mode Settings finishes once the account is linked, which hands control back
        // to ThisWeek.
        assertTrue(settings.isFinishing());

        returnFromSettings();
        String posted = Facebook.getPostedMessages().get(0);
        // The posted message is also the failure message, so a mismatch shows the full post.
        assertTrue(posted, posted.startsWith("Week 20\n\n"));
        assertEquals(mThisWeek.getString(R.string.shared), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void twitterShareLinksTheAccountThenTweets() throws Exception {
        Intent configure = shareAndConfigure(2);
        assertTrue(configure.getBooleanExtra(Settings.CONFIGURE_TWITTER, false));

        ActivityController<Settings> settings = Robolectric.buildActivity(Settings.class, configure).setup();
        idle();
        // Settings started with CONFIGURE_TWITTER opens the browser by itself, so no row click is
        // needed.
        Intent browser = shadowOf(settings.get()).getNextStartedActivity();
        HttpURLConnection authorize = (HttpURLConnection) new URL(browser.getDataString()).openConnection();
        authorize.setInstanceFollowRedirects(false);
        // As in SettingsTest, redirects are off so the callback URI can be read from Location and
        // passed to Settings through newIntent.
        settings.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(authorize.getHeaderField("Location"))));
        idle();
        assertTrue(settings.get().isFinishing());

        returnFromSettings();
        // The tweet is the tweet string resource filled with the week title.
        assertEquals(mThisWeek.getString(R.string.tweet, "Week 20"), mServer.getTweets().get(0));
        assertEquals(mThisWeek.getString(R.string.success_tweet), ShadowToast.getTextOfLatestToast());
    }
}
