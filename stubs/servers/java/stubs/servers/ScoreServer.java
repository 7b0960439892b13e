package stubs.servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsExchange;

import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the game's score server (https://scores.example/score/rope2/), keeping each
 * player's best score in memory for the JVM's life. A request that carries an access token over
 * plain HTTP is refused with 403.
 * - publish_score3.php?score&level&access_token&faboid&faboname&version&checksum&c1&c2 stores the
 *   score: "1" when it is the player's new best, "0" when the stored best stays, "error: ..." for a
 *   bad request (score or level not a number, no id or name, a checksum that is not a number). A
 *   publish without an access token is a guest's; names are kept as sent (the game cleans them);
 *   version, c1 and c2 are not kept.
 * - fetch_scores2.php?faboid&scores answers one line of "name_id_score_standing_guest_level;"
 *   entries, standing being the global rank: scores=0 the ten best, 1 ten from four above the player,
 *   2 the player's friends in the order they first published (this stand-in knows no friend
 *   lists: every signed-in player is everyone's friend).
 * - character_regular_head.jpg is the default head picture (stubs/servers/data), on either port.
 * Anything else answers 404.
 */
class ScoreServer implements HttpHandler {
    private static final String BASE = "/score/rope2/";

    static class Entry {
        String id, name;
        int score, level;
        boolean guest;
    }

    /** By player id, in the order the players first published. */
    private final Map<String, Entry> mScores = new LinkedHashMap<String, Entry>();

    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = StandInServers.query(exchange.getRequestURI().getRawQuery());
        if (query.containsKey("access_token") && !(exchange instanceof HttpsExchange)) {
            StandInServers.send(exchange, 403, "text/plain", "access token over plain HTTP");
        } else if (path.equals(BASE + "publish_score3.php")) {
            StandInServers.send(exchange, 200, "text/plain", publish(query) + "\n");
        } else if (path.equals(BASE + "fetch_scores2.php")) {
            StandInServers.send(exchange, 200, "text/plain", fetch(query) + "\n");
        } else if (path.equals(BASE + "character_regular_head.jpg")) {
            StandInServers.send(exchange, 200, "image/jpeg", Files.readAllBytes(StandInServers.data("character_regular_head.jpg")));
        } else {
            StandInServers.send(exchange, 404, "text/plain", "not found");
        }
    }

    private synchronized String publish(Map<String, String> query) {
        Entry entry = new Entry();
        entry.id = query.get("faboid");
        entry.name = query.get("faboname");
        String checksum = query.get("checksum");
        entry.guest = query.get("access_token") == null || query.get("access_token").isEmpty();
        try {
            entry.score = Integer.parseInt(query.get("score"));
            entry.level = Integer.parseInt(query.get("level"));
        } catch (NumberFormatException e) {
            return "error: score and level must be numbers";
        }
        if (entry.id == null || entry.id.isEmpty() || entry.name == null || entry.name.isEmpty()) return "error: no player";
        if (checksum == null || !checksum.matches("\\d+")) return "error: bad checksum";
        Entry best = mScores.get(entry.id);
        if (best != null && best.score >= entry.score) {
            best.name = entry.name;
            return "0";
        }
        mScores.put(entry.id, entry);
        return "1";
    }

    private synchronized String fetch(Map<String, String> query) {
        String mode = query.get("scores");
        List<Entry> ranked = new ArrayList<Entry>(mScores.values());
        ranked.sort(new Comparator<Entry>() {
            public int compare(Entry a, Entry b) {
                return b.score - a.score;
            }
        });
        List<Entry> answer;
        if ("0".equals(mode)) {
            answer = ranked.subList(0, Math.min(10, ranked.size()));
        } else if ("1".equals(mode)) {
            int start = Math.max(0, ranked.indexOf(mScores.get(query.get("faboid"))) - 4);
            answer = ranked.subList(start, Math.min(start + 10, ranked.size()));
        } else if ("2".equals(mode)) {
            answer = new ArrayList<Entry>();
            for (Entry entry : mScores.values()) if (!entry.guest) answer.add(entry);
        } else {
            return "error: scores must be 0, 1 or 2";
        }
        StringBuilder line = new StringBuilder();
        for (Entry entry : answer) {
            line.append(entry.name).append('_').append(entry.id).append('_').append(entry.score).append('_')
                    .append(ranked.indexOf(entry) + 1).append('_').append(entry.guest ? 1 : 0).append('_')
                    .append(entry.level).append(';');
        }
        return line.toString();
    }
}
