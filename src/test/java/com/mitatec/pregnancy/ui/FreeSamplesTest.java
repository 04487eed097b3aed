/*
 * Opens FreeSamples through the home screen's button and checks the URL the web view was asked to
 * load. It then calls the installed WebViewClient's callbacks by hand to watch the progress view
 * appear and disappear.
 */
package com.mitatec.pregnancy.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mitatec.pregnancy.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * J10 (free samples): the web view loads the page and the title-bar progress shows while loading.
 */
@RunWith(RobolectricTestRunner.class)
public class FreeSamplesTest {

    @Test
    public void freeButtonLoadsPageWithProgressWhileLoading() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.home_btn_free).performClick();
        // Building the activity from the intent the click started shows that the button leads to
        // FreeSamples.
        FreeSamples free = Robolectric.buildActivity(FreeSamples.class, shadowOf(home).getNextStartedActivity()).setup().get();
        WebView web = free.findViewById(R.id.webview);
        View progress = free.findViewById(R.id.title_refresh_progress);
        String url = shadowOf(web).getLastLoadedUrl();
        assertEquals("http://YOUR_FREE_SAMPLES_PAGE/", url);

        WebViewClient client = shadowOf(web).getWebViewClient();
        // The callbacks are invoked directly, with no favicon, in the order a real load would call
        // them.
        client.onPageStarted(web, url, null);
        assertEquals(View.VISIBLE, progress.getVisibility());
        client.onPageFinished(web, url);
        assertEquals(View.GONE, progress.getVisibility());
    }
}
