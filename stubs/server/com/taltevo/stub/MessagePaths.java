/*
 * Stand-in backend paths for messages (see StubServer for the protocol).
 */
package com.taltevo.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class MessagePaths {

    static void register(StubServer server) {
        server.register("/message/listUserMessages", true, call -> {
            long appId = call.getLong("appId", 0);
            long anchor = call.getLong("anchor", 0);
            JsonArray result = new JsonArray();
            for (JsonElement e : call.server.array("messages")) {
                JsonObject m = e.getAsJsonObject();
                if (m.get("uid").getAsLong() == call.session.uid && m.get("appId").getAsLong() == appId
                        && m.get("id").getAsLong() > anchor) {
                    result.add(m);
                }
            }
            return result;
        });
    }
}
