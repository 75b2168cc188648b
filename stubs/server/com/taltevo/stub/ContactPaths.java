/*
 * Stand-in backend paths for the contacts of a scene (see StubServer for the protocol).
 */
package com.taltevo.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class ContactPaths {

    static final int ERROR_CODE_INVALID = 400;
    /** A resident scene, and the user has no address in its community. */
    static final int ERROR_CODE_NO_ADDRESS = 506;
    /** A resident scene, and the user's address there waits for approval. */
    static final int ERROR_CODE_ADDRESS_NOT_VERIFIED = 10002;

    static void register(StubServer server) {
        server.register("/ui/user/listContactsByScene", true, call -> {
            JsonObject scene = scene(call.server, call.getString("sceneToken"));
            if (scene == null) {
                throw new StubServer.Failure(ERROR_CODE_INVALID, "场景不存在");
            }
            String sceneType = string(scene, "sceneType");
            Map<Long, JsonObject> members = new LinkedHashMap<>();
            boolean withPhone = false;
            if ("family".equals(sceneType) || "default".equals(sceneType)) {
                long communityId = scene.get("communityId").getAsLong();
                checkAddress(call, communityId);
                for (JsonElement e : call.server.array("families")) {
                    JsonObject family = e.getAsJsonObject();
                    if (family.get("communityId").getAsLong() == communityId
                            && family.get("membershipStatus").getAsInt() == GroupPaths.STATUS_ACTIVE) {
                        addUser(call.server, members, family.get("uid").getAsLong());
                    }
                }
            } else {
                // colleagues: the active members of the scene's enterprise or organization
                String entityType = string(scene, "entityType");
                String name = "organization".equals(entityType) ? "organizations" : "enterprises";
                String status = "organization".equals(entityType) ? "memberStatus" : "contactStatus";
                long entityId = scene.has("entityId") ? scene.get("entityId").getAsLong() : 0;
                for (JsonElement e : call.server.array(name)) {
                    JsonObject member = e.getAsJsonObject();
                    if (member.get("id").getAsLong() == entityId && member.has(status)
                            && member.get(status).getAsInt() == GroupPaths.STATUS_ACTIVE) {
                        addUser(call.server, members, member.get("uid").getAsLong());
                    }
                }
                withPhone = true;
            }

            List<JsonObject> users = new ArrayList<>(members.values());
            users.sort(Comparator.comparing(ContactPaths::sortKey));
            JsonArray contacts = new JsonArray();
            for (JsonObject user : users) {
                JsonObject contact = new JsonObject();
                contact.add("userId", user.get("id"));
                contact.add("contactName", user.get("accountName"));
                if (withPhone) {
                    contact.add("contactToken", user.get("identifierToken"));
                }
                contact.addProperty("initial", initial(sortKey(user)));
                contacts.add(contact);
            }
            return contacts;
        });
    }

    /** The scene of a seeded user with the token (users[].scene), or null. */
    private static JsonObject scene(StubServer server, String token) {
        for (JsonElement e : server.array("users")) {
            JsonElement scene = e.getAsJsonObject().get("scene");
            if (scene != null && scene.isJsonObject() && String.valueOf(token).equals(string(scene.getAsJsonObject(), "sceneToken"))) {
                return scene.getAsJsonObject();
            }
        }
        return null;
    }

    /** Neighbours only for a user with an approved address in the community. */
    private static void checkAddress(StubServer.Call call, long communityId) throws StubServer.Failure {
        boolean waiting = false;
        for (JsonElement e : call.server.array("families")) {
            JsonObject family = e.getAsJsonObject();
            if (family.get("uid").getAsLong() != call.session.uid || family.get("communityId").getAsLong() != communityId) {
                continue;
            }
            int status = family.get("membershipStatus").getAsInt();
            if (status == GroupPaths.STATUS_ACTIVE) {
                return;
            }
            waiting |= status != GroupPaths.STATUS_INACTIVE;
        }
        if (waiting) {
            throw new StubServer.Failure(ERROR_CODE_ADDRESS_NOT_VERIFIED, "您的地址正在审核中，审核通过后可查看邻居");
        }
        throw new StubServer.Failure(ERROR_CODE_NO_ADDRESS, "您还没有认证的地址，添加地址后可查看邻居");
    }

    private static void addUser(StubServer server, Map<Long, JsonObject> members, long uid) {
        JsonObject user = server.find("users", "id", uid);
        if (user != null) {
            members.put(uid, user);
        }
    }

    /** The name's pinyin (users[].pinyin), else the name. */
    private static String sortKey(JsonObject user) {
        String pinyin = string(user, "pinyin");
        return pinyin != null ? pinyin : String.valueOf(string(user, "accountName"));
    }

    /** The upper-case first letter, "#" when it is no letter. */
    private static String initial(String key) {
        char c = key.isEmpty() ? '#' : Character.toUpperCase(key.charAt(0));
        return c >= 'A' && c <= 'Z' ? String.valueOf(c) : "#";
    }

    private static String string(JsonObject o, String field) {
        JsonElement e = o.get(field);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }
}
