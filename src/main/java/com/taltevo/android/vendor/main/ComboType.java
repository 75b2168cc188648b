/*
 * Maps each main-screen tab code from BuildConfig to the fragment it shows, its starting toolbar
 * alpha and whether the action bar shows. fromCode finds the constant by scanning values and
 * returns null for an unknown code. getNewInstance builds a fresh fragment by reflection from the
 * stored class name.
 */
package com.taltevo.android.vendor.main;

import android.support.v4.app.Fragment;

import com.taltevo.android.BuildConfig;
import com.taltevo.android.modual.activity.fragment.OfficialActivitesFragment;
import com.taltevo.android.modual.address.fragment.AllAddressFragment;
import com.taltevo.android.vendor.main.fragment.ActivitiesFragment;
import com.taltevo.android.vendor.main.fragment.IndexOfContactFragment;

/**
 * The four tabs of the main screen (BuildConfig.COMBO_TYPE_*): the fragment of each, the toolbar
 * alpha it starts with and whether it shows the action bar.
 */
public enum ComboType {
    /**
     * Alpha runs from 0, fully transparent, to 255, opaque. This tab starts transparent and the
     * other three start opaque.
     */
    LAUNCHPAD(BuildConfig.COMBO_TYPE_INDEX, OfficialActivitesFragment.class.getName(), 0, true),
    STATION(BuildConfig.COMBO_TYPE_SECOND, IndexOfContactFragment.class.getName(), 255, false),
    INFOMATION_FLOW(BuildConfig.COMBO_TYPE_THIRD, ActivitiesFragment.class.getName(), 255, true),
    ACCOUNT(BuildConfig.COMBO_TYPE_LAST, AllAddressFragment.class.getName(), 255, true);

    private final String code;
    private final String clazz;
    private final int toolbarAlphas;
    private final boolean showActionBar;

    ComboType(String code, String clazz, int toolbarAlphas, boolean showActionBar) {
        this.code = code;
        this.clazz = clazz;
        this.toolbarAlphas = toolbarAlphas;
        this.showActionBar = showActionBar;
    }

    /** Null for an unknown code. */
    public static ComboType fromCode(String code) {
        for (ComboType type : values()) {
            // For a null code, equals is false on every constant, so the result is also null.
            if (type.code.equals(code)) {
                return type;
            }
        }
        return null;
    }

    /** The class name of the tab's fragment. */
    public String getClazz() {
        return clazz;
    }

    public Fragment getNewInstance() {
        try {
            // The class needs a public no-argument constructor. Any failure, including a missing
            // class or a failed cast, is rethrown as an unchecked exception that names the class.
            return (Fragment) Class.forName(clazz).newInstance();
        } catch (Exception e) {
            throw new IllegalStateException("cannot create " + clazz, e);
        }
    }

    public int getToolbarAlphas() {
        return toolbarAlphas;
    }

    public boolean isShowActionBar() {
        return showActionBar;
    }
}
