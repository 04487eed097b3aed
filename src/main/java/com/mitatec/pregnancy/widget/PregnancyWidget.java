/*
 * An app widget provider that, on each update, advances the widget to the next content kind
 * enabled in preferences and fills one layout with that kind's title, text and week progress. The
 * layout is pushed to the provider's component, so every placed instance shows the same view. The
 * chosen key is stored under "current widget" so the next update can continue the rotation. The
 * CountdownHelper is built once and kept in a static field. onUpdate and onDeleted also record a
 * per-id flag for each widget id.
 */
package com.mitatec.pregnancy.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.mitatec.pregnancy.R;
import com.mitatec.pregnancy.prefs.PrefsManager;
import com.mitatec.pregnancy.ui.HomeActivity;
import com.mitatec.pregnancy.util.AlreadyHadTheChildException;
import com.mitatec.pregnancy.util.CountdownHelper;
import com.mitatec.pregnancy.widget.builder.WidgetContent;

import java.util.ArrayList;
import java.util.List;

public class PregnancyWidget extends AppWidgetProvider {

    /**
     * Rotation order of the content kinds; these strings double as preference keys and must match
     * the keys registered in WidgetContentHelper.
     */
    private static final List<String> WIDGETS = new ArrayList<String>();

    /**
     * Created on the first build that succeeds and reused by every later update in the process;
     * stays null after a failed attempt, so the next update tries again.
     */
    private static CountdownHelper mHelper;

    static {
        WIDGETS.add("widget, still to go");
        WIDGETS.add("widget, week");
        WIDGETS.add("widget, time passed");
        WIDGETS.add("widget, estimated birthday");
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager mgr, int[] appWidgetIds) {
        super.onUpdate(context, mgr, appWidgetIds);
        ComponentName me = new ComponentName(context, PregnancyWidget.class);
        mgr.updateAppWidget(me, buildUpdate(context));
        PrefsManager prefs = PrefsManager.getInstance(context);
        // Marks each updated id under "a_widget_<id>", and onDeleted sets the same key false.
        for (int i : appWidgetIds) prefs.setBoolean("a_widget_" + i, true);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        PrefsManager prefs = PrefsManager.getInstance(context);
        for (int i : appWidgetIds) prefs.setBoolean("a_widget_" + i, false);
    }

    private RemoteViews buildUpdate(Context context) {
        PrefsManager prefs = PrefsManager.getInstance(context);
        String currentWidget = prefs.get("current widget");
        String nextWidget = null;
        // rotate to the next enabled widget after the current one, wrapping around
        if (currentWidget != null) {
            // An unknown stored key gives -1, so j starts at 0 and j % size never equals -1,
            // making the loop a plain scan from the first entry.
            int index = WIDGETS.indexOf(currentWidget);
            // For "widget, week" (index 1) with four entries, j runs 2..5, testing indices 2, 3, 0
            // and skipping 1, so the first enabled kind after the current one wins.
            for (int i = 0, j = index + 1; i < WIDGETS.size(); i++, j++)
                if (j % WIDGETS.size() != index && prefs.is(WIDGETS.get(j % WIDGETS.size()))) {
                    nextWidget = WIDGETS.get(j % WIDGETS.size());
                    break;
                }
        }
        // otherwise fall back to the first enabled widget
        if (nextWidget == null)
            for (String s : WIDGETS)
                if (prefs.is(s)) {
                    // Also reached when the current kind is the only one enabled, so it is picked
                    // again; if nothing is enabled nextWidget stays null.
                    nextWidget = s;
                    break;
                }

        RemoteViews updateViews = new RemoteViews(
                context.getPackageName(), R.layout.widget);
        if (mHelper == null) {
            try {
                mHelper = new CountdownHelper(context);
            } catch (AlreadyHadTheChildException e) {
                e.printStackTrace();
                updateViews.setTextViewText(R.id.widget_content_label, "Error");
                updateViews.setTextViewText(R.id.widget_content, "Error loading data");
                // Returns early with error text and no click action, leaving "current widget"
                // unchanged.
                return updateViews;
            }
        }
        WidgetContent widget = WidgetContentHelper.getWidgetContent(nextWidget, mHelper);
        // Null when nextWidget is null or unknown, in which case the layout is sent without text
        // or click action.
        if (widget != null) {
            updateViews.setTextViewText(R.id.widget_content_label, widget.title);
            updateViews.setTextViewText(R.id.widget_content, widget.content);
            // Maximum 100, determinate, value taken from the helper's week progress.
            updateViews.setProgressBar(R.id.week_progress, 100, mHelper.getWeekProgress(), false);
            // Saved only after content is shown, so the rotation advances one step per successful
            // update.
            prefs.set("current widget", nextWidget);
            Intent openApp = new Intent();
            openApp.setAction(Intent.ACTION_MAIN);
            openApp.addCategory(Intent.CATEGORY_LAUNCHER);
            ComponentName component = new ComponentName(context.getPackageName(), HomeActivity.class.getName());
            openApp.setComponent(component);
            openApp.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Request code 0 and no flags.
            PendingIntent openAppPending = PendingIntent.getActivity(context, 0, openApp, 0);
            updateViews.setOnClickPendingIntent(R.id.container, openAppPending);
        }
        return updateViews;
    }

}
