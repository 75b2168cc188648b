package com.taltevo.android.volley.vendor;

import android.app.Activity;
import android.app.ProgressDialog;

import com.taltevo.android.tools.Utils;
import com.taltevo.android.volley.framwork.Request;
import com.taltevo.android.volley.vendor.impl.RestRequestManager;
import com.taltevo.rest.RestResponseBase;

/**
 * Runs requests for a screen: progress while a request runs, results to the subclass, which
 * reports what it did through done(data, index).
 */
public abstract class RequestHandler {

    private final Activity mActivity;
    private ProgressDialog mProgressDialog;

    public RequestHandler(Activity activity) {
        mActivity = activity;
    }

    public abstract void done(Object data, int index);

    public void call(Request request) {
        RestRequestManager.addRequest(request, mActivity);
    }

    public void onComplete(RestRequestBase request, RestResponseBase response) {
        done(response, request.getId());
    }

    /** False lets the REST layer show the error text. */
    public boolean onError(RestRequestBase request, int errorCode, String errorDescription) {
        return false;
    }

    public void progressShow() {
        if (mActivity.isFinishing()) {
            return;
        }
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mActivity);
            mProgressDialog.setMessage(Utils.getProgressDialogMsg(Utils.PROGRESS_TYPE_WAITING));
        }
        mProgressDialog.show();
    }

    public void progressHide() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }
}
