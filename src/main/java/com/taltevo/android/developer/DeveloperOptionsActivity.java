/*
 * Shows the developer options screen. action starts it from any caller, and onCreate only sets its
 * title after the base class's setup.
 */
package com.taltevo.android.developer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.taltevo.android.R;
import com.taltevo.android.base.BaseFragmentActivity;

/**
 * Developer options screen, reached by tapping the sign-in logo six times.
 */
public class DeveloperOptionsActivity extends BaseFragmentActivity {

    public static void action(Context context) {
        // The context must be an Activity, because no FLAG_ACTIVITY_NEW_TASK is added.
        context.startActivity(new Intent(context, DeveloperOptionsActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.developer_options_title));
    }
}
