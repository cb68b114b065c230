/*
 * Replacement for the app maker's servers: a stand-in, not the real service. One HTTP server on
 * the JDK's com.sun.net.httpserver, bound to 127.0.0.1 only (port 8723 unless told otherwise). It
 * serves the guides found in a data folder and keeps everything it is sent in memory:
 *
 *   - guide catalogue by category and search, guide version, update manifest, bundle zip, redeem,
 *     ratings, photo albums / upload / report, inbox messages, My Planner sync (this class);
 *   - the account API under /ua/v1 and push subscriptions (AccountApi);
 *   - the Twitter REST and OAuth calls twitter4j makes (TwitterApi).
 *
 * Data folder: one sub-folder per guide (the folder name is the product identifier) holding the
 * guide's bundle files (guide.db, logo.png, expo-main.png, ...) and its catalogue entry guide.json.
 * An optional categories.json at the top lists the catalogue categories.
 *
 * Alone: java -cp <classes>:<gson jar> com.sydato.stubs.server.StubServer <dataDir> [port]
 */
package com.sydato.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class StubServer {

    public static final int DEFAULT_PORT = 8723;
    static final String HOST = "127.0.0.1";

    private static final String GUIDE_ENTRY = "guide.json";
    private static final String CATEGORIES = "categories.json";
    /** The first filter of a browse answer that has filters: the whole, unfiltered list. */
    private static final String ALL = "All";
    /** guide.json keys the server reads itself and does not hand to the catalogue reader. */
    private static final List<String> SERVER_KEYS = Arrays.asList("categories", "bundleVersion", "mandatory", "updateMessage");

    private static final Pattern GUIDE_PATH = Pattern.compile("/guides/([^/]+)/(version|bundle|bundle\\.zip)(/.*)?");
    private static final Pattern PHOTOS = Pattern.compile("/guides/([^/]+)/photos/(.*)");
    private static final Pattern CATEGORY = Pattern.compile("/service/v2/categories/(?:(-?\\d+)/?)?");
    private static final Pattern SERVICE_GUIDE = Pattern.compile("/service/v2/guides/([^/]+)/(.*)");
    private static final Pattern GUIDE_LINK = Pattern.compile("/guide/(\\d+)(/.*)?");

    private HttpServer server;
    private ExecutorService executor;
    private File dataDir;
    private int port;

    private final Map<String, String> redeemCodes = new HashMap<String, String>();
    /** "pi|type|objID" to the ratings by device (X-GB-UID header). */
    private final Map<String, Map<String, Integer>> ratings = new HashMap<String, Map<String, Integer>>();
    private final List<Photo> photos = new ArrayList<Photo>();
    private final List<JsonObject> messages = new ArrayList<JsonObject>();
    private final Map<String, JsonArray> planners = new HashMap<String, JsonArray>();
    private long nextPhotoId = 1;
    private long nextMessageId = 1;
    private long lastTime;

    final AccountApi accounts = new AccountApi(this);
    final TwitterApi twitter = new TwitterApi(this);

    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: StubServer <dataDir> [port]");
            System.exit(2);
        }
        int port = args.length > 1 ? Integer.parseInt(args[1]) : DEFAULT_PORT;
        new StubServer().start(new File(args[0]), port);
        System.out.println("Serving " + args[0] + " on http://" + HOST + ":" + port);
    }

    public synchronized StubServer start(File dataDir, int port) throws IOException {
        this.dataDir = dataDir;
        this.port = port;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName(HOST), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange httpExchange) throws IOException {
                dispatch(httpExchange);
            }
        });
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.start();
        return this;
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    /** The only way a redeem code becomes valid: it then redeems the guide productIdentifier. */
    public synchronized void registerRedeemCode(String code, String productIdentifier) {
        redeemCodes.put(code, productIdentifier);
    }

    public int getPort() {
        return port;
    }

    /** http://127.0.0.1:port, no trailing slash. */
    public String getBaseUrl() {
        return "http://" + HOST + ":" + port;
    }

    /** Milliseconds, strictly increasing, so "since" queries never miss a change. */
    synchronized long now() {
        lastTime = Math.max(lastTime + 1, System.currentTimeMillis());
        return lastTime;
    }

    private void dispatch(HttpExchange httpExchange) throws IOException {
        try {
            Exchange ex = new Exchange(httpExchange);
            synchronized (this) {
                if (ex.path.startsWith("/ua/v1/")) {
                    accounts.handle(ex);
                } else if (ex.path.startsWith("/twitter/")) {
                    twitter.handle(ex);
                } else {
                    handle(ex);
                }
            }
            if (!ex.isAnswered()) {
                ex.text(404, "text/plain; charset=utf-8", "Not found: " + ex.method + " " + ex.path);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            httpExchange.sendResponseHeaders(500, -1);
        } finally {
            httpExchange.close();
        }
    }

    private void handle(Exchange ex) throws IOException {
        Matcher m;
        boolean get = "GET".equals(ex.method) || "HEAD".equals(ex.method);
        if (get && (m = CATEGORY.matcher(ex.path)).matches()) {
            category(ex, m.group(1) == null ? -1 : Integer.parseInt(m.group(1)));
        } else if (get && ex.path.matches("/service/v2/search/?")) {
            search(ex);
        } else if (get && (m = GUIDE_PATH.matcher(ex.path)).matches()) {
            guide(ex, m.group(1), m.group(2), m.group(3) == null ? "" : m.group(3));
        } else if (get && ex.path.matches("/redeem/?")) {
            redeem(ex);
        } else if (get && ex.path.matches("/guide/?") && ex.param("id") != null) {
            JsonObject guide = findGuideById(Integer.parseInt(ex.param("id")));
            if (guide != null) {
                ex.json(200, summary(guide));
            }
        } else if ((m = PHOTOS.matcher(ex.path)).matches()) {
            photos(ex, m.group(1), m.group(2));
        } else if ((m = SERVICE_GUIDE.matcher(ex.path)).matches()) {
            service(ex, m.group(1), m.group(2));
        } else if (get && (m = GUIDE_LINK.matcher(ex.path)).matches()) {
            guideLink(ex, Integer.parseInt(m.group(1)), m.group(2) == null ? "/" : m.group(2));
        } else if (get && ex.path.matches("/(terms|privacy)/?")) {
            String title = ex.path.contains("terms") ? "Terms of use" : "Privacy policy";
            ex.text(200, "text/html; charset=utf-8", "<html><head><title>" + title + "</title></head><body><h1>"
                    + title + "</h1><p>Served by the local stand-in server.</p></body></html>");
        }
    }

    // ---- catalogue -------------------------------------------------------------------------

    private void category(Exchange ex, int categoryId) throws IOException {
        String filter = ALL.equals(ex.param("filter")) ? null : ex.param("filter");
        JsonArray data = new JsonArray();
        JsonObject category = null;
        for (JsonObject c : categories()) {
            Integer parent = c.has("parent") ? c.get("parent").getAsInt() : null;
            if (c.has("id") && c.get("id").getAsInt() == categoryId) {
                category = c;
            }
            boolean child = categoryId == -1 ? parent == null : parent != null && parent == categoryId;
            if (child && isEmpty(filter)) {
                JsonObject item = copy(c);
                item.remove("parent");
                item.addProperty("type", "category");
                data.add(item);
            }
        }
        Set<String> filters = new LinkedHashSet<String>();
        if (category != null && category.has("filters")) {
            for (String f : category.get("filters").getAsString().split(",")) {
                if (f.trim().length() > 0) {
                    filters.add(f.trim());
                }
            }
        }
        boolean collectFilters = filters.isEmpty();
        for (JsonObject guide : guides()) {
            if (!inCategory(guide, categoryId)) {
                continue;
            }
            List<String> guideFilters = guideFilters(guide);
            if (collectFilters) {
                filters.addAll(guideFilters);
            }
            if (isEmpty(filter) || containsIgnoreCase(guideFilters, filter)) {
                data.add(catalogueItem(guide));
            }
        }
        JsonArray filterArray = new JsonArray();
        if (!filters.isEmpty()) {
            filterArray.add(new JsonPrimitive(ALL));
            filters.remove(ALL);
        }
        for (String f : filters) {
            filterArray.add(new JsonPrimitive(f));
        }
        browseList(ex, data, filterArray);
    }

    private void search(Exchange ex) throws IOException {
        String q = ex.param("q") == null ? "" : ex.param("q").toLowerCase();
        String catid = ex.param("catid");
        JsonArray data = new JsonArray();
        for (JsonObject guide : guides()) {
            if (catid != null && !inCategory(guide, Integer.parseInt(catid))) {
                continue;
            }
            StringBuilder text = new StringBuilder();
            for (String key : new String[]{"name", "description", "productIdentifier", "slug"}) {
                text.append(' ').append(string(guide, key));
            }
            if (guide.has("venue") && guide.get("venue").isJsonObject()) {
                for (Map.Entry<String, JsonElement> e : guide.getAsJsonObject("venue").entrySet()) {
                    text.append(' ').append(e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : "");
                }
            }
            String haystack = text.toString().toLowerCase();
            boolean match = true;
            for (String term : q.trim().split("\\s+")) {
                if (term.length() > 0 && !haystack.contains(term)) {
                    match = false;
                }
            }
            if (match) {
                data.add(catalogueItem(guide));
            }
        }
        browseList(ex, data, new JsonArray());
    }

    /** The catalogue reader wants "data" first among the fields it reads, and "filters" right after. */
    private void browseList(Exchange ex, JsonArray data, JsonArray filters) throws IOException {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", 0);
        answer.addProperty("server_time", now());
        answer.add("data", data);
        answer.add("filters", filters);
        ex.json(200, answer);
    }

    /** A guide without "categories" shows in every category; one with them only in those. */
    private static boolean inCategory(JsonObject guide, int categoryId) {
        if (categoryId == -1 || !guide.has("categories")) {
            return true;
        }
        for (JsonElement c : guide.getAsJsonArray("categories")) {
            if (c.getAsInt() == categoryId) {
                return true;
            }
        }
        return false;
    }

    private static List<String> guideFilters(JsonObject guide) {
        List<String> result = new ArrayList<String>();
        JsonElement filters = guide.get("filters");
        if (filters != null && filters.isJsonArray()) {
            for (JsonElement f : filters.getAsJsonArray()) {
                result.add(f.getAsString());
            }
        } else if (filters != null && filters.isJsonPrimitive()) {
            for (String f : filters.getAsString().split(",")) {
                if (f.trim().length() > 0) {
                    result.add(f.trim());
                }
            }
        }
        return result;
    }

    /** The guide's catalogue entry as the app reads it (BrowseItem / GuideItem). */
    private JsonObject catalogueItem(JsonObject guide) {
        JsonObject item = copy(guide);
        for (String key : SERVER_KEYS) {
            item.remove(key);
        }
        if (item.has("filters") && !item.get("filters").isJsonPrimitive()) {
            item.remove("filters");
        }
        item.addProperty("type", "guide");
        String pi = string(guide, "productIdentifier");
        if (!item.has("icon") && new File(guideDir(pi), "logo.png").isFile()) {
            item.addProperty("icon", fileUrl(pi, "logo.png"));
        }
        if (!item.has("guideVersion")) {
            item.addProperty("guideVersion", 1);
        }
        if (!item.has("minAppVersion-Android")) {
            item.addProperty("minAppVersion-Android", 0);
        }
        if (!item.has("gb_url")) {
            item.addProperty("gb_url", "gb://guide/" + guide.get("id").getAsInt());
        }
        return item;
    }

    // ---- guides: version, manifest, bundle ---------------------------------------------------

    private void guide(Exchange ex, String pi, String what, String rest) throws IOException {
        JsonObject guide = findGuide(pi);
        if (guide == null) {
            return;
        }
        if ("version".equals(what)) {
            JsonObject answer = new JsonObject();
            answer.addProperty("bundleVersion", String.valueOf(intOf(guide, "bundleVersion", 1)));
            answer.addProperty("guideVersion", String.valueOf(intOf(guide, "guideVersion", 1)));
            answer.addProperty("mandatory", guide.has("mandatory") && guide.get("mandatory").getAsBoolean());
            answer.addProperty("message", string(guide, "updateMessage"));
            ex.json(200, answer);
        } else if ("bundle.zip".equals(what) || rest.equals("") || rest.equals("/")) {
            ex.send(200, "application/zip", zip(guideDir(pi)));
        } else if (rest.equals("/manifest.json")) {
            manifest(ex, pi, guide);
        } else if (rest.startsWith("/files/")) {
            File file = new File(guideDir(pi), Exchange.decode(rest.substring("/files/".length())));
            if (file.isFile() && isInside(guideDir(pi), file)) {
                ex.send(200, contentType(file.getName()), read(file));
            }
        }
    }

    private void manifest(Exchange ex, String pi, JsonObject guide) throws IOException {
        File dir = guideDir(pi);
        JsonObject answer = new JsonObject();
        answer.addProperty("productIdentifier", pi);
        answer.addProperty("guideVersion", intOf(guide, "guideVersion", 1));
        answer.addProperty("bundleVersion", intOf(guide, "bundleVersion", 1));
        answer.addProperty("url", getBaseUrl() + "/guides/" + pi + "/bundle/");
        answer.addProperty("size", zip(dir).length);
        JsonArray files = new JsonArray();
        for (String name : listFiles(dir, "")) {
            JsonObject file = new JsonObject();
            file.addProperty("name", name);
            file.addProperty("size", new File(dir, name).length());
            file.addProperty("url", fileUrl(pi, name));
            files.add(file);
        }
        answer.add("files", files);
        ex.json(200, answer);
    }

    /** Entries sit at the zip's root, each folder's entry before its files. */
    static byte[] zip(File dir) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        for (String name : listEntries(dir, "")) {
            zip.putNextEntry(new ZipEntry(name));
            if (!name.endsWith("/")) {
                zip.write(read(new File(dir, name)));
            }
            zip.closeEntry();
        }
        zip.close();
        return bytes.toByteArray();
    }

    private static List<String> listEntries(File dir, String prefix) {
        List<String> result = new ArrayList<String>();
        File[] children = dir.listFiles();
        if (children == null) {
            return result;
        }
        Arrays.sort(children);
        for (File child : children) {
            if (child.isDirectory()) {
                result.add(prefix + child.getName() + "/");
                result.addAll(listEntries(child, prefix + child.getName() + "/"));
            } else {
                result.add(prefix + child.getName());
            }
        }
        return result;
    }

    private static List<String> listFiles(File dir, String prefix) {
        List<String> result = new ArrayList<String>();
        for (String entry : listEntries(dir, prefix)) {
            if (!entry.endsWith("/")) {
                result.add(entry);
            }
        }
        return result;
    }

    /** The guide's summary (GuideSummary's keys): its catalogue entry plus bundleVersion. */
    private JsonObject summary(JsonObject guide) {
        JsonObject summary = catalogueItem(guide);
        summary.addProperty("bundleVersion", intOf(guide, "bundleVersion", 1));
        return summary;
    }

    // ---- redeem ------------------------------------------------------------------------------

    /** Unknown code: a JSON object with "error". Known code: the guide's summary as XML. */
    private void redeem(Exchange ex) throws IOException {
        String code = ex.param("code") == null ? "" : ex.param("code").trim();
        String pi = redeemCodes.get(code);
        JsonObject guide = pi == null ? null : findGuide(pi);
        if (guide == null) {
            JsonObject error = new JsonObject();
            error.addProperty("error", pi == null ? "The code \"" + code + "\" is not valid." : "The guide for this code is not available.");
            ex.json(200, error);
            return;
        }
        // one element per key of the summary, the venue as a nested element (GuideSummary(XmlPullParser))
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<guide>\n");
        for (Map.Entry<String, JsonElement> e : summary(guide).entrySet()) {
            if (e.getValue().isJsonPrimitive()) {
                element(xml, "  ", e.getKey(), e.getValue().getAsString());
            } else if (e.getValue().isJsonObject()) {
                xml.append("  <").append(e.getKey()).append(">\n");
                for (Map.Entry<String, JsonElement> child : e.getValue().getAsJsonObject().entrySet()) {
                    if (child.getValue().isJsonPrimitive()) {
                        element(xml, "    ", child.getKey(), child.getValue().getAsString());
                    }
                }
                xml.append("  </").append(e.getKey()).append(">\n");
            }
        }
        xml.append("</guide>\n");
        ex.text(200, "text/xml; charset=utf-8", xml.toString());
    }

    private static void element(StringBuilder xml, String indent, String name, String value) {
        xml.append(indent).append('<').append(name).append('>').append(escapeXml(value)).append("</").append(name).append(">\n");
    }

    private static String escapeXml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---- per-guide services: ratings, photos, inbox, My Planner -------------------------------

    private void service(Exchange ex, String pi, String rest) throws IOException {
        Matcher m;
        boolean get = "GET".equals(ex.method);
        boolean post = "POST".equals(ex.method);
        if (get && rest.matches("ratings/?")) {
            ex.json(200, ratingsOf(pi, ex.param("type"), ex.param("objID")));
        } else if (post && rest.matches("rate/?")) {
            rate(ex, pi);
        } else if ((m = Pattern.compile("inbox/(-?\\d+)/?").matcher(rest)).matches()) {
            inbox(ex, pi, Integer.parseInt(m.group(1)));
        } else if (rest.matches("mys/?")) {
            String key = pi + "|" + (ex.param("email") == null ? "" : ex.param("email").toLowerCase());
            if (post) {
                planners.put(key, new JsonParser().parse(ex.bodyText()).getAsJsonArray());
            }
            ex.json(200, planners.containsKey(key) ? planners.get(key) : new JsonArray());
        }
    }

    private JsonObject ratingsOf(String pi, String type, String objId) {
        Map<String, Integer> byDevice = ratings.get(pi + "|" + type + "|" + objId);
        int sum = 0;
        int count = 0;
        if (byDevice != null) {
            for (int rating : byDevice.values()) {
                sum += rating;
                count++;
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("num_ratings", count);
        answer.addProperty("sum", sum);
        return answer;
    }

    /** One rating per device (X-GB-UID): rating again replaces the earlier one. */
    private void rate(Exchange ex, String pi) throws IOException {
        String rating = ex.param("rating");
        if (rating == null || ex.param("objID") == null || ex.param("type") == null) {
            JsonObject error = new JsonObject();
            error.addProperty("error", "rating, objID and type are required");
            ex.json(400, error);
            return;
        }
        String key = pi + "|" + ex.param("type") + "|" + ex.param("objID");
        if (!ratings.containsKey(key)) {
            ratings.put(key, new LinkedHashMap<String, Integer>());
        }
        String device = ex.header("X-GB-UID") == null ? "" : ex.header("X-GB-UID");
        ratings.get(key).put(device, Integer.parseInt(rating.trim()));
        ex.json(200, ratingsOf(pi, ex.param("type"), ex.param("objID")));
    }

    /** Album list (?album=), photo image, report and upload, all under /guides/<pi>/photos/. */
    private void photos(Exchange ex, String pi, String rest) throws IOException {
        Matcher m;
        boolean get = "GET".equals(ex.method);
        boolean post = "POST".equals(ex.method);
        if (get && rest.equals("")) {
            ex.json(200, album(pi, ex.param("album") == null ? 0 : Long.parseLong(ex.param("album"))));
        } else if (post && rest.matches("upload/?")) {
            upload(ex, pi);
        } else if (get && (m = Pattern.compile("(\\d+)\\.jpg").matcher(rest)).matches()) {
            Photo photo = photo(pi, Long.parseLong(m.group(1)));
            if (photo != null) {
                ex.send(200, "image/jpeg", photo.image);
            }
        } else if (post && (m = Pattern.compile("(\\d+)/report/?").matcher(rest)).matches()) {
            Photo photo = photo(pi, Long.parseLong(m.group(1)));
            if (photo != null) {
                photo.reports++;
                ex.json(200, photo.toJson());
            }
        }
    }

    private void upload(Exchange ex, String pi) throws IOException {
        byte[] image = ex.files.get("imgFile");
        if (image == null || findGuide(pi) == null) {
            ex.text(400, "text/plain; charset=utf-8", "imgFile is required");
            return;
        }
        Photo photo = new Photo();
        photo.id = nextPhotoId++;
        photo.productIdentifier = pi;
        photo.album = ex.param("album") == null || ex.param("album").trim().length() == 0 ? 0 : Long.parseLong(ex.param("album").trim());
        photo.caption = ex.param("caption") == null ? "" : ex.param("caption");
        photo.image = image;
        photo.url = getBaseUrl() + "/guides/" + pi + "/photos/" + photo.id + ".jpg";
        photo.created = now();
        photos.add(photo);
        ex.json(200, photo.toJson());
    }

    private JsonArray album(String pi, long albumId) {
        JsonArray result = new JsonArray();
        for (Photo photo : photos) {
            if (photo.productIdentifier.equals(pi) && photo.album == albumId) {
                result.add(photo.toJson());
            }
        }
        return result;
    }

    private Photo photo(String pi, long id) {
        for (Photo photo : photos) {
            if (photo.productIdentifier.equals(pi) && photo.id == id) {
                return photo;
            }
        }
        return null;
    }

    /** POST stores one message (a JSON object body, or form fields); GET gives those after "since". */
    private void inbox(Exchange ex, String pi, int inboxId) throws IOException {
        if ("POST".equals(ex.method)) {
            JsonObject message;
            if (ex.bodyText().trim().startsWith("{")) {
                message = new JsonParser().parse(ex.bodyText()).getAsJsonObject();
            } else {
                message = new JsonObject();
                for (Map.Entry<String, String> e : ex.params.entrySet()) {
                    message.addProperty(e.getKey(), e.getValue());
                }
            }
            message.addProperty("id", nextMessageId++);
            message.addProperty("inbox_id", inboxId);
            message.addProperty("productIdentifier", pi);
            if (!message.has("created")) {
                message.addProperty("created", now());
            }
            messages.add(message);
            ex.json(200, message);
        } else {
            long since = ex.param("since") == null ? -1 : Long.parseLong(ex.param("since"));
            JsonArray result = new JsonArray();
            for (JsonObject message : messages) {
                if (message.get("productIdentifier").getAsString().equals(pi)
                        && message.get("inbox_id").getAsInt() == inboxId && message.get("id").getAsLong() > since) {
                    result.add(message);
                }
            }
            ex.json(200, result);
        }
    }

    /** The web page behind a shared link (http://app_host_http/guide/<id>/...). */
    private void guideLink(Exchange ex, int id, String rest) throws IOException {
        JsonObject guide = findGuideById(id);
        if (guide == null) {
            return;
        }
        String link = "gb://guide/" + id + rest;
        ex.text(200, "text/html; charset=utf-8", "<html><head><title>" + escapeXml(string(guide, "name"))
                + "</title></head><body><h1>" + escapeXml(string(guide, "name")) + "</h1><p><a href=\""
                + escapeXml(link) + "\">Open in the app</a></p></body></html>");
    }

    private static class Photo {
        long id;
        String productIdentifier;
        long album;
        String caption;
        String url;
        byte[] image;
        long created;
        int reports;

        JsonObject toJson() {
            JsonObject json = new JsonObject();
            json.addProperty("id", id);
            json.addProperty("album", album);
            json.addProperty("url", url);
            json.addProperty("thumbnail", url);
            json.addProperty("caption", caption);
            json.addProperty("created", created);
            json.addProperty("reported", reports > 0);
            return json;
        }
    }

    // ---- data folder ---------------------------------------------------------------------------

    /** Read afresh on every call, so guide folders added while running are served too. */
    List<JsonObject> guides() {
        List<JsonObject> result = new ArrayList<JsonObject>();
        File[] dirs = dataDir.listFiles();
        if (dirs == null) {
            return result;
        }
        Arrays.sort(dirs);
        for (File dir : dirs) {
            File entry = new File(dir, GUIDE_ENTRY);
            if (dir.isDirectory() && entry.isFile()) {
                JsonObject guide = readJson(entry).getAsJsonObject();
                if (!guide.has("productIdentifier")) {
                    guide.addProperty("productIdentifier", dir.getName());
                }
                result.add(guide);
            }
        }
        return result;
    }

    private List<JsonObject> categories() {
        List<JsonObject> result = new ArrayList<JsonObject>();
        File file = new File(dataDir, CATEGORIES);
        if (file.isFile()) {
            for (JsonElement c : readJson(file).getAsJsonArray()) {
                result.add(c.getAsJsonObject());
            }
        }
        return result;
    }

    JsonObject findGuide(String pi) {
        for (JsonObject guide : guides()) {
            if (string(guide, "productIdentifier").equals(pi)) {
                return guide;
            }
        }
        return null;
    }

    JsonObject findGuideById(int id) {
        for (JsonObject guide : guides()) {
            if (guide.has("id") && guide.get("id").getAsInt() == id) {
                return guide;
            }
        }
        return null;
    }

    /** The folder named by the product identifier, or the one whose guide.json names it. */
    private File guideDir(String pi) {
        File dir = new File(dataDir, pi);
        if (new File(dir, GUIDE_ENTRY).isFile()) {
            return dir;
        }
        File[] dirs = dataDir.listFiles();
        if (dirs != null) {
            for (File d : dirs) {
                File entry = new File(d, GUIDE_ENTRY);
                if (entry.isFile() && pi.equals(string(readJson(entry).getAsJsonObject(), "productIdentifier"))) {
                    return d;
                }
            }
        }
        return dir;
    }

    private String fileUrl(String pi, String name) {
        return getBaseUrl() + "/guides/" + pi + "/bundle/files/" + name;
    }

    private static boolean isInside(File dir, File file) throws IOException {
        return file.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator);
    }

    private static String contentType(String name) {
        String lower = name.toLowerCase();
        if (lower.endsWith(".png")) {
            return "image/png";
        } else if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) {
            return "image/jpeg";
        } else if (lower.endsWith(".json")) {
            return "application/json";
        } else if (lower.endsWith(".html") || lower.endsWith(".htm")) {
            return "text/html; charset=utf-8";
        }
        return "application/octet-stream";
    }

    // ---- small helpers ---------------------------------------------------------------------------

    static byte[] read(File file) throws IOException {
        return Exchange.readAll(new FileInputStream(file));
    }

    static JsonElement readJson(File file) {
        try {
            return new JsonParser().parse(new String(read(file), Exchange.UTF8));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    static JsonObject copy(JsonObject object) {
        return new JsonParser().parse(object.toString()).getAsJsonObject();
    }

    static String string(JsonObject object, String key) {
        JsonElement e = object.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static int intOf(JsonObject object, String key, int fallback) {
        JsonElement e = object.get(key);
        return e == null || e.isJsonNull() ? fallback : e.getAsInt();
    }

    static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    private static boolean containsIgnoreCase(List<String> list, String value) {
        for (String s : list) {
            if (s.equalsIgnoreCase(value)) {
                return true;
            }
        }
        return false;
    }
}
