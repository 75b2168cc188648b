/*
 * Opens the public group creation screen through FragmentLaunch, passing the fragment's class name
 * and a bundle whose only entry is the screen title.
 */
package com.taltevo.android.group.fragment;

import android.content.Context;
import android.os.Bundle;

import com.taltevo.android.R;
import com.taltevo.android.base.BaseFragment;
import com.taltevo.android.base.FragmentLaunch;

/**
 * Creates a public group.
 */
public class CreatePublicGroupFragment extends BaseFragment {

    public static void actionActivity(Context context) {
        Bundle args = new Bundle();
        args.putString("key_actionbar_title", context.getString(R.string.group_create_title));
        FragmentLaunch.launch(context, CreatePublicGroupFragment.class.getName(), args);
    }
}
