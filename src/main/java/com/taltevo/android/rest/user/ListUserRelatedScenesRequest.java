/*
 * Asks /ui/user/listUserRelatedScenes for the signed-in user's scenes and parses the reply as
 * ListUserRelatedScenesRestResponse.
 */
package com.taltevo.android.rest.user;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.ui.user.ListUserRelatedScenesRestResponse;

/**
 * The scenes of the signed-in user (the user's families, companies...).
 */
public class ListUserRelatedScenesRequest extends RestRequestBase {

    public ListUserRelatedScenesRequest(Context context) {
        // The endpoint takes no parameters, so a bare Object goes as the command.
        super(context, new Object());
        setApi("/ui/user/listUserRelatedScenes");
        setResponseClazz(ListUserRelatedScenesRestResponse.class);
    }
}
