/*
 * Decides entry to the enterprise service from the membership status kept by EntityHelper. ACTIVE
 * enters and any other status is refused. A null or INACTIVE status brings a prompt that can open
 * the certificate application for the current entity. A waiting status brings a prompt whose
 * cancel button sends a leave-enterprise request, with this object as its callback. When that
 * request completes, or fails with code 10101, the certificate application screen opens, and a
 * progress dialog follows the request's state.
 */
package com.taltevo.android.access.strategyImpl;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.taltevo.android.R;
import com.taltevo.android.access.AccessStrategyBase;
import com.taltevo.android.access.IAccessStrategy;
import com.taltevo.android.enterprise.EnterpriseCertificateApplicationActivity;
import com.taltevo.android.entity.EntityHelper;
import com.taltevo.android.rest.contact.LeaveEnterpriseRequest;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.impl.RestRequestManager;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.enterprise.LeaveEnterpriseCommand;
import com.taltevo.rest.group.GroupMemberStatus;

public class EnterpriseCommunityServiceAccessStrategy extends AccessStrategyBase implements IAccessStrategy,RestCallback{

    //leave
    private final static int REST_ID_LEAVE = 1;

    public EnterpriseCommunityServiceAccessStrategy(Activity activity, String redundancy) {
        super(activity, redundancy);
    }

    @Override
    public boolean accessStrategy() {
        // Null and INACTIVE both fall through to the verification prompt at the end, and every
        // other status is decided in the switch.
        GroupMemberStatus memberStatus = EntityHelper.getGroupMemberStatus();
        if (memberStatus == null) {
            // go on
        } else if (memberStatus.getCode() == GroupMemberStatus.INACTIVE.getCode()) {
            // go on
        } else {
            // Only ACTIVE returns true here. The dialogs run after the method has already returned
            // false, so their buttons act later and independently of the caller.
            switch (memberStatus) {
                case WAITING_FOR_ACCEPTANCE:
                case WAITING_FOR_APPROVAL:
                    AlertDialog customAlertDialog = new AlertDialog.Builder(this.context)
                            .setTitle(this.context.getString(R.string.prompt_dialog_title))//标题
                            .setMessage(this.context.getString(R.string.access_verify_need_waiting))
                            .setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Cancelling while waiting withdraws the membership. The
                                    // command names the current entity context id, and the id
                                    // REST_ID_LEAVE lets onRestComplete and onRestError recognise
                                    // the reply.
                                    LeaveEnterpriseCommand command = new LeaveEnterpriseCommand();
                                    command.setEnterpriseId(EntityHelper.getEntityContextId());
                                    LeaveEnterpriseRequest request = new LeaveEnterpriseRequest(EnterpriseCommunityServiceAccessStrategy.this.context, command);
                                    request.setId(REST_ID_LEAVE);
                                    request.setRestCallback(EnterpriseCommunityServiceAccessStrategy.this);
                                    RestRequestManager.addRequest(request.call(), "");
                                }
                            })//设置取消按钮
                            .setPositiveButton(R.string.button_confirm, new DialogInterface.OnClickListener() {
                                // Confirm only closes the dialog and leaves the pending status as
                                // it is.
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })//设置确定按钮
                            .create();
                    customAlertDialog.show();
                    return false;
                case ACTIVE:
                    return true;
                default:
                    break;
            }
            // Statuses outside the listed cases are refused without any dialog.
            return false;
        }
        // Reached only when the status is null or INACTIVE.
        AlertDialog customAlertDialog = new AlertDialog.Builder(this.context)
                .setTitle(this.context.getString(R.string.prompt_dialog_title))//标题
                .setMessage(this.context.getString(R.string.access_need_verify))
                .setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })//设置取消按钮
                .setPositiveButton(R.string.button_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirm opens the application with the current entity's context id and
                        // type, while cancel only dismisses.
                        EnterpriseCertificateApplicationActivity.actionActivity(context, EntityHelper.getEntityContextId(), EntityHelper.getEntityType());
                    }
                })//设置确定按钮
                .create();
        customAlertDialog.show();
        return false;
    }


    @Override
    public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
	    // Only the leave request has an effect here. Once it completes, the certificate
	    // application screen opens through the overload that takes just the context.
	    switch (request.getId()) {
            case REST_ID_LEAVE:

                EnterpriseCertificateApplicationActivity.actionActivity(context);
                break;

            default:
                break;
        }

        return true;
    }

    @Override
    public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
	    // QUIT and DONE both dismiss the dialog, so a stopped leave request does not leave the
	    // progress dialog showing.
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
        // The leave request reports true whatever its error code, and only code 10101 leads on to
        // the application screen. Any other request id reports false.
        boolean bRet = true;
        switch (request.getId()) {
            case REST_ID_LEAVE:
                if (errorCode == 10101) {
                    EnterpriseCertificateApplicationActivity.actionActivity(context);
                }
                break;

            default:
                bRet = false;
                break;
        }
        return bRet;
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
        // The one dialog is created lazily and reused for later requests.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(context);
        }
        mProgressDialog.setMessage(text);
        mProgressDialog.show();
    }

    public void hideProgress() {
        // Dismissing is skipped if no request ever reached RUNNING.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }
}
