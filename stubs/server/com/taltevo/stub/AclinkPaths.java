/*
 * Stand-in backend paths for door access (see StubServer for the protocol).
 */
package com.taltevo.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class AclinkPaths {

    static void register(StubServer server) {
        server.register("/aclink/listAesUserKey", true, call -> {
            JsonArray keys = new JsonArray();
            for (JsonElement e : call.server.array("doorKeys")) {
                if (e.getAsJsonObject().get("userId").getAsLong() == call.session.uid) {
                    keys.add(e);
                }
            }
            JsonObject response = new JsonObject();
            response.add("aesUserKeys", keys);
            return response;
        });
    }
}
