/*
 * Decides entry to a resident community forum whose id arrives as the redundancy string. A null id
 * is refused, and any forum other than the default one is open. The default forum needs a non-null
 * membership status other than INACTIVE. Otherwise a prompt offers to open the address screen, and
 * entry is refused.
 */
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

public class ResidentCommunityForumAccessStrategy extends AccessStrategyBase implements IAccessStrategy{

    public ResidentCommunityForumAccessStrategy(Activity activity, String redundancy) {
        super(activity, redundancy);
    }

    @Override
    public boolean accessStrategy() {
        // No forum id means no decision can be made, so access is refused without a dialog.
        if (this.redundancy == null) {
            return false;
        } else if (Long.valueOf(this.redundancy) != ForumHelper.getDefaultForumId()) {
            // other forums are open
            return true;
        } else {
            // A non-numeric redundancy makes Long.valueOf throw NumberFormatException before this
            // point.
            GroupMemberStatus memberStatus = EntityHelper.getGroupMemberStatus();
            // Any recorded status that is not INACTIVE enters, including waiting ones. A null
            // status is refused just like INACTIVE.
            if (memberStatus != null && memberStatus.getCode() != GroupMemberStatus.INACTIVE.getCode()) {
                // a member with an address may enter the default forum
                return true;
            }
            AlertDialog customAlertDialog = new AlertDialog.Builder(this.context)
            .setTitle(R.string.prompt_dialog_title)//标题
            .setMessage(R.string.access_need_address)
            .setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            })//设置取消按钮
            .setPositiveButton(R.string.button_confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Confirm opens the address screen, while cancel only closes the prompt.
                    AllAddressFragment.actionActivity(context);
                }
            })//设置确定按钮
            .create();
            customAlertDialog.show();
            return false;
        }
    }
}
