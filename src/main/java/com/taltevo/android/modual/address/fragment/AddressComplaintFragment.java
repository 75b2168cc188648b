/*
 * Launches the address complaint screen through FragmentLaunch, passing the address id and the
 * action bar title as arguments.
 */
package com.taltevo.android.modual.address.fragment;

import android.content.Context;
import android.os.Bundle;

import com.taltevo.android.R;
import com.taltevo.android.base.BaseFragment;
import com.taltevo.android.base.FragmentLaunch;

/**
 * Complaint about the claim of an address (someone else holds it).
 */
public class AddressComplaintFragment extends BaseFragment {

    public static final String KEY_ADDRESS_ID = "key_address_id";

    public static void action(Context context, long addressId) {
        Bundle args = new Bundle();
        // The id is stored as given; zero or negative values are not checked here.
        args.putLong(KEY_ADDRESS_ID, addressId);
        args.putString("key_actionbar_title", context.getString(R.string.address_complaint_title));
        FragmentLaunch.launch(context, AddressComplaintFragment.class.getName(), args);
    }
}
