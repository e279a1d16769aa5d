/*
 * Stand-in for the pin API, the remote server that the Change Passcode screen calls and that can't be had here.
 * It serves GET /{mobile}/updatepin?pin=NNNN: without an x-api-key header it answers 403; otherwise it sets the
 * pin of a mobile number it knows and answers {"Status":"Success"}, or {"Status":"Failed"} for a number it
 * doesn't know or a pin that isn't four digits. It keeps the pins in memory.
 * Run it by itself: java stubs/pinapi/PinApiStub.java PORT MOBILE=PIN ...
 */
package pinapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PinApiStub {
    /** The mobile numbers it knows, each with its pin. */
    public final Map<String, String> pins = new ConcurrentHashMap<>();
    private final HttpServer server;

    public PinApiStub(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().split("/");
        String query = exchange.getRequestURI().getQuery();
        int code = 200;
        String body = "";
        if (path.length != 3 || !path[2].equals("updatepin")) {
            code = 404;
        } else if (exchange.getRequestHeaders().getFirst("x-api-key") == null) {
            code = 403;
        } else {
            String pin = query != null && query.startsWith("pin=") ? query.substring(4) : "";
            boolean known = pins.containsKey(path[1]) && pin.matches("\\d{4}");
            if (known) {
                pins.put(path[1], pin);
            }
            body = "{\"Status\":\"" + (known ? "Success" : "Failed") + "\"}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        PinApiStub stub = new PinApiStub(Integer.parseInt(args[0]));
        for (int i = 1; i < args.length; i++) {
            String[] known = args[i].split("=", 2);
            stub.pins.put(known[0], known[1]);
        }
        stub.start();
        System.out.println("Pin API stand-in on http://localhost:" + args[0] + "/ knows " + stub.pins);
    }
}
