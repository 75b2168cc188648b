/*
 * Stand-in for the app's backend (the real server is not part of this project). A small HTTP
 * server over an in-memory store loaded from a JSON seed file (stubs/server/data.json); it does
 * the real work of each path the app calls, and later calls see the changes.
 *
 * Protocol: every path is a POST under the API prefix "/evh" with the command as a JSON body; the
 * reply is {"errorCode": 200, "response": ...} or {"errorCode": code, "errorDescription": text}.
 * The session travels in the "Cookie: token=<session id>" header. A path that needs a session
 * answers 401 when the session is unknown, and 403 when a newer sign-in of the same account on
 * another device ended it.
 *
 * Paths:
 *   /message/listUserMessages  {appId, anchor}: the signed-in user's messages of the app whose id
 *                              is greater than anchor, in seed order.
 *   /aclink/listAesUserKey     {}: the signed-in user's AES door keys {aesUserKeys: [{userId,
 *                              hardwareId (lock MAC address), secret (Base64), keyType, expireTimeMs}]}.
 *   /version/getUpgradeInfo    {currentVersion {major, minor, revision}, realm} (no session): the
 *                              newest version of the realm, {targetVersion, forceFlag}, when it is
 *                              newer than currentVersion; else error 1 (nothing newer).
 *   /version/getVersionUrls    {currentVersion, realm} (no session): {infoUrl, downloadUrl} of that
 *                              version of the realm (release-notes page, download link); else 404.
 *   /user/logon                {userIdentifier, password (SHA-256 hex of the password), deviceIdentifier,
 *                              namespaceId}: the user whose identifierToken, passwordDigest and
 *                              namespaceId match (else 400). Issues a login token for the device, ends
 *                              the account's tokens and sessions of other devices (kick-off), opens a
 *                              session; replies {uid, loginToken, sessionId, user {accountName,
 *                              identifierToken}, scene (the user's current scene), namespaceCommunityType}.
 *   /user/logonByToken         {loginToken}: a new session on the token's device, the same
 *                              reply; an unknown or ended token answers 400.
 *   /yellowPage/getServiceAllianceEnterpriseList  {ownerType, ownerId, parentId, categoryId, type,
 *                              nextPageAnchor} (no session): the service alliance enterprises of the
 *                              owner (e.g. "community" and its id) whose parentId, categoryId and type
 *                              match (0 or none takes any), id greater than the anchor, in seed order
 *                              (ascending ids), 10 a page; {dtos, nextPageAnchor (the page's last id,
 *                              null on the last page)}.
 *   /user/listUserEntities     {}: the signed-in user's {families, enterprises, organizations}.
 *   /address/claimAddress      {communityId, buildingName, apartmentName, historyId}: the address
 *                              found by the first three (else 404) becomes a new family of the user,
 *                              waiting for approval (status 1); a historyId removes that inactive
 *                              record of the user (else 404). Replies the new family.
 *   /family/deleteHistoryById  {historyId}: removes the user's inactive family record (else 404).
 *   /address/disclaimAddress   {addressId}: removes the user's claimed (not inactive) family record
 *                              of the address (else 404).
 *   /enterprise/leaveEnterprise {enterpriseId}: removes the user's membership of that enterprise or
 *                              organization (else 404).
 *   /address/createServiceAddress {regionId, address, contactType, contactToken, contactName}:
 *                              stores the user's service address and replies it with its id; no
 *                              region, a blank address or name, or a mobile number outside
 *                              1[3-9]xxxxxxxxx answers 400.
 *   /group/listGroupsByNamespaceId {namespaceId, communityId, keywords, privateFlag} (no session):
 *                              {groups} of the namespace and community whose category name contains
 *                              the keywords (none or empty takes any) and whose privateFlag matches
 *                              (none takes any), in seed order, each with memberCount (its active
 *                              members).
 *   /category/listCategories   {type, parentId} (no session): the categories of the type (1: group
 *                              categories) under the parent, in seed order.
 *   /group/requestToJoinGroup  {groupId}: the user becomes a member of the group waiting for approval
 *                              (status 1; an inactive record changes to it) and the member record is
 *                              replied; a user already waiting or active answers 400, an unknown
 *                              group 404.
 *   /group/inviteToBeAdmin     {groupId, userId, invitationText}: stores the invitation with the
 *                              inviter (the signed-in user) and its text, and replies it; an unknown
 *                              group answers 404.
 *   /ui/user/listContactsByScene {sceneToken}: the contacts of the scene (a users[].scene; else 400),
 *                              [{userId, contactName, contactToken, initial (index letter of the
 *                              pinyin, else "#")}] by pinyin. A family or default scene: the users
 *                              with an active family in its community, without phone numbers; the
 *                              signed-in user needs an active family there (waiting: 10002, none:
 *                              506). Other scenes: the active members of the scene's enterprise
 *                              (contactStatus 3) or organization (memberStatus 3), with their phones.
 *   /ui/user/listNearbyActivitiesByScene  {sceneToken, pageAnchor, tag, scope} (no session needed): the
 *                              non-official activities of the scene's community (scope 0) or city
 *                              (scope 1), with the tag when given, postId after pageAnchor, 10 a page:
 *                              {activities: [{postId, subject, favoriteFlag (1: the user's favourite)}],
 *                              nextPageAnchor (absent on the last page)}; no known scene: none.
 *   /ui/activity/listOfficialActivitiesByScene  the same for the official activities.
 *   /org/checkOfficalPrivilegeByScene  {sceneToken}: {officialFlag}, 1 when that scene of the user
 *                              has "officialFlag": 1.
 *   /user/addUserFavorite      {targetType, targetId}: adds the user's favourite (once).
 *   /user/cancelUserFavorite   {targetType, targetId}: removes it.
 *   /ui/user/listUserRelatedScenes  {}: the user's scenes [SceneDTO], in seed order.
 *   /promotion/listCurrentPromotions  {} (no session needed): the promotions whose startTime <= now <=
 *                              endTime, [{id, title, content, ...}].
 *
 * Seed data (stubs/server/data.json), one collection per key:
 *   "users": [{"id", ...}]
 *   "messages": [{"id", "uid", "appId", "senderName", "content", "createTime"}]
 *   "doorKeys": [{"userId", "hardwareId", "secret", "keyType", "expireTimeMs"}]
 *   "versions": [{"realm", "major", "minor", "revision", "forceFlag", "infoUrl", "downloadUrl"}]
 *   users also carry "namespaceId", "identifierToken" (the phone), "passwordDigest" (SHA-256 hex)
 *     and "pinyin" (the name's pinyin, for the contacts' order and index letters)
 *     and "scene": {"sceneToken", "sceneType", "entityType", "entityId", "communityId", "status",
 *     "defaultForumId"}
 *   "namespaces": [{"id", "communityType"}]
 *   "serviceAlliances": [{"id", "ownerType", "ownerId", "parentId", "categoryId", "type", "name",
 *     "description" (HTML), "address", "contactMobile", "serviceUrl", "discountDesc", "buttonTitle",
 *     "latitude", "longitude", "attachments": [{"contentUrl"}]}]
 *   "families": [{"id", "uid", "communityId", "addressId", "address", "buildingName", "apartmentName",
 *     "membershipStatus"}] (a GroupMemberStatus code; 0 = inactive, a history record)
 *   "enterprises": [{"id", "uid", "name", "communityName", "address": [{"address"}], "contactStatus"}]
 *   "organizations": [{"id", "uid", "name", "communityName", "address", "memberStatus"}]
 *   "addresses": [{"id", "communityId", "buildingName", "apartmentName", "address"}]
 *   "categories": [{"id", "type", "parentId", "name"}]
 *   "groups": [{"id", "namespaceId", "communityId", "categoryId", "privateFlag", "name", "description",
 *     "creatorUid"}]
 *   "groupMembers": [{"groupId", "uid", "memberStatus"}] (a GroupMemberStatus code)
 *   "adminInvitations": made by inviteToBeAdmin
 *   "serviceAddresses": made by createServiceAddress
 *   "scenes": [{"uid", "sceneToken", "name", "sceneType", "entityType", "entityId", "communityId", "cityId",
 *     "status", "defaultForumId", "officialFlag"}] (a user's "scene" also carries "name")
 *   "activities": [{"postId" (ascending), "subject", "official" (boolean), "communityId", "cityId", "tag"}]
 *   "favorites": [{"uid", "targetType", "targetId"}]
 *   "promotions": [{"id", "title", "content", "startTime", "endTime"}]
 *   "loginTokens": made at sign-in
 *
 * Run: main(dataFile, port); tests start it in-process on a free port with their own seed.
 */
package com.taltevo.stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class StubServer {

    public static final String PREFIX = "/evh";

    public interface Handler {
        /** The reply's response, or a Failure for an error reply. */
        Object handle(Call call) throws Failure;
    }

    public static class Failure extends Exception {
        final int code;

        public Failure(int code, String description) {
            super(description);
            this.code = code;
        }
    }

    public static class Session {
        public final String id;
        public final long uid;
        public final String deviceId;
        String endedBy;

        Session(String id, long uid, String deviceId) {
            this.id = id;
            this.uid = uid;
            this.deviceId = deviceId;
        }
    }

    public static class Call {
        public final StubServer server;
        public final JsonObject command;
        public final Session session;

        Call(StubServer server, JsonObject command, Session session) {
            this.server = server;
            this.command = command;
            this.session = session;
        }

        public long getLong(String name, long defValue) {
            JsonElement e = command.get(name);
            return e == null || e.isJsonNull() ? defValue : e.getAsLong();
        }

        public String getString(String name) {
            JsonElement e = command.get(name);
            return e == null || e.isJsonNull() ? null : e.getAsString();
        }
    }

    private static class Route {
        final boolean needsSession;
        final Handler handler;

        Route(boolean needsSession, Handler handler) {
            this.needsSession = needsSession;
            this.handler = handler;
        }
    }

    public final Gson gson = new Gson();
    private final JsonObject store;
    private final Map<String, Route> routes = new HashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private HttpServer httpServer;

    public StubServer(String seedJson) {
        store = JsonParser.parseString(seedJson).getAsJsonObject();
        MessagePaths.register(this);
        AclinkPaths.register(this);
        VersionPaths.register(this);
        UserPaths.register(this);
        YellowPagePaths.register(this);
        AddressPaths.register(this);
        GroupPaths.register(this);
        ContactPaths.register(this);
        ActivityPaths.register(this);
        ScenePaths.register(this);
    }

    public void register(String path, boolean needsSession, Handler handler) {
        routes.put(path, new Route(needsSession, handler));
    }

    /** The named collection of the store; created empty when the seed has none. */
    public synchronized JsonArray array(String name) {
        if (!store.has(name)) {
            store.add(name, new JsonArray());
        }
        return store.getAsJsonArray(name);
    }

    /** The first object of the collection whose field has the value, or null. */
    public synchronized JsonObject find(String name, String field, Object value) {
        for (JsonElement e : array(name)) {
            JsonElement v = e.getAsJsonObject().get(field);
            if (v != null && !v.isJsonNull() && v.getAsString().equals(String.valueOf(value))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * Opens a session of the user on the device. A session of the same user on another device
     * ends: its next call answers 403.
     */
    public synchronized Session openSession(long uid, String deviceId) {
        for (Session s : sessions.values()) {
            if (s.uid == uid && s.endedBy == null && !String.valueOf(deviceId).equals(s.deviceId)) {
                s.endedBy = deviceId;
            }
        }
        Session session = new Session(UUID.randomUUID().toString(), uid, deviceId);
        sessions.put(session.id, session);
        return session;
    }

    public StubServer start(int port) throws IOException {
        httpServer = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        httpServer.createContext("/", this::serve);
        httpServer.start();
        return this;
    }

    public String getBaseUrl() {
        return "http://localhost:" + httpServer.getAddress().getPort();
    }

    public void stop() {
        httpServer.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        JsonObject reply = new JsonObject();
        try {
            String path = exchange.getRequestURI().getPath();
            Route route = path.startsWith(PREFIX) ? routes.get(path.substring(PREFIX.length())) : null;
            if (route == null) {
                throw new Failure(404, "unknown path " + path);
            }
            String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            JsonElement command = body.isEmpty() ? new JsonObject() : JsonParser.parseString(body);
            Session session = session(exchange.getRequestHeaders().getFirst("Cookie"));
            if (route.needsSession) {
                if (session == null) {
                    throw new Failure(401, "会话已过期，请重新登录");
                }
                if (session.endedBy != null) {
                    throw new Failure(403, "您的账号已在其他设备登录");
                }
            }
            Object response;
            synchronized (this) {
                response = route.handler.handle(new Call(this, command.getAsJsonObject(), session));
            }
            reply.addProperty("errorCode", 200);
            reply.add("response", gson.toJsonTree(response));
        } catch (Failure f) {
            reply.addProperty("errorCode", f.code);
            reply.addProperty("errorDescription", f.getMessage());
        } catch (RuntimeException e) {
            reply.addProperty("errorCode", 500);
            reply.addProperty("errorDescription", String.valueOf(e));
        }
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private synchronized Session session(String cookie) {
        if (cookie == null) {
            return null;
        }
        for (String part : cookie.split(";")) {
            String[] kv = part.trim().split("=", 2);
            if (kv.length == 2 && kv[0].equals("token")) {
                return sessions.get(kv[1]);
            }
        }
        return null;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    public static void main(String[] args) throws IOException {
        String data = args.length > 0 ? args[0] : "stubs/server/data.json";
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8090;
        new StubServer(new String(Files.readAllBytes(Paths.get(data)), StandardCharsets.UTF_8)).start(port);
        System.out.println("stand-in server on http://localhost:" + port + PREFIX);
    }
}
