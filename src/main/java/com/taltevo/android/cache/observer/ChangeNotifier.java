/*
 * Watches one or more content URIs and forwards each change to one listener on the main thread.
 * register creates one observer per URI, all posting through a main-looper handler, and keeps them
 * so unregister can remove every one. unregister then clears the list, so register works again
 * afterwards.
 */
package com.taltevo.android.cache.observer;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells the listener, on the main thread, when the content under one of its URIs changes (rows
 * below the URI included). The listener gets the registered Uri instance itself.
 */
public class ChangeNotifier {

    public interface ContentListener {
        void onContentDirty(Uri uri);
    }

    private final Context mContext;
    private final Uri[] mUris;
    private final ContentListener mListener;
    private final List<ContentObserver> mObservers = new ArrayList<>();

    public ChangeNotifier(Context context, Uri uri, ContentListener listener) {
        this(context, new Uri[]{uri}, listener);
    }

    public ChangeNotifier(Context context, Uri[] uris, ContentListener listener) {
        // Application context, so the notifier does not hold the caller's screen.
        mContext = context.getApplicationContext();
        mUris = uris;
        mListener = listener;
    }

    /** Registering again while registered changes nothing. */
    public ChangeNotifier register() {
        // A non-empty observer list marks the registered state.
        if (!mObservers.isEmpty()) {
            return this;
        }
        Handler handler = new Handler(Looper.getMainLooper());
        for (final Uri uri : mUris) {
            ContentObserver observer = new ContentObserver(handler) {
                @Override
                public void onChange(boolean selfChange) {
                    // Each observer captures its own uri, so the listener learns which of several
                    // URIs changed.
                    mListener.onContentDirty(uri);
                }
            };
            mContext.getContentResolver().registerContentObserver(uri, true, observer);
            mObservers.add(observer);
        }
        return this;
    }

    public void unregister() {
        for (ContentObserver observer : mObservers) {
            mContext.getContentResolver().unregisterContentObserver(observer);
        }
        mObservers.clear();
    }
}
