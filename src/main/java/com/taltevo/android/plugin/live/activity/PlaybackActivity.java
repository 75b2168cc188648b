package com.taltevo.android.plugin.live.activity;

import android.app.Activity;
import android.os.Bundle;

import com.taltevo.android.R;

/**
 * Route target of the live plugin; the live video host is outside this app.
 */
public class PlaybackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.live_title);
    }
}
