package stubs.servers;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the promotion SDK's backend (https://sdk.gamedeals.example/), answering from the
 * data files in stubs/servers/data:
 * /settings: settings.json (colours, strings, ad formats);
 * /promotions?ad_format=F&context=C: the games of promotions.json that are promoted in format F;
 * /assets?type=T: the images of assets.json of type T (every type without one);
 * /images/NAME: the image files the answers name, from data/images.
 * Each answer is wrapped in {"response": ...}; an unknown path, parameter value or file fails
 * plainly with 404 or 400.
 */
class PromotionBackend implements HttpHandler {
    private static final List<String> FORMATS = Arrays.asList("scratch", "games_list");
    private static final List<String> CONTEXTS = Arrays.asList("direct", "gift_screen");
    private static final Map<String, String> ASSET_FIELDS = new LinkedHashMap<String, String>();

    static {
        ASSET_FIELDS.put("GiftBackgroundImage", "gift_background_images");
        ASSET_FIELDS.put("GiftWrapImage", "gift_wrap_images");
        ASSET_FIELDS.put("HeaderBarLogo", "header_bar_logos");
        ASSET_FIELDS.put("GamesListBackgroundImage", "games_list_background_images");
    }

    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = StandInServers.query(exchange.getRequestURI().getRawQuery());
        if (path.equals("/settings")) {
            answer(exchange, read("settings.json"));
        } else if (path.equals("/promotions")) {
            promotions(exchange, query.get("ad_format"), query.get("context"));
        } else if (path.equals("/assets")) {
            assets(exchange, query.get("type"));
        } else if (path.startsWith("/images/")) {
            Path file = StandInServers.data("images").resolve(path.substring("/images/".length()));
            if (path.indexOf('/', "/images/".length()) >= 0 || !Files.isRegularFile(file)) {
                StandInServers.send(exchange, 404, "text/plain", "no such image: " + path);
            } else {
                StandInServers.send(exchange, 200, "image/png", Files.readAllBytes(file));
            }
        } else {
            StandInServers.send(exchange, 404, "text/plain", "no such path: " + path);
        }
    }

    private void promotions(HttpExchange exchange, String adFormat, String context) throws IOException {
        if (!FORMATS.contains(adFormat) || !CONTEXTS.contains(context)) {
            StandInServers.send(exchange, 400, "text/plain",
                    "ad_format (" + FORMATS + ") and context (" + CONTEXTS + ") are needed");
            return;
        }
        JsonArray games = new JsonArray();
        for (JsonElement element : read("promotions.json").getAsJsonObject().getAsJsonArray("promotions")) {
            JsonObject game = element.getAsJsonObject();
            if (game.remove("ad_formats").getAsJsonArray().contains(new JsonPrimitive(adFormat))) {
                games.add(game);
            }
        }
        answer(exchange, games);
    }

    private void assets(HttpExchange exchange, String type) throws IOException {
        if (type != null && !ASSET_FIELDS.containsKey(type)) {
            StandInServers.send(exchange, 400, "text/plain", "unknown asset type: " + type);
            return;
        }
        JsonObject all = read("assets.json").getAsJsonObject();
        JsonObject response = new JsonObject();
        for (Map.Entry<String, String> field : ASSET_FIELDS.entrySet()) {
            if (type == null || type.equals(field.getKey())) {
                JsonArray images = all.getAsJsonArray(field.getKey());
                response.add(field.getValue(), images == null ? new JsonArray() : images);
            }
        }
        answer(exchange, response);
    }

    private static void answer(HttpExchange exchange, JsonElement response) throws IOException {
        JsonObject body = new JsonObject();
        body.add("response", response);
        StandInServers.send(exchange, 200, "application/json; charset=UTF-8", body.toString());
    }

    static JsonElement read(String name) throws IOException {
        Reader reader = new InputStreamReader(Files.newInputStream(StandInServers.data(name)), StandardCharsets.UTF_8);
        try {
            return JsonParser.parseReader(reader);
        } finally {
            reader.close();
        }
    }
}
