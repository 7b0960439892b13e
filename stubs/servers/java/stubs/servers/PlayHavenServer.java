package stubs.servers;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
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
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = PromotionBackend.query(exchange.getRequestURI().getRawQuery());
        String placement = query.get("placement");
        JsonElement url = placement == null ? null
                : PromotionBackend.read("playhaven.json").getAsJsonObject().get(placement);
        if (!path.equals("/content")) {
            StandInServers.send(exchange, 404, "text/plain", "no such request: " + exchange.getRequestURI());
        } else if (url == null) {
            StandInServers.send(exchange, 404, "text/plain", "no such placement: " + placement);
        } else {
            JsonObject parameters = new JsonObject();
            parameters.add("url", url);
            JsonObject dispatch = new JsonObject();
            dispatch.add("parameters", parameters);
            JsonObject item = new JsonObject();
            item.add("buy_dispatch", dispatch);
            JsonArray items = new JsonArray();
            items.add(item);
            JsonObject content = new JsonObject();
            content.add("items", items);
            JsonObject context = new JsonObject();
            context.add("content", content);
            JsonObject response = new JsonObject();
            response.add("context", context);
            JsonObject body = new JsonObject();
            body.add("response", response);
            StandInServers.send(exchange, 200, "application/json; charset=UTF-8", body.toString());
        }
    }
}
