/*
 * Content kind pairing the "still to go" title with the remaining-time row from the countdown
 * helper.
 */
package com.mitatec.pregnancy.widget.builder;

import com.mitatec.pregnancy.R;
import com.mitatec.pregnancy.util.CountdownHelper;

public class StillToGoWidget extends WidgetContentBuilder {

    @Override
    protected int getTitleResId() {
        return R.string.still_to_go;
    }

    @Override
    protected String getContent(CountdownHelper helper) {
        return helper.getStillToGoRow();
    }

}
