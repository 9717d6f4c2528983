// Stand-in for the remote web servers the app talks to (post pages, media files, remote config):
// a small HTTP server on 127.0.0.1 serving a folder, with "bytes=N-" ranges and an optional
// bytes-per-second limit that makes the body arrive like over a slow network.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LocalWebServer {
    private final File root;
    private HttpServer server;
    private ExecutorService executor;
    private volatile long bytesPerSecond = 0;

    public LocalWebServer(File root) {
        this.root = root;
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    serve(exchange);
                } finally {
                    exchange.close();
                }
            }
        });
        server.start();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + path;
    }

    // 0 means no limit
    public void setBytesPerSecond(long bytesPerSecond) {
        this.bytesPerSecond = bytesPerSecond;
    }

    private static String contentType(String name) {
        if (name.endsWith(".html")) return "text/html";
        if (name.endsWith(".json")) return "application/json";
        if (name.endsWith(".jpg") || name.endsWith(".jpeg")) return "image/jpeg";
        if (name.endsWith(".mp4")) return "video/mp4";
        return "application/octet-stream";
    }

    private void serve(HttpExchange exchange) throws IOException {
        File file = new File(root, exchange.getRequestURI().getPath());
        if (file.isDirectory()) {
            file = new File(file, "index.html");
        }
        if (!file.isFile()) {
            exchange.sendResponseHeaders(404, -1);
            return;
        }
        long length = file.length();
        long start = -1;
        String range = exchange.getRequestHeaders().getFirst("Range");
        // Only the open-ended "bytes=N-" form is honoured; any other Range, such as "bytes=0-99"
        // or "bytes=-500", gets the whole file with 200 instead of the part asked for.
        if (range != null && range.startsWith("bytes=") && range.endsWith("-")) {
            start = Long.parseLong(range.substring("bytes=".length(), range.length() - 1));
        }
        if (start >= length) {
            exchange.getResponseHeaders().set("Content-Range", "bytes */" + length);
            exchange.sendResponseHeaders(416, -1);
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", contentType(file.getName()));
        if (start >= 0) {
            exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + (length - 1) + "/" + length);
            exchange.sendResponseHeaders(206, length - start);
        } else {
            start = 0;
            exchange.sendResponseHeaders(200, length == 0 ? -1 : length);
        }
        InputStream in = new FileInputStream(file);
        try {
            in.skip(start);
            OutputStream out = exchange.getResponseBody();
            byte[] buffer = new byte[8192];
            int count;
            // nanoseconds the bytes sent take at the limit, less the time already slept
            long owed = 0;
            while (true) {
                long limit = bytesPerSecond;
                // at most a tenth of a second's worth per chunk, then wait that tenth
                int chunk = limit > 0 ? (int) Math.max(1, Math.min(buffer.length, limit / 10)) : buffer.length;
                if ((count = in.read(buffer, 0, chunk)) == -1) {
                    break;
                }
                out.write(buffer, 0, count);
                if (limit > 0) {
                    out.flush();
                    owed += count * 1000000000L / limit;
                    long began = System.nanoTime();
                    try {
                        Thread.sleep(Math.max(0, owed / 1000000));
                    } catch (InterruptedException e) {
                        return;
                    }
                    owed -= System.nanoTime() - began;
                }
            }
            out.flush();
        } finally {
            in.close();
        }
    }
}
