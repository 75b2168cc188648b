/*
 * Screen for the community's public groups; actionActivity starts it from any context, and
 * onCreate gives it its title.
 */
package com.taltevo.android.group.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.taltevo.android.R;
import com.taltevo.android.base.BaseFragmentActivity;

/**
 * The public groups (clubs) of the community.
 */
public class PublicGroupListActivity extends BaseFragmentActivity {

    public static void actionActivity(Context context) {
        Intent intent = new Intent(context, PublicGroupListActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title is set after the base class's onCreate has run, from the contacts_public_group
        // string.
        setTitle(getString(R.string.contacts_public_group));
    }
}
