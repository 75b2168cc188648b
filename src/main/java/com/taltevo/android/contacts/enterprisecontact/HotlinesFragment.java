/*
 * A fragment screen for the service hotlines, opened through FragmentLaunch.
 */
package com.taltevo.android.contacts.enterprisecontact;

import android.content.Context;
import android.os.Bundle;

import com.taltevo.android.R;
import com.taltevo.android.base.BaseFragment;
import com.taltevo.android.base.FragmentLaunch;

/**
 * The service hotlines of the community.
 */
public class HotlinesFragment extends BaseFragment {

    public static void actionActivity(Context context) {
        Bundle args = new Bundle();
        // FragmentLaunch passes this as both the host's extras and the fragment's arguments, so
        // both read the same title.
        args.putString("key_actionbar_title", context.getString(R.string.contacts_hotline));
        FragmentLaunch.launch(context, HotlinesFragment.class.getName(), args);
    }
}
