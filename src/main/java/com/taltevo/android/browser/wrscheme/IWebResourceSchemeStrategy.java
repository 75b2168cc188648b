package com.taltevo.android.browser.wrscheme;

import android.webkit.WebResourceResponse;

/**
 * Serves one WebView resource request from local files. A null response hands the request to the
 * network.
 */
public interface IWebResourceSchemeStrategy {

    WebResourceResponse webResourceIntercept();
}
