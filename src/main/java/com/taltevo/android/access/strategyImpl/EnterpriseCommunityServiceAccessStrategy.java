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

import org.jacoco.agent.rt.internal_14f7ee5.Offline;

/**
 * Gates enterprise community services on the current user's group membership status. It can also
 * send a leave-enterprise request and react to its result.
 */
public class EnterpriseCommunityServiceAccessStrategy extends AccessStrategyBase implements IAccessStrategy,RestCallback{

    //leave
    private final static int REST_ID_LEAVE = 1;

    public EnterpriseCommunityServiceAccessStrategy(Activity activity, String redundancy) {
        super(activity, redundancy);
        boolean[] zArr = $jacocoInit();
        zArr[0] = true;
    }

    /**
     * Returns true only for ACTIVE members. A null or INACTIVE status shows the verification
     * prompt. WAITING_FOR_ACCEPTANCE and WAITING_FOR_APPROVAL show the waiting prompt. Any other
     * status is refused without a dialog.
     */
    @Override
    public boolean accessStrategy() {
        boolean[] zArr = $jacocoInit();
        GroupMemberStatus memberStatus = EntityHelper.getGroupMemberStatus();
        zArr[1] = true;
        // A null status takes the same path as INACTIVE and falls through to the verification
        // dialog below.
        if (memberStatus == null) {
            zArr[2] = true;
        } else if (memberStatus.getCode() == GroupMemberStatus.INACTIVE.getCode()) {
            zArr[3] = true;
        } else {
            // Only reached with a non-null status that is not INACTIVE. Statuses not listed here
            // return false without a dialog.
            switch (memberStatus) {
                case WAITING_FOR_ACCEPTANCE:
                case WAITING_FOR_APPROVAL:
                    // Both waiting states share this dialog. Here the cancel button, not confirm,
                    // sends the leave request, and confirm only closes the dialog.
                    AlertDialog customAlertDialog = new AlertDialog.Builder(this.context)
                            .setTitle(this.context.getString(R.string.prompt_dialog_title))//标题
                            .setMessage(this.context.getString(R.string.access_verify_need_waiting))
                            .setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                                private static transient boolean[] $jacocoData;

                                {
                                    boolean[] zArr = $jacocoInit();
                                    zArr[0] = true;
                                }

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    boolean[] zArr = $jacocoInit();
                                    LeaveEnterpriseCommand command = new LeaveEnterpriseCommand();
                                    zArr[1] = true;
                                    // The enterprise to leave is the current entity context id,
                                    // read when the button is clicked rather than when the dialog
                                    // was built.
                                    command.setEnterpriseId(EntityHelper.getEntityContextId());
                                    zArr[2] = true;
                                    LeaveEnterpriseRequest request = new LeaveEnterpriseRequest(EnterpriseCommunityServiceAccessStrategy.this.context, command);
                                    zArr[3] = true;
                                    request.setId(REST_ID_LEAVE);
                                    zArr[4] = true;
                                    // This strategy receives the result, so the leave request
                                    // lands in onRestComplete or onRestError under REST_ID_LEAVE.
                                    request.setRestCallback(EnterpriseCommunityServiceAccessStrategy.this);
                                    zArr[5] = true;
                                    RestRequestManager.addRequest(request.call(), "");
                                    zArr[6] = true;
                                }

                                private static boolean[] $jacocoInit() {
                                    boolean[] zArr = $jacocoData;
                                    if (zArr != null) {
                                        return zArr;
                                    }
                                    boolean[] probes = Offline.getProbes(-4289248836890832750L, "com/taltevo/android/access/strategyImpl/EnterpriseCommunityServiceAccessStrategy$4", 7);
                                    $jacocoData = probes;
                                    return probes;
                                }
                            })//设置取消按钮
                            .setPositiveButton(R.string.button_confirm, new DialogInterface.OnClickListener() {
                                private static transient boolean[] $jacocoData;

                                {
                                    boolean[] zArr = $jacocoInit();
                                    zArr[0] = true;
                                }

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    $jacocoInit()[1] = true;
                                }

                                private static boolean[] $jacocoInit() {
                                    boolean[] zArr = $jacocoData;
                                    if (zArr != null) {
                                        return zArr;
                                    }
                                    boolean[] probes = Offline.getProbes(-8312860727020658882L, "com/taltevo/android/access/strategyImpl/EnterpriseCommunityServiceAccessStrategy$3", 2);
                                    $jacocoData = probes;
                                    return probes;
                                }
                            })//设置确定按钮
                            .create();
                    zArr[6] = true;
                    customAlertDialog.show();
                    zArr[7] = true;
                    return false;
                // Only an active member gets through without a dialog.
                case ACTIVE:
                    zArr[8] = true;
                    return true;
                default:
                    zArr[9] = true;
                    break;
            }
            return false;
        }
        // Verification prompt for a null or INACTIVE status. Confirm opens the certificate
        // application for the current entity id and type. Cancel only closes the dialog.
        AlertDialog customAlertDialog = new AlertDialog.Builder(this.context)
                .setTitle(this.context.getString(R.string.prompt_dialog_title))//标题
                .setMessage(this.context.getString(R.string.access_need_verify))
                .setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                    private static transient boolean[] $jacocoData;

                    {
                        boolean[] zArr = $jacocoInit();
                        zArr[0] = true;
                    }

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        $jacocoInit()[1] = true;
                    }

                    private static boolean[] $jacocoInit() {
                        boolean[] zArr = $jacocoData;
                        if (zArr != null) {
                            return zArr;
                        }
                        boolean[] probes = Offline.getProbes(6746461766478920605L, "com/taltevo/android/access/strategyImpl/EnterpriseCommunityServiceAccessStrategy$2", 2);
                        $jacocoData = probes;
                        return probes;
                    }
                })//设置取消按钮
                .setPositiveButton(R.string.button_confirm, new DialogInterface.OnClickListener() {
                    private static transient boolean[] $jacocoData;

                    {
                        boolean[] zArr = $jacocoInit();
                        zArr[0] = true;
                    }

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        boolean[] zArr = $jacocoInit();
                        EnterpriseCertificateApplicationActivity.actionActivity(context, EntityHelper.getEntityContextId(), EntityHelper.getEntityType());
                        zArr[1] = true;
                    }

                    private static boolean[] $jacocoInit() {
                        boolean[] zArr = $jacocoData;
                        if (zArr != null) {
                            return zArr;
                        }
                        boolean[] probes = Offline.getProbes(-3512389372166562191L, "com/taltevo/android/access/strategyImpl/EnterpriseCommunityServiceAccessStrategy$1", 2);
                        $jacocoData = probes;
                        return probes;
                    }
                })//设置确定按钮
                .create();
        zArr[4] = true;
        customAlertDialog.show();
        zArr[5] = true;
        return false;
    }


    @Override
    public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
	    boolean[] zArr = $jacocoInit();
	    switch (request.getId()) {
            // After leaving, the certificate application is opened with no entity arguments,
            // unlike the confirm path above.
            case REST_ID_LEAVE:

                EnterpriseCertificateApplicationActivity.actionActivity(context);
                zArr[11] = true;
                break;

            default:
                zArr[10] = true;
                break;
        }
        zArr[12] = true;

        return true;
    }

    @Override
    public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
	    boolean[] zArr = $jacocoInit();
	    // RUNNING shows the shared progress dialog. QUIT and DONE both hide it, so an ended
	    // request also clears it.
	    switch (state) {
            case RUNNING:
                $jacocoInit()[14] = true;
                showProgress();
                break;
            case QUIT:
            case DONE:
                $jacocoInit()[15] = true;
                hideProgress();
                break;
            default:
                zArr[13] = true;
                break;
        }
        zArr[16] = true;
    }

    /**
     * Returns true for every leave request whatever its error code, and false for any other
     * request id.
     */
    @Override
    public boolean onRestError(RestRequestBase request, int errorCode, String errorMessage) {
        boolean[] zArr = $jacocoInit();
        boolean bRet = true;
        switch (request.getId()) {
            case REST_ID_LEAVE:
                // Only error code 10101 still opens the certificate application, as a successful
                // leave does. Other codes for the leave request open nothing.
                if (errorCode == 10101) {
                    $jacocoInit()[18] = true;
                    EnterpriseCertificateApplicationActivity.actionActivity(context);
                    zArr[19] = true;
                } else {
                    zArr[17] = true;
                }
                zArr[20] = true;
                break;

            default:
                bRet = false;
                zArr[21] = true;
                break;
        }
        return bRet;
    }

    protected ProgressDialog mProgressDialog;

    public void showProgress() {
	    $jacocoInit()[22] = true;
	    showProgress(context.getString(R.string.waiting));
    }

    /**
     * Nothing is shown when text is null or the activity is finishing, because a dialog cannot
     * attach to a closing window. One dialog is created on first use and reused, with its message
     * replaced each time.
     */
    public void showProgress(String text) {
	    boolean[] zArr = $jacocoInit();
	    if (text == null) {
            zArr[23] = true;
        } else if (context.isFinishing()) {
            zArr[24] = true;
        } else {
            if (mProgressDialog == null) {
                zArr[27] = true;
                mProgressDialog = new ProgressDialog(context);
                zArr[28] = true;
            } else {
                zArr[26] = true;
            }
            mProgressDialog.setMessage(text);
            zArr[29] = true;
            mProgressDialog.show();
            zArr[30] = true;
            return;
        }
        zArr[25] = true;
    }

    /**
     * Does nothing if no dialog was ever created.
     */
    public void hideProgress() {
	    boolean[] zArr = $jacocoInit();
	    if (mProgressDialog == null) {
            zArr[31] = true;
        } else {
            zArr[32] = true;
            mProgressDialog.dismiss();
            zArr[33] = true;
        }
        zArr[34] = true;
    }

    private static transient boolean[] $jacocoData;

    private static boolean[] $jacocoInit() {
        boolean[] zArr = $jacocoData;
        if (zArr != null) {
            return zArr;
        }
        boolean[] probes = Offline.getProbes(-3385307154042938279L, "com/taltevo/android/access/strategyImpl/EnterpriseCommunityServiceAccessStrategy", 35);
        $jacocoData = probes;
        return probes;
    }
}
