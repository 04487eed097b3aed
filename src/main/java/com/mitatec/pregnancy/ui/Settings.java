/*
 * Drives a settings screen where each row shows one stored preference and opens an editor or
 * account flow when tapped. The static MAP ties each row's view id to a Pref. onCreate walks MAP
 * to fill every row from PrefsManager. Taps open text, date or time dialogs, or start Facebook or
 * Twitter linking, and each result is written back to PrefsManager and redrawn through
 * updatePreferenceAndSetRowText and configureRow. Twitter linking passes the shared consumer from
 * TwitterAuthLauncher to onNewIntent, and the consumer survives recreation through the saved
 * Bundle. The CONFIGURE_* extras make the screen close with RESULT_OK once the requested account
 * is linked.
 */
package com.mitatec.pregnancy.ui;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.Time;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.mitatec.facebook.AsyncFacebookRunner;
import com.mitatec.facebook.BaseRequestListener;
import com.mitatec.facebook.Facebook;
import com.mitatec.facebook.FacebookError;
import com.mitatec.facebook.LoginDialogListener;
import com.mitatec.facebook.SessionEvents;
import com.mitatec.facebook.SessionStore;
import com.mitatec.pregnancy.R;
import com.mitatec.pregnancy.contactology.FacebookContactology;
import com.mitatec.pregnancy.facebook.FacebookConstants;
import com.mitatec.pregnancy.prefs.PrefsManager;
import com.mitatec.pregnancy.twitter.BaseAuthChecker;
import com.mitatec.pregnancy.util.ToastUtils;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.OAuthProvider;
import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;
import oauth.signpost.commonshttp.CommonsHttpOAuthProvider;

import org.json.JSONObject;

import twitter4j.Twitter;
import twitter4j.TwitterException;

/**
 * The activity is its own click, date-set and time-set listener, so every row and every picker
 * dialog reports back to this one instance.
 */
public class Settings extends BaseActivity implements View.OnClickListener, DatePickerDialog.OnDateSetListener,
        TimePickerDialog.OnTimeSetListener {
    /**
     * When true, these intent extras open the screen straight into that account's flow and make it
     * finish with RESULT_OK after a successful link.
     */
    public static final String CONFIGURE_TWITTER = "configure_twitter";
    public static final String CONFIGURE_FACEBOOK = "configure_facebook";
    /**
     * Bundle key for the OAuth consumer, which holds the request token between opening the browser
     * and receiving the callback, so it must outlive activity recreation.
     */
    private static final String STATE_KEY = "state";
    /**
     * Bundle key marking that the activity has already been shown, so onCreate does not start the
     * CONFIGURE_TWITTER check again after recreation.
     */
    private static final String ALREADY_LAUNCHED_KEY = "already_launched_key";
    /**
     * Every key here must be a view in the settings layout with setting_title and setting_content
     * children, because configureRow looks each one up and dereferences it directly.
     */
    private static final Map<Integer, Pref> MAP = new HashMap<Integer, Pref>();
    /**
     * Holds whichever input or confirmation dialog was opened last (text, date, time or account),
     * so onDestroy can dismiss it.
     */
    private Dialog mInputPreference;
    private Dialog mFacebookDialog;
    /**
     * Shared busy indicator: shown before network work starts, and dismissed by the listeners on
     * both success and failure.
     */
    private ProgressDialog mProgressDialog;
    private PrefsManager mPrefs;
    /**
     * Written by TwitterAuthLauncher and completed in onNewIntent; restored from the Bundle in
     * onCreate when the activity is recreated.
     */
    private OAuthConsumer consumer;
    private OAuthProvider provider;
    /**
     * Copied from the intent extras in onCreate and read again when linking succeeds, to decide
     * whether to finish.
     */
    private boolean mConfigureTwitter;
    private boolean mConfigureFacebook;
    /**
     * Managed-dialog id passed to showDialog and built in onCreateDialog.
     */
    private static final int WEEKLY_ALARM_DIALOG = 0;
    private Facebook mFacebook;
    private AsyncFacebookRunner mAsyncFacebookRunner;

    static {
        // The Pref type decides how configureRow renders a row: String as stored text, Boolean as
        // enabled or disabled, Date in long date format, Time as a local time of day. Rows without
        // an icon argument get -1.
        MAP.put(R.id.first_name, new Pref(R.id.first_name, R.string.first_name, "first_name", String.class));
        MAP.put(R.id.last_name, new Pref(R.id.last_name, R.string.last_name, "last_name", String.class));
        MAP.put(R.id.email, new Pref(R.id.email, R.string.email, "email", String.class, R.drawable.ic_dialog_email));
        MAP.put(R.id.due_date, new Pref(R.id.due_date, R.string.estimated_dob, "due_date", Date.class));
        MAP.put(R.id.my_birthday, new Pref(R.id.my_birthday, R.string.my_birthday, "my_birth", Date.class));
        MAP.put(R.id.zip_code, new Pref(R.id.zip_code, R.string.zip_code, "zip", String.class,
                R.drawable.ic_dialog_dialer));
        MAP.put(R.id.twitter, new Pref(R.id.twitter, R.string.twitter, "twitter_name", String.class,
                R.drawable.ic_dialog_twitter));
        MAP.put(R.id.facebook, new Pref(R.id.facebook, R.string.facebook, "username", String.class,
                R.drawable.ic_dialog_facebook));
        MAP.put(R.id.notifications, new Pref(R.id.notifications, R.string.due_date_alarm, "weekly_alarm",
                Boolean.class));
        MAP.put(R.id.preferred_time, new Pref(R.id.preferred_time, R.string.preferred_alarm_time,
                "preferred_alarm_time", Time.class));
    }

    /**
     * The dialog listener passed to getAuthDialog; success and failure are reported through
     * mFacebookAuthListener, which is registered with SessionEvents.
     */
    private LoginDialogListener mLoginDialogListener = new LoginDialogListener();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before configureRow runs, because configureRow finds each row by
        // id.
        setContentView(R.layout.settings);

        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(getString(R.string.processing));

        // The consumer is restored so a Twitter callback that arrives after recreation can still
        // exchange its request token.
        if (savedInstanceState != null) {
            consumer = (OAuthConsumer) savedInstanceState.getSerializable(STATE_KEY);
        }

        mFacebook = new Facebook("YOUR_FACEBOOK_APP_ID");

        SessionStore.restore(getApplicationContext(), mFacebook);
        // Clearing the shared listener registry first leaves only this instance's listener, so an
        // earlier instance is not called back.
        SessionEvents.removeAllAuthListeners();
        SessionEvents.addAuthListener(mFacebookAuthListener);
        mAsyncFacebookRunner = new AsyncFacebookRunner(mFacebook);
        // The auth dialog is built once here and reused by loginToFacebook and by relogin after
        // logout.
        mFacebookDialog = mFacebook.getAuthDialog(this, FacebookConstants.PERMISSIONS, mLoginDialogListener);

        // HashMap order is unspecified, but the order does not matter: only the notifications row
        // changes the preferred_time row's enabled state, and the preferred_time row never resets
        // it.
        for (final int key : MAP.keySet()) {
            configureRow(key);
        }

        mConfigureFacebook = getIntent().getBooleanExtra(CONFIGURE_FACEBOOK, false);
        // Facebook takes precedence. The Twitter extra is read only when there is no pending
        // Facebook login, that is, when the Facebook extra is false or a session is already valid.
        if (mConfigureFacebook && !mFacebook.isSessionValid()) {
            mFacebookDialog.show();
        } else {
            mConfigureTwitter = getIntent().getBooleanExtra(CONFIGURE_TWITTER, false);
            if (mConfigureTwitter
                    && (savedInstanceState == null || !savedInstanceState.getBoolean(ALREADY_LAUNCHED_KEY))) {
                new BaseAuthChecker(this, mAuthCheckerCallback).execute();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The listener is dropped so session events no longer reach a destroyed activity. A dialog
        // still showing at destruction would leak its window, so each one is closed.
        SessionEvents.removeAllAuthListeners();
        if (mInputPreference != null && mInputPreference.isShowing()) {
            mInputPreference.dismiss();
        }
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.cancel();
        }
        if (mFacebookDialog != null && mFacebookDialog.isShowing()) {
            mFacebookDialog.dismiss();
        }
    }

    /**
     * Redraws one row from PrefsManager. It is called for every row in onCreate, and again for a
     * single row whenever updatePreferenceAndSetRowText stores a new value.
     */
    private void configureRow(int res) {
        Pref pref = MAP.get(res);

        View view = findViewById(res);
        view.setOnClickListener(this);

        TextView title = (TextView) view.findViewById(R.id.setting_title);
        TextView content = (TextView) view.findViewById(R.id.setting_content);

        title.setText(pref.title);

        // mPrefs is first assigned here, so onClick and the listeners rely on onCreate having
        // called configureRow at least once.
        mPrefs = PrefsManager.getInstance(this);

        if (pref.type == String.class) {
            content.setText(mPrefs.get(pref.key));
        } else if (pref.type == Boolean.class) {
            boolean enabled = mPrefs.is(pref.key);
            content.setText(enabled ? getString(R.string.enabled) : getString(R.string.disabled));
            if (pref.id == R.id.notifications) {
                // When weekly alarms are off, the preferred time row is greyed out and cannot be
                // clicked.
                setViewEnable(R.id.preferred_time, enabled);
            }
        } else if (pref.type == Date.class) {
            DateFormat formatter = DateFormat.getDateInstance(DateFormat.LONG);
            Calendar calendar = mPrefs.getCalendar(pref.key);
            // With no stored date, the content text keeps whatever the layout gives it.
            if (calendar != null) {
                content.setText(formatter.format(calendar.getTime()));
            }
        } else if (pref.type == Time.class) {
            Calendar calendar = Calendar.getInstance();
            // The fixed default is used only when nothing is stored, and only its local hour and
            // minute are shown.
            calendar.setTimeInMillis(mPrefs.getLong(pref.key, 1303135200000L));
            content.setText(android.text.format.DateFormat.getTimeFormat(this).format(calendar.getTime()));
        }

    }

    /**
     * The enabled flag stops clicks on a disabled row, and the grey text makes that state visible.
     */
    private void setViewEnable(int res, boolean enable) {
        findViewById(res).setEnabled(enable);
        TextView title = (TextView) findViewById(res).findViewById(R.id.setting_title);
        TextView content = (TextView) findViewById(res).findViewById(R.id.setting_content);
        if (enable) {
            title.setTextColor(Color.BLACK);
            content.setTextColor(Color.BLACK);
        } else {
            title.setTextColor(Color.LTGRAY);
            content.setTextColor(Color.LTGRAY);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.notifications:
                // Flips the stored flag. For example, stored false becomes true: the row reads
                // enabled, the time row is enabled, and the explanation dialog appears. Turning
                // alarms off shows no dialog.
                boolean weeklyAlarm = !mPrefs.is("weekly_alarm");
                mPrefs.setBoolean("weekly_alarm", weeklyAlarm);
                View content = findViewById(R.id.notifications).findViewById(R.id.setting_content);
                ((TextView) content).setText(weeklyAlarm ? getString(R.string.enabled) : getString(R.string.disabled));
                setViewEnable(R.id.preferred_time, weeklyAlarm);
                if (weeklyAlarm) {
                    // showDialog builds the dialog once through onCreateDialog and reuses it on
                    // later calls.
                    showDialog(WEEKLY_ALARM_DIALOG);
                }
                break;
            case R.id.twitter:
                // Tapping the Twitter row always rechecks authorization first;
                // mAuthCheckerCallback then chooses between the relink dialog, a fresh login or an
                // error.
                new BaseAuthChecker(Settings.this, mAuthCheckerCallback).execute();
                break;
            case R.id.first_name:
            case R.id.last_name:
            case R.id.email:
            case R.id.zip_code:
                // The guard stops a quick double tap from stacking a second text dialog over the
                // first.
                if (mInputPreference == null || !mInputPreference.isShowing()) {
                    final Pref currentPref = MAP.get(view.getId());
                    final TextView textView = (TextView) getLayoutInflater().inflate(R.layout.pref_input_text, null);
                    // A missing preference leaves the input field empty.
                    if (mPrefs.get(currentPref.key) != null) {
                        textView.setText(mPrefs.get(currentPref.key));
                    }
                    // Save writes the preference and sets the row text directly, without calling
                    // configureRow; Cancel discards the edit.
                    mInputPreference = new AlertDialog.Builder(this).setView(textView).setTitle(currentPref.title)
                            .setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    mPrefs.set(currentPref.key, textView.getText().toString());
                                    View content = findViewById(currentPref.id).findViewById(R.id.setting_content);

                                    ((TextView) content).setText(textView.getText().toString());
                                }
                            }).setNegativeButton(R.string.cancel, null)
                            .setIcon(currentPref.icon == -1 ? R.drawable.ic_dialog_info : currentPref.icon).create();
                    // Only these four String rows use the free-text dialog; the Twitter and
                    // Facebook rows take their text from their own flows.
                    mInputPreference.show();
                }
                break;
            case R.id.due_date:
                // The due date is not edited on this screen; HomeActivity handles it when started
                // with this extra.
                Intent intent = new Intent(this, HomeActivity.class);
                intent.putExtra(HomeActivity.DUE_DATE_EXTRA, true);
                startActivity(intent);
                break;
            case R.id.my_birthday:
                // The picker opens on the stored birthday, or on today when none is stored; the
                // chosen date arrives in onDateSet.
                Calendar cal = mPrefs.getCalendar("my_birth");
                if (cal == null) {
                    cal = Calendar.getInstance();
                }
                mInputPreference = new DatePickerDialog(this, this, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
                        cal.get(Calendar.DAY_OF_MONTH));

                mInputPreference.show();
                break;
            case R.id.facebook:
                // With a valid session, OK logs out and then opens login again so another account
                // can be linked, Unlink only logs out, and Cancel does nothing. The
                // LogoutRequestListener flag carries that choice.
                if (mFacebook.isSessionValid()) {
                    mInputPreference = new AlertDialog.Builder(Settings.this).setMessage(
                            R.string.already_configured_facebook).setTitle(R.string.facebook_account).setIcon(
                            R.drawable.ic_dialog_facebook).setPositiveButton(R.string.ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    mAsyncFacebookRunner.logout(Settings.this, new LogoutRequestListener(true));
                                    mProgressDialog.show();
                                }
                            }).setNeutralButton(R.string.unlink, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mAsyncFacebookRunner.logout(Settings.this, new LogoutRequestListener(false));
                            mProgressDialog.show();
                        }
                    }).setNegativeButton(R.string.cancel, null).create();

                    mInputPreference.show();
                } else {
                    loginToFacebook();
                }
                break;
            case R.id.preferred_time:
                Calendar preferred = mPrefs.getCalendar("preferred_alarm_time");
                // Same default as configureRow, so the picker opens on the time the row already
                // shows.
                if (preferred == null) {
                    preferred = Calendar.getInstance();
                    preferred.setTimeInMillis(1303135200000L);
                }
                // The picker follows the system 24-hour setting, and its result arrives in
                // onTimeSet.
                mInputPreference = new TimePickerDialog(this, this, preferred.get(Calendar.HOUR_OF_DAY),
                        preferred.get(Calendar.MINUTE), android.text.format.DateFormat.is24HourFormat(this));
                mInputPreference.show();

                break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The consumer is saved so the request token survives if the activity is recreated while
        // the browser is showing; the marker is read by onCreate.
        outState.putSerializable(STATE_KEY, consumer);
        outState.putSerializable(ALREADY_LAUNCHED_KEY, true);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        final Uri uri = intent.getData();
        if (uri != null && uri.getScheme().equals("x-pregnancy-oauth-twitter")) {
            final String oauth_verifier = uri.getQueryParameter("oauth_verifier");

            // The access token is fetched off the main thread, which allows no network calls.
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... voids) {
                    try {
                        // Only the consumer is saved across recreation, so the provider may be
                        // null here and is rebuilt with the same endpoints.
                        if (provider == null) {
                            provider = new CommonsHttpOAuthProvider("http://api.twitter.com/oauth/request_token",
                                    "http://api.twitter.com/oauth/access_token", "http://api.twitter.com/oauth/authorize");
                        }
                        // Exchanges the request token plus verifier for an access token, which
                        // replaces the token inside consumer.
                        provider.retrieveAccessToken(consumer, oauth_verifier);
                        // These are the same keys that the relink and unlink buttons in
                        // mAuthCheckerCallback remove.
                        mPrefs.set("oauth_token", consumer.getToken());
                        mPrefs.set("oauth_token_secret", consumer.getTokenSecret());
                        consumer.setTokenWithSecret(consumer.getToken(), consumer.getTokenSecret());

                        // A second auth check confirms the new tokens and supplies the screen
                        // name. Only status 0 is handled here; other statuses produce no message.
                        new BaseAuthChecker(Settings.this, new BaseAuthChecker.OnAuthCheckerResult() {
                            @Override
                            public void onAuthChecker(final int status, Twitter twitter) {
                                if (status == 0) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastUtils.showSuccessToast(Settings.this, R.string.twitter_auth_success);
                                        }
                                    });
                                    try {
                                        // The row stores the formatted connected-as text. When the
                                        // screen was opened to configure Twitter, it returns
                                        // RESULT_OK and closes.
                                        updatePreferenceAndSetRowText(R.id.twitter,
                                                getString(R.string.connected_as, twitter.getScreenName()));
                                        if (mConfigureTwitter) {
                                            setResult(RESULT_OK);
                                            finish();
                                        }
                                    } catch (TwitterException e) {
                                        e.printStackTrace();
                                        ToastUtils.showErrorToast(Settings.this, R.string.error_auth_twitter);
                                    }
                                }
                            }
                        }).execute();

                    } catch (Exception e) {
                        // Any exception during the exchange or the check setup ends here; nothing
                        // further is stored and an error toast is posted to the UI thread.
                        e.printStackTrace();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.showErrorToast(Settings.this, R.string.error_auth_twitter);
                            }
                        });
                    }
                    return null;
                }
            }.execute();
        }
    }

    /**
     * Single entry to the Facebook auth dialog, shared by the row tap and by relogin after logout.
     */
    private void loginToFacebook() {
        mFacebookDialog.show();
    }

    /**
     * A null text is ignored, but an empty string is stored, which is how rows are cleared after
     * unlinking. For example, (R.id.twitter, "") writes "" under "twitter_name", and configureRow
     * then re-reads the preference so the row shows exactly what was saved.
     */
    private void updatePreferenceAndSetRowText(int id, String configurationText) {
        if (configurationText != null) {
            mPrefs.set(MAP.get(id).key, configurationText);
            configureRow(id);
        }
    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
        // The picker month is zero-based, as Calendar expects, and the time is local midnight of
        // that day. It is stored as epoch milliseconds under "my_birth".
        GregorianCalendar c = new GregorianCalendar(year, month, day);
        mPrefs.setLong("my_birth", c.getTimeInMillis());
        DateFormat formatter = DateFormat.getDateInstance(DateFormat.LONG);
        View content = findViewById(R.id.my_birthday).findViewById(R.id.setting_content);
        ((TextView) content).setText(formatter.format(c.getTime()));
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // Starts from the current moment, so the date part is today and only the hour and minute
        // are replaced; seconds and milliseconds keep their current values. For example, picking
        // 8:30 at 14:05:17 stores today at 08:30:17.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hourOfDay);
        c.set(Calendar.MINUTE, minute);
        long time = c.getTimeInMillis();
        mPrefs.setLong("preferred_alarm_time", time);
        View content = findViewById(R.id.preferred_time).findViewById(R.id.setting_content);
        ((TextView) content).setText(android.text.format.DateFormat.getTimeFormat(this).format(time));
    }

    /**
     * The flag decides whether the Facebook login dialog opens again once logout completes.
     */
    private class LogoutRequestListener extends BaseRequestListener {
        private boolean loginAfterLogout;

        public LogoutRequestListener(boolean loginAfterLogout) {
            this.loginAfterLogout = loginAfterLogout;
        }

        @Override
        public void onComplete(String response, Object state) {
            // The saved session and the username preference are cleared first, and view changes
            // are then posted to the UI thread.
            SessionStore.clear(Settings.this);
            mPrefs.remove("username");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mProgressDialog.dismiss();
                    // The empty string stores "" under the facebook row's "username" key and
                    // blanks the row.
                    updatePreferenceAndSetRowText(R.id.facebook, "");
                    ToastUtils.showSuccessToast(Settings.this, R.string.logged_out_facebook);
                    if (loginAfterLogout) {
                        loginToFacebook();
                    }
                }
            });
        }

        @Override
        public void onFacebookError(FacebookError e, final Object state) {
            // On error the session is left as it was; only the progress dialog is closed and an
            // error is shown.
            super.onFacebookError(e, state);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mProgressDialog.dismiss();
                    ToastUtils.showErrorToast(Settings.this, R.string.error_logging_out);
                }
            });
        }
    }

    /**
     * Handles the response to the "me" request made after a successful Facebook login.
     */
    private class FacebookInfoFetcher extends BaseRequestListener {
        @Override
        public void onComplete(String response, Object state) {
            try {
                JSONObject json = new JSONObject(response);

                // getString throws when a field is absent, so a profile without an email goes to
                // the catch and stores none of the fields.
                final String firstName = json.getString("first_name");
                final String lastName = json.getString("last_name");
                final String email = json.getString("email");

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updatePreferenceAndSetRowText(R.id.first_name, firstName);
                        updatePreferenceAndSetRowText(R.id.last_name, lastName);
                        updatePreferenceAndSetRowText(R.id.email, email);
                        // The Facebook row shows connected-as with the email, stored under the
                        // "username" key.
                        updatePreferenceAndSetRowText(R.id.facebook, getString(R.string.connected_as, email));

                        ToastUtils.showSuccessToast(Settings.this, R.string.facebook_account_configured);

                        mProgressDialog.dismiss();
                        if (mConfigureFacebook) {
                            setResult(RESULT_OK);
                            finish();
                        }
                    }
                });

                // The same raw response is also passed to FacebookContactology on this listener's
                // thread, after the UI updates have been posted.
                FacebookContactology fc = new FacebookContactology(Settings.this);
                fc.onComplete(response, state);
            } catch (Exception e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mProgressDialog.dismiss();
                        ToastUtils.showErrorToast(Settings.this, R.string.error_fb_auth);
                    }
                });
            }
        }
    }

    /**
     * On success the session is saved before the profile is requested, and the progress dialog
     * stays up until FacebookInfoFetcher dismisses it.
     */
    private SessionEvents.AuthListener mFacebookAuthListener = new SessionEvents.AuthListener() {
        @Override
        public void onAuthSucceed() {
            SessionStore.save(getApplicationContext(), mFacebook);
            mProgressDialog.show();
            mAsyncFacebookRunner.request("me", new FacebookInfoFetcher());
        }

        @Override
        public void onAuthFail(String error) {
            ToastUtils.showErrorToast(Settings.this, R.string.error_fb_auth);
        }
    };

    @Override
    protected boolean showSettings() {
        return false;
    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        Dialog dialog = null;
        switch (id) {
            case WEEKLY_ALARM_DIALOG:
                dialog = new AlertDialog.Builder(this).setTitle(R.string.due_date_alarm).setIcon(
                        R.drawable.ic_dialog_time).setMessage(R.string.weekly_alarm_description).setPositiveButton(
                        R.string.ok, null).create();
                break;
            default:
                dialog = super.onCreateDialog(id, args);
                break;
        }
        return dialog;
    }

    /**
     * Immutable description of one settings row: view id, title string, preference key, value type
     * and optional dialog icon.
     */
    private static class Pref {
        final int id;
        final int title;
        final String key;
        final Class type;
        /**
         * -1 means no icon, and the text dialog then uses the info icon.
         */
        final int icon;

        private Pref(int id, int title, String key, Class type) {
            this(id, title, key, type, -1);
        }

        private Pref(int id, int title, String key, Class type, int icon) {
            this.id = id;
            this.title = title;
            this.key = key;
            this.type = type;
            this.icon = icon;
        }
    }

    /**
     * Fetches a request token on a background thread and then opens the browser on the authorize
     * URL. The redirect comes back through onNewIntent using the scheme checked there.
     */
    private class TwitterAuthLauncher extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            // Each launch makes a fresh consumer that replaces any earlier one; onNewIntent later
            // completes this object.
            consumer = new CommonsHttpOAuthConsumer("YOUR_TWITTER_CONSUMER_KEY", "YOUR_TWITTER_CONSUMER_SECRET");
            provider = new CommonsHttpOAuthProvider("http://api.twitter.com/oauth/request_token",
                    "http://api.twitter.com/oauth/access_token", "http://api.twitter.com/oauth/authorize");

            try {
                String url = provider.retrieveRequestToken(consumer, "x-pregnancy-oauth-twitter://callback");
                // NO_HISTORY keeps the browser page off the back stack once the user leaves it,
                // and SINGLE_TOP is among the flags passed.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).setFlags(
                        Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_SINGLE_TOP
                                | Intent.FLAG_FROM_BACKGROUND);
                startActivity(intent);
                mProgressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showErrorToast(Settings.this, R.string.error_auth_twitter);
                    }
                });
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The progress dialog is dismissed here on the UI thread after both success and
            // failure.
            mProgressDialog.dismiss();
        }
    }

    // status: 0 = authorized, 1 = authorization required, 2 = network problem
    private BaseAuthChecker.OnAuthCheckerResult mAuthCheckerCallback = new BaseAuthChecker.OnAuthCheckerResult() {
        // Used for the Twitter row tap and the CONFIGURE_TWITTER start. Status 0 offers relink
        // (OK), unlink (Unlink) or Cancel; status 1 starts a new authorization; any other value
        // shows an error toast.
        @Override
        public void onAuthChecker(int status, Twitter twitter) {
            if (status == 0) {
                try {
                    // A failure to read the screen name is only logged, and the dialog is still
                    // shown.
                    updatePreferenceAndSetRowText(R.id.twitter, twitter.getScreenName());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mInputPreference = new AlertDialog.Builder(Settings.this)
                        .setMessage(R.string.already_configured_twitter)
                        .setTitle(R.string.twitter_account)
                        .setIcon(R.drawable.ic_dialog_twitter)
                        .setPositiveButton(R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        // The stored tokens are removed before relaunching, so the
                                        // new authorization does not reuse the old account's
                                        // credentials.
                                        mPrefs.remove("oauth_token");
                                        mPrefs.remove("oauth_token_secret");
                                        updatePreferenceAndSetRowText(R.id.twitter, "");

                                        mProgressDialog.show();
                                        new TwitterAuthLauncher().execute();
                                    }
                                })
                        .setNeutralButton(R.string.unlink, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                mPrefs.remove("oauth_token");
                                mPrefs.remove("oauth_token_secret");
                                updatePreferenceAndSetRowText(R.id.twitter, "");
                                ToastUtils.showSuccessToast(Settings.this, R.string.twitter_success_unlink);
                            }
                        }).setNegativeButton(R.string.cancel, null).create();

                mInputPreference.show();
            } else if (status == 1) {
                mProgressDialog.show();
                new TwitterAuthLauncher().execute();
            } else if (status == 2) {
                ToastUtils.showErrorToast(Settings.this, R.string.network_problems_twitter);
            } else {
                ToastUtils.showErrorToast(Settings.this, R.string.problems_twitter_status);
            }
        }
    };
}
