/*
 * Builds a horizontal row of equal-width tabs, one for each page of a ViewPager whose adapter is a
 * MainFragmentPagerAdapter, and keeps the selected tab in step with the page. setViewPager
 * inflates each tab from the adapter's TabItem, listens for page changes and selects the current
 * page at once. select marks one child as selected and reports its position to the TabInterpreter.
 * A tap on another tab switches pages without animation, while a tap on the current tab goes to
 * onCurrentTabClick instead. setHint shows or hides a tab's dot by index.
 */
package com.taltevo.android.vendor.main.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltevo.android.R;

/**
 * The tab bar under the main pager: one tab per page (its selector icon and title, and a hint
 * dot). Tapping a tab selects its page; tapping the current tab is reported to the interpreter.
 */
public class MainPagerHelper extends LinearLayout {

    private ViewPager mViewPager;
    private TabInterpreter mTabInterpreter;

    public MainPagerHelper(Context context) {
        super(context);
    }

    public MainPagerHelper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(Activity activity) {
        setOrientation(HORIZONTAL);
    }

    /** Builds the tabs of the pager's MainFragmentPagerAdapter and follows its page. */
    public void setViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
        // Removing the old tabs first makes a repeat call rebuild the row instead of adding to it.
        removeAllViews();
        MainFragmentPagerAdapter adapter = (MainFragmentPagerAdapter) viewPager.getAdapter();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < adapter.getCount(); i++) {
            TabItem item = adapter.getTabItem(i);
            View tab = inflater.inflate(R.layout.main_tab_item, this, false);
            ((ImageView) tab.findViewById(R.id.iv_tab_icon)).setImageResource(item.iconRes);
            ((TextView) tab.findViewById(R.id.tv_tab_title)).setText(item.title);
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A switch to another page is not reported here; setCurrentItem fires
                    // onPageSelected, which then calls select.
                    if (mViewPager.getCurrentItem() == position) {
                        if (mTabInterpreter != null) {
                            mTabInterpreter.onCurrentTabClick(position);
                        }
                    } else {
                        mViewPager.setCurrentItem(position, false);
                    }
                }
            });
            // A width of 0 with weight 1 splits the row evenly, so four tabs take a quarter each.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
        // The listener fires only on later changes, so the current page is selected here directly.
        // An interpreter set after this call misses this first onUpdate.
        select(viewPager.getCurrentItem());
    }

    public void setTabInterpreter(TabInterpreter tabInterpreter) {
        mTabInterpreter = tabInterpreter;
    }

    /** Shows or hides the hint dot of the tab. */
    public void setHint(int index, boolean visible) {
        // Indexes outside the built tabs are ignored; with four tabs, index 4 does nothing.
        if (index < 0 || index >= getChildCount()) {
            return;
        }
        getChildAt(index).findViewById(R.id.v_tab_hint).setVisibility(visible ? VISIBLE : GONE);
    }

    private void select(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == position);
        }
        if (mTabInterpreter != null) {
            mTabInterpreter.onUpdate(position);
        }
    }

    public interface TabInterpreter {
        void onUpdate(int position);

        void onCurrentTabClick(int position);
    }

    public static class TabItem {
        final int iconRes;
        final String title;

        public TabItem(int iconRes, String title) {
            this.iconRes = iconRes;
            this.title = title;
        }
    }
}
