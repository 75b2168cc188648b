/*
 * Shared state of the local-resource strategies: the screen, a response given at construction
 * (WebViewActivity passes null) and the requested url.
 */
package com.taltevo.android.browser.wrscheme;

import android.app.Activity;
import android.webkit.WebResourceResponse;

public abstract class WebResourceSchemeStrategyBase {

    protected Activity context;
    protected WebResourceResponse response;
    protected String url;

    public WebResourceSchemeStrategyBase(Activity context, WebResourceResponse response, String url) {
        this.context = context;
        this.response = response;
        this.url = url;
    }
}
