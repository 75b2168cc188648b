/*
 * Maps route strings to activity classes and starts the mapped class on open. The initializer
 * fills the table once, in the constructor, and open only reads it.
 */
package com.taltevo.android.core.router.routerimpl.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

/**
 * Opens activities by route, e.g. "activity://live".
 */
public class ActivityRouter {

    public interface IActivityRouteTableInitializer {
        void initRouterTable(Map<String, Class<? extends Activity>> mapping);
    }

    private final Map<String, Class<? extends Activity>> mMapping = new HashMap<>();

    public ActivityRouter(IActivityRouteTableInitializer initializer) {
        initializer.initRouterTable(mMapping);
    }

    /** False when no activity is mapped to the route. */
    public boolean open(Context context, String route) {
        Class<? extends Activity> clazz = mMapping.get(route);
        if (clazz == null) {
            return false;
        }
        Intent intent = new Intent(context, clazz);
        // Android needs FLAG_ACTIVITY_NEW_TASK when an activity is started from a context that is
        // not an Activity, such as the application context.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        return true;
    }
}
