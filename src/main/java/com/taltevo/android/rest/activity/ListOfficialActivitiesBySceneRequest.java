package com.taltevo.android.rest.activity;

import android.content.Context;

import com.taltevo.android.cache.ActivityCache;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.ui.activity.ListOfficialActivitiesBySceneCommand;
import com.taltevo.rest.ui.activity.ListOfficialActivitiesBySceneRestResponse;

/**
 * A page of the official activities of the scene; the rows go into the activity cache under the api key,
 * a first page in place of the rows there, a later page after them.
 */
public class ListOfficialActivitiesBySceneRequest extends RestRequestBase {

    private boolean mEmpty;

    public ListOfficialActivitiesBySceneRequest(Context context, ListOfficialActivitiesBySceneCommand cmd) {
        super(context, cmd);
        setApi("/ui/activity/listOfficialActivitiesByScene");
        setResponseClazz(ListOfficialActivitiesBySceneRestResponse.class);
    }

    @Override
    protected void onComplete(RestResponseBase response) {
        mEmpty = ActivityCache.update(mContext, getApiKey(), ((ListOfficialActivitiesBySceneRestResponse) response).getResponse(),
                ((ListOfficialActivitiesBySceneCommand) getCommand()).getPageAnchor() == null);
    }

    /** True when the reply, a first page, held no activities. */
    public boolean isEmpty() {
        return mEmpty;
    }
}
