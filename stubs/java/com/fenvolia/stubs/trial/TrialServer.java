// Stand-in for the trial server (trial.CommunicatorTrial's apptrials API), which can't be had here: a
// small HTTP server on this machine that refuses every trial, whether asked to start one or for one's
// end date. Not part of the app.
package com.fenvolia.stubs.trial;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Answers /_ah/api/apptrials/v1/trial with 403 and {"success":false,"errorMessage":...}.
 * Start it with {@link #start(int)} (port 0 picks a free one) and give {@link #getBaseUrl()} to
 * ActivityStartTrial.startTrial(activity, server) or UtilTrial.startTrial(server).
 */
public class TrialServer {
    public static final String PATH = "/_ah/api/apptrials/v1/trial";

    private final HttpServer server;

    private TrialServer(HttpServer server) {
        this.server = server;
        server.createContext(PATH, this::handle);
    }

    public static TrialServer start(int port) throws IOException {
        HttpServer httpServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        TrialServer trialServer = new TrialServer(httpServer);
        httpServer.start();
        return trialServer;
    }

    /**
     * The server argument of the trial calls, e.g. http://localhost:8090/
     */
    public String getBaseUrl() {
        return "http://" + InetAddress.getLoopbackAddress().getHostName() + ":" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] body = "{\"success\":false,\"errorMessage\":\"No trial is given for this app.\"}".getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(403, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
