/*
 * Builds a form-encoded body from the given fields, POSTs it over HttpURLConnection and returns
 * the reply text. Encoding, connecting, writing and reading all sit in one try, so a failure at
 * any step yields an empty string instead of an exception.
 */
package com.bradelia.AsynTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Blocking form posts, for use off the main thread.
 */
public class RequestHandler {

    /**
     * Posts the fields form-encoded and returns the reply body, or "" when the request fails.
     */
    public String sendPostRequest(String requestURL, HashMap<String, String> postDataParams) {
        StringBuilder body = new StringBuilder();
        StringBuilder reply = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : postDataParams.entrySet()) {
                if (body.length() > 0) body.append('&');
                // Each key and value is percent-encoded as UTF-8 with spaces as '+', so {"a":"1
                // 2"} gives a=1+2. Pairs follow HashMap iteration order. A null key or value makes
                // encode throw, and the catch turns that into "".
                body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
            HttpURLConnection conn = (HttpURLConnection) new URL(requestURL).openConnection();
            // Both limits are 15000 ms, so an unreachable or silent host ends in an exception
            // after about 15 s and the method returns "".
            conn.setReadTimeout(15000);
            conn.setConnectTimeout(15000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream os = conn.getOutputStream()) {
                os.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            // Any status other than 200 skips the read and leaves reply empty, so the caller gets
            // the same "" as for a failure.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                try (BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8))) {
                    String line;
                    // readLine drops line breaks, so a multi-line reply comes back joined into one
                    // line.
                    while ((line = br.readLine()) != null) {
                        reply.append(line);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        return reply.toString();
    }
}
