package com.taltevo.android.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Opens a fragment in its own screen (FragmentLaunchActivity). The args become both the host's
 * intent extras (its title is read from "key_actionbar_title") and the fragment's arguments.
 */
public class FragmentLaunch {

    public static final String KEY_FRAGMENT_CLASS_NAME = "key_fragment_class_name";

    public static void launch(Context context, Class<? extends Fragment> clazz) {
        launch(context, clazz.getName(), null);
    }

    public static void launch(Context context, String fragmentClassName, Bundle args) {
        Intent intent = new Intent(context, FragmentLaunchActivity.class);
        if (args != null) {
            intent.putExtras(args);
        }
        intent.putExtra(KEY_FRAGMENT_CLASS_NAME, fragmentClassName);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
