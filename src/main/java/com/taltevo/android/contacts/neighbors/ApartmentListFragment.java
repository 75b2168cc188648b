/*
 * A fragment screen listing the community's apartments, opened through FragmentLaunch under its
 * title.
 */
package com.taltevo.android.contacts.neighbors;

import android.content.Context;
import android.os.Bundle;

import com.taltevo.android.R;
import com.taltevo.android.base.BaseFragment;
import com.taltevo.android.base.FragmentLaunch;

/**
 * The apartments of the community, to find neighbours by their door.
 */
public class ApartmentListFragment extends BaseFragment {

    public static void actionActivity(Context context) {
        Bundle args = new Bundle();
        // FragmentLaunch passes this as both the host's extras and the fragment's arguments, so
        // the host and BaseFragment read the same title.
        args.putString("key_actionbar_title", context.getString(R.string.contacts_apartment));
        FragmentLaunch.launch(context, ApartmentListFragment.class.getName(), args);
    }
}
