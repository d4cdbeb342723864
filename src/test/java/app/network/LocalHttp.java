/*
 * Serves every path from one loopback HttpServer. It answers each request from fields the test
 * sets, and records the last request into fields the test reads.
 */
package app.network;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

/**
 * A loopback HTTP server whose answer a test sets: status, an optional Location and a body. It
 * keeps the last request's method, query, content type and body.
 */
class LocalHttp {
    final HttpServer server;
    final String base;
    /**
     * volatile, because the handler runs on the server's thread while the test writes and reads
     * these fields from its own thread.
     */
    volatile int status = 200;
    volatile String location;
    volatile byte[] body = new byte[0];
    volatile String method;
    volatile String query;
    volatile String contentType;
    volatile String received;

    LocalHttp() throws Exception {
        // Port 0 binds a free port, and a backlog of 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            method = exchange.getRequestMethod();
            query = exchange.getRequestURI().getRawQuery();
            contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The whole request body is read before answering, and is kept as UTF-8 text.
            for (int n; (n = in.read()) >= 0; ) {
                out.write(n);
            }
            received = out.toString("UTF-8");
            if (location != null) {
                exchange.getResponseHeaders().set("Location", location);
            }
            // An empty body is sent with length -1, which tells HttpServer there is no body at
            // all.
            exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            OutputStream response = exchange.getResponseBody();
            response.write(body);
            response.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /**
     * Sets the status and body together; location is left as it was.
     */
    void answer(int status, String text) throws Exception {
        this.status = status;
        this.body = text.getBytes("UTF-8");
    }
}
