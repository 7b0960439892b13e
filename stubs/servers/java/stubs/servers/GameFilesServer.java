package stubs.servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Stand-in for the game's file host (gamefiles.example): serves the ad network mapping file
 * /ropeescape2_android.txt from stubs/servers/data. Which data file it is, is a setting, the system
 * property stubs.adnetworks (default ropeescape2_android.txt); a missing file answers 404.
 */
class GameFilesServer implements HttpHandler {
    public void handle(HttpExchange exchange) throws IOException {
        Path file = StandInServers.data(System.getProperty("stubs.adnetworks", "ropeescape2_android.txt"));
        if (!exchange.getRequestURI().getPath().equals("/ropeescape2_android.txt") || !Files.isRegularFile(file)) {
            StandInServers.send(exchange, 404, "text/plain", "not found");
            return;
        }
        StandInServers.send(exchange, 200, "text/plain", Files.readAllBytes(file));
    }
}
