package com.taltevo.android.support.audio;

import android.content.Context;

/**
 * Player of voice messages, made with the voice folder at start; the app has no voice messages
 * yet, so nothing plays.
 */
public class PlayVoice {

    public PlayVoice(Context context, String voiceDir) {
    }
}
