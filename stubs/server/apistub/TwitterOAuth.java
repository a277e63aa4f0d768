/*
 * Plain stand-in for Twitter's OAuth 1.0a addresses, as twitter4j calls them (its twitter4j.oauth.* system
 * properties point here): request_token, authorize/authenticate (the user of api-data.json's twitter_user approves at
 * once and is sent back to the callback with a verifier) and access_token. Parameters are read from the OAuth
 * Authorization header, the query and the form; signatures are not checked.
 */
package apistub;

import com.fasterxml.jackson.databind.JsonNode;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs a three-step OAuth handshake held in memory: request_token stores a new token with its
 * callback, authorize or authenticate gives that token a verifier, and access_token trades the
 * token and matching verifier, once, for an access token for the configured twitter_user, which
 * user later resolves. Any call to configure points twitter4j at these addresses. Header
 * parameters fill in only names that the query or form did not already set.
 */
final class TwitterOAuth {
    private static final String CONSUMER_KEY = "netmediatama-stub-key";
    private static final String CONSUMER_SECRET = "netmediatama-stub-secret";

    /** Request token to {secret, callback, verifier (once authorized)}. */
    private static final Map<String, String[]> requestTokens = new HashMap<>();
    /** Access token to {secret, user id, screen name}. */
    private static final Map<String, String[]> accessTokens = new HashMap<>();

    private TwitterOAuth() {
    }

    static void configure() {
        String oauth = ApiServer.base + "/oauth/";
        System.setProperty("twitter4j.oauth.requestTokenURL", oauth + "request_token");
        System.setProperty("twitter4j.oauth.authorizationURL", oauth + "authorize");
        System.setProperty("twitter4j.oauth.authenticationURL", oauth + "authenticate");
        System.setProperty("twitter4j.oauth.accessTokenURL", oauth + "access_token");
        System.setProperty("twitter4j.oauth.consumerKey", CONSUMER_KEY);
        System.setProperty("twitter4j.oauth.consumerSecret", CONSUMER_SECRET);
    }

    /** The {user id, screen name} of an access token this stand-in gave, or null. */
    static String[] user(String token, String secret) {
        String[] access = accessTokens.get(token);
        return access == null || !access[0].equals(secret) ? null : new String[] {access[1], access[2]};
    }

    static void handle(HttpExchange ex, String path, Map<String, String> p) throws IOException {
        String header = ex.getRequestHeaders().getFirst("Authorization");
        if (header != null && header.startsWith("OAuth ")) {
            Matcher m = Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(header);
            while (m.find()) {
                p.putIfAbsent(m.group(1), URLDecoder.decode(m.group(2), StandardCharsets.UTF_8));
            }
        }
        String token = p.getOrDefault("oauth_token", "");
        String[] request = requestTokens.get(token);
        switch (path) {
            case "/oauth/request_token":
                if (!CONSUMER_KEY.equals(p.get("oauth_consumer_key"))) {
                    text(ex, 401, "Unknown consumer key");
                    return;
                }
                token = "rt" + random();
                String secret = random();
                requestTokens.put(token, new String[] {secret, p.getOrDefault("oauth_callback", "oob"), null});
                text(ex, 200, "oauth_token=" + token + "&oauth_token_secret=" + secret + "&oauth_callback_confirmed=true");
                break;
            case "/oauth/authorize":
            case "/oauth/authenticate":
                if (request == null) {
                    text(ex, 401, "Invalid request token");
                    return;
                }
                request[2] = random().substring(0, 10);
                if (request[1].equals("oob")) {
                    text(ex, 200, "Your PIN: " + request[2]);
                } else {
                    ApiServer.redirect(ex, request[1] + (request[1].contains("?") ? "&" : "?") + "oauth_token=" + token
                            + "&oauth_verifier=" + request[2]);
                }
                break;
            case "/oauth/access_token":
                if (request == null || request[2] == null || !request[2].equals(p.get("oauth_verifier"))) {
                    text(ex, 401, "Invalid request token or verifier");
                    return;
                }
                requestTokens.remove(token);
                JsonNode user = ApiServer.data.get("twitter_user");
                String userId = user.get("user_id").asText();
                String access = userId + "-" + random();
                String accessSecret = random();
                accessTokens.put(access, new String[] {accessSecret, userId, user.get("screen_name").asText()});
                text(ex, 200, "oauth_token=" + access + "&oauth_token_secret=" + accessSecret + "&user_id=" + userId
                        + "&screen_name=" + user.get("screen_name").asText());
                break;
            default:
                text(ex, 404, "No such address");
        }
    }

    private static String random() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static void text(HttpExchange ex, int status, String body) throws IOException {
        ApiServer.send(ex, status, "text/plain; charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
    }
}
