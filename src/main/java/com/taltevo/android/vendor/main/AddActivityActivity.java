/*
 * Opens the screen for publishing an activity, carrying only the official flag as an extra.
 * onCreate picks the official or the plain title from that flag.
 */
package com.taltevo.android.vendor.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.taltevo.android.R;
import com.taltevo.android.base.BaseFragmentActivity;

/**
 * Publishing an activity; official for the official list.
 */
public class AddActivityActivity extends BaseFragmentActivity {

    public static final String KEY_OFFICIAL = "key_official";

    public static void actionActivity(Context context, int scope, boolean official) {
        Intent intent = new Intent(context, AddActivityActivity.class);
        intent.putExtra(KEY_OFFICIAL, official);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra reads as false, so a start without actionActivity shows the plain title.
        setTitle(getString(getIntent().getBooleanExtra(KEY_OFFICIAL, false)
                ? R.string.add_official_activity_title : R.string.add_activity_title));
    }
}
