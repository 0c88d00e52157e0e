package app;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;

import org.robolectric.shadows.ShadowLooper;

import download.SessionStore;

/** A small HTTP server on 127.0.0.1 that answers every path with one status and body. */
final class TestServer implements AutoCloseable {

    final HttpServer server;
    /** When set, the body's second half waits for it. */
    final CountDownLatch hold;

    TestServer(int status, byte[] body, CountDownLatch hold) throws IOException {
        this.hold = hold;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body, 0, body.length / 2);
                out.flush();
                if (hold != null) {
                    hold.await();
                }
                out.write(body, body.length / 2, body.length - body.length / 2);
            } catch (InterruptedException | IOException e) {
                exchange.close();
            }
        });
        server.start();
    }

    String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    @Override
    public void close() {
        server.stop(0);
    }

    /** Waits for the running downloads to end, then runs what they posted to the main thread. */
    static void awaitDownloads() throws InterruptedException {
        for (int i = 0; i < 200 && !SessionStore.instance.downloads.isEmpty(); i++) {
            Thread.sleep(50);
        }
        ShadowLooper.idleMainLooper();
    }
}
