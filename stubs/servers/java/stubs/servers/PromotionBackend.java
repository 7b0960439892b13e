package stubs.servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;

/**
 * TODO stand-in: to be written.
 */
class PromotionBackend implements HttpHandler {
    public void handle(HttpExchange exchange) throws IOException {
        StandInServers.send(exchange, 404, "text/plain", "not written yet");
    }
}
