package com.taltevo.android.support.audio;

import android.content.Context;

import java.io.File;

/**
 * Voice messages: kept as files in the voice folder.
 */
public class PlayVoice {

    private final Context mContext;
    private final File mVoiceDir;

    public PlayVoice(Context context, String voiceDir) {
        mContext = context;
        mVoiceDir = new File(voiceDir);
    }
}
