/*
 * Builds widget content by resolving the subclass's title resource through the helper's context
 * and asking the subclass for the body text.
 */
package com.mitatec.pregnancy.widget.builder;

import com.mitatec.pregnancy.util.CountdownHelper;

public abstract class WidgetContentBuilder {

    public WidgetContent getWidgetContent(CountdownHelper helper) {
        WidgetContent widget = new WidgetContent();
        widget.title = helper.getContext().getResources().getString(getTitleResId());
        widget.content = getContent(helper);
        return widget;
    }

    protected abstract int getTitleResId();

    protected abstract String getContent(CountdownHelper helper);

}
