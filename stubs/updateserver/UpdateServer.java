// A plain stand-in for the app's update server, not the real one: it serves the files of one folder
// over HTTP on 127.0.0.1 (the update JSON that fetchUpdateInfo reads and the APK it names).
package updateserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public final class UpdateServer {
    private UpdateServer() {
    }

    /** Serves root on 127.0.0.1:port (0 picks a free port) and returns the started server. */
    public static HttpServer start(Path root, int port) throws IOException {
        Path base = root.toAbsolutePath().normalize();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> serve(base, exchange));
        server.start();
        return server;
    }

    private static void serve(Path base, HttpExchange exchange) throws IOException {
        try (exchange) {
            if (!"GET".equals(exchange.getRequestMethod())) {
                exchange.sendResponseHeaders(405, -1);
                return;
            }
            Path file = base.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
            if (!file.startsWith(base) || !Files.isRegularFile(file)) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            String name = file.getFileName().toString();
            String type = name.endsWith(".json") ? "application/json"
                : name.endsWith(".apk") ? "application/vnd.android.package-archive"
                : "application/octet-stream";
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(200, Files.size(file));
            try (OutputStream out = exchange.getResponseBody()) {
                Files.copy(file, out);
            }
        }
    }

    /** Arguments: the folder to serve, then the port (0 or absent: a free one). */
    public static void main(String[] args) throws IOException {
        Path root = Paths.get(args.length > 0 ? args[0] : ".");
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 0;
        HttpServer server = start(root, port);
        System.out.println("Serving " + root.toAbsolutePath().normalize() + " at http://127.0.0.1:"
            + server.getAddress().getPort() + "/");
    }
}
