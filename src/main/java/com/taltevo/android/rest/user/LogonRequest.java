package com.taltevo.android.rest.user;

import android.content.Context;

import com.taltevo.android.cache.UserCacheSupport;
import com.taltevo.android.manager.SharedPreferenceManager;
import com.taltevo.android.preferences.LocalPreferences;
import com.taltevo.android.scene.SceneHelper;
import com.taltevo.android.tools.StaticUtils;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.user.LogonCommand;
import com.taltevo.rest.user.LogonCommandResponse;
import com.taltevo.rest.user.LogonRestResponse;

/**
 * Signs in with the phone and the password's digest; a successful reply is stored before the
 * callback hears of it.
 */
public class LogonRequest extends RestRequestBase {

    public LogonRequest(Context context, LogonCommand cmd) {
        super(context, cmd);
        setApi("/user/logon");
        setResponseClazz(LogonRestResponse.class);
    }

    @Override
    protected void onComplete(RestResponseBase response) {
        saveLogon(mContext, ((LogonRestResponse) response).getResponse());
    }

    /**
     * Stores the login, the session, the user, the current scene, the phone for the next sign-in
     * form and, when the reply has it, the namespace's community type.
     */
    static void saveLogon(Context context, LogonCommandResponse logon) {
        LocalPreferences.saveLogin(context, logon.getUid(), logon.getLoginToken());
        StaticUtils.setSessionId(logon.getSessionId());
        UserCacheSupport.update(context, logon.getUser());
        SceneHelper.setCurrentScene(context, logon.getScene());
        LocalPreferences.saveString(context, "pref_key_last_logon_account", logon.getUser().getIdentifierToken());
        if (logon.getNamespaceCommunityType() != null) {
            SharedPreferenceManager.saveString(context, "key_namespace_community_type", logon.getNamespaceCommunityType());
        }
    }
}
