package stubs.servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.file.Files;

/**
 * Stand-in for Facebook's Graph API profile pictures (https://graph.facebook.com/<id>/picture):
 * every user's picture is the same small placeholder JPEG, stubs/servers/data/profile_picture.jpg.
 * Ids are numbers: any other id answers 404, as the Graph API answers an unknown id with an error.
 */
class PictureServer implements HttpHandler {
    public void handle(HttpExchange exchange) throws IOException {
        if (!exchange.getRequestURI().getPath().matches("/[0-9]+/picture")) {
            StandInServers.send(exchange, 404, "text/plain", "not found");
            return;
        }
        StandInServers.send(exchange, 200, "image/jpeg", Files.readAllBytes(StandInServers.data("profile_picture.jpg")));
    }
}
