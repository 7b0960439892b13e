package stubs.servers;

import com.google.gson.JsonElement;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.Map;

/**
 * Stand-in for PlayHaven's content API (https://api2.playhaven.com/content?token=T&placement=P):
 * answers a placement of data/playhaven.json with its content unit, one item whose buy dispatch
 * carries the placement's store URL. An unknown path or placement fails plainly.
 */
class PlayHavenServer implements HttpHandler {
    private static final String CONTENT = "{\"response\":{\"context\":{\"content\":{\"items\":"
            + "[{\"buy_dispatch\":{\"parameters\":{\"url\":%s}}}]}}}}";

    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = StandInServers.query(exchange.getRequestURI().getRawQuery());
        String placement = query.get("placement");
        JsonElement url = placement == null ? null
                : PromotionBackend.read("playhaven.json").getAsJsonObject().get(placement);
        if (!path.equals("/content")) {
            StandInServers.send(exchange, 404, "text/plain", "no such request: " + exchange.getRequestURI());
        } else if (url == null) {
            StandInServers.send(exchange, 404, "text/plain", "no such placement: " + placement);
        } else {
            // The URL goes in as JSON (a quoted, escaped string).
            StandInServers.send(exchange, 200, "application/json; charset=UTF-8", String.format(CONTENT, url));
        }
    }
}
