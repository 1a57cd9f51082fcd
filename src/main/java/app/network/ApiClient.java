/*
 * Opens an HttpURLConnection to the given url and returns the whole response body decoded as
 * UTF-8. With params null it sends a GET and appends a non-null session id to the query string,
 * joined with "&" when the url already holds a "?". Otherwise it form-encodes a copy of params,
 * adds the session id, and writes the result as the POST body. buildQuery produces both encodings,
 * and the connection is disconnected once the body is read, even if reading throws.
 */
package app.network;

import android.util.Pair;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's HTTP helper. fetch sends a GET when params is null and otherwise POSTs them
 * form-encoded; the session id goes with the request as the sID parameter.
 */
public final class ApiClient {
    private ApiClient() {
    }

    public static String fetch(String url, List<Pair<String, String>> params, String sessionId) throws IOException {
        HttpURLConnection connection;
        if (params == null) {
            if (sessionId != null) {
                List<Pair<String, String>> query = new ArrayList<>();
                query.add(new Pair<>("sID", sessionId));
                url = url + (url.contains("?") ? "&" : "?") + buildQuery(query);
            }
            connection = (HttpURLConnection) new URL(url).openConnection();
        } else {
            // A copy, so adding the session pair never changes the caller's list.
            List<Pair<String, String>> form = new ArrayList<>(params);
            if (sessionId != null) {
                form.add(new Pair<>("sID", sessionId));
            }
            byte[] body = buildQuery(form).getBytes(StandardCharsets.UTF_8);
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // The body is fully built first, so its exact length is known; these settings must
            // come before getOutputStream, which opens the connection.
            connection.setFixedLengthStreamingMode(body.length);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
        }
        // For an error status HttpURLConnection throws here instead of returning a stream, so
        // fetch reports it as an IOException.
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                text.write(buffer, 0, read);
            }
            // Decoding once after all reads keeps a multi-byte character that spans two buffers
            // intact.
            return text.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    /** The pairs URL-encoded as k=v joined by &amp;. */
    public static String buildQuery(List<Pair<String, String>> params) throws UnsupportedEncodingException {
        StringBuilder query = new StringBuilder();
        for (Pair<String, String> pair : params) {
            // Only separators go between pairs, so an empty list gives "".
            if (query.length() > 0) {
                query.append('&');
            }
            // URLEncoder uses form encoding, so ("q", "a b") becomes "q=a+b".
            query.append(URLEncoder.encode(pair.first, "UTF-8")).append('=').append(URLEncoder.encode(pair.second, "UTF-8"));
        }
        return query.toString();
    }
}
