/*
 * Sets the settings title and returns an empty FrameLayout as the screen's content.
 */
package com.taltevo.android.vendor.main.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.taltevo.android.R;
import com.taltevo.android.base.BaseFragment;

/**
 * The settings screen.
 */
public class SettingsFragment extends BaseFragment {

    /**
     * A new, empty FrameLayout is made on each view creation, after the title is set through the
     * base class.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setTitle(R.string.settings_title);
        return new FrameLayout(getContext());
    }
}
