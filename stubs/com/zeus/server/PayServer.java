/*
 * Stand-in for the pay server of the pay module, which is not part of this bundle: a small local
 * HTTP server on 127.0.0.1 that tests and the example start. It serves the platform list from its
 * own setting, creates orders, starts their payment and answers order queries. Every order stays
 * unpaid unless a test's own call marks it paid. The settings file points the pay module at it.
 */
package com.zeus.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class PayServer {

    public static final int PORT = 18361;

    private static HttpServer sServer;
    private static volatile List<String> sPlatforms = Arrays.asList("alipay", "weixin");
    /** Order id to its request. */
    private static final Map<String, JSONObject> sOrders = new ConcurrentHashMap<>();
    private static final Set<String> sPaid = ConcurrentHashMap.newKeySet();
    private static final Set<String> sCancelled = ConcurrentHashMap.newKeySet();
    private static final List<String> sRequests = new CopyOnWriteArrayList<>();
    private static final AtomicInteger sNextOrder = new AtomicInteger(1);

    public static synchronized void start() throws IOException {
        if (sServer != null) {
            return;
        }
        sServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        sServer.createContext("/", PayServer::handle);
        sServer.start();
    }

    /** Forgets the orders, marks and requests, and serves the default platforms again. */
    public static void reset() {
        sPlatforms = Arrays.asList("alipay", "weixin");
        sOrders.clear();
        sPaid.clear();
        sCancelled.clear();
        sRequests.clear();
        sNextOrder.set(1);
    }

    public static void setPlatforms(String... platforms) {
        sPlatforms = Arrays.asList(platforms);
    }

    /** Marks the purchase with this trade number as paid. */
    public static void markPaid(String tradeNo) {
        sPaid.add(tradeNo);
    }

    /** Makes the payment app of this purchase come back cancelled. */
    public static void markCancelled(String tradeNo) {
        sCancelled.add(tradeNo);
    }

    public static int orderCount() {
        return sOrders.size();
    }

    public static int requestCount(String path) {
        int count = 0;
        for (String request : sRequests) {
            if (request.equals(path)) {
                count++;
            }
        }
        return count;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        sRequests.add(path);
        try {
            JSONObject body = new JSONObject(ZeusServer.read(exchange.getRequestBody()));
            JSONObject answer = new JSONObject();
            if ("/platforms".equals(path)) {
                answer.put("platforms", new JSONArray(sPlatforms));
            } else if ("/order/create".equals(path)) {
                if (body.optInt("price") <= 0 || body.optString("tradeNo").isEmpty()) {
                    ZeusServer.reply(exchange, 400, "bad order: price and tradeNo are required");
                    return;
                }
                String orderId = "MO" + sNextOrder.getAndIncrement();
                sOrders.put(orderId, body);
                answer.put("orderId", orderId);
            } else if ("/order/pay".equals(path) || "/order/query".equals(path)) {
                JSONObject order = sOrders.get(body.optString("orderId"));
                if (order == null) {
                    ZeusServer.reply(exchange, 404, "no such order");
                    return;
                }
                String tradeNo = order.optString("tradeNo");
                answer.put("orderId", body.optString("orderId"));
                if ("/order/pay".equals(path)) {
                    answer.put("status", sCancelled.contains(tradeNo) ? "cancelled" : "launched");
                } else {
                    answer.put("status", sPaid.contains(tradeNo) ? "paid" : "unpaid");
                }
            } else {
                ZeusServer.reply(exchange, 404, "not found");
                return;
            }
            ZeusServer.reply(exchange, 200, answer.toString());
        } catch (Exception e) {
            ZeusServer.reply(exchange, 400, String.valueOf(e.getMessage()));
        }
    }
}
