package com.taltevo.android.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.view.View;

import com.taltevo.android.volley.framwork.Request;

/**
 * Base of the app's fragments: the title, requests and progress go through the host
 * BaseFragmentActivity. The title passed under "key_actionbar_title" is kept in mActionBarTitle.
 */
public class BaseFragment extends Fragment {

    protected String mActionBarTitle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // a fragment's own options menu joins the host's action bar
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            mActionBarTitle = getArguments().getString("key_actionbar_title");
        }
    }

    /** Looks the id up in the fragment's view; null before the view is made. */
    public View findViewById(int id) {
        View view = getView();
        return view == null ? null : view.findViewById(id);
    }

    public void setTitle(int resId) {
        setTitle(getString(resId));
    }

    public void setTitle(String title) {
        getHostActivity().setTitle(title);
    }

    public ActionBar getSupportActionBar() {
        return getHostActivity().getSupportActionBar();
    }

    /** True when the fragment has no host or the host is closing. */
    public boolean isFinishing() {
        return getActivity() == null || getActivity().isFinishing();
    }

    /** Queued under the host, so the request is cancelled when the host closes. */
    public void executeRequest(Request request) {
        getHostActivity().executeRequest(request);
    }

    public void showProgress() {
        getHostActivity().showProgress();
    }

    public void showProgress(String message) {
        getHostActivity().showProgress(message);
    }

    public void hideProgress() {
        getHostActivity().hideProgress();
    }

    private BaseFragmentActivity getHostActivity() {
        return (BaseFragmentActivity) getActivity();
    }
}
