/*
 * Shows a centred placeholder image and swaps in a child fragment, built by class name, once the
 * page becomes visible to the user. newInstance packs the drawable, the class name and the args
 * into the arguments. onViewCreated and setUserVisibleHint both lead to createFragment, which
 * hides the placeholder and adds the child at most once. The child is kept under a fixed tag in
 * the child fragment manager, so a recreated delayer finds the restored child instead of building
 * a second one.
 */
package com.taltevo.android.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.taltevo.android.R;

/**
 * A placeholder page (the drawable, centred) that creates the named fragment, with the args, the
 * first time the page is shown to the user.
 */
public class FragmentDelayer extends Fragment {

    private static final String KEY_DRAWABLE = "key_delayer_drawable";
    private static final String KEY_CLASS_NAME = "key_delayer_class_name";
    private static final String KEY_ARGS = "key_delayer_args";
    /**
     * Tag of the child in the child fragment manager; onViewCreated looks it up to reuse a child
     * restored after recreation.
     */
    private static final String TAG_FRAGMENT = "delayed_fragment";

    private Fragment mFragment;
    private ImageView mPlaceholder;

    public static Fragment newInstance(int drawableRes, String fragmentClassName, Bundle args) {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_DRAWABLE, drawableRes);
        bundle.putString(KEY_CLASS_NAME, fragmentClassName);
        bundle.putBundle(KEY_ARGS, args);
        FragmentDelayer delayer = new FragmentDelayer();
        delayer.setArguments(bundle);
        return delayer;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(getContext());
        // The child is added into this id, so the container must carry it.
        root.setId(R.id.fragment_delayer_container);
        mPlaceholder = new ImageView(getContext());
        mPlaceholder.setImageResource(getArguments().getInt(KEY_DRAWABLE));
        root.addView(mPlaceholder, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mFragment = getChildFragmentManager().findFragmentByTag(TAG_FRAGMENT);
        // A restored child means the page was shown before; a hint that is already true means the
        // page became visible before its view existed.
        if (mFragment != null || getUserVisibleHint()) {
            createFragment();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint can arrive before onCreateView, while mPlaceholder is still null; onViewCreated
        // covers that case.
        if (isVisibleToUser && getView() != null) {
            createFragment();
        }
    }

    private void createFragment() {
        // Hidden before the early return, so a restored child also replaces the placeholder.
        mPlaceholder.setVisibility(View.GONE);
        if (mFragment != null) {
            return;
        }
        mFragment = Fragment.instantiate(getContext(), getArguments().getString(KEY_CLASS_NAME), getArguments().getBundle(KEY_ARGS));
        getChildFragmentManager().beginTransaction().add(R.id.fragment_delayer_container, mFragment, TAG_FRAGMENT).commit();
    }

    /** The named fragment, null until the page was first shown. */
    public Fragment getFragment() {
        return mFragment;
    }
}
