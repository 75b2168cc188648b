/*
 * Posts a DeleteHistoryByIdCommand to /family/deleteHistoryById and, once the reply completes,
 * removes the matching family row from EntityCache.
 */
package com.taltevo.android.rest.address;

import android.content.Context;

import com.taltevo.android.cache.EntityCache;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.family.DeleteHistoryByIdCommand;
import com.taltevo.rest.user.UserCurrentEntityType;

/**
 * Deletes a history (inactive) family record; once deleted, its cached family goes too.
 */
public class DeleteHistoryByIdRequest extends RestRequestBase {

    public DeleteHistoryByIdRequest(Context context, DeleteHistoryByIdCommand cmd) {
        super(context, cmd);
        setApi("/family/deleteHistoryById");
    }

    @Override
    protected void onComplete(RestResponseBase response) {
        // The row is looked up by the command's history id under the family type code, so it
        // matches the record named in the request.
        EntityCache.delete(mContext, UserCurrentEntityType.FAMILY.getCode(), ((DeleteHistoryByIdCommand) getCommand()).getHistoryId());
    }
}
