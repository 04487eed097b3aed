/*
 * Content kind pairing the week title with the current week text from the countdown helper.
 */
package com.mitatec.pregnancy.widget.builder;

import com.mitatec.pregnancy.R;
import com.mitatec.pregnancy.util.CountdownHelper;

public class WeekWidget extends WidgetContentBuilder {

    @Override
    protected int getTitleResId() {
        return R.string.week;
    }

    @Override
    protected String getContent(CountdownHelper helper) {
        return helper.getWeek();
    }
}
