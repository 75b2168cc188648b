/*
 * Routes a string to an activity through one static ActivityRouter. initActivityRouter must create
 * that router before open can succeed. Until then, or for an unmapped route, open returns false
 * and, if debuggable(true) was set, logs a warning.
 */
package com.taltevo.android.core.router;

import android.content.Context;
import android.util.Log;

import com.taltevo.android.core.router.routerimpl.activity.ActivityRouter;

public class Router {

    private static final String TAG = Router.class.getSimpleName();

    private static ActivityRouter sActivityRouter;
    private static boolean sDebuggable;

    public static void initActivityRouter(Context context, ActivityRouter.IActivityRouteTableInitializer initializer) {
        sActivityRouter = new ActivityRouter(initializer);
    }

    public static void debuggable(boolean debuggable) {
        sDebuggable = debuggable;
    }

    public static boolean open(Context context, String route) {
        // The null check comes first, so a router that was never set counts as no route.
        boolean opened = sActivityRouter != null && sActivityRouter.open(context, route);
        if (!opened && sDebuggable) {
            Log.w(TAG, "no route for " + route);
        }
        return opened;
    }
}
