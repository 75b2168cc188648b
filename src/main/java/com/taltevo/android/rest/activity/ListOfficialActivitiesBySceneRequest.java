package com.taltevo.android.rest.activity;

import android.content.Context;

import com.google.gson.Gson;
import com.taltevo.android.cache.ActivityCache;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.activity.ListActivitiesResponse;
import com.taltevo.rest.ui.activity.ListOfficialActivitiesBySceneCommand;
import com.taltevo.rest.ui.activity.ListOfficialActivitiesBySceneRestResponse;

/**
 * A page of the official activities of the scene; the rows go into the activity cache under the api key.
 */
public class ListOfficialActivitiesBySceneRequest extends RestRequestBase {

    private final boolean mFirstPage;
    private boolean mEmpty;

    public ListOfficialActivitiesBySceneRequest(Context context, ListOfficialActivitiesBySceneCommand cmd) {
        super(context, cmd);
        setApi("/ui/activity/listOfficialActivitiesByScene");
        setResponseClazz(ListOfficialActivitiesBySceneRestResponse.class);
        // a command without a page anchor asks for the first page
        mFirstPage = !new Gson().toJsonTree(cmd).getAsJsonObject().has("pageAnchor");
    }

    @Override
    protected void onComplete(RestResponseBase response) {
        ListActivitiesResponse page = ((ListOfficialActivitiesBySceneRestResponse) response).getResponse();
        mEmpty = page == null || page.getActivities() == null || page.getActivities().isEmpty();
        ActivityCache.update(mContext, getApiKey(), page == null ? null : page.getActivities(), mFirstPage);
    }

    /** True when the reply held no activities. */
    public boolean isEmpty() {
        return mEmpty;
    }
}
