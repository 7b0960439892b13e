package stubs.servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;

/**
 * Stand-in for the geoPlugin country-code service (www.geoplugin.net /json.gp). The country is a
 * setting, the system property stubs.country (default US), answered as a JSON object with the
 * country code on a line of its own, the one field the game reads.
 */
class CountryServer implements HttpHandler {
    public void handle(HttpExchange exchange) throws IOException {
        if (!exchange.getRequestURI().getPath().equals("/json.gp")) {
            StandInServers.send(exchange, 404, "text/plain", "not found");
            return;
        }
        StandInServers.send(exchange, 200, "application/json",
                "{\n  \"geoplugin_countryCode\":\"" + System.getProperty("stubs.country", "US") + "\"\n}\n");
    }
}
