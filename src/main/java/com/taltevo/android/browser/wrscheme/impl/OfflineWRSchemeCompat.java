/*
 * Serves files from the external-storage taltevo/Android_Innospring folder to the WebView for URLs
 * that embed INJECTION_TOKEN. webResourceIntercept takes everything after the token as a relative
 * path and builds the absolute path with getJsFilePath. It rejects missing files and any path
 * whose canonical form escapes that folder. It then opens the file through loadJsInputStream.
 */
package com.taltevo.android.browser.wrscheme.impl;

import android.app.Activity;
import android.os.Environment;
import android.webkit.WebResourceResponse;

import com.taltevo.android.browser.wrscheme.IWebResourceSchemeStrategy;
import com.taltevo.android.browser.wrscheme.WebResourceSchemeStrategyBase;
import com.taltevo.android.developer.ELog;
import com.taltevo.android.manager.FileManager;
import com.taltevo.android.tools.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class OfflineWRSchemeCompat extends WebResourceSchemeStrategyBase implements IWebResourceSchemeStrategy {

    /**
     * 拦截模式<br/>
     * 拼接 ** 之后的路径 -> rootDir<br/>
     */
    private static final String INJECTION_TOKEN = "**taltevo_injection**";

    private static final String TAG = OfflineWRSchemeCompat.class.getSimpleName();

    public OfflineWRSchemeCompat(Activity context, WebResourceResponse response, String url) {
        super(context, response, url);
    }

    @Override
    public WebResourceResponse webResourceIntercept() {
        // Example: a URL ending in **taltevo_injection**js/a.js yields js/a.js, which
        // getJsFilePath turns into <external storage>/taltevo/Android_Innospring/js/a.js.
        String newUrl = url.substring(url.indexOf(INJECTION_TOKEN)+INJECTION_TOKEN.length(),url.length());
        String filePath = getJsFilePath(newUrl);

        if (null != filePath && (!new File(filePath).exists()
                || !isInsideDir(Environment.getExternalStorageDirectory().getAbsolutePath() + "/taltevo/Android_Innospring/", filePath)))
            return null;

        // The MIME type is looked up from the relative part after the token, not from the full
        // URL.
        this.response = new WebResourceResponse(FileManager.getMimeType(newUrl), "utf-8", loadJsInputStream(url, filePath));
        return response;
    }

    /**
     * Returns null rather than throwing for an empty path, a missing path, a directory, or a
     * FileNotFoundException on opening; the error log is written only when the open step was
     * reached and still produced no stream.
     */
    private InputStream loadJsInputStream(String url, String filePath) {
        InputStream inputStream = null;
        if (Utils.isNullString(filePath)) {
            return inputStream;
        }
        File file = new File(filePath);
        if (!file.exists() || !file.isFile()) {
            return inputStream;
        }

        try {
            inputStream = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        if (inputStream == null) {
            ELog.e(TAG, "loadJsInputStream null");
        }
        return inputStream;
    }


    private String getJsFilePath(String directory) {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/taltevo/Android_Innospring/" + directory;
    }

    /**
     * Canonical paths resolve .. segments before comparing, and the appended separator keeps a
     * sibling folder with a longer name from matching; an IOException counts as outside.
     */
    private static boolean isInsideDir(String baseDir, String filePath) {
        try {
            String base = new File(baseDir).getCanonicalPath();
            String target = new File(filePath).getCanonicalPath();
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }
}
