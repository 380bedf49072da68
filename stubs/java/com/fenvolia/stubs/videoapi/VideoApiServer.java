// Stand-in for the video web API (its v3 REST endpoints), which can't be had here: a small HTTP
// server on this machine that answers the paths the app calls, computing every answer from the
// videos in the data file it ships (videoapi/videos.json, from stubs/data). Not part of the app.
package com.fenvolia.stubs.videoapi;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Serves /youtube/v3/{search, videoCategories, videos, channels, playlists, playlistItems, activities}.
 * Every request needs "Authorization: Bearer <token>" (any non-empty token), else 403.
 * <p>
 * Start it with {@link #start(int)} (port 0 picks a free one) and point the app at
 * {@link #getBaseUrl()} with the system property retrofit.baseUrl; or run {@link #main} from the
 * command line.
 */
public class VideoApiServer {
    public static final String PATH = "/youtube/v3/";

    private final HttpServer server;
    private final ExecutorService executor;
    private final VideoApiData data;

    private VideoApiServer(HttpServer server, VideoApiData data) {
        this.server = server;
        this.data = data;
        this.executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "video-api-stand-in");
            thread.setDaemon(true);
            return thread;
        });
        server.setExecutor(executor);
        server.createContext(PATH, this::handle);
    }

    public static VideoApiServer start(int port) throws IOException {
        HttpServer httpServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        VideoApiServer videoApiServer = new VideoApiServer(httpServer, VideoApiData.load());
        httpServer.start();
        return videoApiServer;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /**
     * The URL to give the app as its base URL, e.g. http://localhost:8089/youtube/v3/
     */
    public String getBaseUrl() {
        return "http://" + InetAddress.getLoopbackAddress().getHostName() + ":" + getPort() + PATH;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    private void handle(HttpExchange exchange) throws IOException {
        int code;
        JsonObject answer;
        try {
            String authorization = exchange.getRequestHeaders().getFirst("Authorization");
            String resource = exchange.getRequestURI().getPath().substring(PATH.length());
            if (authorization == null || !authorization.startsWith("Bearer ") || authorization.substring(7).trim().isEmpty()) {
                throw new VideoApiData.ApiError(403, "forbidden", "The request is missing a valid OAuth 2.0 access token (Authorization: Bearer ...).");
            }
            if (!"GET".equals(exchange.getRequestMethod())) {
                // The real API also takes writes such as POST inserts on playlists and
                // playlistItems; here every method but GET gets 405.
                throw new VideoApiData.ApiError(405, "methodNotAllowed", "Only GET is served by this stand-in.");
            }
            answer = data.answer(resource, parseQuery(exchange.getRequestURI().getRawQuery()));
            code = 200;
        } catch (VideoApiData.ApiError e) {
            code = e.code;
            answer = e.toJson();
        } catch (RuntimeException e) {
            code = 500;
            answer = new VideoApiData.ApiError(500, "backendError", String.valueOf(e)).toJson();
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * The first value of each parameter; "+" and %xx decoded.
     */
    static Map<String, String> parseQuery(String rawQuery) throws IOException {
        Map<String, String> parameters = new HashMap<>();
        if (rawQuery == null) {
            return parameters;
        }
        for (String pair : rawQuery.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int equals = pair.indexOf('=');
            String key = URLDecoder.decode(equals < 0 ? pair : pair.substring(0, equals), "UTF-8");
            String value = equals < 0 ? "" : URLDecoder.decode(pair.substring(equals + 1), "UTF-8");
            parameters.putIfAbsent(key, value);
        }
        return parameters;
    }

    /**
     * Usage: VideoApiServer [port]. Prints the base URL and runs until stopped.
     */
    public static void main(String[] args) throws Exception {
        VideoApiServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Video API stand-in at " + server.getBaseUrl());
        System.out.println("Point the app at it with -Dretrofit.baseUrl=" + server.getBaseUrl());
        Thread.currentThread().join();
    }
}
