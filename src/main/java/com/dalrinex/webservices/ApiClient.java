/*
 * Performs one blocking HTTP POST per call and returns the reply body as a string, so callers must
 * keep it off the main thread. It builds the form body from the params map, writes it, and accepts
 * status 200 only before reading the whole reply. Every exception is caught, logged with the URL
 * and turned into null. The Context argument is never read.
 */
package com.dalrinex.webservices;

import android.content.Context;

import com.dalrinex.utils.DebugLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class ApiClient {

    /**
     * Posts the params form-encoded (no body when they are null) and returns the reply's body, or
     * null on any failure, an error status included.
     */
    public static String request(String url, HashMap<String, String> params, Context context) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            if (params != null) {
                StringBuilder body = new StringBuilder();
                // HashMap has no fixed order, so the pairs may appear in any order. Each key and
                // value is URL-encoded as UTF-8, with spaces as '+'. Example: {a: "x y", b: "1&2"}
                // gives a=x+y&b=1%262, or the two pairs swapped. A null value is sent as the text
                // "null".
                for (Map.Entry<String, String> param : params.entrySet()) {
                    body.append(body.length() > 0 ? "&" : "").append(URLEncoder.encode(param.getKey(), "UTF-8"))
                            .append('=').append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
                }
                // Output must be enabled before getOutputStream. The try block closes the stream,
                // finishing the body before the response code is read.
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.toString().getBytes("UTF-8"));
                }
            }
            // Only 200 counts as success. Other success codes, such as 201 or 204, also give null.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream reply = new ByteArrayOutputStream();
                // Copies in 4 KB chunks until read returns -1, holding the whole body in memory.
                byte[] buffer = new byte[4096];
                for (int read; (read = in.read(buffer)) != -1; ) {
                    reply.write(buffer, 0, read);
                }
                // Decodes the bytes as UTF-8 whatever charset the reply declares.
                return reply.toString("UTF-8");
            }
        } catch (Exception ex) {
            DebugLog.log("ApiClient", url + ": " + ex);
            return null;
        }
    }
}
