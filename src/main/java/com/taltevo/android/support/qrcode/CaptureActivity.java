/*
 * Screen for scanning QR codes; actionActivity starts it from any activity, and onCreate only sets
 * its title from resources.
 */
package com.taltevo.android.support.qrcode;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.taltevo.android.R;
import com.taltevo.android.base.BaseFragmentActivity;

/**
 * The QR code scanner's screen.
 */
public class CaptureActivity extends BaseFragmentActivity {

    public static void actionActivity(Activity activity) {
        // Launched with no extras, so nothing needs to be passed in.
        activity.startActivity(new Intent(activity, CaptureActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.capture_title));
    }
}
