/*
 * Serves offline WebView resources by letting WebResourceCache.scheme2localDir translate the URL
 * into a path under the app's web directory, then answering with a stream for that file.
 */
package com.taltevo.android.browser.wrscheme.impl;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebResourceResponse;

import com.taltevo.android.browser.cache.WebResourceCache;
import com.taltevo.android.browser.wrscheme.IWebResourceSchemeStrategy;
import com.taltevo.android.browser.wrscheme.WebResourceSchemeStrategyBase;
import com.taltevo.android.manager.FileManager;

import java.io.File;

public class OfflineWRScheme extends WebResourceSchemeStrategyBase implements IWebResourceSchemeStrategy {

    public OfflineWRScheme(Activity context, WebResourceResponse response, String url) {
        super(context, response, url);
    }

    @Override
    public WebResourceResponse webResourceIntercept() {
        String filePath = fromUrl(context, url);

        // A missing mapped file yields null so the WebView falls back to its own loading; a null
        // path skips this check.
        if (null != filePath && !new File(filePath).exists())
            return null;

        // The MIME type is looked up from the original URL, not from the local path.
        this.response = new WebResourceResponse(FileManager.getMimeType(url), "utf-8", WebResourceCache.loadInputStream(filePath));
        return response;
    }

    private String fromUrl(Context context, String url) {
        return WebResourceCache.scheme2localDir(url, FileManager.getDir(context, "taltevo/Android_Innospring/web/") + "/");
    }
}
