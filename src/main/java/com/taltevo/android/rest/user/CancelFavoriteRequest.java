/*
 * Posts a CancelUserFavoriteCommand to /user/cancelUserFavorite, with no response class and
 * nothing cached on completion.
 */
package com.taltevo.android.rest.user;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.activity.ActivityDTO;
import com.taltevo.rest.user.CancelUserFavoriteCommand;

/**
 * Removes the target from the user's favourites.
 */
public class CancelFavoriteRequest extends RestRequestBase {

    public CancelFavoriteRequest(Context context, CancelUserFavoriteCommand cmd, ActivityDTO activity) {
        super(context, cmd);
        setApi("/user/cancelUserFavorite");
    }
}
