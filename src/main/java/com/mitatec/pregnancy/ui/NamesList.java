/*
 * Shows a searchable list of baby names from NamesDbHelper, filtered by gender and by the search
 * box text. Each change to either filter closes the current cursor and swaps in a fresh query
 * result. Tapping a name stores it in mCurrentName, then either launches the external names app
 * with that name and gender, asks via dialog 100, or shows dialog 99. A promotion dialog for the
 * external app is shown once, on a fresh start, when that app is absent and the flag is unset.
 */
package com.mitatec.pregnancy.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.mitatec.pregnancy.R;
import com.mitatec.pregnancy.adapter.NamesAdapter;
import com.mitatec.pregnancy.db.NamesDbHelper;
import com.mitatec.pregnancy.prefs.PrefsManager;
import com.mitatec.pregnancy.util.BabyNamesChecker;
import com.mitatec.pregnancy.util.OnClick;

/**
 * Lists baby names, filtered by gender and by the search box text
 * 
 */
public class NamesList extends BaseActivity implements
		AdapterView.OnItemClickListener {
	private static final int PROMOTE_BABYNAMES = 1;
	private static final String COLUMN_NAME = "name";

	private NamesDbHelper dbHelper;
	private NamesAdapter mAdapter;
	/**
	 * The list starts on boys; mFilter starts null, so the first query runs with no search text.
	 */
	private int mGenderFilter = NamesDbHelper.GENDER_BOY;
	private String mFilter;
	private String mCurrentName;

	private Cursor mCursor;
	private PrefsManager mPrefsManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.names);

		mPrefsManager = PrefsManager.getInstance(getApplicationContext());

		ListView namesList = (ListView) findViewById(R.id.names_list);
		namesList.setOnItemClickListener(this);

		dbHelper = new NamesDbHelper(this);
		// The helper must be opened before getNames. Each cursor it returns is owned here and
		// closed in update or onDestroy.
		dbHelper.open(this);
		mCursor = dbHelper.getNames(mFilter, mGenderFilter);

		mAdapter = new NamesAdapter(this, R.layout.simple_list_item_1,
				mCursor, new String[] { COLUMN_NAME },
				new int[] { android.R.id.text1 });
		namesList.setAdapter(mAdapter);

		final EditText search = (EditText) findViewById(R.id.search_box);
		search.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence text, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence text, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
				// Every edit reruns the query, so the adapter follows the latest text.
				mFilter = search.getText().toString();
				update();
			}
		});
		// The flag is set right after showDialog, so the promotion appears at most once. A
		// rotation-recreated instance skips it because the retained object is non-null.
		if (!mPrefsManager.is("already_promote_babynames") && !BabyNamesChecker.isBabyNamesInstalled(this)) {
			if (getLastNonConfigurationInstance() == null) {
				showDialog(PROMOTE_BABYNAMES);
				mPrefsManager.setBoolean("already_promote_babynames", true);
			}
		}
	}
	
	@Override
	public Object onRetainNonConfigurationInstance() {
		// we make a hackish thing to avoid the app to ask on rotating device
		return new Object();
	}

	@OnClick
	public void onFilterClick(View view) {
		switch (view.getId()) {
		case R.id.girl_filter_btn:
			mGenderFilter = NamesDbHelper.GENDER_GIRL;
			findViewById(R.id.boy_filter_btn).setEnabled(true);
			break;
		case R.id.boy_filter_btn:
			mGenderFilter = NamesDbHelper.GENDER_BOY;
			findViewById(R.id.girl_filter_btn).setEnabled(true);
			break;
		}
		// The tapped button is disabled to mark the active gender; the case above re-enables the
		// other button.
		view.setEnabled(false);
		update();
	}

	private void update() {
		// The old cursor is closed before requerying, so only one cursor stays open.
		mCursor.close();
		mCursor = dbHelper.getNames(mFilter, mGenderFilter);
		mAdapter.changeCursor(mCursor);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mCursor.close();
		dbHelper.close();
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position,
			long id) {
		// The list position matches the cursor row because the adapter is backed by mCursor.
		if (mCursor.moveToPosition(position)) {
			mCurrentName = mCursor.getString(mCursor
					.getColumnIndex(COLUMN_NAME));
			boolean isBabyNamesInstalled = BabyNamesChecker
					.isBabyNamesInstalled(this);
			if (!isBabyNamesInstalled) {
				// Ids 99 and 100 are not matched in onCreateDialog here and go to
				// super.onCreateDialog.
				showDialog(99);
			} else {
				boolean alwaysLaunch = mPrefsManager.is("always_launch_baby_names");
				if (alwaysLaunch) {
					launchBabyNames();
				} else {
					showDialog(100);
				}
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case PROMOTE_BABYNAMES:
			dialog = new AlertDialog.Builder(this)
					.setIcon(R.drawable.ic_dialog_babynames)
					.setTitle(R.string.did_you_know)
					.setMessage(R.string.did_you_know_babynames)
					.setPositiveButton(R.string.ok_install_it,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialogInterface, int i) {
									launchBabyNamesMarket();
								};
							}).setNegativeButton(R.string.no_thanks, null)
					.create();
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}
	
	@Override
	protected void launchBabyNames() {
		// Builds an intent with a custom action and MIME type, and passes the tapped name and the
		// current gender filter as extras.
		Intent intent = new Intent("com.mitatec.babynames.VIEW");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.setType("vnd.android.babyname/babyname");
		intent.putExtra("com.mitatec.babynames.NAME", mCurrentName);
		intent.putExtra("com.mitatec.babynames.GENDER", mGenderFilter);
		startActivity(intent);
	}

}
