// Stand-in for the reactions server that ReactionsDispatcher.REACTIONS_URL names (it can't be had
// here): it takes the JSON that ReactionInfo.toString() writes, adds the counts to per-video totals,
// prints each post and answers that video's totals, or 400 to a body it can't read.
package reactions;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

public class ReactionsServer {
    private static final String PATH = "/api/v1/reaction/";

    private final HttpServer server;
    private final Map<Integer, Map<String, Integer>> totals = new TreeMap<>();

    private ReactionsServer(HttpServer server) {
        this.server = server;
    }

    /** Starts on a free loopback port. */
    public static ReactionsServer start() throws IOException {
        HttpServer httpServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        ReactionsServer reactionsServer = new ReactionsServer(httpServer);
        httpServer.createContext(PATH, reactionsServer::handle);
        httpServer.start();
        return reactionsServer;
    }

    public String url() {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + PATH;
    }

    public synchronized Map<String, Integer> totals(int videoId) {
        return new TreeMap<>(totals.getOrDefault(videoId, new TreeMap<>()));
    }

    public void stop() {
        server.stop(1); // lets an answer being written finish
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        int status = 200;
        String answer;
        try {
            answer = add(body);
        } catch (RuntimeException e) {
            status = 400;
            answer = "{\"error\":\"unreadable reactions\"}";
        }
        System.out.println("reactions server: POST " + body + " -> " + status + " " + answer);
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private synchronized String add(String body) {
        JsonObject post = JsonParser.parseString(body).getAsJsonObject();
        int videoId = post.get("video_id").getAsInt();
        Map<String, Integer> counts = new TreeMap<>(totals.getOrDefault(videoId, new TreeMap<>()));
        for (JsonElement reaction : post.getAsJsonArray("reactions")) {
            for (Map.Entry<String, JsonElement> count : reaction.getAsJsonObject().entrySet()) {
                counts.merge(count.getKey(), count.getValue().getAsInt(), Integer::sum);
            }
        }
        totals.put(videoId, counts);
        JsonObject answer = new Gson().toJsonTree(counts).getAsJsonObject();
        answer.addProperty("video_id", videoId);
        return answer.toString();
    }
}
