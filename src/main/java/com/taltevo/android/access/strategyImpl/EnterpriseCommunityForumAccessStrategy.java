package com.taltevo.android.access.strategyImpl;

import android.app.Activity;
import android.app.ProgressDialog;

import com.taltevo.android.R;
import com.taltevo.android.access.AccessStrategyBase;
import com.taltevo.android.access.IAccessStrategy;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.RestResponseBase;

import org.jacoco.agent.rt.internal_14f7ee5.Offline;

public class EnterpriseCommunityForumAccessStrategy extends AccessStrategyBase implements IAccessStrategy,RestCallback{

    //leave
    private final static int REST_ID_LEAVE = 1;

    public EnterpriseCommunityForumAccessStrategy(Activity activity, String redundancy) {
        super(activity, redundancy);
        boolean[] zArr = $jacocoInit();
        zArr[0] = true;
    }

    /**
     * Every caller is let through. No membership or address check is made for this forum.
     */
    @Override
    public boolean accessStrategy() {
        $jacocoInit()[1] = true;
        return true;
    }


    /**
     * No request id has a case here, so every completed request is reported as handled by
     * returning true.
     */
    @Override
    public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
	    switch (request.getId()) {
            default:
                break;
        }
	    $jacocoInit()[2] = true;

        return true;
    }

    @Override
    public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
	    boolean[] zArr = $jacocoInit();
	    // RUNNING shows the shared progress dialog. QUIT and DONE both hide it, so a request that
	    // ends early also clears it. Any other state leaves it as it is.
	    switch (state) {
            case RUNNING:
                $jacocoInit()[4] = true;
                showProgress();
                break;
            case QUIT:
            case DONE:
                $jacocoInit()[5] = true;
                hideProgress();
                break;
            default:
                zArr[3] = true;
                break;
        }
        zArr[6] = true;
    }

    @Override
    public boolean onRestError(RestRequestBase request, int errorCode, String errorMessage) {
	    // Errors are never handled here. False is returned for every request.
	    $jacocoInit()[7] = true;
	    return false;
    }

    protected ProgressDialog mProgressDialog;

    public void showProgress() {
	    $jacocoInit()[8] = true;
	    showProgress(context.getString(R.string.waiting));
    }

    /**
     * Nothing is shown when text is null or the activity is finishing, because a dialog cannot
     * attach to a closing window. One dialog is created on first use and then reused, with its
     * message replaced on each call.
     */
    public void showProgress(String text) {
	    boolean[] zArr = $jacocoInit();
	    if (text == null) {
            zArr[9] = true;
        } else if (context.isFinishing()) {
            zArr[10] = true;
        } else {
            if (mProgressDialog == null) {
                zArr[13] = true;
                mProgressDialog = new ProgressDialog(context);
                zArr[14] = true;
            } else {
                zArr[12] = true;
            }
            mProgressDialog.setMessage(text);
            zArr[15] = true;
            mProgressDialog.show();
            zArr[16] = true;
            return;
        }
        zArr[11] = true;
    }

    /**
     * Does nothing if no dialog was ever created.
     */
    public void hideProgress() {
	    boolean[] zArr = $jacocoInit();
	    if (mProgressDialog == null) {
            zArr[17] = true;
        } else {
            zArr[18] = true;
            mProgressDialog.dismiss();
            zArr[19] = true;
        }
        zArr[20] = true;
    }

    private static transient boolean[] $jacocoData;

    private static boolean[] $jacocoInit() {
        boolean[] zArr = $jacocoData;
        if (zArr != null) {
            return zArr;
        }
        boolean[] probes = Offline.getProbes(2080922556141446728L, "com/taltevo/android/access/strategyImpl/EnterpriseCommunityForumAccessStrategy", 21);
        $jacocoData = probes;
        return probes;
    }
}
