package com.taltevo.android.entity;

import com.taltevo.android.scene.SceneHelper;
import com.taltevo.rest.group.GroupMemberStatus;
import com.taltevo.rest.ui.user.SceneDTO;

/**
 * The entity (family, enterprise, organization) of the current scene and the user's membership
 * in it.
 */
public class EntityHelper {

    /** The entity type's code (UserCurrentEntityType), null without a scene. */
    public static String getEntityType() {
        SceneDTO scene = SceneHelper.getCurrentScene();
        return scene == null ? null : scene.getEntityType();
    }

    /** The entity's id, 0 without one. */
    public static long getEntityContextId() {
        SceneDTO scene = SceneHelper.getCurrentScene();
        return scene == null || scene.getEntityId() == null ? 0 : scene.getEntityId();
    }

    public static Long getCurrentCommunityId() {
        SceneDTO scene = SceneHelper.getCurrentScene();
        return scene == null ? null : scene.getCommunityId();
    }

    /** Null without a scene or a status. */
    public static GroupMemberStatus getGroupMemberStatus() {
        SceneDTO scene = SceneHelper.getCurrentScene();
        return scene == null ? null : GroupMemberStatus.fromCode(scene.getStatus());
    }

    public static boolean isCurrentMemberActive() {
        return getGroupMemberStatus() == GroupMemberStatus.ACTIVE;
    }
}
