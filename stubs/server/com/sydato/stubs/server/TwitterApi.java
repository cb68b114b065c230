/*
 * Part of the replacement for the app maker's servers: a stand-in for the few Twitter API calls
 * twitter4j 4.0.7 makes for the app, not the real service. twitter4j.properties points its URLs at
 *   /twitter/oauth/request_token, /twitter/oauth/authorize|authenticate, /twitter/oauth/access_token
 *   /twitter/1.1/search/tweets.json, statuses/user_timeline.json, statuses/show/<id>.json,
 *   statuses/update.json, statuses/retweet/<id>.json, account/verify_credentials.json
 * Users, tokens and tweets live in memory. OAuth signatures are not checked; the oauth_token in
 * the Authorization header names the signed-in user.
 */
package com.sydato.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

class TwitterApi {

    /** Where authorize sends the browser when the app gave no callback (its registered one). */
    static final String DEFAULT_CALLBACK = "http://guidebook.callback.invalid/twitter";
    /** Who approves a request token when the authorize page is not told a screen_name. */
    static final String DEFAULT_SCREEN_NAME = "guidebook_tester";

    private static final Pattern OAUTH_PARAM = Pattern.compile("(\\w+)=\"([^\"]*)\"");
    private static final Pattern HASHTAG = Pattern.compile("#(\\w+)");
    private static final Pattern MENTION = Pattern.compile("@(\\w+)");
    private static final Pattern LINK = Pattern.compile("https?://\\S+");
    private static final Pattern SHOW = Pattern.compile("/twitter/1\\.1/statuses/show(?:/(\\d+))?\\.json");
    private static final Pattern RETWEET = Pattern.compile("/twitter/1\\.1/statuses/retweet/(\\d+)\\.json");
    private static final Pattern IMAGE = Pattern.compile("/twitter/profile_images/(\\d+)\\.png");

    private final StubServer server;
    private final Map<String, TwitterUser> users = new LinkedHashMap<String, TwitterUser>();
    private final List<Tweet> tweets = new ArrayList<Tweet>();
    private final Map<String, RequestToken> requestTokens = new HashMap<String, RequestToken>();
    /** access token to user id. */
    private final Map<String, Long> accessTokens = new HashMap<String, Long>();
    private long nextUserId = 1000;
    private long nextTweetId = 100000;

    TwitterApi(StubServer server) {
        this.server = server;
    }

    /** The account API checks a "twitter" sign-in with this. */
    TwitterUser userOfAccessToken(String token) {
        Long id = token == null ? null : accessTokens.get(token);
        return id == null ? null : userById(id);
    }

    void handle(Exchange ex) throws IOException {
        Map<String, String> oauth = oauthParams(ex);
        String p = ex.path;
        Matcher m;
        if (p.equals("/twitter/oauth/request_token") && "POST".equals(ex.method)) {
            RequestToken rt = new RequestToken();
            rt.token = newToken();
            rt.secret = newToken();
            rt.callback = oauth.get("oauth_callback");
            requestTokens.put(rt.token, rt);
            ex.text(200, "text/plain; charset=utf-8", "oauth_token=" + rt.token + "&oauth_token_secret=" + rt.secret
                    + "&oauth_callback_confirmed=true");
        } else if (p.equals("/twitter/oauth/authorize") || p.equals("/twitter/oauth/authenticate")) {
            authorize(ex);
        } else if (p.equals("/twitter/oauth/access_token") && "POST".equals(ex.method)) {
            accessToken(ex, oauth);
        } else if (p.equals("/twitter/1.1/search/tweets.json")) {
            search(ex);
        } else if (p.equals("/twitter/1.1/statuses/user_timeline.json")) {
            userTimeline(ex, oauth);
        } else if ((m = SHOW.matcher(p)).matches()) {
            Tweet tweet = tweet(Long.parseLong(m.group(1) != null ? m.group(1) : nonNull(ex.param("id"), "0")));
            if (tweet == null) {
                error(ex, 404, 144, "No status found with that ID.");
            } else {
                ex.json(200, tweet.toJson());
            }
        } else if (p.equals("/twitter/1.1/statuses/update.json") && "POST".equals(ex.method)) {
            update(ex, oauth);
        } else if ((m = RETWEET.matcher(p)).matches() && "POST".equals(ex.method)) {
            retweet(ex, oauth, Long.parseLong(m.group(1)));
        } else if (p.equals("/twitter/1.1/account/verify_credentials.json")) {
            TwitterUser user = userOfAccessToken(oauth.get("oauth_token"));
            if (user == null) {
                error(ex, 401, 89, "Invalid or expired token.");
            } else {
                ex.json(200, user.toJson());
            }
        } else if ((m = IMAGE.matcher(p)).matches()) {
            TwitterUser user = userById(Long.parseLong(m.group(1)));
            if (user != null) {
                ex.send(200, "image/png", avatar(user.id));
            }
        } else {
            error(ex, 404, 34, "Sorry, that page does not exist.");
        }
    }

    // ---- OAuth ---------------------------------------------------------------------------------

    /** Approves the request token for ?screen_name= (or the default tester) and returns to the app. */
    private void authorize(Exchange ex) throws IOException {
        RequestToken rt = requestTokens.get(ex.param("oauth_token"));
        if (rt == null) {
            ex.text(400, "text/html; charset=utf-8", "<html><body>This request token is not valid.</body></html>");
            return;
        }
        // The request token is approved at once for this screen name and the browser goes straight
        // back to the callback, unlike Twitter, which first shows a sign-in and approval page the
        // user must confirm.
        String screenName = StubServer.isEmpty(ex.param("screen_name")) ? DEFAULT_SCREEN_NAME : ex.param("screen_name");
        rt.userId = userNamed(screenName, true).id;
        rt.verifier = newToken().substring(0, 10);
        String callback = rt.callback == null || rt.callback.equals("oob") ? DEFAULT_CALLBACK : rt.callback;
        if (!callback.contains("://")) {
            callback = "http://" + callback;
        }
        ex.redirect(callback + (callback.contains("?") ? "&" : "?") + "oauth_token=" + rt.token + "&oauth_verifier=" + rt.verifier);
    }

    /** Request token + verifier, or xAuth (x_auth_username / x_auth_password). */
    private void accessToken(Exchange ex, Map<String, String> oauth) throws IOException {
        TwitterUser user;
        String xAuthUser = ex.param("x_auth_username");
        // Under xAuth any x_auth_username gets an access token, and is created if new, because
        // x_auth_password is never read here; Twitter grants xAuth only to permitted apps and only
        // for a correct password.
        if (xAuthUser != null) {
            user = userNamed(xAuthUser, true);
        } else {
            RequestToken rt = requestTokens.get(oauth.get("oauth_token"));
            String verifier = oauth.containsKey("oauth_verifier") ? oauth.get("oauth_verifier") : ex.param("oauth_verifier");
            if (rt == null || rt.verifier == null || !rt.verifier.equals(verifier)) {
                ex.text(401, "text/plain; charset=utf-8", "Invalid request token or verifier.");
                return;
            }
            requestTokens.remove(rt.token);
            user = userById(rt.userId);
        }
        String token = user.id + "-" + newToken();
        accessTokens.put(token, user.id);
        ex.text(200, "text/plain; charset=utf-8", "oauth_token=" + token + "&oauth_token_secret=" + newToken()
                + "&user_id=" + user.id + "&screen_name=" + user.screenName);
    }

    private static Map<String, String> oauthParams(Exchange ex) {
        Map<String, String> result = new HashMap<String, String>();
        String header = ex.header("Authorization");
        if (header != null && header.startsWith("OAuth ")) {
            Matcher m = OAUTH_PARAM.matcher(header);
            while (m.find()) {
                result.put(m.group(1), Exchange.decode(m.group(2)));
            }
        }
        for (Map.Entry<String, String> e : ex.params.entrySet()) {
            if (e.getKey().startsWith("oauth_") && !result.containsKey(e.getKey())) {
                result.put(e.getKey(), e.getValue());
            }
        }
        return result;
    }

    // ---- reading ---------------------------------------------------------------------------------

    /** Terms all match (a word in the text, or @name as author or mention); " OR " joins alternatives. */
    private void search(Exchange ex) throws IOException {
        String q = nonNull(ex.param("q"), "").trim();
        int count = intParam(ex, "count", 15);
        long maxId = longParam(ex, "max_id", Long.MAX_VALUE);
        long sinceId = longParam(ex, "since_id", 0);
        List<Tweet> matches = new ArrayList<Tweet>();
        for (int i = tweets.size() - 1; i >= 0; i--) {
            Tweet tweet = tweets.get(i);
            // Every stored tweet is searched, however old, whereas Twitter's standard search only
            // returns recent tweets from about the last week.
            if (tweet.id <= maxId && tweet.id > sinceId && q.length() > 0 && matches(tweet, q)) {
                matches.add(tweet);
            }
        }
        List<Tweet> page = matches.subList(0, Math.min(count, matches.size()));
        JsonArray statuses = new JsonArray();
        for (Tweet tweet : page) {
            statuses.add(tweet.toJson());
        }
        JsonObject meta = new JsonObject();
        long max = page.isEmpty() ? 0 : page.get(0).id;
        meta.addProperty("completed_in", 0.001);
        meta.addProperty("max_id", max);
        meta.addProperty("max_id_str", String.valueOf(max));
        meta.addProperty("since_id", sinceId);
        meta.addProperty("since_id_str", String.valueOf(sinceId));
        meta.addProperty("query", encode(q));
        meta.addProperty("count", count);
        meta.addProperty("refresh_url", "?since_id=" + max + "&q=" + encode(q) + "&include_entities=1");
        if (matches.size() > page.size()) {
            long next = page.get(page.size() - 1).id - 1;
            meta.addProperty("next_results", "?max_id=" + next + "&q=" + encode(q) + "&count=" + count + "&include_entities=1");
        }
        JsonObject answer = new JsonObject();
        answer.add("statuses", statuses);
        answer.add("search_metadata", meta);
        ex.json(200, answer);
    }

    private boolean matches(Tweet tweet, String q) {
        for (String alternative : q.split(" OR ")) {
            boolean all = true;
            for (String term : alternative.trim().split("\\s+")) {
                String t = term.toLowerCase();
                boolean hit = tweet.text.toLowerCase().contains(t)
                        || (t.startsWith("@") && tweet.user().screenName.equalsIgnoreCase(t.substring(1)))
                        || (t.startsWith("from:") && tweet.user().screenName.equalsIgnoreCase(t.substring(5)));
                all &= hit;
            }
            if (all) {
                return true;
            }
        }
        return false;
    }

    private void userTimeline(Exchange ex, Map<String, String> oauth) throws IOException {
        TwitterUser user;
        if (ex.param("screen_name") != null) {
            user = userNamed(ex.param("screen_name"), false);
        } else if (ex.param("user_id") != null) {
            user = userById(Long.parseLong(ex.param("user_id")));
        } else {
            user = userOfAccessToken(oauth.get("oauth_token"));
        }
        if (user == null) {
            error(ex, 404, 34, "Sorry, that page does not exist.");
            return;
        }
        int count = intParam(ex, "count", 20);
        int page = Math.max(1, intParam(ex, "page", 1));
        long maxId = longParam(ex, "max_id", Long.MAX_VALUE);
        long sinceId = longParam(ex, "since_id", 0);
        List<Tweet> own = new ArrayList<Tweet>();
        for (int i = tweets.size() - 1; i >= 0; i--) {
            Tweet tweet = tweets.get(i);
            if (tweet.userId == user.id && tweet.id <= maxId && tweet.id > sinceId) {
                own.add(tweet);
            }
        }
        JsonArray answer = new JsonArray();
        for (int i = (page - 1) * count; i < Math.min(own.size(), page * count); i++) {
            answer.add(own.get(i).toJson());
        }
        ex.json(200, answer);
    }

    // ---- writing ---------------------------------------------------------------------------------

    private void update(Exchange ex, Map<String, String> oauth) throws IOException {
        TwitterUser user = userOfAccessToken(oauth.get("oauth_token"));
        String text = ex.param("status");
        if (user == null) {
            error(ex, 401, 89, "Invalid or expired token.");
        } else if (StubServer.isEmpty(text)) {
            error(ex, 400, 170, "Missing required parameter: status.");
        } else if (text.codePointCount(0, text.length()) > 280) {
            error(ex, 403, 186, "Tweet needs to be a bit shorter.");
        } else {
            for (Tweet tweet : tweets) {
                if (tweet.userId == user.id && tweet.retweetOf == null && tweet.text.equals(text)) {
                    error(ex, 403, 187, "Status is a duplicate.");
                    return;
                }
            }
            Tweet tweet = post(user, text);
            // The reply link is always recorded here, while Twitter ignores in_reply_to_status_id
            // unless the text mentions the author of the tweet being answered.
            if (ex.param("in_reply_to_status_id") != null) {
                tweet.inReplyTo = tweet(Long.parseLong(ex.param("in_reply_to_status_id")));
            }
            ex.json(200, tweet.toJson());
        }
    }

    private void retweet(Exchange ex, Map<String, String> oauth, long id) throws IOException {
        TwitterUser user = userOfAccessToken(oauth.get("oauth_token"));
        Tweet original = tweet(id);
        if (user == null) {
            error(ex, 401, 89, "Invalid or expired token.");
            return;
        } else if (original == null) {
            error(ex, 404, 144, "No status found with that ID.");
            return;
        }
        if (original.retweetOf != null) {
            original = original.retweetOf;
        }
        for (Tweet tweet : tweets) {
            if (tweet.userId == user.id && tweet.retweetOf == original) {
                error(ex, 403, 327, "You have already retweeted this Tweet.");
                return;
            }
        }
        Tweet retweet = post(user, "RT @" + original.user().screenName + ": " + original.text);
        retweet.retweetOf = original;
        original.retweets++;
        ex.json(200, retweet.toJson());
    }

    /** Adds a tweet by the given user (tests may also call this to fill a feed). */
    Tweet post(TwitterUser user, String text) {
        Tweet tweet = new Tweet();
        tweet.id = nextTweetId++;
        tweet.userId = user.id;
        tweet.text = text;
        tweet.createdAt = new Date(server.now());
        tweets.add(tweet);
        user.statuses++;
        return tweet;
    }

    // ---- records ---------------------------------------------------------------------------------

    private Tweet tweet(long id) {
        for (Tweet tweet : tweets) {
            if (tweet.id == id) {
                return tweet;
            }
        }
        return null;
    }

    private TwitterUser userById(long id) {
        for (TwitterUser user : users.values()) {
            if (user.id == id) {
                return user;
            }
        }
        return null;
    }

    TwitterUser userNamed(String screenName, boolean create) {
        String name = screenName.startsWith("@") ? screenName.substring(1) : screenName;
        TwitterUser user = users.get(name.toLowerCase());
        if (user == null && create) {
            user = new TwitterUser();
            user.id = nextUserId++;
            user.screenName = name;
            user.name = name;
            user.createdAt = new Date(server.now());
            users.put(name.toLowerCase(), user);
        }
        return user;
    }

    private void error(Exchange ex, int status, int code, String message) throws IOException {
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("message", message);
        JsonArray errors = new JsonArray();
        errors.add(error);
        JsonObject answer = new JsonObject();
        answer.add("errors", errors);
        ex.json(status, answer);
    }

    private static String date(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("EEE MMM dd HH:mm:ss ZZZZZ yyyy", Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    private String imageUrl(long userId) {
        return server.getBaseUrl() + "/twitter/profile_images/" + userId + ".png";
    }

    /** A plain square in a colour taken from the user id. */
    private static byte[] avatar(long userId) throws IOException {
        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((userId * 37 % 360) / 360f, 0.5f, 0.8f);
        for (int x = 0; x < 48; x++) {
            for (int y = 0; y < 48; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private static String nonNull(String value, String fallback) {
        return value == null ? fallback : value;
    }

    private static int intParam(Exchange ex, String name, int fallback) {
        return StubServer.isEmpty(ex.param(name)) ? fallback : Integer.parseInt(ex.param(name));
    }

    private static long longParam(Exchange ex, String name, long fallback) {
        return StubServer.isEmpty(ex.param(name)) ? fallback : Long.parseLong(ex.param(name));
    }

    private static class RequestToken {
        String token;
        String secret;
        String callback;
        String verifier;
        long userId;
    }

    class TwitterUser {
        long id;
        String screenName;
        String name;
        Date createdAt;
        int statuses;

        JsonObject toJson() {
            JsonObject json = new JsonObject();
            json.addProperty("id", id);
            json.addProperty("id_str", String.valueOf(id));
            json.addProperty("name", name);
            json.addProperty("screen_name", screenName);
            json.addProperty("location", "");
            json.addProperty("description", "");
            json.add("url", JsonNull.INSTANCE);
            json.addProperty("protected", false);
            // Follower, friend and list counts are always 0 in this stub, where Twitter reports
            // the account's real numbers.
            json.addProperty("followers_count", 0);
            json.addProperty("friends_count", 0);
            json.addProperty("listed_count", 0);
            json.addProperty("created_at", date(createdAt));
            json.addProperty("favourites_count", 0);
            json.addProperty("verified", false);
            json.addProperty("statuses_count", statuses);
            json.addProperty("lang", "en");
            json.addProperty("profile_image_url", imageUrl(id));
            json.addProperty("profile_image_url_https", imageUrl(id));
            json.addProperty("default_profile_image", true);
            return json;
        }
    }

    class Tweet {
        long id;
        long userId;
        String text;
        Date createdAt;
        Tweet inReplyTo;
        Tweet retweetOf;
        int retweets;

        TwitterUser user() {
            return userById(userId);
        }

        JsonObject toJson() {
            JsonObject json = new JsonObject();
            json.addProperty("created_at", date(createdAt));
            json.addProperty("id", id);
            json.addProperty("id_str", String.valueOf(id));
            json.addProperty("text", text);
            json.addProperty("source", "<a href=\"" + server.getBaseUrl() + "\" rel=\"nofollow\">Guidebook</a>");
            json.addProperty("truncated", false);
            if (inReplyTo != null) {
                json.addProperty("in_reply_to_status_id", inReplyTo.id);
                json.addProperty("in_reply_to_status_id_str", String.valueOf(inReplyTo.id));
                json.addProperty("in_reply_to_user_id", inReplyTo.userId);
                json.addProperty("in_reply_to_screen_name", inReplyTo.user().screenName);
            }
            json.add("user", user().toJson());
            json.addProperty("retweet_count", retweetOf != null ? retweetOf.retweets : retweets);
            json.addProperty("favorite_count", 0);
            json.addProperty("favorited", false);
            // Always false in this stub, even after the signed-in user has retweeted this tweet;
            // Twitter sets retweeted to true for the authenticating user's own retweets.
            json.addProperty("retweeted", false);
            json.addProperty("lang", "en");
            if (retweetOf != null) {
                json.add("retweeted_status", retweetOf.toJson());
            }
            json.add("entities", entities());
            return json;
        }

        private JsonObject entities() {
            JsonArray hashtags = new JsonArray();
            Matcher m = HASHTAG.matcher(text);
            while (m.find()) {
                JsonObject tag = new JsonObject();
                tag.addProperty("text", m.group(1));
                tag.add("indices", indices(m.start(), m.end()));
                hashtags.add(tag);
            }
            JsonArray mentions = new JsonArray();
            m = MENTION.matcher(text);
            while (m.find()) {
                TwitterUser mentioned = userNamed(m.group(1), false);
                JsonObject mention = new JsonObject();
                mention.addProperty("screen_name", m.group(1));
                mention.addProperty("name", mentioned == null ? m.group(1) : mentioned.name);
                mention.addProperty("id", mentioned == null ? -1 : mentioned.id);
                mention.addProperty("id_str", String.valueOf(mentioned == null ? -1 : mentioned.id));
                mention.add("indices", indices(m.start(), m.end()));
                mentions.add(mention);
            }
            JsonArray urls = new JsonArray();
            m = LINK.matcher(text);
            while (m.find()) {
                JsonObject url = new JsonObject();
                // The link is returned as typed for both url and expanded_url, whereas Twitter
                // rewrites links in the text to t.co short links and gives the original only as
                // expanded_url.
                url.addProperty("url", m.group());
                url.addProperty("expanded_url", m.group());
                url.addProperty("display_url", m.group().replaceFirst("^https?://", ""));
                url.add("indices", indices(m.start(), m.end()));
                urls.add(url);
            }
            JsonObject entities = new JsonObject();
            entities.add("hashtags", hashtags);
            entities.add("symbols", new JsonArray());
            entities.add("user_mentions", mentions);
            entities.add("urls", urls);
            return entities;
        }

        private JsonArray indices(int start, int end) {
            JsonArray indices = new JsonArray();
            indices.add(new JsonPrimitive(text.codePointCount(0, start)));
            indices.add(new JsonPrimitive(text.codePointCount(0, end)));
            return indices;
        }
    }
}
