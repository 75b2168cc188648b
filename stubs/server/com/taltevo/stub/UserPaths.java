/*
 * Stand-in backend paths for signing in (see StubServer for the protocol).
 */
package com.taltevo.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Iterator;
import java.util.UUID;

class UserPaths {

    static final int ERROR_CODE_LOGON_FAILED = 400;

    static void register(StubServer server) {
        server.register("/user/logon", false, call -> {
            JsonObject user = call.server.find("users", "identifierToken", call.getString("userIdentifier"));
            if (user == null || user.get("namespaceId").getAsLong() != call.getLong("namespaceId", 0)
                    || !user.get("passwordDigest").getAsString().equals(call.getString("password"))) {
                throw new StubServer.Failure(ERROR_CODE_LOGON_FAILED, "手机号码或密码错误");
            }
            long uid = user.get("id").getAsLong();
            String deviceId = call.getString("deviceIdentifier");
            // a newer sign-in on another device ends the older device's login tokens (and sessions)
            Iterator<JsonElement> it = call.server.array("loginTokens").iterator();
            while (it.hasNext()) {
                JsonObject t = it.next().getAsJsonObject();
                if (t.get("uid").getAsLong() == uid && !t.get("deviceId").getAsString().equals(deviceId)) {
                    it.remove();
                }
            }
            JsonObject token = new JsonObject();
            token.addProperty("token", UUID.randomUUID().toString());
            token.addProperty("uid", uid);
            token.addProperty("deviceId", deviceId);
            call.server.array("loginTokens").add(token);
            return logon(call, user, token);
        });

        server.register("/user/logonByToken", false, call -> {
            JsonObject token = call.server.find("loginTokens", "token", call.getString("loginToken"));
            if (token == null) {
                throw new StubServer.Failure(ERROR_CODE_LOGON_FAILED, "登录已失效，请重新登录");
            }
            return logon(call, call.server.find("users", "id", token.get("uid").getAsLong()), token);
        });
    }

    /** Opens a session on the token's device; the reply of both sign-in paths. */
    private static JsonObject logon(StubServer.Call call, JsonObject user, JsonObject token) {
        long uid = user.get("id").getAsLong();
        StubServer.Session session = call.server.openSession(uid, token.get("deviceId").getAsString());

        JsonObject info = new JsonObject();
        info.add("accountName", user.get("accountName"));
        info.add("identifierToken", user.get("identifierToken"));

        JsonObject reply = new JsonObject();
        reply.addProperty("uid", uid);
        reply.addProperty("loginToken", token.get("token").getAsString());
        reply.addProperty("sessionId", session.id);
        reply.add("user", info);
        reply.add("scene", user.get("scene"));
        JsonObject namespace = call.server.find("namespaces", "id", user.get("namespaceId").getAsLong());
        if (namespace != null) {
            reply.add("namespaceCommunityType", namespace.get("communityType"));
        }
        return reply;
    }
}
