/*
 * Launches the screen for address verification documents through FragmentLaunch, passing the
 * family id and the action bar title as arguments.
 */
package com.taltevo.android.modual.address.fragment;

import android.content.Context;
import android.os.Bundle;

import com.taltevo.android.R;
import com.taltevo.android.base.BaseFragment;
import com.taltevo.android.base.FragmentLaunch;

/**
 * Documents that verify the user's claim of a family's address.
 */
public class AddressIdentifyAccFragment extends BaseFragment {

    public static final String KEY_FAMILY_ID = "key_family_id";

    public static void action(Context context, long familyId) {
        Bundle args = new Bundle();
        // The family id is stored under KEY_FAMILY_ID as given, with no check for zero.
        args.putLong(KEY_FAMILY_ID, familyId);
        args.putString("key_actionbar_title", context.getString(R.string.address_identify_title));
        FragmentLaunch.launch(context, AddressIdentifyAccFragment.class.getName(), args);
    }
}
