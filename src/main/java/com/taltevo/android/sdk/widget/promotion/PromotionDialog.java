/*
 * Fetches current promotions and shows at most one per reply as an AlertDialog. bindPromotions
 * starts the request with this object as the callback. onRestComplete walks the list in reply
 * order and shows the first promotion whose id is not yet in the seen-ids preference, recording
 * the id before the dialog appears. Errors are swallowed.
 */
package com.taltevo.android.sdk.widget.promotion;

import android.app.Activity;
import android.support.v7.app.AlertDialog;

import com.taltevo.android.R;
import com.taltevo.android.manager.SharedPreferenceManager;
import com.taltevo.android.rest.promotion.ListCurrentPromotionsRequest;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.impl.RestRequestManager;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.promotion.ListCurrentPromotionsRestResponse;
import com.taltevo.rest.promotion.PromotionDTO;

import java.util.List;

/**
 * Fetches the current promotions and shows the first one the user has not seen yet; each
 * promotion shows once.
 */
public class PromotionDialog implements RestCallback {

    private static final String KEY_SEEN_PROMOTIONS = "key_seen_promotions";

    private final Activity mActivity;

    public PromotionDialog(Activity activity) {
        mActivity = activity;
    }

    public void bindPromotions() {
        ListCurrentPromotionsRequest request = new ListCurrentPromotionsRequest(mActivity);
        request.setRestCallback(this);
        RestRequestManager.addRequest(request.call(), mActivity);
    }

    @Override
    public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
        List<PromotionDTO> promotions = ((ListCurrentPromotionsRestResponse) response).getResponse();
        // Skips when nothing came back or the activity is closing, since the AlertDialog needs a
        // live activity window.
        if (promotions == null || mActivity.isFinishing()) {
            return true;
        }
        // seen ids are kept as ",1,5,"
        String seen = SharedPreferenceManager.getString(mActivity, KEY_SEEN_PROMOTIONS, ",");
        for (PromotionDTO promotion : promotions) {
            // Commas on both sides prevent partial matches: id 1 looks for ",1,", which does not
            // match ",15,".
            if (!seen.contains("," + promotion.getId() + ",")) {
                // Recorded when shown, not when dismissed, so a promotion counts as seen even if
                // the user never taps confirm.
                SharedPreferenceManager.saveString(mActivity, KEY_SEEN_PROMOTIONS, seen + promotion.getId() + ",");
                new AlertDialog.Builder(mActivity)
                        .setTitle(promotion.getTitle())
                        .setMessage(promotion.getContent())
                        .setPositiveButton(R.string.button_confirm, null)
                        .show();
                // Only one dialog per reply; the next unseen promotion waits for a later
                // bindPromotions.
                break;
            }
        }
        return true;
    }

    @Override
    public boolean onRestError(RestRequestBase request, int errorCode, String errorDescription) {
        // promotions are no reason to bother the user
        return true;
    }

    @Override
    public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
    }
}
