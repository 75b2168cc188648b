package com.taltevo.android.rest.group;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.group.GroupDTO;
import com.taltevo.rest.group.RequestToJoinGroupCommand;

/**
 * Asks to join a group; the group travels with the request for whoever hears of the result.
 */
public class RequestToJoinRequest extends RestRequestBase {

    private final GroupDTO mGroup;

    public RequestToJoinRequest(Context context, RequestToJoinGroupCommand cmd, GroupDTO group) {
        super(context, cmd);
        mGroup = group;
        setApi("/group/requestToJoinGroup");
    }

    public GroupDTO getGroup() {
        return mGroup;
    }
}
