package com.taltevo.android.access;

import android.app.Activity;

import com.taltevo.android.access.strategyImpl.EnterpriseCommunityForumAccessStrategy;
import com.taltevo.android.access.strategyImpl.EnterpriseCommunityServiceAccessStrategy;
import com.taltevo.android.access.strategyImpl.ResidentCommunityForumAccessStrategy;
import com.taltevo.android.access.strategyImpl.ResidentCommunityServiceAccessStrategy;
import com.taltevo.android.preferences.LocalPreferences;
import com.taltevo.android.scene.SceneHelper;
import com.taltevo.android.user.account.LogonActivity;
import com.taltevo.rest.ui.user.SceneType;

/**
 * Decides whether the user may go on; when not, it tells the user what to do (sign in, ...).
 */
public class AccessController {

    public static boolean verify(Activity activity, Access access) {
        return verify(activity, access, null);
    }

    /** The redundancy is the strategy's extra value, e.g. the forum id for FORUM. */
    public static boolean verify(Activity activity, Access access, String redundancy) {
        switch (access) {
            case AUTH:
                return verifyAuth(activity);
            case SERVICE:
                return isEnterpriseScene()
                        ? new EnterpriseCommunityServiceAccessStrategy(activity, redundancy).accessStrategy()
                        : new ResidentCommunityServiceAccessStrategy(activity, redundancy).accessStrategy();
            case FORUM:
                return isEnterpriseScene()
                        ? new EnterpriseCommunityForumAccessStrategy(activity, redundancy).accessStrategy()
                        : new ResidentCommunityForumAccessStrategy(activity, redundancy).accessStrategy();
            default:
                return false;
        }
    }

    /** Signed out, the sign-in screen opens over the current one (tourist mode). */
    private static boolean verifyAuth(Activity activity) {
        if (LocalPreferences.isLoggedIn(activity)) {
            return true;
        }
        LogonActivity.fromTourist(activity);
        return false;
    }

    /** Park, property and enterprise scenes; families, the default scene and none are resident. */
    private static boolean isEnterpriseScene() {
        SceneType sceneType = SceneType.fromCode(SceneHelper.getSceneType());
        if (sceneType == null) {
            return false;
        }
        switch (sceneType) {
            case PARK_TOURIST:
            case PM_ADMIN:
            case ENTERPRISE:
            case ENTERPRISE_NOAUTH:
                return true;
            default:
                return false;
        }
    }
}
