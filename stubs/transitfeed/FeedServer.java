// Stand-in for the transit agency's live prediction feed, computed from timetable.txt and the clock.
package transitfeed;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalTime;
import java.util.Arrays;

/**
 * GET /predictions?stop=TAG[&route=TAG] answers the next arrivals at the stop, one a line:
 * routeTag, directionTitle, branch, minutes (tab-separated; "0" when due). The port is the one
 * in the app's prediction_feed_url string.
 */
public class FeedServer {
    public static final int PORT = 8642;
    private static final String TIMETABLE = "stubs/transitfeed/timetable.txt";
    private static final int ARRIVALS_PER_DIRECTION = 2;
    /** The running server is kept JVM-wide: Robolectric may load this class once per sandbox. */
    private static final String RUNNING = FeedServer.class.getName();

    /** Starts serving, unless this JVM already serves or another process holds the port. */
    public static synchronized void start() throws IOException {
        if (System.getProperties().get(RUNNING) != null) {
            return;
        }
        HttpServer server;
        try {
            server = HttpServer.create(new InetSocketAddress(PORT), 0);
        } catch (BindException e) {
            return;
        }
        server.createContext("/predictions", FeedServer::answer);
        server.start();
        System.getProperties().put(RUNNING, server);
    }

    /** Stops the server started in this JVM, if any. */
    public static synchronized void stop() {
        HttpServer server = (HttpServer) System.getProperties().remove(RUNNING);
        if (server != null) {
            server.stop(0);
        }
    }

    private static void answer(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getQuery();
        byte[] body = predict(parameter(query, "stop"), parameter(query, "route"))
                .getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String parameter(String query, String name) {
        for (String pair : String.valueOf(query).split("&")) {
            if (pair.startsWith(name + "=")) {
                return pair.substring(name.length() + 1);
            }
        }
        return null;
    }

    /**
     * Timetable columns: routeTag, directionTitle, branch, first departure (HH:MM), headway and
     * minutes between stops, stop tags in order. Vehicles leave from the first departure on, all day.
     */
    private static String predict(String stopTag, String routeTag) throws IOException {
        LocalTime time = LocalTime.now();
        int now = time.getHour() * 60 + time.getMinute();
        StringBuilder answer = new StringBuilder();
        for (String line : Files.readAllLines(Paths.get(TIMETABLE), StandardCharsets.UTF_8)) {
            String[] f = line.split("\t");
            if (line.startsWith("#") || (routeTag != null && !routeTag.equals(f[0]))) {
                continue;
            }
            int index = Arrays.asList(f[6].split(",")).indexOf(stopTag);
            if (index < 0) {
                continue;
            }
            LocalTime first = LocalTime.parse(f[3]);
            int headway = Integer.parseInt(f[4]);
            int arrival = first.getHour() * 60 + first.getMinute() + index * Integer.parseInt(f[5]);
            int wait = now <= arrival ? arrival - now : Math.floorMod(arrival - now, headway);
            for (int k = 0; k < ARRIVALS_PER_DIRECTION; k++) {
                answer.append(f[0]).append('\t').append(f[1]).append('\t').append(f[2]).append('\t')
                        .append(wait + k * headway).append('\n');
            }
        }
        return answer.toString();
    }
}
