/*
 * Serves WebView requests whose path begins with /nar/ from files under the app's web directory.
 * fromUrl maps the URL path onto that directory. webResourceIntercept returns null, leaving the
 * request to the WebView, when the mapped file is missing or its canonical path falls outside that
 * directory. Otherwise it wraps a cached input stream with a MIME type taken from the URL.
 */
package com.taltevo.android.browser.wrscheme.impl;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.webkit.WebResourceResponse;

import com.taltevo.android.browser.cache.WebResourceCache;
import com.taltevo.android.browser.wrscheme.IWebResourceSchemeStrategy;
import com.taltevo.android.browser.wrscheme.WebResourceSchemeStrategyBase;
import com.taltevo.android.developer.ELog;
import com.taltevo.android.manager.FileManager;
import com.taltevo.android.tools.Utils;

import java.io.File;
import java.io.IOException;

public class NarWRScheme extends WebResourceSchemeStrategyBase implements IWebResourceSchemeStrategy {

    private static final String TAG = NarWRScheme.class.getSimpleName();

    public NarWRScheme(Activity context, WebResourceResponse response, String url) {
        super(context, response, url);
    }

    @Override
    public WebResourceResponse webResourceIntercept() {
        String filePath = fromUrl(context, url);

        if (null != filePath && (!new File(filePath).exists()
                || !isInsideDir(FileManager.getDir(context, "taltevo/Android_Innospring/web/") + "/", filePath)))
            return null;

        // Stores the answer in the base-class response field as well as returning it.
        this.response = new WebResourceResponse(FileManager.getMimeType(url), "utf-8", WebResourceCache.loadInputStream(filePath));
        return response;
    }

    private String fromUrl(Context context, String url) {
        if (Utils.isNullString(url))
            return null;

        Uri uri = Uri.parse(url);

        StringBuilder builder = new StringBuilder();

        // Example: the path /nar/js/app.js loses its first five characters and becomes <web
        // dir>/js/app.js, so the path must start with /nar/ for the cut to land correctly.
        builder.append(FileManager.getDir(context, "taltevo/Android_Innospring/web/") + "/");

        // strip the leading "/nar/" from the path
        builder.append(uri.getPath().substring("/nar/".length()));

        ELog.d(TAG, "url = " + url + ", redirect to -> " + builder.toString());

        return builder.toString();
    }

    private static boolean isInsideDir(String baseDir, String filePath) {
        try {
            String base = new File(baseDir).getCanonicalPath();
            String target = new File(filePath).getCanonicalPath();
            // Canonical paths resolve .. segments and links before the comparison, and the
            // appended separator stops a sibling such as web2 from passing as inside web; any
            // IOException counts as outside.
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }
}
