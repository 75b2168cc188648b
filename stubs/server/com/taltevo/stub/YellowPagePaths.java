/*
 * Stand-in backend paths for the yellow pages (service alliance); see StubServer for the protocol.
 */
package com.taltevo.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class YellowPagePaths {

    static final int PAGE_SIZE = 10;

    static void register(StubServer server) {
        server.register("/yellowPage/getServiceAllianceEnterpriseList", false, call -> {
            long ownerId = call.getLong("ownerId", 0);
            String ownerType = call.getString("ownerType");
            long parentId = call.getLong("parentId", 0);
            long categoryId = call.getLong("categoryId", 0);
            long type = call.getLong("type", 0);
            long anchor = call.getLong("nextPageAnchor", 0);
            JsonArray dtos = new JsonArray();
            Long nextPageAnchor = null;
            for (JsonElement e : call.server.array("serviceAlliances")) {
                JsonObject s = e.getAsJsonObject();
                if (s.get("ownerId").getAsLong() != ownerId || !s.get("ownerType").getAsString().equals(ownerType)
                        || !matches(s, "parentId", parentId) || !matches(s, "categoryId", categoryId)
                        || !matches(s, "type", type) || s.get("id").getAsLong() <= anchor) {
                    continue;
                }
                if (dtos.size() == PAGE_SIZE) {
                    // there is a further row: the next page starts after the last one sent
                    nextPageAnchor = dtos.get(PAGE_SIZE - 1).getAsJsonObject().get("id").getAsLong();
                    break;
                }
                dtos.add(s);
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("nextPageAnchor", nextPageAnchor);
            reply.add("dtos", dtos);
            return reply;
        });
    }

    /** A filter of 0 (or none) takes every value. */
    private static boolean matches(JsonObject s, String field, long value) {
        return value == 0 || (s.has(field) && s.get(field).getAsLong() == value);
    }
}
