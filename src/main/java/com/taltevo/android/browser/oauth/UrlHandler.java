package com.taltevo.android.browser.oauth;

import android.app.Activity;

import com.taltevo.android.browser.WebViewActivity;

public class UrlHandler {

    /**
     * Opens the url in the in-app web page.
     */
    public static void redirect(Activity context, String url) {
        WebViewActivity.actionActivity(context, url);
    }
}
