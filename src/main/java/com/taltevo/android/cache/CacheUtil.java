package com.taltevo.android.cache;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;

public class CacheUtil {

    /** The folder of the REST layer's disk cache. */
    public static String generateCacheDir(Context context) {
        File dir = new File(context.getCacheDir(), "volley");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /** Arguments of CacheProvider's "function_cache" call: delete by selection, then insert. */
    public static Bundle toBundle(Uri uri, String selection, String[] selectionArgs, ContentValues[] values) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("uri", uri);
        bundle.putString("selection", selection);
        bundle.putStringArray("selectionArgs", selectionArgs);
        bundle.putParcelableArray("contentValues", values);
        return bundle;
    }
}
