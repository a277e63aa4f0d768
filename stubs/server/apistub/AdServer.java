/*
 * Plain stand-in for the ad server that AdvertisePagerAdapter calls (netmediatama.ads.url = /www/delivery/ of
 * ApiServer): avw.php picks an ad of the zone, remembers the view under the caller's n and redirects to the ad's
 * image with a cookie; ck.php, given that cookie, redirects to the ad's click address, a /web/ page of this server.
 * The ads and the top-menu links come from api-data.json.
 */
package apistub;

import com.fasterxml.jackson.databind.JsonNode;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class AdServer {
    /** The n of each view, to the index of the ad shown. */
    private static final Map<String, Integer> views = new HashMap<>();

    private AdServer() {
    }

    static void handle(HttpExchange ex, String path, Map<String, String> p) throws IOException {
        JsonNode ads = ApiServer.data.get("ads");
        String n = p.getOrDefault("n", "");
        if (path.equals("/www/delivery/avw.php")) {
            List<Integer> zone = new ArrayList<>();
            for (int i = 0; i < ads.size(); i++) {
                if (ads.get(i).get("zone_id").asText().equals(p.get("zoneid"))) {
                    zone.add(i);
                }
            }
            if (zone.isEmpty() || n.isEmpty()) {
                ApiServer.notFound(ex, "No banner for this zone");
                return;
            }
            int ad = zone.get(views.size() % zone.size());
            views.put(n, ad);
            ex.getResponseHeaders().add("Set-Cookie", "OAVIEW_" + n + "=" + ad + "; Path=/www/delivery/");
            ApiServer.redirect(ex, ApiServer.abs(ads.get(ad).get("image").asText()));
        } else if (path.equals("/www/delivery/ck.php")) {
            Integer ad = views.get(n);
            if (ad == null || !String.valueOf(ad).equals(cookie(ex, "OAVIEW_" + n))) {
                ApiServer.notFound(ex, "No banner was shown under this n");
                return;
            }
            ApiServer.redirect(ex, ApiServer.abs(ads.get(ad).get("link").asText()));
        } else {
            page(ex, path);
        }
    }

    private static String cookie(HttpExchange ex, String name) {
        String header = ex.getRequestHeaders().getFirst("Cookie");
        for (String pair : header == null ? new String[0] : header.split(";")) {
            String[] kv = pair.trim().split("=", 2);
            if (kv.length == 2 && kv[0].equals(name)) {
                return kv[1];
            }
        }
        return null;
    }

    /** The page behind an ad or a top-menu link: its title and, for an ad, its description. */
    private static void page(HttpExchange ex, String path) throws IOException {
        for (String list : new String[] {"ads", "top_menu"}) {
            for (JsonNode link : ApiServer.data.get(list)) {
                if (link.get("link").asText().equals(path)) {
                    String html = "<html><head><title>" + link.get("title").asText() + "</title></head><body><h1>"
                            + link.get("title").asText() + "</h1><p>" + link.path("description").asText() + "</p></body></html>";
                    ApiServer.send(ex, 200, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
                    return;
                }
            }
        }
        ApiServer.notFound(ex, "No such page");
    }
}
