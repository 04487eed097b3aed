package com.mitatec.pregnancy.util;

import android.content.Context;

import com.mitatec.pregnancy.R;
import com.mitatec.pregnancy.prefs.PrefsManager;

import java.text.DateFormat;
import java.util.Calendar;

/**
 * Util class to calculate all kind of information for countdown timer.
 * 
 */
public class CountdownHelper {

    private final Context mContext;
    // setup due date
    private Calendar mDueDate;
    private final int mWeeksToGo;
    private final int mDaysToGoAfterWeek;
    private final int mDaysToGo;
    private final int mCurrentWeek;
    private final int mRealCurrentWeek;
    private final int mCurrentDay;
    private final int mTrimester;
    private final int mWeekProgress;

    /**
     * Create a new countdown helper.
     * 
     * @param context
     *            the context
     * @throws AlreadyHadTheChildException
     */
    public CountdownHelper(Context context) throws AlreadyHadTheChildException {
        mContext = context;

        // setup due date
        mDueDate = PrefsManager.getInstance(mContext).getCalendar("due_date");
        // With no stored due date the due date becomes now, so the WeeksUtil calls below throw
        // AlreadyHadTheChildException once the clock has moved on by even a millisecond.
        if (mDueDate == null) {
            mDueDate = Calendar.getInstance();
        }
        // Each WeeksUtil call reads the clock on its own, so near a day or week boundary these
        // fields can come from slightly different instants.
        mWeeksToGo = WeeksUtil.getWeeksToGo(mDueDate);
        mDaysToGoAfterWeek = WeeksUtil.getDaysToGoAfterWeeks(mDueDate);
        mDaysToGo = WeeksUtil.getDaysToGo(mDueDate);
        mCurrentWeek = WeeksUtil.getCurrentWeek(mDueDate);
        // This is one less than mCurrentWeek. For example, 10 weeks to go gives mCurrentWeek 30
        // and 29 here, the completed weeks. getWeek shows this value but takes the ordinal suffix
        // from mCurrentWeek, and getTimePassed shows it with the days after it.
        mRealCurrentWeek = mCurrentWeek - 1;
        mCurrentDay = WeeksUtil.getCurrentDayAfterWeek(mDueDate);
        mTrimester = WeeksUtil.getCurrentTrimester(mDueDate);

        mWeekProgress = WeeksUtil.getWeekProgress(mDueDate);
    }

    /**
     * Get the estimated birthday of your pregnancy.
     * 
     * @return the date
     */
    public String getEstimatedBirth() {
        String birth = DateFormat.getDateInstance().format(mDueDate.getTime());
        // Capitalises the first character of the locale-formatted date. This assumes the formatted
        // string is not empty.
        return birth.substring(0, 1).toUpperCase() + birth.substring(1, birth.length());
    }

    /**
     * Get the current week as week content.
     * 
     * @return the week content
     */
    public String getWeek() {
        String ordinal = WeeksUtil.getNumberEnding(mCurrentWeek);
        return mContext.getString(R.string.week_content, mRealCurrentWeek, ordinal);
    }

    /**
     * Get the current trimester.
     * 
     * @return the trimester
     */
    public String getTrimester() {
        String content;
        if (mTrimester == 1) {
            content = mContext.getString(R.string.trimester1);
        } else if (mTrimester == 2) {
            content = mContext.getString(R.string.trimester2);
        } else {
            content = mContext.getString(R.string.trimester3);
        }
        return content;
    }

    /**
     * Get the current full timer from the beginning of pregnancy as String.
     * 
     * @return the passed time
     */
    public String getTimePassed() {
        int res = getResForWeekAndDays(mRealCurrentWeek, mCurrentDay);
        return mContext.getString(res, mRealCurrentWeek, mCurrentDay);
    }

    /**
     * Get the remaining days resource.
     * 
     * @return days which are left as String
     */
    public String getWhichIs() {
        int res = R.string.days;
        // Only exactly 1 uses the singular string; 0 and every other count use the plural.
        if (mDaysToGo == 1) {
            res = R.string.day;
        }
        return mContext.getString(res, mDaysToGo);
    }

    /**
     * Get still to go row.
     * 
     * @return the row
     */
    public String getStillToGoRow() {
        int res = getResForWeekAndDays(mWeeksToGo, mDaysToGoAfterWeek);
        return mContext.getString(res, mWeeksToGo, mDaysToGoAfterWeek);
    }

    /**
     * Get the resource for given week and day combination.
     * 
     * @param currentWeek
     * @param currentDays
     * @return the string resource id
     */
    private static int getResForWeekAndDays(int currentWeek, int currentDays) {
        int res = R.string.week_days;
        // Chooses singular or plural wording for each part. 1 week and 3 days gives single_week, 4
        // weeks and 1 day gives single_day, and 1 and 1 gives single_week_and_day.
        if (currentWeek == 1 && currentDays != 1) {
            res = R.string.week_days_single_week;
        } else if (currentWeek != 1 && currentDays == 1) {
            res = R.string.week_days_single_day;
        } else if (currentWeek == 1) {
            res = R.string.week_days_single_week_and_day;
        }
        return res;
    }

    /**
     * Get the week progress.
     * 
     * @return the week progress
     */
    public int getWeekProgress() {
        return mWeekProgress;
    }

    /**
     * Get the context.
     * 
     * @return the context
     */
    public Context getContext() {
        return mContext;
    }

}
