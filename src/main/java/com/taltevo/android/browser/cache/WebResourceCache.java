package com.taltevo.android.browser.cache;

import android.net.Uri;

import com.taltevo.android.developer.ELog;
import com.taltevo.android.tools.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class WebResourceCache {

    private static final String TAG = WebResourceCache.class.getSimpleName();

    /**
     * Maps the url's host and path under localDir, e.g. "scheme://app/js/a.js" with "/web/" gives
     * "/web/app/js/a.js". Returns null for a null url.
     */
    public static String scheme2localDir(String url, String localDir) {
        if (Utils.isNullString(url))
            return null;

        Uri uri = Uri.parse(url);
        String host = uri.getHost() == null ? "" : uri.getHost();
        String path = uri.getPath() == null ? "" : uri.getPath();
        return localDir + host + path;
    }

    /**
     * The file's stream, or null when the path is null or names no file.
     */
    public static InputStream loadInputStream(String filePath) {
        if (Utils.isNullString(filePath))
            return null;

        File file = new File(filePath);
        if (!file.isFile())
            return null;

        try {
            return new FileInputStream(file);
        } catch (FileNotFoundException e) {
            ELog.e(TAG, "loadInputStream, " + e.getMessage());
            return null;
        }
    }
}
