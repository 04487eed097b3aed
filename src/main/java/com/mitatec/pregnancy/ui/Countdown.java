/*
 * Fills the countdown screen from a CountdownHelper built for this activity: six title and content
 * rows, then a week progress bar. When the helper reports that the due date has already passed,
 * the screen shows an error toast and closes instead.
 */
package com.mitatec.pregnancy.ui;

import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mitatec.pregnancy.R;
import com.mitatec.pregnancy.util.AlreadyHadTheChildException;
import com.mitatec.pregnancy.util.CountdownHelper;
import com.mitatec.pregnancy.util.ToastUtils;

/**
 * Shows how far the pregnancy has come and how long is still to go.
 */
public class Countdown extends BaseActivity {

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.countdown);

        CountdownHelper helper;
        // The constructor throws AlreadyHadTheChildException when the saved due date lies in the
        // past; CountdownTest checks this with a date one day back.
        try {
            helper = new CountdownHelper(this);
        } catch ( AlreadyHadTheChildException e ) {
            ToastUtils.showErrorToast(this, R.string.you_already_had_that_child);
            finish();
            // finish() alone does not end onCreate, and helper has no value on this path, so the
            // method must return here.
            return;
        }
        setRow(R.id.still_to_go, R.string.still_to_go, helper.getStillToGoRow());
        setRow(R.id.which_is, R.string.which_is, helper.getWhichIs());
        setRow(R.id.time_passed, R.string.time_passed, helper.getTimePassed());
        setRow(R.id.trimester, R.string.trimester, helper.getTrimester());
        setRow(R.id.week, R.string.week, helper.getWeek());
        setRow(R.id.estimated_birth, R.string.estimated_dob, helper.getEstimatedBirth());
        ((ProgressBar) findViewById(R.id.week_progress)).setProgress(helper.getWeekProgress());
    }

    /**
     * Each row id names an included layout that holds its own countdown_title and
     * countdown_content views, so the lookups stay within that row.
     */
    private void setRow( int row, int title, String content ) {
        ((TextView) findViewById(row).findViewById(R.id.countdown_title)).setText(title);
        ((TextView) findViewById(row).findViewById(R.id.countdown_content)).setText(content);
    }
}
