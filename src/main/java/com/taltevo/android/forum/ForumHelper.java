package com.taltevo.android.forum;

import com.taltevo.android.scene.SceneHelper;
import com.taltevo.rest.ui.user.SceneDTO;

public class ForumHelper {

    /** The default forum of the current scene's community, 0 without one. */
    public static long getDefaultForumId() {
        SceneDTO scene = SceneHelper.getCurrentScene();
        return scene == null || scene.getDefaultForumId() == null ? 0 : scene.getDefaultForumId();
    }
}
