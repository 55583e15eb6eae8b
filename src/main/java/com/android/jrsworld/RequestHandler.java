/*
 * Sends JSON POSTs and plain GETs over HttpURLConnection and returns the body of the reply as one
 * string. Both public calls go through send. send first passes the URL through target, so a set
 * jrsworld.backend property redirects every request, as the tests rely on.
 */
package com.android.jrsworld;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Blocking HTTP calls for the AsyncTasks. Each returns the reply's body, or "" when the request
 * fails, which the callers' JSON parsing then rejects.
 */
public class RequestHandler {
    private static final String TAG = "RequestHandler";

    /**
     * When this system property is set (e.g. http://127.0.0.1:8080), every request goes to that
     * base address with the path and query of the URL it was given; unset, URLs go out as written.
     */
    public static final String BASE_URL_PROPERTY = "jrsworld.backend";

    public String sendPostRequest(String requestURL, String json) {
        return send(requestURL, json);
    }

    public String sendGetRequest(String requestURL) {
        return send(requestURL, null);
    }

    /**
     * A null body sends a GET, anything else a POST of that JSON.
     */
    private String send(String requestURL, String body) {
        try {
            HttpURLConnection conn = (HttpURLConnection) target(requestURL).openConnection();
            // Fifteen seconds to connect and fifteen per read. A stalled server ends in the
            // IOException branch rather than holding the AsyncTask forever.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            if (body != null) {
                conn.setRequestMethod("POST");
                // setDoOutput has to be set before getOutputStream is asked for.
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json");
                try (OutputStream os = conn.getOutputStream()) {
                    os.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            StringBuilder response = new StringBuilder();
            // An error status makes getInputStream throw, so such replies also come back as ""
            // with their body unread.
            try (BufferedReader reader = new BufferedReader(
                    new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    // readLine drops line breaks, so a reply on several lines is joined into one;
                    // JSON still parses.
                    response.append(line);
                }
            }
            return response.toString();
        } catch (IOException e) {
            Log.e(TAG, "send: " + requestURL, e);
            return "";
        }
    }

    private static URL target(String requestURL) throws IOException {
        URL url = new URL(requestURL);
        String base = System.getProperty(BASE_URL_PROPERTY);
        if (base == null || base.isEmpty()) {
            return url;
        }
        // With base B and a URL whose path is /api/v1/login and whose query is x=1, the result is
        // B/api/v1/login?x=1. A URL with no path gets "/", and any fragment is dropped.
        String path = url.getPath().isEmpty() ? "/" : url.getPath();
        return new URL(base + path + (url.getQuery() == null ? "" : "?" + url.getQuery()));
    }
}
