/*
 * Stand-in backend paths for groups and their categories (see StubServer for the protocol).
 */
package com.taltevo.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class GroupPaths {

    static final int STATUS_INACTIVE = 0;
    static final int STATUS_WAITING_FOR_APPROVAL = 1;
    static final int STATUS_ACTIVE = 3;

    static void register(StubServer server) {
        server.register("/group/listGroupsByNamespaceId", false, call -> {
            long namespaceId = call.getLong("namespaceId", 0);
            long communityId = call.getLong("communityId", 0);
            String keywords = call.getString("keywords");
            JsonElement privateFlag = call.command.get("privateFlag");
            JsonArray groups = new JsonArray();
            for (JsonElement e : call.server.array("groups")) {
                JsonObject g = e.getAsJsonObject();
                if (g.get("namespaceId").getAsLong() != namespaceId || g.get("communityId").getAsLong() != communityId) {
                    continue;
                }
                // the keywords are a category name: the group's category name must contain them
                JsonObject category = call.server.find("categories", "id", g.get("categoryId").getAsLong());
                if (keywords != null && !keywords.isEmpty()
                        && (category == null || !category.get("name").getAsString().contains(keywords))) {
                    continue;
                }
                if (privateFlag != null && !privateFlag.isJsonNull()
                        && g.get("privateFlag").getAsInt() != privateFlag.getAsInt()) {
                    continue;
                }
                JsonObject dto = g.deepCopy();
                dto.addProperty("memberCount", activeMembers(call.server, g.get("id").getAsLong()));
                groups.add(dto);
            }
            JsonObject reply = new JsonObject();
            reply.add("groups", groups);
            return reply;
        });

        server.register("/category/listCategories", false, call -> {
            long type = call.getLong("type", 0);
            long parentId = call.getLong("parentId", 0);
            JsonArray result = new JsonArray();
            for (JsonElement e : call.server.array("categories")) {
                JsonObject c = e.getAsJsonObject();
                if (c.get("type").getAsLong() == type && c.get("parentId").getAsLong() == parentId) {
                    result.add(c);
                }
            }
            return result;
        });

        server.register("/group/requestToJoinGroup", true, call -> {
            long groupId = existingGroup(call);
            JsonObject member = null;
            for (JsonElement e : call.server.array("groupMembers")) {
                JsonObject m = e.getAsJsonObject();
                if (m.get("groupId").getAsLong() == groupId && m.get("uid").getAsLong() == call.session.uid) {
                    member = m;
                }
            }
            if (member == null) {
                member = new JsonObject();
                member.addProperty("groupId", groupId);
                member.addProperty("uid", call.session.uid);
                call.server.array("groupMembers").add(member);
            } else if (member.get("memberStatus").getAsInt() != STATUS_INACTIVE) {
                throw new StubServer.Failure(400, "您已加入或已申请加入该群组");
            }
            member.addProperty("memberStatus", STATUS_WAITING_FOR_APPROVAL);
            return member;
        });

        server.register("/group/inviteToBeAdmin", true, call -> {
            JsonObject invitation = new JsonObject();
            invitation.addProperty("groupId", existingGroup(call));
            invitation.addProperty("userId", call.getLong("userId", 0));
            invitation.addProperty("inviterUid", call.session.uid);
            invitation.addProperty("invitationText", call.getString("invitationText"));
            call.server.array("adminInvitations").add(invitation);
            return invitation;
        });
    }

    /** The command's groupId; an unknown group answers 404. */
    private static long existingGroup(StubServer.Call call) throws StubServer.Failure {
        long groupId = call.getLong("groupId", 0);
        if (call.server.find("groups", "id", groupId) == null) {
            throw new StubServer.Failure(404, "群组不存在");
        }
        return groupId;
    }

    private static int activeMembers(StubServer server, long groupId) {
        int count = 0;
        for (JsonElement e : server.array("groupMembers")) {
            JsonObject m = e.getAsJsonObject();
            if (m.get("groupId").getAsLong() == groupId && m.get("memberStatus").getAsInt() == STATUS_ACTIVE) {
                count++;
            }
        }
        return count;
    }
}
