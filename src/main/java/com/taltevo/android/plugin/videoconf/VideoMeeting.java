package com.taltevo.android.plugin.videoconf;

import android.content.Context;

/**
 * Entry of the video-conference plugin. The conference host itself is outside this app, so
 * initialize has nothing to set up.
 */
public class VideoMeeting {

    private static final VideoMeeting sInstance = new VideoMeeting();

    public static VideoMeeting getInstance() {
        return sInstance;
    }

    public void initialize(Context context) {
    }
}
