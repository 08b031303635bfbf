// Stand-in for the app maker's servers (ad config, ad-status endpoints, custom ads, "more apps",
// the games catalogue, the forgot-passcode mailer), which are unknown, and host of the Drive
// stand-in (DriveServer). It listens on loopback port 80; stubs/hosts points their names here. A
// GET is answered from data/<host><path>@<query>, else from data/<host><path>; the mailer's
// form bodies are recorded. A test may replace what a path answers with answer(...).
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

public class StandInServer {
    public static final String MAILER = "mail.example";
    private static final Path DATA = Paths.get(System.getProperty("standin.data", "stubs/server/data"));
    private static final Map<String, Object[]> ANSWERS = new ConcurrentHashMap<>();
    private static final List<String> MAILS = new CopyOnWriteArrayList<>();
    private static final List<String> SERVED = new CopyOnWriteArrayList<>();
    private static HttpServer server;

    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 50);
        } catch (BindException alreadyRunning) {
            return;
        }
        server.createContext("/", StandInServer::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    /** Makes host+path answer with this status and body instead of its data file. */
    public static void answer(String hostAndPath, int status, String body) {
        ANSWERS.put(hostAndPath, new Object[] {status, body});
    }

    public static void reset() {
        DriveServer.reset();
        ANSWERS.clear();
        MAILS.clear();
        SERVED.clear();
    }

    /** The form bodies (email, password) the forgot-passcode mailer was asked to send. */
    public static List<String> mails() {
        return MAILS;
    }

    /** Every host+path asked for since the last reset. */
    public static List<String> served() {
        return SERVED;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host");
        host = host == null ? "" : host.replaceFirst(":\\d+$", "");
        String path = exchange.getRequestURI().getPath();
        SERVED.add(host + path);
        if (host.equals(DriveServer.HOST)) {
            DriveServer.handle(exchange);
            return;
        }
        int status = 200;
        byte[] body;
        Object[] answer = ANSWERS.get(host + path);
        if (answer != null) {
            status = (Integer) answer[0];
            body = ((String) answer[1]).getBytes("UTF-8");
        } else if (host.equals(MAILER)) {
            MAILS.add(new String(exchange.getRequestBody().readAllBytes(), "UTF-8"));
            body = "sent".getBytes("UTF-8");
        } else {
            String query = exchange.getRequestURI().getRawQuery();
            Path file = DATA.resolve(host + path + (query == null ? "" : "@" + query)).normalize();
            if (!Files.isRegularFile(file)) {
                file = DATA.resolve(host + path).normalize();
            }
            if (file.startsWith(DATA) && Files.isRegularFile(file)) {
                body = Files.readAllBytes(file);
            } else {
                status = 404;
                body = "not found".getBytes("UTF-8");
            }
        }
        exchange.getResponseHeaders().set("Content-Type", path.endsWith(".json") ? "application/json" : path.endsWith(".png") ? "image/png" : "text/plain");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
