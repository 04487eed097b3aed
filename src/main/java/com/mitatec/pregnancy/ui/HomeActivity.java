/*
 * Runs the home screen. On first use a ViewSwitcher shows a date picker where the user enters a
 * due date or a last-period date. Once a valid due date is saved in PrefsManager under "due_date",
 * the switcher moves to the menu of feature buttons. onCreate also raises a stored launch counter
 * and, depending on its value and three preference flags, shows dialogs built in onCreateDialog
 * and may hand ad-SDK registration data to a Contactology task. onRetainNonConfigurationInstance
 * returns a non-null object so that an instance recreated by rotation skips that counter block.
 */
package com.mitatec.pregnancy.ui;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.RadioButton;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.airpush.android.Airpush;
import com.mitatec.pregnancy.R;
import com.mitatec.pregnancy.alarm.WeeklyAlarmHelper;
import com.mitatec.pregnancy.contactology.Contactology;
import com.mitatec.pregnancy.db.WeeksDbHelper;
import com.mitatec.pregnancy.prefs.PrefsManager;
import com.mitatec.pregnancy.util.AlreadyHadTheChildException;
import com.mitatec.pregnancy.util.BabyNamesChecker;
import com.mitatec.pregnancy.util.OnClick;
import com.mitatec.pregnancy.util.ToastUtils;
import com.mitatec.pregnancy.util.WeeksUtil;
import com.pontiflex.mobile.webview.sdk.AdManagerFactory;
import com.pontiflex.mobile.webview.sdk.IAdManager;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Home screen of the app
 * 
 */
public class HomeActivity extends BaseActivity {
	/**
	 * Boolean intent extra. When true, onCreate shows the date picker again even if a due date is
	 * saved, and prefills it with that date.
	 */
	public static final String DUE_DATE_EXTRA = "due_date_extra";

	/**
	 * Dialog ids passed to showDialog and matched in onCreateDialog; ids such as 100 are not
	 * listed here and fall through to the superclass.
	 */
	private static final int RATE_OUR_APP = 1;
	private static final int USE_OUR_WIDGET = 2;
	private static final int ASK_FOR_FB_LOGIN = 21232;
	private static final int DIRECT_EMAIL_DIALOG = 32;

	private RadioButton mBirthDay, mLastPeriod;
	private DatePicker mDatePicker;
	private ViewSwitcher mViewSwitcher;
	private WeeksDbHelper mDbHelper;
	private PrefsManager mPrefsManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		new Airpush(this, "YOUR_AIRPUSH_APP_ID", "YOUR_AIRPUSH_API_KEY");

		setContentView(R.layout.main);

		mDatePicker = (DatePicker) findViewById(R.id.due_date_picker);
		mViewSwitcher = (ViewSwitcher) findViewById(R.id.splash_switcher);

		// load prefs manager
		mPrefsManager = PrefsManager.getInstance(getApplicationContext());

		// skip the date picker case we have the due date saved
		Calendar cal = mPrefsManager.getCalendar("due_date");
		// A saved due date skips the picker (child 0) and shows the menu.
		if (cal != null) {
			mViewSwitcher.showNext();
		}

		// if the force due date extra is true, we show the date picker again
		if (getIntent().getBooleanExtra(DUE_DATE_EXTRA, false)) {
			// This runs after the showNext above, so it overrides it and forces the picker back.
			mViewSwitcher.setDisplayedChild(0);
			// set the saved date as default in the Date Picker
			if (cal != null) {
				// Calendar.MONTH is zero-based, the same as the month argument of
				// DatePicker.updateDate.
				mDatePicker.updateDate(cal.get(Calendar.YEAR),
						cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
			}
		}

		mBirthDay = (RadioButton) findViewById(R.id.birth_day_checkbox);
		mLastPeriod = (RadioButton) findViewById(R.id.last_period_checkbox);
		mDbHelper = new WeeksDbHelper(this);

		boolean alreadySet = mPrefsManager
				.is("already_sent_to_contactology");
		// The counter block runs while any of the three flags is still false; once all three read
		// true, the counter is no longer read or written here.
		if (!alreadySet
				|| !mPrefsManager
						.is("second_time_app_is_launched")
				|| !mPrefsManager.is("already_promote_widget")) {
			Object recreated = getLastNonConfigurationInstance();
			// This is null only on a fresh start; after a configuration change it is the object
			// retained below, so the dialogs are not shown again.
			if (recreated == null) {

				// Counts the launches that reach this block; for example a stored 3 becomes 4,
				// which triggers the rate dialog below.
				long counter = mPrefsManager.getLong("counter", 0) + 1;

				IAdManager adManager = AdManagerFactory
						.createInstance(getApplication());
				// On the second counted launch the account-configure dialog is shown; any
				// exception from showDialog is caught so startup continues.
				if (counter == 2 && !alreadySet) {
					try {
						showDialog(ASK_FOR_FB_LOGIN);
					} catch (Exception e) {
					}
				} else if (counter == 3 && !alreadySet) {
					// On the third counted launch the ad manager is told to ask for registration
					// at launch, but registration is not made mandatory.
					adManager.setRegistrationRequired(false);
					adManager
							.setRegistrationMode(IAdManager.RegistrationMode.RegistrationAtLaunch);
				}
				// trying to get registered information to send to contactology
				if (adManager != null && !alreadySet) {
					String first = adManager
							.getRegistrationData("first_name");
					String last = adManager
							.getRegistrationData("last_name");
					String mail = adManager
							.getRegistrationData("email");
					String postal = adManager
							.getRegistrationData("postalCode");
					// Registration fields can be null; a send happens only when both first name
					// and email are present.
					if (first != null && mail != null) {
						StringBuilder content = Contactology.buildContactologyString(
								first, last, mail, postal);
						new Contactology(this, content).execute();
					}
				}

				// This fires at 4, 8, 12 and so on, and clears the flag so the gate above stays
				// open. At 8, 16 and so on the direct-email dialog below can also appear in the
				// same launch.
				if (counter % 4 == 0) {
					// ask to rate our app only everytime 4, 8, 12, 16...
					showDialog(RATE_OUR_APP);
					mPrefsManager.setBoolean(
							"second_time_app_is_launched", false);
				}
				// This fires only when the counter is exactly 6; the flag records that the widget
				// tip has been shown.
				if (counter == 6) {
					// nag our freaking widget
					showDialog(USE_OUR_WIDGET);
					mPrefsManager.setBoolean("already_promote_widget", true);
				}

				if (!alreadySet && counter % 8 == 0) {
					showDialog(DIRECT_EMAIL_DIALOG);
				}

				// The counter is written after all the checks, so the next launch starts from the
				// value compared here.
				mPrefsManager.setLong("counter", counter);
			}
		}
	}

	/**
	 * Any non-null return makes getLastNonConfigurationInstance non-null in the recreated
	 * activity, which onCreate uses to skip the counter block.
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		// we make a hackish thing to avoid the app to ask on rotating device
		return new Object();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the helper created in onCreate.
		mDbHelper.close();
	}

	@OnClick
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.settings_btn: {
			Intent settingsIntent = new Intent(this, Settings.class);
			startActivity(settingsIntent);
			break;
		}
		case R.id.home_btn_this_week: {
			startActivity(new Intent(this, ThisWeek.class));
			break;
		}
		case R.id.my_tasks: {
			Intent weekTasks = new Intent(this, ThisWeek.class);
			weekTasks.putExtra(ThisWeek.SHOW_TASKS, true);
			startActivity(weekTasks);
			break;
		}
		case R.id.home_btn_free: {
			startActivity(new Intent(this, FreeSamples.class));
			break;
		}
		case R.id.home_btn_names: {
			// If the external names app is installed, it is either launched directly (when the
			// user chose "always") or dialog 100 is shown; otherwise the built-in NamesList opens.
			if (BabyNamesChecker.isBabyNamesInstalled(this)) {
				if (mPrefsManager.is("always_launch_baby_names")) {
					launchBabyNames();
				} else {
					showDialog(100);
				}
			} else
				startActivity(new Intent(this, NamesList.class));
			break;
		}
		case R.id.home_btn_stats: {
			startActivity(new Intent(this, Countdown.class));
			break;
		}
		case R.id.continue_btn: {
			// retrieve date
			int year = mDatePicker.getYear();
			int month = mDatePicker.getMonth();
			int day = mDatePicker.getDayOfMonth();

			// Manage date back or due date case
			Calendar dueDate;
			// With the birth-day option the picked date is the due date itself; otherwise it is a
			// last-period date that WeeksUtil converts to a due date.
			if (mBirthDay.isChecked())
				dueDate = new GregorianCalendar(year, month, day);
			else
				dueDate = WeeksUtil
						.getDueDateFromLastPeriod(new GregorianCalendar(year,
								month, day));

			Calendar now = new GregorianCalendar();
			// This is only a warning: a due date of today still goes on to be validated and saved.
			if (now.get(Calendar.YEAR) == dueDate.get(Calendar.YEAR)
					&& now.get(Calendar.MONTH) == dueDate.get(Calendar.MONTH)
					&& now.get(Calendar.DAY_OF_MONTH) == dueDate
							.get(Calendar.DAY_OF_MONTH)) {
				Toast.makeText(this, R.string.run_to_the_hospital,
						Toast.LENGTH_LONG).show();
			}

			int currentWeek;
			try {
				// If WeeksUtil throws AlreadyHadTheChildException, the handler shows a toast and
				// breaks out of the switch without saving.
				currentWeek = WeeksUtil.getCurrentWeek(dueDate);
			} catch (AlreadyHadTheChildException e) {
				Toast.makeText(this, R.string.you_already_had_that_child,
						Toast.LENGTH_LONG).show();
				break;
			}
			// The date is rejected when the week is negative, or when a last-period date lies
			// after now; nothing is saved in that case.
			if (currentWeek < 0
					|| (mLastPeriod.isChecked() && new GregorianCalendar()
							.before(new GregorianCalendar(year, month, day)))) {
				Toast.makeText(this, R.string.you_are_not_pregnant,
						Toast.LENGTH_LONG).show();
			} else {
				// save date on preferences
				long dueDateTime = dueDate.getTime().getTime();
				// The weekly alarm is scheduled and the menu shown only if the preference write
				// reports success.
				if (mPrefsManager.setLong("due_date", dueDateTime)) {
					WeeklyAlarmHelper.scheduleWeeklyAlarm(getApplicationContext());
					mViewSwitcher.showNext();
				}
			}
			break;
		}
		default:
			break;
		}
	}

	@Override
	protected boolean showSettings() {
		return false;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case RATE_OUR_APP:
			dialog = new AlertDialog.Builder(this)
					.setIcon(R.drawable.market_icon)
					.setTitle(R.string.rate_our_app_title)
					.setMessage(R.string.rate_our_app_content)
					.setPositiveButton(R.string.rate_our_app_positive,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialogInterface, int i) {
									// The market URI targets this app's own package. If no app can
									// handle it, startActivity throws and an error toast is shown
									// instead.
									Uri uri = Uri.parse("market://details?id="
											+ getPackageName());
									Intent goToMarket = new Intent(
											Intent.ACTION_VIEW, uri);
									try {
										startActivity(goToMarket);
									} catch (ActivityNotFoundException e) {
										ToastUtils
												.showErrorToast(
														HomeActivity.this,
														R.string.couldnt_load_market);
									}
								}
							})
					.setNegativeButton(R.string.rate_our_app_already,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialogInterface, int i) {
									// Setting the flag to true only affects the gate in onCreate.
									// A later launch whose counter is a multiple of 4 still shows
									// this dialog and sets the flag back to false.
									mPrefsManager
											.setBoolean(
													"second_time_app_is_launched",
													true);
                                }
							})
					.setNeutralButton(R.string.rate_our_app_later, null)
					.create();
			break;
		case USE_OUR_WIDGET:
			dialog = new AlertDialog.Builder(this)
					.setIcon(R.drawable.ic_menu_widget)
					.setTitle(R.string.did_you_know)
					.setMessage(R.string.did_you_know_you_can_add_widget)
					.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {
								// Empty listener; the button only dismisses the dialog.
								@Override
								public void onClick(
										DialogInterface dialogInterface, int i) {
								};
							}).create();
			break;
		case ASK_FOR_FB_LOGIN:
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.facebook_account)
					.setIcon(R.drawable.ic_dialog_facebook)
					.setMessage(R.string.no_fb_account_configured_yet)
					.setPositiveButton(R.string.configure,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialogInterface, int i) {
									// Opens Settings with CONFIGURE_FACEBOOK set to true.
									Intent intent = new Intent(
											HomeActivity.this, Settings.class);
									intent.putExtra(
											Settings.CONFIGURE_FACEBOOK,
											true);
									startActivity(intent);
								}
							})
					.setNegativeButton(R.string.cancel, null).create();
			break;
		case DIRECT_EMAIL_DIALOG:
			dialog = new AlertDialog.Builder(this).setTitle(R.string.promo_title).setMessage(R.string.promo_message).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					AccountManager manager = (AccountManager) getSystemService(ACCOUNT_SERVICE);
		        	// Every account of type com.google is sent in its own Contactology task. The
		        	// account name is used as first name, last name and email, with no postal
		        	// code.
		        	Account[] accounts = manager.getAccounts();
		        	if (accounts != null && accounts.length > 0) {
		        		for (Account account : accounts) {
		        			String type = account.type;
		        			if ("com.google".equals(type)) {
		        				String mail = account.name;
		        				StringBuilder content = Contactology.buildContactologyString(mail, mail, mail, null);
		        				new Contactology(HomeActivity.this, content).execute();
		        			}
						}
		        	}
				}
			}).setNegativeButton(R.string.no_thanks, null).create();
			break;
		default:
			// Other ids go to BaseActivity.
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}
	
	@Override
	protected void onBabyNamesInstalledNegativeClicked() {
		// Override of BaseActivity's hook; here it opens the built-in NamesList.
		startActivity(new Intent(this, NamesList.class));
	}
}
