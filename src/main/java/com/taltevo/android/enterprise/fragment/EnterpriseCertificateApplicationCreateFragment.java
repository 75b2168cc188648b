/*
 * Opens a new certificate application through FragmentLaunch, handing over the fragment class name
 * and a bundle that carries the screen title.
 */
package com.taltevo.android.enterprise.fragment;

import android.content.Context;
import android.os.Bundle;

import com.taltevo.android.R;
import com.taltevo.android.base.BaseFragment;
import com.taltevo.android.base.FragmentLaunch;

/**
 * A new application for the certification at a company.
 */
public class EnterpriseCertificateApplicationCreateFragment extends BaseFragment {

    public static void actionActivity(Context context) {
        Bundle args = new Bundle();
        // The title is resolved to text now, from the caller's context, before the bundle is
        // passed on.
        args.putString("key_actionbar_title", context.getString(R.string.enterprise_certificate_title));
        FragmentLaunch.launch(context, EnterpriseCertificateApplicationCreateFragment.class.getName(), args);
    }
}
