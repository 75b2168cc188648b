/*
 * Stand-in backend paths for the version check (see StubServer for the protocol). Neither path
 * needs a session: the check may run signed out.
 */
package com.taltevo.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class VersionPaths {

    static void register(StubServer server) {
        server.register("/version/getUpgradeInfo", false, call -> {
            JsonObject current = currentVersion(call);
            String realm = call.getString("realm");
            JsonObject newest = null;
            for (JsonElement e : call.server.array("versions")) {
                JsonObject v = e.getAsJsonObject();
                if (v.get("realm").getAsString().equals(realm) && (newest == null || compare(v, newest) > 0)) {
                    newest = v;
                }
            }
            if (newest == null || current == null || compare(newest, current) <= 0) {
                throw new StubServer.Failure(1, "已是最新版本");
            }
            JsonObject result = new JsonObject();
            result.add("targetVersion", versionOf(newest));
            result.addProperty("forceFlag", newest.has("forceFlag") ? newest.get("forceFlag").getAsByte() : 0);
            return result;
        });

        server.register("/version/getVersionUrls", false, call -> {
            JsonObject wanted = currentVersion(call);
            String realm = call.getString("realm");
            for (JsonElement e : call.server.array("versions")) {
                JsonObject v = e.getAsJsonObject();
                if (wanted != null && v.get("realm").getAsString().equals(realm) && compare(v, wanted) == 0) {
                    JsonObject result = new JsonObject();
                    result.add("infoUrl", v.get("infoUrl"));
                    result.add("downloadUrl", v.get("downloadUrl"));
                    return result;
                }
            }
            throw new StubServer.Failure(404, "没有该版本");
        });
    }

    private static JsonObject currentVersion(StubServer.Call call) {
        JsonElement e = call.command.get("currentVersion");
        return e == null || !e.isJsonObject() ? null : e.getAsJsonObject();
    }

    private static JsonObject versionOf(JsonObject v) {
        JsonObject version = new JsonObject();
        version.addProperty("major", part(v, "major"));
        version.addProperty("minor", part(v, "minor"));
        version.addProperty("revision", part(v, "revision"));
        return version;
    }

    /** Compares major, then minor, then revision. */
    private static int compare(JsonObject a, JsonObject b) {
        for (String name : new String[]{"major", "minor", "revision"}) {
            int c = Integer.compare(part(a, name), part(b, name));
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    private static int part(JsonObject v, String name) {
        JsonElement e = v.get(name);
        return e == null || e.isJsonNull() ? 0 : e.getAsInt();
    }
}
