/*
 * Checks WeeksUtil's trimester boundaries and number endings, placing today in the middle of each
 * tested week the same way ThisWeekTest does.
 */
package com.mitatec.pregnancy.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

/**
 * WeeksUtil rules that J9, J14 and J15 show: the trimester boundaries and the English number
 * endings.
 */
@RunWith(RobolectricTestRunner.class)
public class WeeksUtilTest {

    private static final long WEEK = 7 * 24 * 3600 * 1000L;

    private static int trimesterInWeek( int week ) throws AlreadyHadTheChildException {
        Calendar due = Calendar.getInstance();
        due.setTimeInMillis(System.currentTimeMillis() + (40 - week) * WEEK + WEEK / 2);
        // Confirms the due date maps to the intended week before the trimester result is trusted.
        assertEquals(week, WeeksUtil.getCurrentWeek(due));
        return WeeksUtil.getCurrentTrimester(due);
    }

    @Test
    public void trimesterChangesAfterWeek13() throws AlreadyHadTheChildException {
        // Weeks 1 to 13 are the first trimester, week 14 begins the second, and week 30 is in the
        // third.
        assertEquals(1, trimesterInWeek(1));
        assertEquals(1, trimesterInWeek(13));
        assertEquals(2, trimesterInWeek(14));
        assertEquals(3, trimesterInWeek(30));
    }

    @Test
    public void numberEndings() {
        for ( String ending : "1st 2nd 3rd 4th 11th 12th 13th 40th".split(" ") ) {
            // Removing the non-digits from each expected string gives the number to test; for
            // example 11th gives 11, which must end in th and not st.
            assertEquals(ending, WeeksUtil.getNumberEnding(Integer.parseInt(ending.replaceAll("\\D", ""))));
        }
    }
}
