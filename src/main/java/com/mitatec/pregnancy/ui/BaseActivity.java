/*
 * Gives every screen the same chrome: once setContentView has run, onContentChanged wires the
 * title bar's home button, and the options menu adds Settings unless a subclass overrides
 * showSettings. Dialogs 99 and 100 come through the Activity's managed onCreateDialog, so a
 * subclass opens them with showDialog and one of those ids. Their buttons call the protected
 * launch methods and the onBabyNamesInstalledNegativeClicked hook, which subclasses may override.
 */
package com.mitatec.pregnancy.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.mitatec.pregnancy.R;
import com.mitatec.pregnancy.prefs.PrefsManager;
import com.mitatec.pregnancy.util.ToastUtils;

/**
 * Base of every screen: the title bar's home button, the Settings menu item and the Baby Names
 * dialogs 99 (not installed) and 100 (installed).
 */
public class BaseActivity extends Activity {

    /**
     * Item id that onOptionsItemSelected matches to open Settings.
     */
    private static final int SETTINGS = 7364;

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        // Screens without a title bar have no such view, so the lookup may return null.
        View home = findViewById(R.id.title_home_btn);
        if ( home != null ) {
            home.setOnClickListener(new View.OnClickListener() {

                public void onClick( View view ) {
                    Intent intent = new Intent(BaseActivity.this, HomeActivity.class);
                    // CLEAR_TOP returns to an existing HomeActivity and finishes the screens above
                    // it, instead of stacking a new one.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * Screens that reach Settings another way return false to leave it out of the options menu.
     */
    protected boolean showSettings() {
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu( Menu menu ) {
        if ( showSettings() ) {
            // Order 10 places it after items added with lower orders.
            menu.add(0, SETTINGS, 10, R.string.settings).setIcon(R.drawable.ic_menu_gear);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item ) {
        if ( item.getItemId() == SETTINGS ) {
            startActivity(new Intent(this, Settings.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected Dialog onCreateDialog( int id ) {
        switch (id) {
            case 99:
                // Shown when the other app is missing: Download opens its store page, and Later
                // only dismisses.
                return new AlertDialog.Builder(this).setIcon(R.drawable.ic_dialog_babynames)
                    .setTitle(R.string.download_baby_names_title).setMessage(R.string.download_baby_names_message)
                    .setPositiveButton(R.string.download, new DialogInterface.OnClickListener() {

                        public void onClick( DialogInterface dialog, int which ) {
                            launchBabyNamesMarket();
                        }
                    }).setNegativeButton(R.string.later, null).create();
            case 100:
                // Shown when the app is installed; of the three answers, only the first saves the
                // choice.
                return new AlertDialog.Builder(this).setIcon(R.drawable.ic_dialog_babynames)
                    .setTitle(R.string.baby_names_app).setMessage(R.string.launch_baby_names)
                    .setPositiveButton(R.string.yes_from_now_on, new DialogInterface.OnClickListener() {

                        public void onClick( DialogInterface dialog, int which ) {
                            // Saved before launching, so the choice is kept even if the launch
                            // throws.
                            PrefsManager.getInstance(getApplicationContext()).setBoolean("always_launch_baby_names", true);
                            launchBabyNames();
                        }
                    }).setNeutralButton(R.string.yes_this_time, new DialogInterface.OnClickListener() {

                        public void onClick( DialogInterface dialog, int which ) {
                            launchBabyNames();
                        }
                    }).setNegativeButton(R.string.no_thanks, new DialogInterface.OnClickListener() {

                        public void onClick( DialogInterface dialog, int which ) {
                            onBabyNamesInstalledNegativeClicked();
                        }
                    }).create();
            default:
                // Other ids go on to subclasses or the platform.
                return super.onCreateDialog(id);
        }
    }

    protected void launchBabyNames() {
        // Implicit intent matched by action, default category and MIME type, so whichever
        // installed app declares that filter opens.
        Intent intent = new Intent("com.mitatec.babynames.VIEW");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setType("vnd.android.babyname/babyname");
        startActivity(intent);
    }

    protected void launchBabyNamesMarket() {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.mitatec.babynames")));
        } catch ( ActivityNotFoundException e ) {
            ToastUtils.showErrorToast(this, R.string.couldnt_load_market);
        }
    }

    /**
     * Called when the user declines to open the installed Baby Names app. Does nothing here.
     */
    protected void onBabyNamesInstalledNegativeClicked() {
    }
}
