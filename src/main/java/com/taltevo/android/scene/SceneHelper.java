package com.taltevo.android.scene;

import android.content.Context;

import com.taltevo.android.app.TaltevoApp;
import com.taltevo.android.preferences.LocalPreferences;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.ui.user.SceneDTO;

/**
 * The user's current scene, stored at sign-in and when the user switches scenes.
 */
public class SceneHelper {

    private static final String PREF_KEY_CURRENT_SCENE = "pref_key_current_scene";

    /** Stores the current scene; null clears it. */
    public static void setCurrentScene(Context context, SceneDTO scene) {
        LocalPreferences.saveString(context, PREF_KEY_CURRENT_SCENE, scene == null ? null : GsonHelper.toJson(scene));
    }

    /** The stored current scene, null when there is none. */
    public static SceneDTO getCurrentScene() {
        return GsonHelper.fromJson(LocalPreferences.getString(TaltevoApp.getContext(), PREF_KEY_CURRENT_SCENE, null), SceneDTO.class);
    }

    public static String getToken() {
        SceneDTO scene = getCurrentScene();
        return scene == null ? null : scene.getSceneToken();
    }

    /** The scene type's code (SceneType). */
    public static String getSceneType() {
        SceneDTO scene = getCurrentScene();
        return scene == null ? null : scene.getSceneType();
    }
}
