/*
 * Opens the private group list through FragmentLaunch; the bundle carries the group type under
 * KEY_GROUP_TYPE and the title.
 */
package com.taltevo.android.group.fragment;

import android.content.Context;
import android.os.Bundle;

import com.taltevo.android.R;
import com.taltevo.android.base.BaseFragment;
import com.taltevo.android.base.FragmentLaunch;

/**
 * The user's private groups of the given type.
 */
public class PrivateGroupListFragment extends BaseFragment {

    public static final String KEY_GROUP_TYPE = "key_group_type";

    public static void actionActivity(Context context, int groupType) {
        Bundle args = new Bundle();
        // The group type is passed as given, and no value is checked here.
        args.putInt(KEY_GROUP_TYPE, groupType);
        args.putString("key_actionbar_title", context.getString(R.string.contacts_private_group));
        FragmentLaunch.launch(context, PrivateGroupListFragment.class.getName(), args);
    }
}
