package com.taltevo.android.rest.user;

import android.content.Context;

import com.google.gson.Gson;
import com.taltevo.android.cache.ActivityCache;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.activity.ListActivitiesResponse;
import com.taltevo.rest.ui.user.ListNearbyActivitiesBySceneCommand;
import com.taltevo.rest.ui.user.ListNearbyActivitiesBySceneRestResponse;

/**
 * A page of the activities near the scene; the rows go into the activity cache under the api key.
 */
public class ListNearbyActivitiesBySceneRequest extends RestRequestBase {

    private final boolean mFirstPage;
    private boolean mEmpty;

    public ListNearbyActivitiesBySceneRequest(Context context, ListNearbyActivitiesBySceneCommand cmd) {
        super(context, cmd);
        setApi("/ui/user/listNearbyActivitiesByScene");
        setResponseClazz(ListNearbyActivitiesBySceneRestResponse.class);
        // a command without a page anchor asks for the first page
        mFirstPage = !new Gson().toJsonTree(cmd).getAsJsonObject().has("pageAnchor");
    }

    @Override
    protected void onComplete(RestResponseBase response) {
        ListActivitiesResponse page = ((ListNearbyActivitiesBySceneRestResponse) response).getResponse();
        mEmpty = page == null || page.getActivities() == null || page.getActivities().isEmpty();
        ActivityCache.update(mContext, getApiKey(), page == null ? null : page.getActivities(), mFirstPage);
    }

    /** True when the reply held no activities. */
    public boolean isEmpty() {
        return mEmpty;
    }
}
