/*
 * An abstract helper that sends group requests for an Activity and relays their outcome through
 * the RequestHandler callbacks. subscribe sends a join request at once. invite first shows a
 * confirmation dialog and builds the invitation only when the user confirms. Each request is
 * tagged with one of the id constants and uses this handler as its callback. Completions and
 * errors are forwarded to onComplete and onError, and state changes show or hide progress.
 */
package com.taltevo.android.group;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.taltevo.android.R;
import com.taltevo.android.cache.UserCacheSupport;
import com.taltevo.android.rest.group.InviteToBeAdminRequest;
import com.taltevo.android.rest.group.RequestToJoinRequest;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.volley.vendor.RequestHandler;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.group.GroupDTO;
import com.taltevo.rest.group.InviteToBeAdminCommand;
import com.taltevo.rest.group.RequestToJoinGroupCommand;
import com.taltevo.rest.user.UserInfo;

public abstract class GroupHandler extends RequestHandler implements RestCallback {
    
    /**
     * Ids stamped on requests with setId, so onComplete and onError can tell which operation a
     * response belongs to.
     */
    public static final int REST_SUBSCRIBE = 1;
    public static final int REST_UNSUBSCRIBE = 2;
    public static final int REST_INVITE_TO_BE_ADMIN = 3;
    
    /**
     * Kept to build requests, the dialog and strings; the same activity is also passed to the
     * RequestHandler constructor.
     */
    private Activity context;
    
    public GroupHandler(Activity context) {
        super(context);
        this.context = context;
    }

    public void subscribe(GroupDTO group) {
    	RequestToJoinGroupCommand cmd = new RequestToJoinGroupCommand();
    	cmd.setGroupId(group.getId());
        // The request also carries the whole group object alongside the command.
        RequestToJoinRequest request = new RequestToJoinRequest(context, cmd, group);
        
        request.setId(REST_SUBSCRIBE);
        request.setRestCallback(this);
        // call hands the request to RequestHandler; the result returns through this handler's
        // RestCallback methods.
        call(request.call());
    }

    public void invite(final GroupDTO groupDTO, final long targetUserId) {
        // Read once when invite is called, before the dialog, and captured by the confirm
        // listener.
        final UserInfo currentUserInfo = UserCacheSupport.get(context);
        AlertDialog dialog = new AlertDialog.Builder(context).setTitle(R.string.dialog_title_hint).setMessage(R.string.dialog_invite_group_manager).setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }).setPositiveButton(R.string.button_confirm, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                InviteToBeAdminCommand cmd = new InviteToBeAdminCommand();
                // A null group yields group id 0 and the default group name in the text.
                cmd.setGroupId(groupDTO == null ? 0 : groupDTO.getId());
                cmd.setUserId(targetUserId);
                String name = groupDTO == null ? context.getString(R.string.ng_name_default) : groupDTO.getName();
                // A null user or an empty account name uses the text with only the group name;
                // otherwise both names are formatted in, such as account "Ann" and group "Chess".
                if (currentUserInfo == null) {
                    cmd.setInvitationText(context.getString(R.string.ng_manager_invited_content, name));
                } else if (!Utils.isNullString(currentUserInfo.getAccountName())) {
                    cmd.setInvitationText(context.getString(R.string.ng_manager_invite_content, currentUserInfo.getAccountName(), name));
                } else {
                    cmd.setInvitationText(context.getString(R.string.ng_manager_invited_content, name));
                }
                InviteToBeAdminRequest request = new InviteToBeAdminRequest(context, cmd);
                request.setId(REST_INVITE_TO_BE_ADMIN);
                // GroupHandler.this is needed because a plain this here would be the click
                // listener.
                request.setRestCallback(GroupHandler.this);
                call(request.call());
            }
        }).create();

        dialog.show();

    }

    @Override
    public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
        // Forwards every completion to onComplete and always reports it handled.
        onComplete(request, response);
        return true;
    }

    @Override
    public boolean onRestError(RestRequestBase request, int error, String message) {
        // The return value is left to onError.
        return onError(request, error, message);
    }

    @Override
    public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
        // RUNNING shows progress, DONE and QUIT hide it, and any other state leaves it unchanged.
        switch (state) {
        case RUNNING:
            progressShow();
            break;
        case DONE:
        case QUIT:
            progressHide();
            break;
        }
    }

}
