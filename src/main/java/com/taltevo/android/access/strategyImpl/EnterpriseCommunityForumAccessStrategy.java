/*
 * Grants access to the enterprise forum without any check, and acts as a REST callback that only
 * drives a waiting dialog. While a request is RUNNING the dialog is shown, and it is dismissed
 * when the request reaches QUIT or DONE. Completion matches no request id and reports true, while
 * errors report false.
 */
package com.taltevo.android.access.strategyImpl;

import android.app.Activity;
import android.app.ProgressDialog;

import com.taltevo.android.R;
import com.taltevo.android.access.AccessStrategyBase;
import com.taltevo.android.access.IAccessStrategy;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.RestResponseBase;

public class EnterpriseCommunityForumAccessStrategy extends AccessStrategyBase implements IAccessStrategy,RestCallback{

    //leave
    private final static int REST_ID_LEAVE = 1;

    public EnterpriseCommunityForumAccessStrategy(Activity activity, String redundancy) {
        super(activity, redundancy);
    }

    @Override
    public boolean accessStrategy() {
        // Access is granted with no membership check and no dialog.
        return true;
    }


    @Override
    public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
	    switch (request.getId()) {
            default:
                break;
        }

        return true;
    }

    @Override
    public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
	    // QUIT and DONE both dismiss the dialog, so a request that stops early does not leave it
	    // on screen.
	    switch (state) {
            case RUNNING:
                showProgress();
                break;
            case QUIT:
            case DONE:
                hideProgress();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onRestError(RestRequestBase request, int errorCode, String errorMessage) {
	    return false;
    }

    protected ProgressDialog mProgressDialog;

    public void showProgress() {
	    showProgress(context.getString(R.string.waiting));
    }

    public void showProgress(String text) {
        // A null text or a finishing activity skips the dialog, so none is attached to an activity
        // that is going away.
        if (text == null || context.isFinishing()) {
            return;
        }
        // The dialog is created once and reused, so each RUNNING state updates one dialog instead
        // of stacking new ones.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(context);
        }
        mProgressDialog.setMessage(text);
        mProgressDialog.show();
    }

    public void hideProgress() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }
}
