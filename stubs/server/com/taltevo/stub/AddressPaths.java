/*
 * Stand-in backend paths for the user's families, enterprises and organizations, address claims
 * and service addresses (see StubServer for the protocol).
 */
package com.taltevo.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Iterator;
import java.util.regex.Pattern;

class AddressPaths {

    static final int ERROR_CODE_INVALID = 400;
    static final int ERROR_CODE_NOT_FOUND = 404;

    /** Mobile numbers as the server takes them: 1, then 3 to 9, then nine digits. */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    private static final int STATUS_INACTIVE = 0;
    private static final int STATUS_WAITING_FOR_APPROVAL = 1;

    static void register(StubServer server) {
        server.register("/user/listUserEntities", true, call -> {
            JsonObject reply = new JsonObject();
            reply.add("families", ofUser(call, "families"));
            reply.add("enterprises", ofUser(call, "enterprises"));
            reply.add("organizations", ofUser(call, "organizations"));
            return reply;
        });

        server.register("/address/claimAddress", true, call -> {
            JsonObject address = null;
            for (JsonElement e : call.server.array("addresses")) {
                JsonObject a = e.getAsJsonObject();
                if (a.get("communityId").getAsLong() == call.getLong("communityId", 0)
                        && a.get("buildingName").getAsString().equals(call.getString("buildingName"))
                        && a.get("apartmentName").getAsString().equals(call.getString("apartmentName"))) {
                    address = a;
                }
            }
            if (address == null) {
                throw new StubServer.Failure(ERROR_CODE_NOT_FOUND, "地址不存在");
            }
            JsonObject family = new JsonObject();
            family.addProperty("id", nextId(call.server.array("families")));
            // a reclaim replaces the user's history record of the address
            long historyId = call.getLong("historyId", 0);
            if (historyId != 0 && remove(call, "families", "id", historyId, true) == null) {
                throw new StubServer.Failure(ERROR_CODE_NOT_FOUND, "记录不存在");
            }
            family.addProperty("uid", call.session.uid);
            family.add("communityId", address.get("communityId"));
            family.add("addressId", address.get("id"));
            family.add("address", address.get("address"));
            family.add("buildingName", address.get("buildingName"));
            family.add("apartmentName", address.get("apartmentName"));
            family.addProperty("membershipStatus", STATUS_WAITING_FOR_APPROVAL);
            call.server.array("families").add(family);
            return family;
        });

        server.register("/family/deleteHistoryById", true, call -> {
            if (remove(call, "families", "id", call.getLong("historyId", 0), true) == null) {
                throw new StubServer.Failure(ERROR_CODE_NOT_FOUND, "记录不存在");
            }
            return null;
        });

        server.register("/address/disclaimAddress", true, call -> {
            if (remove(call, "families", "addressId", call.getLong("addressId", 0), false) == null) {
                throw new StubServer.Failure(ERROR_CODE_NOT_FOUND, "您没有认领该地址");
            }
            return null;
        });

        server.register("/enterprise/leaveEnterprise", true, call -> {
            long id = call.getLong("enterpriseId", 0);
            JsonObject enterprise = remove(call, "enterprises", "id", id, null);
            JsonObject organization = remove(call, "organizations", "id", id, null);
            if (enterprise == null && organization == null) {
                throw new StubServer.Failure(ERROR_CODE_NOT_FOUND, "您不是该公司的成员");
            }
            return null;
        });

        server.register("/address/createServiceAddress", true, call -> {
            if (call.getLong("regionId", 0) == 0) {
                throw new StubServer.Failure(ERROR_CODE_INVALID, "请选择城市");
            }
            if (isBlank(call.getString("address")) || isBlank(call.getString("contactName"))) {
                throw new StubServer.Failure(ERROR_CODE_INVALID, "地址和联系人不能为空");
            }
            String token = call.getString("contactToken");
            if (token == null || !MOBILE.matcher(token).matches()) {
                throw new StubServer.Failure(ERROR_CODE_INVALID, "手机号码格式不正确");
            }
            JsonObject address = call.command.deepCopy();
            address.addProperty("id", nextId(call.server.array("serviceAddresses")));
            address.addProperty("uid", call.session.uid);
            call.server.array("serviceAddresses").add(address);
            return address;
        });
    }

    /** The collection's records of the signed-in user. */
    private static JsonArray ofUser(StubServer.Call call, String name) {
        JsonArray result = new JsonArray();
        for (JsonElement e : call.server.array(name)) {
            if (e.getAsJsonObject().get("uid").getAsLong() == call.session.uid) {
                result.add(e);
            }
        }
        return result;
    }

    /**
     * Removes and returns the signed-in user's first record whose field has the value; history
     * true takes only inactive family records, false only the others, null any record.
     */
    private static JsonObject remove(StubServer.Call call, String name, String field, long value, Boolean history) {
        Iterator<JsonElement> it = call.server.array(name).iterator();
        while (it.hasNext()) {
            JsonObject o = it.next().getAsJsonObject();
            if (o.get("uid").getAsLong() != call.session.uid || o.get(field).getAsLong() != value) {
                continue;
            }
            if (history != null && history != (o.get("membershipStatus").getAsInt() == STATUS_INACTIVE)) {
                continue;
            }
            it.remove();
            return o;
        }
        return null;
    }

    private static long nextId(JsonArray array) {
        long max = 0;
        for (JsonElement e : array) {
            max = Math.max(max, e.getAsJsonObject().get("id").getAsLong());
        }
        return max + 1;
    }

    private static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }
}
