/*
 * Opens the public group info screen through FragmentLaunch, passing the group id and the action
 * bar title as the fragment's arguments.
 */
package com.taltevo.android.group.fragment;

import android.content.Context;
import android.os.Bundle;

import com.taltevo.android.R;
import com.taltevo.android.base.BaseFragment;
import com.taltevo.android.base.FragmentLaunch;

/**
 * The info of a public group, as its members and visitors see it.
 */
public class PublicGroupInfoFragment extends BaseFragment {

    public static final String KEY_GROUP_ID = "key_group_id";

    public static void action(Context context, Long groupId) {
        Bundle args = new Bundle();
        // A null group id is stored as 0, so the argument is always present when the fragment
        // reads it.
        args.putLong(KEY_GROUP_ID, groupId == null ? 0 : groupId);
        args.putString("key_actionbar_title", context.getString(R.string.group_info_title));
        FragmentLaunch.launch(context, PublicGroupInfoFragment.class.getName(), args);
    }
}
