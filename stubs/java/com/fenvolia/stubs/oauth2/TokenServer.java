// Stand-in for an OAuth2 authorization server's token endpoint (the TokenUrl that a service's
// retrofit.annotation.AuthorizationOAuth2Explicit names), which can't be had here: a small HTTP server
// on this machine that issues and refreshes tokens for what it is sent. Not part of the app.
package com.fenvolia.stubs.oauth2;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * POST /oauth2/token with a form or JSON body, as OAuth2 (RFC 6749, 4.1.3 and 6) has it:
 * grant_type=authorization_code with a code gives an access token and the refresh token
 * "refresh-&lt;code&gt;"; grant_type=refresh_token with a refresh token it issued gives a new access
 * token; anything else is answered 400 with {"error": ...}. Access tokens are "access-1",
 * "access-2", ... in the order issued, each with the expires_in given at start. The client must send
 * the client id and secret given at start, as HTTP Basic authorization or as client_id/client_secret.
 */
public class TokenServer {
    public static final String PATH = "/oauth2/token";

    private final HttpServer server;
    private final String clientId;
    private final String clientSecret;
    private final long expiresIn;
    private final Set<String> refreshTokens = ConcurrentHashMap.newKeySet();
    private final AtomicInteger accessTokens = new AtomicInteger();

    private TokenServer(HttpServer server, String clientId, String clientSecret, long expiresIn) {
        this.server = server;
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.expiresIn = expiresIn;
        server.createContext(PATH, this::handle);
    }

    /**
     * Port 0 picks a free one; expiresIn is in seconds.
     */
    public static TokenServer start(int port, String clientId, String clientSecret, long expiresIn) throws IOException {
        HttpServer httpServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        TokenServer tokenServer = new TokenServer(httpServer, clientId, clientSecret, expiresIn);
        httpServer.start();
        return tokenServer;
    }

    /**
     * The TokenUrl to give the client, e.g. http://localhost:8091/oauth2/token
     */
    public String getTokenUrl() {
        return "http://" + InetAddress.getLoopbackAddress().getHostName() + ":" + server.getAddress().getPort() + PATH;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> request = readBody(exchange);
        String grantType = request.get("grant_type");
        JsonObject answer = new JsonObject();
        int code = 200;
        // A failed client check always gets 400 in this stub, even when the credentials came in an
        // Authorization header, where RFC 6749 requires 401 with a WWW-Authenticate header for
        // that case.
        if (!"POST".equals(exchange.getRequestMethod()) || !isClient(exchange, request)) {
            code = 400;
            answer.addProperty("error", "invalid_client");
        } else if ("authorization_code".equals(grantType) && !isEmpty(request.get("code"))) {
            String refreshToken = "refresh-" + request.get("code");
            refreshTokens.add(refreshToken);
            addAccessToken(answer);
            answer.addProperty("refresh_token", refreshToken);
        } else if ("refresh_token".equals(grantType) && refreshTokens.contains(request.get("refresh_token"))) {
            addAccessToken(answer);
        } else {
            code = 400;
            answer.addProperty("error", "authorization_code".equals(grantType) || "refresh_token".equals(grantType) ? "invalid_grant" : "unsupported_grant_type");
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        // No Cache-Control: no-store header is sent, though RFC 6749 requires it on every token
        // response.
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private void addAccessToken(JsonObject answer) {
        answer.addProperty("access_token", "access-" + accessTokens.incrementAndGet());
        answer.addProperty("token_type", "Bearer");
        answer.addProperty("expires_in", expiresIn);
    }

    private boolean isClient(HttpExchange exchange, Map<String, String> request) {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        String credentials = request.get("client_id") + ":" + request.get("client_secret");
        if (authorization != null && authorization.startsWith("Basic ")) {
            // The decoded id and secret are compared as they are, without the form-url-decoding
            // that RFC 6749 applies to each before Basic encoding.
            credentials = new String(Base64.getDecoder().decode(authorization.substring(6).trim()), StandardCharsets.UTF_8);
        }
        return credentials.equals(clientId + ":" + clientSecret);
    }

    /**
     * The body's fields, from JSON when the content type says so, else from a url-encoded form.
     */
    private static Map<String, String> readBody(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buffer = new byte[4096];
            for (int read; (read = in.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, read);
            }
        }
        String body = new String(bytes.toByteArray(), StandardCharsets.UTF_8);
        Map<String, String> fields = new HashMap<>();
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        if (contentType != null && contentType.contains("json")) {
            try {
                for (Map.Entry<String, JsonElement> field : new JsonParser().parse(body).getAsJsonObject().entrySet()) {
                    fields.put(field.getKey(), field.getValue().isJsonPrimitive() ? field.getValue().getAsString() : null);
                }
            } catch (RuntimeException notAJsonObject) {
                fields.clear();
            }
            return fields;
        }
        for (String pair : body.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
            }
        }
        return fields;
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
