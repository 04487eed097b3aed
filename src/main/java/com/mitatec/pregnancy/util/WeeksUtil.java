package com.mitatec.pregnancy.util;

import java.util.Calendar;
import java.util.Date;

/**
 * Utility class for all kind of operations related to weeks.
 * 
 */
public class WeeksUtil {

    /**
     * Milliseconds: 7 × 86,400,000 = 604,800,000 per week, and FORTY_WEEKS = 40 × WEEK.
     */
    private static final long WEEK = 604800000L;
    private static final long DAY = 86400000L;
    private static final long FORTY_WEEKS = 24192000000L;
    /**
     * Index 0 covers numbers below 1 and indices 1 to 3 give st, nd and rd to numbers ending in 1
     * to 3, except 11 to 13. Every other number takes index 4.
     */
    private static final String SUFFIX[] = { "", "st", "nd", "rd", "th" };

    private WeeksUtil() {
    }

    /**
     * Get the current week of pregnancy from calculated due.
     * 
     * @param due
     *            the due date
     * @return the current week
     * @throws AlreadyHadTheChildException
     *             if the current day is beyond due
     */
    public static int getCurrentWeek(Calendar due) throws AlreadyHadTheChildException {
        int week = 40;
        week -= getWeeksToGo(due);
        return week;
    }

    /**
     * Get the remaining weeks from now.
     * 
     * @param due
     *            the due date
     * @return the remaining weeks
     * @throws AlreadyHadTheChildException
     *             if the current day is beyond due
     */
    public static int getWeeksToGo(Calendar due) throws AlreadyHadTheChildException {
        Calendar today = Calendar.getInstance();
        // The check is strictly after, so a due date equal to now passes and yields 0.
        if (today.after(due)) {
            throw new AlreadyHadTheChildException();
        }
        long res = due.getTime().getTime() - today.getTime().getTime();
        // Rounds down to whole weeks; for example, 10 days left gives 1.
        return (int) Math.floor(res / (float) WEEK);
    }

    /**
     * Get the remaining days from now.
     * 
     * @param due
     *            the due date
     * @return the remaining days
     * @throws AlreadyHadTheChildException
     *             if the current day is beyond due
     */
    public static int getDaysToGo(Calendar due) throws AlreadyHadTheChildException {
        Calendar today = Calendar.getInstance();
        if (today.after(due)) {
            throw new AlreadyHadTheChildException();
        }
        long res = due.getTime().getTime() - today.getTime().getTime();
        // Rounds up, so any partial day counts as a full day: 1 ms left gives 1.
        return (int) Math.ceil(res / (float) DAY);
    }

    /**
     * Get the current day after weeks.
     * 
     * @param due
     *            the actual due date
     * @return the current day count
     * @throws AlreadyHadTheChildException
     *             if the current day is beyond due
     */
    public static int getCurrentDayAfterWeek(Calendar due) throws AlreadyHadTheChildException {
        int days = getCurrentDay(due);
        return days % 7;
    }

    /**
     * Get the current day from the beginning of pregnancy.
     * 
     * @param due
     *            the actual due date
     * @return the current day
     * @throws AlreadyHadTheChildException
     *             if the current day is beyond due
     */
    public static int getCurrentDay(Calendar due) throws AlreadyHadTheChildException {
        // Day count is 280 minus days to go. For example, 100 days to go gives day 180, and 180 %
        // 7 = 5 days into the week.
        return (int) Math.ceil((float) (40 * 7) - getDaysToGo(due));
    }

    /**
     * Get the remaining days after weeks.
     * 
     * @param due
     *            the due date
     * @return the remaining days
     * @throws AlreadyHadTheChildException
     *             if the current day is beyond due
     */
    public static int getDaysToGoAfterWeeks(Calendar due) throws AlreadyHadTheChildException {
        int days = getDaysToGo(due);
        return days % 7;
    }

    /**
     * Calculate the due date based on last period.
     * 
     * @param lastPeriod
     *            the last known period
     * @return the due date as calendar.
     */
    public static Calendar getDueDateFromLastPeriod(Calendar lastPeriod) {
        Calendar due = Calendar.getInstance();
        Date dueDate = due.getTime();
        // Adds exactly 40 weeks of milliseconds, so a daylight saving change in between shifts the
        // clock time by an hour.
        dueDate.setTime(lastPeriod.getTime().getTime() + FORTY_WEEKS);
        due.setTime(dueDate);
        return due;
    }

    /**
     * Calculate the last period based on the due date.
     * 
     * @param dueDate
     *            the due date
     * @return the last period as calendar.
     */
    public static Calendar getLastPeriodFromDueDate(Calendar dueDate) {
        Calendar lastPeriod = Calendar.getInstance();
        Date lastDate = lastPeriod.getTime();
        lastDate.setTime(dueDate.getTime().getTime() - FORTY_WEEKS);
        lastPeriod.setTime(lastDate);
        return lastPeriod;
    }

    /**
     * Get the trimester for given due date.
     * 
     * @param due
     *            the due date
     * @return the current trimester
     * @throws AlreadyHadTheChildException
     *             if the current day is beyond due
     */
    public static int getCurrentTrimester(Calendar due) throws AlreadyHadTheChildException {
        int week = getCurrentWeek(due);
        // Weeks 1 to 13 are trimester 1, weeks 14 to 28 are trimester 2, and week 29 onward is
        // trimester 3.
        return week < 14 ? 1 : week < 29 ? 2 : 3;
    }

    /**
     * Get the number with the english version of the appropriate suffix like (,
     * st, nd, rd and th).
     * 
     * @param i
     *            the number
     * @return the number as string with the correct suffix
     */
    public static String getNumberEnding(int i) {
        int j = 0;
        if (i > 4 && (i % 10 == 0 || i % 10 > 3 || i % 100 / 10 == 1)) {
            j = 4;
        } else if (i < 1) {
            j = 0;
        } else {
            j = i % 10;
        }
        return i + SUFFIX[j];
    }

    /**
     * Get the week progress.
     * 
     * @param due
     *            the estimated due
     * @return the progress
     * @throws AlreadyHadTheChildException
     */
    public static int getWeekProgress(Calendar due) throws AlreadyHadTheChildException {
        int currentWeek = getCurrentWeek(due);
        // Multiplies before dividing to keep integer precision; week 30 gives 3000 / 40 = 75.
        currentWeek *= 100;
        currentWeek /= 40;
        return currentWeek;
    }

    /**
     * Get the date of the week which will be displayed with today in a week
     * view.
     * 
     * @param due
     *            the estimated due
     * @param lastExecution
     *            the last execution
     * @return the start of next week
     * @throws AlreadyHadTheChildException
     *             if the current day is after due
     */
    public static long getStartOfNextWeek(Calendar due, long lastExecution) throws AlreadyHadTheChildException {
        Calendar firstDayOfPregnancy = getLastPeriodFromDueDate(due);
        // The weekday on which the pregnancy began is the weekday on which each pregnancy week
        // starts.
        int dayOfPregnancy = firstDayOfPregnancy.get(Calendar.DAY_OF_WEEK);
        Calendar today = Calendar.getInstance();
        int todayField = today.get(Calendar.DAY_OF_WEEK);
        int daysToGo = dayOfPregnancy - todayField;
        // An earlier weekday wraps to next week. The same weekday moves a week ahead only once
        // lastExecution is in the past. For example, start on Monday (2) and today Thursday (5)
        // gives -3 + 7 = 4 days.
        if (daysToGo < 0 || daysToGo == 0 && lastExecution < System.currentTimeMillis()) {
            daysToGo += 7;
        }
        // The result keeps today's current time of day rather than midnight.
        return today.getTimeInMillis() + daysToGo * DAY;
    }
}
