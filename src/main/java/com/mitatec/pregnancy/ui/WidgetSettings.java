/*
 * Configures which of four mutually exclusive options the home-screen widget displays, using check
 * boxes that act like radio buttons. onCreate leaves exactly one box checked, and
 * onPreferenceChange then keeps it that way by unchecking the others whenever one is checked and
 * refusing to uncheck a widget option. When the screen was opened as a widget configuration step,
 * the back key returns RESULT_OK with the widget id.
 */
package com.mitatec.pregnancy.ui;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.KeyEvent;

import com.mitatec.pregnancy.R;

import java.util.ArrayList;
import java.util.List;

public class WidgetSettings extends PreferenceActivity implements Preference.OnPreferenceChangeListener {

    private CheckBoxPreference mStillToGo;

    private CheckBoxPreference mWeek;

    private CheckBoxPreference mTimePassed;

    private CheckBoxPreference mBirthday;

    /**
     * The four widget options in fixed order; the first entry is the default choice.
     */
    private List<CheckBoxPreference> mWidgetsPrefs;

    /**
     * Action used when the widget host opens this screen as the configuration step for a new
     * widget.
     */
    private static String CONFIGURE_ACTION = "android.appwidget.action.APPWIDGET_CONFIGURE";

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.widget_settings);

        mStillToGo = (CheckBoxPreference) findPreference("widget, still to go");
        mWeek = (CheckBoxPreference) findPreference("widget, week");
        mTimePassed = (CheckBoxPreference) findPreference("widget, time passed");
        mBirthday = (CheckBoxPreference) findPreference("widget, estimated birthday");

        // We're just making sure here that one and only one of the four radio buttons is checked before doing a setCheck()
        // to select one of them as default
        mWidgetsPrefs = new ArrayList<CheckBoxPreference>();
        mWidgetsPrefs.add(mStillToGo);
        mWidgetsPrefs.add(mWeek);
        mWidgetsPrefs.add(mTimePassed);
        mWidgetsPrefs.add(mBirthday);

        // The first checked entry stays the choice; with none checked, the first entry is chosen.
        CheckBoxPreference chosen = mWidgetsPrefs.get(0);
        for ( CheckBoxPreference pref : mWidgetsPrefs ) {
            if ( pref.isChecked() && !chosen.isChecked() ) {
                chosen = pref;
            }
        }
        for ( CheckBoxPreference pref : mWidgetsPrefs ) {
            pref.setChecked(false);
        }
        chosen.setChecked(true);

        for ( CheckBoxPreference pref : mWidgetsPrefs ) {
            pref.setOnPreferenceChangeListener(this);
        }
    }

    @Override
    public boolean dispatchKeyEvent( KeyEvent event ) {
        // The widget host keeps a newly placed widget only if configuration returns RESULT_OK with
        // its id; without extras, no result is set.
        if ( event.getKeyCode() == KeyEvent.KEYCODE_BACK && CONFIGURE_ACTION.equals(getIntent().getAction()) ) {
            Intent intent = getIntent();
            Bundle extras = intent.getExtras();
            if ( extras != null ) {
                int appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);

                Intent resultValue = new Intent();
                resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                setResult(Activity.RESULT_OK, resultValue);
            }
        }

        return super.dispatchKeyEvent(event);
    }

    /**
     * Checking an option unchecks the other three and is accepted. Unchecking one of them is
     * refused, so one option always stays selected. A change to any other preference is accepted.
     */
    public boolean onPreferenceChange( Preference preference, Object newValue ) {
        boolean handled;
        boolean isChecked = (Boolean) newValue;
        if ( isChecked ) {
            for ( CheckBoxPreference pref : mWidgetsPrefs ) {
                if ( pref != preference ) {
                    pref.setChecked(false);
                }
            }
            handled = true;
        } else {
            handled = !mWidgetsPrefs.contains(preference);
        }

        return handled;
    }

}
