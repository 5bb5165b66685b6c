/*
 * Stand-in for the Zeus server, which is not part of this bundle: a small local HTTP server on
 * 127.0.0.1 that tests and the example start. It serves the switch config, answers whether a
 * device is a registered test device, and keeps the reports sent to it. The settings file points
 * the SDK at it.
 */
package com.zeus.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ZeusServer {

    public static final int PORT = 18360;

    private static HttpServer sServer;
    private static final Map<String, Boolean> sSwitches = new ConcurrentHashMap<>();
    private static final Set<String> sTestDevices = ConcurrentHashMap.newKeySet();
    private static final List<String> sRequests = new CopyOnWriteArrayList<>();

    public static synchronized void start() throws IOException {
        if (sServer != null) {
            return;
        }
        sServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        sServer.createContext("/", ZeusServer::handle);
        sServer.start();
    }

    public static synchronized void stop() {
        if (sServer != null) {
            sServer.stop(0);
            sServer = null;
        }
    }

    /** Forgets the switches, test devices and requests. */
    public static void reset() {
        sSwitches.clear();
        sTestDevices.clear();
        sRequests.clear();
    }

    public static void setSwitch(String key, boolean on) {
        sSwitches.put(key, on);
    }

    public static void registerTestDevice(String id) {
        sTestDevices.add(id);
    }

    /** Each request received, as its path followed by its body. */
    public static List<String> requests() {
        return sRequests;
    }

    public static int requestCount(String path) {
        int count = 0;
        for (String request : sRequests) {
            if (request.startsWith(path + " ")) {
                count++;
            }
        }
        return count;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = read(exchange.getRequestBody());
        sRequests.add(path + " " + body);
        String answer;
        try {
            if ("/config".equals(path)) {
                answer = new JSONObject(sSwitches).toString();
            } else if ("/testdevice".equals(path)) {
                JSONObject ids = new JSONObject(body);
                answer = "0";
                for (String key : new String[]{"androidId", "oaid", "imei"}) {
                    if (sTestDevices.contains(ids.optString(key, ""))) {
                        answer = "1";
                    }
                }
            } else if (path.startsWith("/report/")) {
                answer = "ok";
            } else {
                reply(exchange, 404, "not found");
                return;
            }
        } catch (Exception e) {
            reply(exchange, 400, String.valueOf(e.getMessage()));
            return;
        }
        reply(exchange, 200, answer);
    }

    static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toString(StandardCharsets.UTF_8);
    }

    static void reply(HttpExchange exchange, int code, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
