package com.quavivan.playview.material.activities;

import android.webkit.WebView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.quavivan.playview.R;
import com.quavivan.playview.WithStubServer;
import com.quavivan.playview.core.Api;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static com.quavivan.playview.material.activities.MovieActivityTest.start;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The in-app browser, as the server's pop-up message opens it at home. */
public class WebViewActivityTest extends WithStubServer {

    @Test
    public void thePopUpsLinkOpensInTheAppsBrowser() throws Exception {
        String url = "http://www.movieapp.example/novedades";
        synchronized (server) {
            server.data().getAsJsonObject("message").addProperty("url", url);
        }
        Api.login(context, "ana@example.com", "ana12345", "login", "es").saveUser(context);
        start(HomeActivity.class, null);
        settle(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();

        WebViewActivity browser = start(WebViewActivity.class, nextActivity());
        assertEquals(url, shadowOf((WebView) browser.findViewById(R.id.webView)).getLastLoadedUrl());
        assertEquals(url, browser.getSupportActionBar().getTitle());
    }
}
