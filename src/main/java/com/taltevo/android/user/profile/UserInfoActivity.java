/*
 * Opens a user's profile screen. actionActivity passes the user id as a long extra under
 * KEY_USER_ID, and onCreate sets the title after the base setup.
 */
package com.taltevo.android.user.profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.taltevo.android.R;
import com.taltevo.android.base.BaseFragmentActivity;

/**
 * The profile of a user.
 */
public class UserInfoActivity extends BaseFragmentActivity {

    /**
     * The id is stored as a long, so getLongExtra is the call that reads it back.
     */
    public static final String KEY_USER_ID = "key_user_id";

    public static void actionActivity(Context context, long userId) {
        Intent intent = new Intent(context, UserInfoActivity.class);
        intent.putExtra(KEY_USER_ID, userId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.user_info_title));
    }
}
