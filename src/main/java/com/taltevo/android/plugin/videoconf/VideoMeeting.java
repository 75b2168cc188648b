package com.taltevo.android.plugin.videoconf;

import android.content.Context;

/**
 * Entry of the video-conference plugin. The conference host itself is outside this app; this
 * keeps the application context the plugin works with.
 */
public class VideoMeeting {

    private static final VideoMeeting sInstance = new VideoMeeting();

    private Context mContext;

    public static VideoMeeting getInstance() {
        return sInstance;
    }

    public void initialize(Context context) {
        mContext = context.getApplicationContext();
    }
}
