/*
 * Content kind pairing the "time passed" title with the elapsed-time text from the countdown
 * helper.
 */
package com.mitatec.pregnancy.widget.builder;

import com.mitatec.pregnancy.R;
import com.mitatec.pregnancy.util.CountdownHelper;

public class TimePassedWidget extends WidgetContentBuilder {

    @Override
    protected int getTitleResId() {
        return R.string.time_passed;
    }

    @Override
    protected String getContent(CountdownHelper helper) {
        return helper.getTimePassed();
    }
}
