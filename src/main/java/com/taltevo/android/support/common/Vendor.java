package com.taltevo.android.support.common;

import com.taltevo.android.R;
import com.taltevo.android.app.TaltevoApp;

/**
 * Texts of the app's maker.
 */
public class Vendor {

    public static String copyright() {
        // Needs no caller context, but the app's context must be set before this runs.
        return TaltevoApp.getContext().getString(R.string.vendor_copyright);
    }
}
