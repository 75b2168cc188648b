package com.taltevo.android.support.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class DeviceUtils {

    /**
     * Opens the dialer with the number filled in; the user places the call.
     */
    public static void call(Activity context, String phoneNumber) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
        context.startActivity(intent);
    }
}
