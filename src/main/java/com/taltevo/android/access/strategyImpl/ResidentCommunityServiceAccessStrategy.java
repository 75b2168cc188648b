/*
 * Decides whether the user may enter a resident community service, based on the group member
 * status read from EntityHelper. A missing or inactive status falls through to a prompt that
 * offers to open the address screen. The two waiting statuses go to that screen without a prompt.
 * Any other status grants entry.
 */
package com.taltevo.android.access.strategyImpl;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.taltevo.android.R;
import com.taltevo.android.access.AccessStrategyBase;
import com.taltevo.android.access.IAccessStrategy;
import com.taltevo.android.entity.EntityHelper;
import com.taltevo.android.modual.address.fragment.AllAddressFragment;
import com.taltevo.rest.group.GroupMemberStatus;

public class ResidentCommunityServiceAccessStrategy extends AccessStrategyBase implements IAccessStrategy{


    public ResidentCommunityServiceAccessStrategy(Activity context, String name) {
        super(context, name);
    }

    @Override
    public boolean accessStrategy() {
        GroupMemberStatus groupMemberStatus = EntityHelper.getGroupMemberStatus();

        if (groupMemberStatus == null) {
            // go on
        } else {
            // Inactive is matched by its code value rather than by enum identity, and it is
            // handled the same as a null status.
            if (groupMemberStatus.getCode() == GroupMemberStatus.INACTIVE.getCode()) {
                // go on
            } else {
                // The two waiting statuses open the address screen directly and deny entry. Every
                // other status (an active member) allows entry.
                switch (groupMemberStatus) {
                    case WAITING_FOR_APPROVAL:
                    case WAITING_FOR_ACCEPTANCE: {
                        AllAddressFragment.actionActivity(context);
                        return false;
                    }
                    default:
                        return true;
                }
            }
        }

        // No usable address: ask the user to pick one
        AlertDialog alertDialog = new AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.prompt_dialog_title))
                .setMessage(context.getString(R.string.access_need_address))
                .setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                    // Cancel only dismisses the dialog and leaves the user where they are.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .setPositiveButton(R.string.button_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirm sends the user to the address screen, the same destination the
                        // waiting statuses reach directly.
                        AllAddressFragment.actionActivity(context);
                    }
                }).create();

        alertDialog.show();
        return false;
    }
}
