package com.taltevo.android.rest.activity;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.activity.ActivityDTO;
import com.taltevo.rest.user.AddUserFavoriteCommand;

/**
 * Adds the activity to the user's favourites; the next list shows it as a favourite.
 */
public class AddUserFavoriteRequest extends RestRequestBase {

    public AddUserFavoriteRequest(Context context, AddUserFavoriteCommand cmd, ActivityDTO activity) {
        super(context, cmd);
        setApi("/user/addUserFavorite");
    }
}
