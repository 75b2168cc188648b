package com.taltevo.rest.ui.user;

/**
 * A scene of the user: where the user is at (a family, an enterprise...), with the token that
 * scene-scoped commands carry.
 */
public class SceneDTO {

    private String sceneToken;
    private String name;
    private String sceneType;
    private String entityType;
    private Long entityId;
    private Long communityId;
    private Byte status;
    private Long defaultForumId;

    public String getSceneToken() {
        return sceneToken;
    }

    /** The scene's name as the user sees it (the family's or the company's name). */
    public String getName() {
        return name;
    }

    public String getSceneType() {
        return sceneType;
    }

    public String getEntityType() {
        return entityType;
    }

    public Long getEntityId() {
        return entityId;
    }

    public Long getCommunityId() {
        return communityId;
    }

    /** The user's membership status there (GroupMemberStatus code). */
    public Byte getStatus() {
        return status;
    }

    public Long getDefaultForumId() {
        return defaultForumId;
    }
}
