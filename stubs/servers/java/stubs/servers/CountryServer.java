package stubs.servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.Locale;

/**
 * Stand-in for the geoPlugin country-code service (www.geoplugin.net /json.gp). The country is a
 * setting, the system property stubs.country (default US), answered in geoPlugin's JSON, one field
 * a line.
 */
class CountryServer implements HttpHandler {
    public void handle(HttpExchange exchange) throws IOException {
        if (!exchange.getRequestURI().getPath().equals("/json.gp")) {
            StandInServers.send(exchange, 404, "text/plain", "not found");
            return;
        }
        String code = System.getProperty("stubs.country", "US");
        String name = new Locale("", code).getDisplayCountry(Locale.ENGLISH);
        StandInServers.send(exchange, 200, "application/json", "{\n"
                + "  \"geoplugin_request\":\"" + exchange.getRemoteAddress().getAddress().getHostAddress() + "\",\n"
                + "  \"geoplugin_status\":200,\n"
                + "  \"geoplugin_countryCode\":\"" + code + "\",\n"
                + "  \"geoplugin_countryName\":\"" + name + "\"\n"
                + "}\n");
    }
}
