package com.taltevo.android.rest.user;

import android.content.Context;

import com.taltevo.android.cache.ActivityCache;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.ui.user.ListNearbyActivitiesBySceneCommand;
import com.taltevo.rest.ui.user.ListNearbyActivitiesBySceneRestResponse;

/**
 * A page of the activities near the scene; the rows go into the activity cache under the api key,
 * a first page in place of the rows there, a later page after them.
 */
public class ListNearbyActivitiesBySceneRequest extends RestRequestBase {

    private boolean mEmpty;

    public ListNearbyActivitiesBySceneRequest(Context context, ListNearbyActivitiesBySceneCommand cmd) {
        super(context, cmd);
        setApi("/ui/user/listNearbyActivitiesByScene");
        setResponseClazz(ListNearbyActivitiesBySceneRestResponse.class);
    }

    @Override
    protected void onComplete(RestResponseBase response) {
        mEmpty = ActivityCache.update(mContext, getApiKey(), ((ListNearbyActivitiesBySceneRestResponse) response).getResponse(),
                ((ListNearbyActivitiesBySceneCommand) getCommand()).getPageAnchor() == null);
    }

    /** True when the reply, a first page, held no activities. */
    public boolean isEmpty() {
        return mEmpty;
    }
}
