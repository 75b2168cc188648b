/*
 * Stand-in backend paths for the activity lists, favourites and official privilege (see StubServer
 * for the protocol).
 */
package com.taltevo.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class ActivityPaths {

    static final int PAGE_SIZE = 10;

    static void register(StubServer server) {
        server.register("/ui/user/listNearbyActivitiesByScene", false, call -> list(call, false));
        server.register("/ui/activity/listOfficialActivitiesByScene", false, call -> list(call, true));

        server.register("/org/checkOfficalPrivilegeByScene", true, call -> {
            JsonObject scene = call.server.find("scenes", "sceneToken", call.getString("sceneToken"));
            boolean official = scene != null && scene.get("uid").getAsLong() == call.session.uid
                    && scene.has("officialFlag") && scene.get("officialFlag").getAsInt() == 1;
            JsonObject response = new JsonObject();
            response.addProperty("officialFlag", official ? 1 : 0);
            return response;
        });

        server.register("/user/addUserFavorite", true, call -> {
            if (favorite(call.server, call.session.uid, call.getString("targetType"), call.getLong("targetId", 0)) == null) {
                JsonObject favorite = new JsonObject();
                favorite.addProperty("uid", call.session.uid);
                favorite.addProperty("targetType", call.getString("targetType"));
                favorite.addProperty("targetId", call.getLong("targetId", 0));
                call.server.array("favorites").add(favorite);
            }
            return null;
        });

        server.register("/user/cancelUserFavorite", true, call -> {
            call.server.array("favorites").remove(favorite(call.server, call.session.uid, call.getString("targetType"), call.getLong("targetId", 0)));
            return null;
        });
    }

    /**
     * The scene's activities (official or not) of its community (scope 0) or its city (scope 1), with
     * the tag when given, after the anchor (postId), one page; favoriteFlag marks the user's favourites.
     */
    private static JsonObject list(StubServer.Call call, boolean official) {
        JsonObject scene = call.server.find("scenes", "sceneToken", call.getString("sceneToken"));
        String area = call.getLong("scope", 0) == 1 ? "cityId" : "communityId";
        String tag = call.getString("tag");
        long anchor = call.getLong("pageAnchor", 0);
        JsonArray page = new JsonArray();
        Long nextPageAnchor = null;
        for (JsonElement e : scene == null ? new JsonArray() : call.server.array("activities")) {
            JsonObject a = e.getAsJsonObject();
            long postId = a.get("postId").getAsLong();
            if (a.get("official").getAsBoolean() != official || a.get(area).getAsLong() != scene.get(area).getAsLong()
                    || (tag != null && !(a.has("tag") && tag.equals(a.get("tag").getAsString())))
                    || postId <= anchor) {
                continue;
            }
            if (page.size() == PAGE_SIZE) {
                nextPageAnchor = page.get(PAGE_SIZE - 1).getAsJsonObject().get("postId").getAsLong();
                break;
            }
            JsonObject dto = new JsonObject();
            dto.addProperty("postId", postId);
            dto.add("subject", a.get("subject"));
            dto.addProperty("favoriteFlag", call.session != null
                    && favorite(call.server, call.session.uid, "activity", postId) != null ? 1 : 0);
            page.add(dto);
        }
        JsonObject response = new JsonObject();
        response.add("activities", page);
        if (nextPageAnchor != null) {
            response.addProperty("nextPageAnchor", nextPageAnchor);
        }
        return response;
    }

    /** The user's favourite of the target, or null. */
    private static JsonObject favorite(StubServer server, long uid, String targetType, long targetId) {
        for (JsonElement e : server.array("favorites")) {
            JsonObject f = e.getAsJsonObject();
            if (f.get("uid").getAsLong() == uid && f.get("targetId").getAsLong() == targetId
                    && f.get("targetType").getAsString().equals(targetType)) {
                return f;
            }
        }
        return null;
    }
}
