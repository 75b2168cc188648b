/*
 * Stand-in backend paths for the user's scenes and the current promotions (see StubServer for the
 * protocol).
 */
package com.taltevo.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class ScenePaths {

    static void register(StubServer server) {
        server.register("/ui/user/listUserRelatedScenes", true, call -> {
            JsonArray scenes = new JsonArray();
            for (JsonElement e : call.server.array("scenes")) {
                if (e.getAsJsonObject().get("uid").getAsLong() == call.session.uid) {
                    scenes.add(e);
                }
            }
            return scenes;
        });

        server.register("/promotion/listCurrentPromotions", false, call -> {
            long now = System.currentTimeMillis();
            JsonArray promotions = new JsonArray();
            for (JsonElement e : call.server.array("promotions")) {
                JsonObject p = e.getAsJsonObject();
                if (p.get("startTime").getAsLong() <= now && now <= p.get("endTime").getAsLong()) {
                    promotions.add(p);
                }
            }
            return promotions;
        });
    }
}
