/*
 * Backs a four-page main ViewPager whose pages come from the ComboType codes launchpad, station,
 * infomation_flow and account. The constructor fills four SparseArrays keyed by the same
 * FRAGMENT_* positions: fragments, tab icon and label, toolbar alpha, and action-bar flag. Each
 * getter therefore looks up one property of one page by position. A static map from each
 * ComboType's class name to its position lets getSectionPosition find a page by name without an
 * adapter instance, but that map is filled only once an adapter has been constructed.
 */
package com.taltevo.android.vendor.main.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;

import com.taltevo.android.R;
import com.taltevo.android.base.FragmentDelayer;
import com.taltevo.android.vendor.main.ComboType;

import java.util.HashMap;
import java.util.Map;

public class MainFragmentPagerAdapter extends FragmentPagerAdapter {

    private static final String TAG = MainFragmentPagerAdapter.class.getSimpleName();

    public static final int FRAGMENT_INDEX = 0;
    public static final int FRAGMENT_SECOND = 1;
    public static final int FRAGMENT_THIRD = 2;
    public static final int FRAGMENT_LAST = 3;
    public static final int OFF_SCREEN_PAGE_LIMIT = 3;

    /**
     * Shared across instances, and each construction puts the same four names again, overwriting
     * the earlier values.
     */
    private static Map<String, Integer> namePositionMap = new HashMap<>();

    private SparseArray<Fragment> fragments;
    private SparseArray<MainPagerHelper.TabItem> tabItems;
    private SparseArray<Integer> toolbarAlphas;
    private SparseArray<Boolean> actionBarArray;

    public MainFragmentPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        fragments = new SparseArray<>();
        tabItems = new SparseArray<>();
        toolbarAlphas = new SparseArray<>();
        actionBarArray = new SparseArray<>();

        ComboType index = ComboType.fromCode("launchpad");
        ComboType info = ComboType.fromCode("station");
        ComboType circle = ComboType.fromCode("infomation_flow");
        ComboType account = ComboType.fromCode("account");

        // Only the first page is created directly. The other three are wrapped by FragmentDelayer
        // with a drawable, the target class name and an empty Bundle.
        fragments.append(FRAGMENT_INDEX, index.getNewInstance());
        fragments.append(FRAGMENT_SECOND, FragmentDelayer.newInstance(R.drawable.emoji_0x1f302, info.getClazz(), new Bundle()));
        fragments.append(FRAGMENT_THIRD, FragmentDelayer.newInstance(R.drawable.emoji_0x1f004, circle.getClazz(), new Bundle()));
        fragments.append(FRAGMENT_LAST, FragmentDelayer.newInstance(R.drawable.emoji_0x1f3a4, account.getClazz(), new Bundle()));

        namePositionMap.put(index.getClazz(), FRAGMENT_INDEX);
        namePositionMap.put(info.getClazz(), FRAGMENT_SECOND);
        namePositionMap.put(circle.getClazz(), FRAGMENT_THIRD);
        namePositionMap.put(account.getClazz(), FRAGMENT_LAST);

        tabItems.append(FRAGMENT_INDEX, new MainPagerHelper.TabItem(R.drawable.selector_main_tab_index, context.getString(R.string.main_tab_index)));
        tabItems.append(FRAGMENT_SECOND, new MainPagerHelper.TabItem(R.drawable.selector_main_tab_second, context.getString(R.string.main_tab_second)));
        tabItems.append(FRAGMENT_THIRD, new MainPagerHelper.TabItem(R.drawable.selector_main_tab_third, context.getString(R.string.main_tab_third)));
        tabItems.append(FRAGMENT_LAST, new MainPagerHelper.TabItem(R.drawable.selector_main_tab_last, context.getString(R.string.main_tab_last)));

        toolbarAlphas.append(FRAGMENT_INDEX, index.getToolbarAlphas());
        toolbarAlphas.append(FRAGMENT_SECOND, info.getToolbarAlphas());
        toolbarAlphas.append(FRAGMENT_THIRD, circle.getToolbarAlphas());
        toolbarAlphas.append(FRAGMENT_LAST, account.getToolbarAlphas());

        actionBarArray.append(FRAGMENT_INDEX, index.isShowActionBar());
        actionBarArray.append(FRAGMENT_SECOND, info.isShowActionBar());
        actionBarArray.append(FRAGMENT_THIRD, circle.isShowActionBar());
        actionBarArray.append(FRAGMENT_LAST, account.isShowActionBar());
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        // The count follows the fragments array, which the constructor fills with four entries.
        return fragments.size();
    }

    public MainPagerHelper.TabItem getTabItem(int position) {
        return tabItems.get(position);
    }

    public int getToolBarAlpha(int position) {
        // A position without a stored alpha, such as 4, reads as 0 rather than null.
        return toolbarAlphas.get(position) == null ? 0 : toolbarAlphas.get(position);
    }

    public void setToolbarAlphas(int position, int alpha) {
        // SparseArray.append with a key that is already present replaces its value, so this
        // overwrites the page's alpha rather than adding a second entry.
        toolbarAlphas.append(position, alpha);
    }

    public static int getSectionPosition(String sectionName) {
        // An unregistered name has no entry, and unboxing the null result throws
        // NullPointerException.
        return namePositionMap.get(sectionName);
    }

    public boolean isShowActionBar(int position) {
        return actionBarArray.get(position);
    }
}
