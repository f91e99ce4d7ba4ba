package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the servers behind the online parameters and the ads' icon, impression, click and download URLs.
 * It serves a folder on loopback, on a free port. A path under /r/ answers 302 to the same path without that /r/,
 * so /r/r/x redirects twice before x is served. In .json files, {base} becomes this server's address. Every request
 * is recorded, so a caller can see which URLs were reached.
 */
public class StubServer {
    private final File mFolder;
    private final HttpServer mServer;
    private final List<String> mRequests = new ArrayList<String>();

    public StubServer(File folder) throws IOException {
        mFolder = folder;
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
        mServer.start();
    }

    public String getBaseUrl() {
        return "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + mServer.getAddress().getPort();
    }

    /**
     * The path and query of every request so far, oldest first.
     */
    public synchronized List<String> getRequests() {
        return new ArrayList<String>(mRequests);
    }

    public void stop() {
        mServer.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        String uri = exchange.getRequestURI().toString();
        String path = exchange.getRequestURI().getPath();
        synchronized (this) {
            mRequests.add(uri);
        }
        File file = new File(mFolder, path);
        if (path.startsWith("/r/")) {
            exchange.getResponseHeaders().set("Location", uri.substring("/r".length()));
            exchange.sendResponseHeaders(302, -1);
        } else if (!file.isFile()) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            byte[] body = Files.readAllBytes(file.toPath());
            if (path.endsWith(".json")) {
                body = new String(body, StandardCharsets.UTF_8).replace("{base}", getBaseUrl()).getBytes(StandardCharsets.UTF_8);
            }
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
        }
        exchange.close();
    }
}
