/*
 * Part of the replacement for the app maker's servers: a stand-in, not the real service. The
 * account API under /ua/v1 (users, session token "gbst", profile and images, password, delete,
 * linked accounts, connections, cards, attendance and attendees) and push subscriptions, all kept
 * in memory. Answers are {"code":0,"server_time":ms,"data":...}; errors are
 * {"code":n,"server_time":ms,"message":...,"reason":...[,"data":...]} with a 4xx status.
 */
package com.sydato.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

class AccountApi {

    static final int INVALID_METHOD = 1;
    static final int INVALID_INPUT = 2;
    static final int NOT_AUTHORIZED = 3;
    static final int INVALID_CREDENTIALS = 5;
    static final int ALREADY_EXISTS = 6;
    static final int DOES_NOT_EXIST = 7;
    static final int NO_PERMISSION = 8;
    static final int DOES_NOT_EXIST_DATA = 9;
    static final int ALREADY_EXISTS_DATA = 10;

    private static final Pattern CONNECTION = Pattern.compile("/ua/v1/connection/([^/]+)/?");
    private static final Pattern CARD = Pattern.compile("/ua/v1/card/([^/]+)/?");
    private static final Pattern ATTENDANCE = Pattern.compile("/ua/v1/attendance/(\\d+)/?");
    private static final Pattern ATTENDEES = Pattern.compile("/ua/v1/guide/(\\d+)/attendees/?");
    /** An uploaded image, or with "-60" its copy scaled to 60 pixels (the app's avatar thumbnails). */
    private static final Pattern IMAGE = Pattern.compile("/ua/v1/image/([^/.-]+)(-60)?\\.jpg/?");

    private final StubServer server;
    private final Map<String, User> users = new LinkedHashMap<String, User>();
    private final Map<String, String> sessions = new HashMap<String, String>();
    private final Map<String, byte[]> images = new HashMap<String, byte[]>();
    /** guide id to user id to attendance. */
    private final Map<Integer, Map<String, Attendance>> attendance = new HashMap<Integer, Map<String, Attendance>>();
    /** device token to channels. */
    private final Map<String, Set<String>> push = new HashMap<String, Set<String>>();
    private int nextUserId = 1;

    AccountApi(StubServer server) {
        this.server = server;
    }

    void handle(Exchange ex) throws IOException {
        try {
            route(ex);
        } catch (ApiError e) {
            JsonObject error = new JsonObject();
            error.addProperty("code", e.code);
            error.addProperty("server_time", server.now());
            error.addProperty("message", e.getMessage());
            error.addProperty("reason", e.reason);
            if (e.data != null) {
                error.add("data", e.data);
            }
            ex.json(e.status(), error);
        }
    }

    private void route(Exchange ex) throws IOException {
        String p = ex.path.endsWith("/") ? ex.path : ex.path + "/";
        String m = ex.method;
        Matcher match;
        if (p.equals("/ua/v1/login/") && m.equals("POST")) {
            ok(ex, signIn(login(ex)));
        } else if (p.equals("/ua/v1/user/") && m.equals("POST")) {
            ok(ex, signIn(createUser(ex)));
        } else if (p.equals("/ua/v1/logout/") && m.equals("POST")) {
            user(ex);
            sessions.remove(ex.param("gbst"));
            ok(ex, null);
        } else if (p.equals("/ua/v1/profile/") && m.equals("GET")) {
            ok(ex, profile(user(ex)));
        } else if (p.equals("/ua/v1/profile/") && m.equals("POST")) {
            ok(ex, profile(updateProfile(ex, user(ex))));
        } else if (p.equals("/ua/v1/profile/") && m.equals("DELETE")) {
            deleteUser(user(ex));
            ok(ex, null);
        } else if (p.equals("/ua/v1/profile/account/") && m.equals("POST")) {
            ok(ex, linkAccount(ex, user(ex)).toJson());
        } else if (p.equals("/ua/v1/profile/account/") && m.equals("DELETE")) {
            ok(ex, unlinkAccount(ex, user(ex)).toJson());
        } else if (p.equals("/ua/v1/profile/account/gb/") && m.equals("POST")) {
            ok(ex, changePassword(ex, user(ex)).toJson());
        } else if (p.equals("/ua/v1/connection/") && m.equals("GET")) {
            ok(ex, connections(user(ex), longParam(ex, "since")));
        } else if (p.equals("/ua/v1/connection/") && m.equals("POST")) {
            ok(ex, connect(ex, user(ex)));
        } else if ((match = CONNECTION.matcher(p)).matches() && m.equals("POST")) {
            ok(ex, changeConnection(ex, user(ex), match.group(1)));
        } else if (p.equals("/ua/v1/card/") && m.equals("POST")) {
            ok(ex, saveCard(ex, user(ex)).toJson());
        } else if ((match = CARD.matcher(p)).matches() && m.equals("DELETE")) {
            ok(ex, deleteCard(user(ex), match.group(1)).toJson());
        } else if ((match = ATTENDANCE.matcher(p)).matches() && m.equals("GET")) {
            Attendance a = attendanceOf(Integer.parseInt(match.group(1))).get(user(ex).id);
            JsonObject data = new JsonObject();
            data.addProperty("attending", a != null && a.attending);
            ok(ex, data);
        } else if ((match = ATTENDANCE.matcher(p)).matches() && m.equals("POST")) {
            setAttendance(ex, user(ex), Integer.parseInt(match.group(1)));
            ok(ex, null);
        } else if ((match = ATTENDEES.matcher(p)).matches() && m.equals("GET")) {
            ok(ex, attendees(Integer.parseInt(match.group(1)), longParam(ex, "since")));
        } else if ((match = IMAGE.matcher(p)).matches() && m.equals("GET")) {
            byte[] image = images.get(match.group(1));
            if (image == null) {
                throw new ApiError(DOES_NOT_EXIST, "No such image");
            }
            ex.send(200, "image/jpeg", match.group(2) == null ? image : thumbnail(image));
        } else if (p.startsWith("/ua/v1/push/")) {
            push(ex, p);
        } else {
            throw new ApiError(INVALID_METHOD, "No method " + m + " " + ex.path);
        }
    }

    private void ok(Exchange ex, JsonElement data) throws IOException {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", 0);
        answer.addProperty("server_time", server.now());
        if (data != null) {
            answer.add("data", data);
        }
        ex.json(200, answer);
    }

    private User user(Exchange ex) {
        String gbst = ex.param("gbst");
        String id = gbst == null ? null : sessions.get(gbst);
        if (id == null || !users.containsKey(id)) {
            throw new ApiError(NOT_AUTHORIZED, "Not signed in");
        }
        return users.get(id);
    }

    // ---- sign in, create, profile ----------------------------------------------------------

    private JsonObject signIn(User user) {
        String gbst = UUID.randomUUID().toString().replace("-", "");
        sessions.put(gbst, user.id);
        JsonObject data = new JsonObject();
        data.addProperty("gbst", gbst);
        data.add("user", user.toJson(true));
        return data;
    }

    private User login(Exchange ex) {
        Identity identity = identity(ex);
        User user = findUser(identity.provider, identity.uuid);
        if (user == null) {
            if ("guidebook".equals(identity.provider)) {
                throw new ApiError(DOES_NOT_EXIST, "No account for " + identity.uuid);
            }
            JsonObject data = new JsonObject();
            put(data, "firstName", identity.firstName);
            put(data, "lastName", identity.lastName);
            throw new ApiError(DOES_NOT_EXIST_DATA, "No account for this " + identity.provider + " user", data);
        }
        Account account = user.accounts.get(identity.key());
        if (account.password != null && !account.password.equals(identity.password)) {
            throw new ApiError(NOT_AUTHORIZED, "Wrong password");
        }
        return user;
    }

    private User createUser(Exchange ex) {
        Identity identity = identity(ex);
        if (findUser(identity.provider, identity.uuid) != null) {
            throw new ApiError(ALREADY_EXISTS, "An account already exists for " + identity.uuid);
        }
        User user = new User();
        user.id = String.valueOf(nextUserId++);
        user.firstName = nonNull(ex.param("firstName"), identity.firstName);
        user.lastName = nonNull(ex.param("lastName"), identity.lastName);
        user.gender = ex.param("gender");
        user.status = "";
        users.put(user.id, user);
        user.accounts.put(identity.key(), identity.toAccount());
        storeImages(ex, user);
        return user;
    }

    private User updateProfile(Exchange ex, User user) {
        if (ex.param("firstName") != null) {
            user.firstName = ex.param("firstName");
        }
        if (ex.param("lastName") != null) {
            user.lastName = ex.param("lastName");
        }
        if (ex.param("gender") != null) {
            user.gender = ex.param("gender");
        }
        storeImages(ex, user);
        user.modified = server.now();
        return user;
    }

    private void storeImages(Exchange ex, User user) {
        if (ex.files.containsKey("avatar")) {
            user.avatar = storeImage(ex.files.get("avatar"));
        }
        if (ex.files.containsKey("cover")) {
            user.cover = storeImage(ex.files.get("cover"));
        }
    }

    /** Image URLs are protocol-relative, as the app prefixes "http:". */
    private String storeImage(byte[] image) {
        String id = UUID.randomUUID().toString().replace("-", "");
        images.put(id, image);
        return "//" + StubServer.HOST + ":" + server.getPort() + "/ua/v1/image/" + id + ".jpg";
    }

    /** The image scaled to 60 pixels on its longer side, as JPEG; bytes that are no image are sent as they are. */
    private static byte[] thumbnail(byte[] image) throws IOException {
        BufferedImage source = ImageIO.read(new ByteArrayInputStream(image));
        if (source == null) {
            return image;
        }
        double scale = 60.0 / Math.max(source.getWidth(), source.getHeight());
        int width = Math.max(1, (int) Math.round(source.getWidth() * scale));
        int height = Math.max(1, (int) Math.round(source.getHeight() * scale));
        BufferedImage small = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = small.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(source, 0, 0, width, height, null);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(small, "jpg", out);
        return out.toByteArray();
    }

    private JsonObject profile(User user) {
        JsonObject data = new JsonObject();
        data.add("user", user.toJson(true));
        return data;
    }

    private void deleteUser(User user) {
        users.remove(user.id);
        for (Iterator<String> i = sessions.values().iterator(); i.hasNext(); ) {
            if (i.next().equals(user.id)) {
                i.remove();
            }
        }
        long now = server.now();
        for (User other : users.values()) {
            Link link = other.links.get(user.id);
            if (link != null) {
                link.state = "deleted";
                link.modified = now;
            }
        }
        for (Map<String, Attendance> guide : attendance.values()) {
            Attendance a = guide.get(user.id);
            if (a != null) {
                a.attending = false;
                a.modified = now;
            }
        }
    }

    // ---- linked accounts and password ----------------------------------------------------------

    private Account linkAccount(Exchange ex, User user) {
        Identity identity = identity(ex);
        User owner = findUser(identity.provider, identity.uuid);
        if (owner != null && owner != user) {
            throw new ApiError(ALREADY_EXISTS, "This " + identity.provider + " account belongs to another user");
        }
        Account account = identity.toAccount();
        user.accounts.put(identity.key(), account);
        return account;
    }

    private Account unlinkAccount(Exchange ex, User user) {
        String key = ex.param("provider") + "\n" + ex.param("uuid");
        Account account = user.accounts.get(key);
        if (account == null) {
            throw new ApiError(DOES_NOT_EXIST, "No such linked account");
        }
        if (user.accounts.size() == 1) {
            throw new ApiError(NO_PERMISSION, "The only sign-in account cannot be removed");
        }
        user.accounts.remove(key);
        return account;
    }

    /** credentials (the current email and password) must match; empty new values keep the old. */
    private Account changePassword(Exchange ex, User user) {
        Identity identity = identity(ex);
        Account account = user.accounts.get(identity.key());
        if (!"guidebook".equals(identity.provider) || account == null || !account.password.equals(identity.password)) {
            throw new ApiError(INVALID_CREDENTIALS, "The current email or password is wrong");
        }
        String email = ex.param("email") == null ? "" : ex.param("email").trim().toLowerCase();
        String password = ex.param("password") == null ? "" : ex.param("password");
        if (email.length() > 0 && !email.equals(account.uuid)) {
            if (findUser("guidebook", email) != null) {
                throw new ApiError(ALREADY_EXISTS, "An account already exists for " + email);
            }
            user.accounts.remove(account.key());
            account.uuid = email;
            account.name = email;
            user.accounts.put(account.key(), account);
        }
        if (password.length() > 0) {
            account.password = password;
        }
        return account;
    }

    /**
     * The credentials part is url-query text (a=b&c=d; JSON object text is read too). guidebook:
     * email and password. twitter: oauth_token of an access token that the Twitter stand-in gave
     * out. Any other provider: its uuid/id/user_id value, or else its token or code, names the account.
     */
    private Identity identity(Exchange ex) {
        String provider = ex.param("provider");
        String credentials = ex.param("credentials");
        if (StubServer.isEmpty(provider) || credentials == null) {
            throw new ApiError(INVALID_INPUT, "provider and credentials are required");
        }
        Map<String, String> values = new LinkedHashMap<String, String>();
        if (credentials.trim().startsWith("{")) {
            for (Map.Entry<String, JsonElement> e : new JsonParser().parse(credentials).getAsJsonObject().entrySet()) {
                values.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
            }
        } else {
            Exchange.parseQuery(credentials, values);
        }
        Identity identity = new Identity();
        identity.provider = provider;
        if ("guidebook".equals(provider)) {
            String email = first(values, "email", "username", "uuid");
            identity.password = first(values, "password");
            if (StubServer.isEmpty(email) || StubServer.isEmpty(identity.password)) {
                throw new ApiError(INVALID_INPUT, "Email and password are required");
            }
            identity.uuid = email.trim().toLowerCase();
            identity.name = identity.uuid;
        } else if ("twitter".equals(provider)) {
            TwitterApi.TwitterUser twitterUser = server.twitter.userOfAccessToken(first(values, "oauth_token", "token"));
            if (twitterUser == null) {
                throw new ApiError(INVALID_CREDENTIALS, "Unknown Twitter token");
            }
            identity.uuid = String.valueOf(twitterUser.id);
            identity.name = twitterUser.screenName;
            identity.url = "https://twitter.com/" + twitterUser.screenName;
            String[] names = twitterUser.name.split(" ", 2);
            identity.firstName = names[0];
            identity.lastName = names.length > 1 ? names[1] : "";
        } else {
            String uuid = first(values, "uuid", "id", "user_id", "oauth_token", "access_token", "token", "code");
            identity.uuid = StubServer.isEmpty(uuid) ? credentials : uuid;
            identity.name = nonNull(first(values, "name"), identity.uuid);
            identity.firstName = nonNull(first(values, "firstName", "first_name"), "");
            identity.lastName = nonNull(first(values, "lastName", "last_name"), "");
        }
        return identity;
    }

    private User findUser(String provider, String uuid) {
        for (User user : users.values()) {
            if (user.accounts.containsKey(provider + "\n" + uuid)) {
                return user;
            }
        }
        return null;
    }

    // ---- cards -----------------------------------------------------------------------------

    /** With a card_id the card is created under that id or updated; without one it gets a new id. */
    private Card saveCard(Exchange ex, User user) {
        String id = ex.param("card_id");
        if (StubServer.isEmpty(id)) {
            id = UUID.randomUUID().toString();
        }
        Card card = null;
        for (Card c : user.cards) {
            if (c.id.equals(id)) {
                card = c;
            }
        }
        if (card == null) {
            for (User other : users.values()) {
                for (Card c : other.cards) {
                    if (c.id.equals(id)) {
                        throw new ApiError(NO_PERMISSION, "Card " + id + " belongs to another user");
                    }
                }
            }
            card = new Card();
            card.id = id;
            card.userId = user.id;
            card.rank = user.cards.size();
            user.cards.add(card);
        }
        card.title = nonNull(ex.param("title"), card.title);
        card.company = nonNull(ex.param("company"), card.company);
        if (ex.param("details") != null) {
            JsonElement details = new JsonParser().parse(ex.param("details"));
            if (!details.isJsonObject()) {
                throw new ApiError(INVALID_INPUT, "details must be a JSON object");
            }
            card.details = details.getAsJsonObject();
        }
        card.deleted = false;
        card.modified = server.now();
        touchSharers(user, card);
        return card;
    }

    private Card deleteCard(User user, String id) {
        for (Card card : user.cards) {
            if (card.id.equals(id) && !card.deleted) {
                card.deleted = true;
                card.modified = server.now();
                touchSharers(user, card);
                return card;
            }
        }
        throw new ApiError(DOES_NOT_EXIST, "No card " + id);
    }

    /** Connections that were given this card sync again after it changes. */
    private void touchSharers(User owner, Card card) {
        for (User other : users.values()) {
            Link link = other.links.get(owner.id);
            if (link != null && link.cardIds.contains(card.id)) {
                link.modified = card.modified;
            }
        }
    }

    // ---- connections -------------------------------------------------------------------------

    private JsonArray connections(User user, long since) {
        JsonArray data = new JsonArray();
        for (Map.Entry<String, Link> e : user.links.entrySet()) {
            if (e.getValue().modified > since) {
                data.add(sync(user, e.getKey()));
            }
        }
        return data;
    }

    /**
     * Create (user_id, card_id, guide_id, greeting) and accept (user_id, card_id) share a path: a
     * request the other user already sent is accepted, otherwise a new one is sent.
     */
    private JsonObject connect(Exchange ex, User user) {
        String otherId = ex.param("user_id");
        User other = otherId == null ? null : users.get(otherId);
        if (other == null || other == user) {
            throw new ApiError(DOES_NOT_EXIST, "No user " + otherId);
        }
        List<String> cardIds = new ArrayList<String>();
        for (String id : nonNull(ex.param("card_id"), "").split(",")) {
            if (id.trim().length() > 0) {
                cardIds.add(id.trim());
            }
        }
        Link mine = user.links.get(other.id);
        if (mine != null && ("active".equals(mine.state) || "outbound".equals(mine.state))) {
            throw new ApiError(ALREADY_EXISTS_DATA, "Already connected", sync(user, other.id));
        }
        Link theirs = other.links.get(user.id);
        if (theirs == null) {
            theirs = new Link();
            other.links.put(user.id, theirs);
        }
        if (mine == null) {
            mine = new Link();
            user.links.put(other.id, mine);
        }
        long now = server.now();
        if ("inbound".equals(mine.state)) {
            mine.state = "active";
            theirs.state = "active";
        } else {
            mine.state = "outbound";
            theirs.state = "inbound";
            theirs.greeting = ex.param("greeting");
            theirs.guideId = ex.param("guide_id");
        }
        theirs.cardIds.addAll(cardIds);
        mine.modified = now;
        theirs.modified = now;
        return sync(user, other.id);
    }

    /** action=edit sets this user's note; action=delete ends the connection on both sides. */
    private JsonObject changeConnection(Exchange ex, User user, String otherId) {
        Link mine = user.links.get(otherId);
        if (mine == null) {
            throw new ApiError(DOES_NOT_EXIST, "No connection with " + otherId);
        }
        String action = ex.param("action");
        long now = server.now();
        if ("edit".equals(action)) {
            mine.note = nonNull(ex.param("note"), "");
        } else if ("delete".equals(action)) {
            mine.state = "deleted";
            User other = users.get(otherId);
            Link theirs = other == null ? null : other.links.get(user.id);
            if (theirs != null) {
                theirs.state = "deleted";
                theirs.modified = now;
            }
        } else {
            throw new ApiError(INVALID_INPUT, "Unknown action " + action);
        }
        mine.modified = now;
        return sync(user, otherId);
    }

    /** One connection as the given user sees it, with the cards the other user shared. */
    private JsonObject sync(User user, String otherId) {
        Link link = user.links.get(otherId);
        User other = users.get(otherId);
        JsonObject json = new JsonObject();
        json.addProperty("user_id", otherId);
        json.addProperty("state", link.state);
        put(json, "note", link.note);
        json.addProperty("modified", link.modified);
        if (link.greeting != null) {
            json.addProperty("greeting", link.greeting);
        }
        JsonArray cards = new JsonArray();
        if (other != null) {
            json.add("user", other.toJson(false));
            for (Card card : other.cards) {
                if (link.cardIds.contains(card.id) && !card.deleted && !"deleted".equals(link.state)) {
                    cards.add(card.toJson());
                }
            }
        }
        json.add("cards", cards);
        return json;
    }

    // ---- attendance ----------------------------------------------------------------------------

    private Map<String, Attendance> attendanceOf(int guideId) {
        if (!attendance.containsKey(guideId)) {
            attendance.put(guideId, new LinkedHashMap<String, Attendance>());
        }
        return attendance.get(guideId);
    }

    private void setAttendance(Exchange ex, User user, int guideId) {
        String attending = ex.param("attending");
        if (!"true".equals(attending) && !"false".equals(attending)) {
            throw new ApiError(INVALID_INPUT, "attending must be true or false");
        }
        Attendance a = attendanceOf(guideId).get(user.id);
        if (a == null) {
            a = new Attendance();
            attendanceOf(guideId).put(user.id, a);
        }
        a.attending = Boolean.parseBoolean(attending);
        a.modified = server.now();
    }

    /** Each attendee changed after "since": {uid, a (1 attending, 0 not), usr{uid,f,l,status,g,av,cover}}. */
    private JsonArray attendees(int guideId, long since) {
        JsonArray data = new JsonArray();
        for (Map.Entry<String, Attendance> e : attendanceOf(guideId).entrySet()) {
            Attendance a = e.getValue();
            User user = users.get(e.getKey());
            if (a.modified <= since) {
                continue;
            }
            JsonObject item = new JsonObject();
            item.addProperty("uid", e.getKey());
            item.addProperty("a", a.attending && user != null ? 1 : 0);
            JsonObject usr = new JsonObject();
            usr.addProperty("uid", e.getKey());
            if (user != null) {
                put(usr, "f", user.firstName);
                put(usr, "l", user.lastName);
                put(usr, "status", user.status);
                put(usr, "g", user.gender);
                put(usr, "av", user.avatar);
                put(usr, "cover", user.cover);
            }
            item.add("usr", usr);
            data.add(item);
        }
        return data;
    }

    // ---- push ------------------------------------------------------------------------------------

    /**
     * POST /ua/v1/push/subscribe/ and /ua/v1/push/unsubscribe/ with token (the device's
     * registration id) and channel ("app", or "user" with gbst: kept as "user:<user id>");
     * GET /ua/v1/push/?token= lists the device's channels.
     */
    private void push(Exchange ex, String p) throws IOException {
        String token = ex.param("token");
        if (StubServer.isEmpty(token)) {
            throw new ApiError(INVALID_INPUT, "token is required");
        }
        if (!push.containsKey(token)) {
            push.put(token, new LinkedHashSet<String>());
        }
        Set<String> channels = push.get(token);
        boolean post = "POST".equals(ex.method);
        if (post && (p.equals("/ua/v1/push/subscribe/") || p.equals("/ua/v1/push/unsubscribe/"))) {
            String channel = ex.param("channel");
            if (StubServer.isEmpty(channel)) {
                throw new ApiError(INVALID_INPUT, "channel is required");
            }
            if (channel.equals("user")) {
                // the user channel is the signed-in user's own
                channel = "user:" + user(ex).id;
            }
            if (p.equals("/ua/v1/push/subscribe/")) {
                channels.add(channel);
            } else {
                channels.remove(channel);
            }
        } else if (!("GET".equals(ex.method) && p.equals("/ua/v1/push/"))) {
            throw new ApiError(INVALID_METHOD, "No method " + ex.method + " " + ex.path);
        }
        JsonObject data = new JsonObject();
        data.addProperty("token", token);
        JsonArray list = new JsonArray();
        for (String c : channels) {
            list.add(new JsonPrimitive(c));
        }
        data.add("channels", list);
        ok(ex, data);
    }

    // ---- helpers and records -----------------------------------------------------------------

    /** Null values are left out: the app's readers call getAsString on every key present. */
    static void put(JsonObject json, String key, String value) {
        if (value != null) {
            json.addProperty(key, value);
        }
    }

    private static long longParam(Exchange ex, String name) {
        String value = ex.param(name);
        return StubServer.isEmpty(value) ? 0 : Long.parseLong(value);
    }

    private static String first(Map<String, String> values, String... keys) {
        for (String key : keys) {
            if (values.containsKey(key)) {
                return values.get(key);
            }
        }
        return null;
    }

    private static String nonNull(String value, String fallback) {
        return value == null ? fallback : value;
    }

    static class ApiError extends RuntimeException {
        final int code;
        final String reason;
        final JsonElement data;

        ApiError(int code, String message) {
            this(code, message, null);
        }

        ApiError(int code, String message, JsonElement data) {
            super(message);
            this.code = code;
            this.data = data;
            String[] reasons = {"", "INVALID_METHOD", "INVALID_INPUT", "NOT_AUTHORIZED", "", "INVALID_CREDENTIALS",
                    "ALREADY_EXISTS", "DOES_NOT_EXIST", "NO_PERMISSION", "DOES_NOT_EXIST", "ALREADY_EXISTS"};
            this.reason = reasons[code];
        }

        int status() {
            switch (code) {
                case INVALID_METHOD:
                case DOES_NOT_EXIST:
                case DOES_NOT_EXIST_DATA:
                    return 404;
                case NOT_AUTHORIZED:
                case INVALID_CREDENTIALS:
                    return 401;
                case NO_PERMISSION:
                    return 403;
                case ALREADY_EXISTS:
                case ALREADY_EXISTS_DATA:
                    return 409;
                default:
                    return 400;
            }
        }
    }

    private static class Identity {
        String provider;
        String uuid;
        String name;
        String url;
        String password;
        String firstName = "";
        String lastName = "";

        String key() {
            return provider + "\n" + uuid;
        }

        Account toAccount() {
            Account account = new Account();
            account.provider = provider;
            account.uuid = uuid;
            account.name = name;
            account.url = url;
            account.password = password;
            return account;
        }
    }

    private static class Account {
        String provider;
        String uuid;
        String name;
        String url;
        String password;

        String key() {
            return provider + "\n" + uuid;
        }

        JsonObject toJson() {
            JsonObject json = new JsonObject();
            put(json, "provider", provider);
            put(json, "uuid", uuid);
            put(json, "name", name);
            put(json, "url", url);
            return json;
        }
    }

    private static class User {
        String id;
        String firstName;
        String lastName;
        String gender;
        String status;
        String avatar;
        String cover;
        long modified;
        final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
        final List<Card> cards = new ArrayList<Card>();
        /** other user id to this user's side of the connection. */
        final Map<String, Link> links = new LinkedHashMap<String, Link>();

        /** With own=true also the user's cards and sign-in accounts (profile, sign-in answers). */
        JsonObject toJson(boolean own) {
            JsonObject json = new JsonObject();
            json.addProperty("user_id", id);
            put(json, "firstName", firstName);
            put(json, "lastName", lastName);
            put(json, "gender", gender);
            put(json, "status", status);
            put(json, "avatar", avatar);
            put(json, "cover", cover);
            if (own) {
                JsonArray cardArray = new JsonArray();
                for (Card card : cards) {
                    if (!card.deleted) {
                        cardArray.add(card.toJson());
                    }
                }
                json.add("cards", cardArray);
                JsonArray accountArray = new JsonArray();
                for (Account account : accounts.values()) {
                    accountArray.add(account.toJson());
                }
                json.add("accounts", accountArray);
            }
            return json;
        }
    }

    private static class Card {
        String id;
        String userId;
        String title = "";
        String company = "";
        JsonObject details = new JsonObject();
        int rank;
        long modified;
        boolean deleted;

        JsonObject toJson() {
            JsonObject json = new JsonObject();
            json.addProperty("card_id", id);
            json.addProperty("user_id", userId);
            put(json, "title", title);
            put(json, "company", company);
            json.add("details", details);
            json.addProperty("rank", rank);
            json.addProperty("modified", modified);
            json.addProperty("deleted", deleted);
            return json;
        }
    }

    private static class Link {
        String state;
        String note = "";
        String greeting;
        String guideId;
        long modified;
        final Set<String> cardIds = new LinkedHashSet<String>();
    }

    private static class Attendance {
        boolean attending;
        long modified;
    }
}
