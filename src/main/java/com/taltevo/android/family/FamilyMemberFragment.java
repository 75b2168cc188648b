/*
 * Opens the family member list through FragmentLaunch, with the family id and title in the
 * arguments.
 */
package com.taltevo.android.family;

import android.content.Context;
import android.os.Bundle;

import com.taltevo.android.R;
import com.taltevo.android.base.BaseFragment;
import com.taltevo.android.base.FragmentLaunch;

/**
 * The members of a family.
 */
public class FamilyMemberFragment extends BaseFragment {

    public static final String KEY_FAMILY_ID = "key_family_id";

    public static void actionActivity(Context context, Long familyId) {
        Bundle args = new Bundle();
        // familyId must not be null, because it is unboxed for putLong.
        args.putLong(KEY_FAMILY_ID, familyId);
        args.putString("key_actionbar_title", context.getString(R.string.family_member_title));
        FragmentLaunch.launch(context, FamilyMemberFragment.class.getName(), args);
    }
}
