package com.taltevo.rest.user;

import com.taltevo.rest.ui.user.SceneDTO;

/**
 * Reply of a sign-in: the login (uid, login token), the session, the user, the user's current
 * scene and the namespace's community type.
 */
public class LogonCommandResponse {

    private Long uid;
    private String loginToken;
    private String sessionId;
    private UserInfo user;
    private SceneDTO scene;
    private String namespaceCommunityType;

    public Long getUid() {
        return uid;
    }

    public String getLoginToken() {
        return loginToken;
    }

    public String getSessionId() {
        return sessionId;
    }

    public UserInfo getUser() {
        return user;
    }

    public SceneDTO getScene() {
        return scene;
    }

    public String getNamespaceCommunityType() {
        return namespaceCommunityType;
    }
}
