/*
 * Maps each content-kind key used by PregnancyWidget to the builder that produces its title and
 * text, and returns null when the key is null or has no registered builder.
 */
package com.mitatec.pregnancy.widget;

import com.mitatec.pregnancy.util.CountdownHelper;
import com.mitatec.pregnancy.widget.builder.EstimatedBirthWidget;
import com.mitatec.pregnancy.widget.builder.StillToGoWidget;
import com.mitatec.pregnancy.widget.builder.TimePassedWidget;
import com.mitatec.pregnancy.widget.builder.WeekWidget;
import com.mitatec.pregnancy.widget.builder.WidgetContent;
import com.mitatec.pregnancy.widget.builder.WidgetContentBuilder;

import java.util.HashMap;
import java.util.Map;

public class WidgetContentHelper {

    /**
     * Keys must match the strings PregnancyWidget rotates through; one shared builder instance per
     * key.
     */
    private static final Map<String, WidgetContentBuilder> MAP = new HashMap<String, WidgetContentBuilder>();

    static {
        MAP.put("widget, still to go", new StillToGoWidget());
        MAP.put("widget, week", new WeekWidget());
        MAP.put("widget, time passed", new TimePassedWidget());
        MAP.put("widget, estimated birthday", new EstimatedBirthWidget());
    }

    /**
     * Static lookup only; no instances.
     */
    private WidgetContentHelper() {
    }

    public static WidgetContent getWidgetContent(String key, CountdownHelper helper) {
        WidgetContentBuilder builder = MAP.get(key);
        // HashMap accepts a null key, so a null key lands here too and the caller skips filling
        // the layout.
        if (builder == null) return null;
        return builder.getWidgetContent(helper);
    }

}
