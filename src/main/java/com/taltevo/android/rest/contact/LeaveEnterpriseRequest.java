package com.taltevo.android.rest.contact;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.enterprise.LeaveEnterpriseCommand;

/**
 * Leaves an enterprise (or organization). The entity type travels with the request so that the
 * caller can drop the matching cache row.
 */
public class LeaveEnterpriseRequest extends RestRequestBase {

    private final String mEntityType;

    public LeaveEnterpriseRequest(Context context, LeaveEnterpriseCommand cmd) {
        this(context, cmd, null);
    }

    public LeaveEnterpriseRequest(Context context, LeaveEnterpriseCommand cmd, String entityType) {
        super(context, cmd);
        mEntityType = entityType;
        setApi("/enterprise/leaveEnterprise");
    }

    public String getEntityType() {
        return mEntityType;
    }

    public long getEnterpriseId() {
        return ((LeaveEnterpriseCommand) getCommand()).getEnterpriseId();
    }
}
