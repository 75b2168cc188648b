package com.taltevo.android.access.strategyImpl;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.taltevo.android.R;
import com.taltevo.android.access.AccessStrategyBase;
import com.taltevo.android.access.IAccessStrategy;
import com.taltevo.android.entity.EntityHelper;
import com.taltevo.android.forum.ForumHelper;
import com.taltevo.android.modual.address.fragment.AllAddressFragment;
import com.taltevo.rest.group.GroupMemberStatus;

import org.jacoco.agent.rt.internal_14f7ee5.Offline;

/**
 * Gates forum entry. Only the default forum needs the user to hold an active membership. Other
 * forums are open.
 */
public class ResidentCommunityForumAccessStrategy extends AccessStrategyBase implements IAccessStrategy{

    public ResidentCommunityForumAccessStrategy(Activity activity, String redundancy) {
        super(activity, redundancy);
        boolean[] zArr = $jacocoInit();
        zArr[0] = true;
    }

    /**
     * redundancy carries the forum id as a decimal string. Null is refused with no dialog, and a
     * non-numeric value makes Long.valueOf throw NumberFormatException.
     */
    @Override
    public boolean accessStrategy() {
        boolean[] zArr = $jacocoInit();
        if (this.redundancy == null) {
            zArr[1] = true;
            return false;
        } else if (Long.valueOf(this.redundancy).longValue() != ForumHelper.getDefaultForumId()) {
            zArr[2] = true;
        } else {
            zArr[3] = true;
            GroupMemberStatus memberStatus = EntityHelper.getGroupMemberStatus();
            zArr[4] = true;
            // A null status is treated like INACTIVE and leads to the address prompt.
            if (memberStatus == null) {
                zArr[5] = true;
            } else if (memberStatus.getCode() != GroupMemberStatus.INACTIVE.getCode()) {
                // a member with an address may enter the default forum
                zArr[6] = true;
                zArr[10] = true;
                return true;
            } else {
                zArr[7] = true;
            }
            // Shown for the default forum when there is no usable membership. Confirm opens the
            // address list so the user can add one, cancel only closes the dialog, and entry is
            // refused either way.
            AlertDialog customAlertDialog = new AlertDialog.Builder(this.context)
            .setTitle(R.string.prompt_dialog_title)//标题
            .setMessage(R.string.access_need_address)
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
                    boolean[] probes = Offline.getProbes(-3566797552395171706L, "com/taltevo/android/access/strategyImpl/ResidentCommunityForumAccessStrategy$2", 2);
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
                    // Opens the address list from the strategy's activity. Access is not
                    // re-checked here.
                    AllAddressFragment.actionActivity(context);
                    zArr[1] = true;
                }

                private static boolean[] $jacocoInit() {
                    boolean[] zArr = $jacocoData;
                    if (zArr != null) {
                        return zArr;
                    }
                    boolean[] probes = Offline.getProbes(-2225690475044811718L, "com/taltevo/android/access/strategyImpl/ResidentCommunityForumAccessStrategy$1", 2);
                    $jacocoData = probes;
                    return probes;
                }
            })//设置确定按钮
            .create();
            zArr[8] = true;
            customAlertDialog.show();
            zArr[9] = true;
            return false;
        }
        zArr[10] = true;
        return true;
    }

    private static transient boolean[] $jacocoData;

    private static boolean[] $jacocoInit() {
        boolean[] zArr = $jacocoData;
        if (zArr != null) {
            return zArr;
        }
        boolean[] probes = Offline.getProbes(-3861424457348461695L, "com/taltevo/android/access/strategyImpl/ResidentCommunityForumAccessStrategy", 11);
        $jacocoData = probes;
        return probes;
    }
}
