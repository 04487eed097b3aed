/*
 * Content kind showing the due date title with the estimated birth text taken from the countdown
 * helper.
 */
package com.mitatec.pregnancy.widget.builder;

import com.mitatec.pregnancy.R;
import com.mitatec.pregnancy.util.CountdownHelper;

public class EstimatedBirthWidget extends WidgetContentBuilder {

    @Override
    protected int getTitleResId() {
        return R.string.due_date;
    }

    @Override
    protected String getContent(CountdownHelper helper) {
        return helper.getEstimatedBirth();
    }
}
