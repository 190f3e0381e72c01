// Stand-in for the HTTP client library: a POST request and its builder, sent with HttpURLConnection.
package c.b.c;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * A POST request. It is sent on its own thread and its outcome is handed to the listener on the
 * main thread.
 *
 * <p>When the system property {@value #SERVER_URL_PROPERTY} is set (for example
 * "http://127.0.0.1:40123"), the scheme, host and port of the URL are replaced by that address;
 * the path and query are kept.
 */
public class a_2 {
    /** System property naming the server that every request is sent to instead. */
    public static final String SERVER_URL_PROPERTY = "stub.server.url";

    private static final int CONNECT_TIMEOUT_MS = 15_000;
    private static final int READ_TIMEOUT_MS = 60_000;

    private final String url;
    private final String contentType;
    private final byte[] body;
    private final Object tag;
    private final e_2 priority;

    private a_2(j builder) {
        this.url = builder.url;
        this.contentType = builder.contentType;
        this.body = builder.body == null ? new byte[0] : builder.body.clone();
        this.tag = builder.tag;
        this.priority = builder.priority;
    }

    /**
     * Sends the request off the main thread and reports the reply body to listener.b, or an error
     * to listener.a; both calls are made on the main thread.
     */
    public void p(c.b.g.p listener) {
        Handler mainThread = new Handler(Looper.getMainLooper());
        Thread worker = new Thread(() -> send(listener, mainThread), "http-" + (tag == null ? "request" : tag));
        worker.setDaemon(true);
        worker.setPriority(priority.threadPriority);
        worker.start();
    }

    private void send(c.b.g.p listener, Handler mainThread) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(target(url)).openConnection();
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
            connection.setReadTimeout(READ_TIMEOUT_MS);
            connection.setDoOutput(true);
            connection.setFixedLengthStreamingMode(body.length);
            if (contentType != null) {
                connection.setRequestProperty("Content-Type", contentType);
            }
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }

            int status = connection.getResponseCode();
            Charset charset = charsetOf(connection.getContentType());
            if (status >= 400) {
                String errorBody = readAll(connection.getErrorStream(), charset);
                String detail = "HTTP " + status
                        + (connection.getResponseMessage() == null ? "" : " " + connection.getResponseMessage());
                c.b.e.a_2 error = new c.b.e.a_2(errorBody, status, detail, null);
                mainThread.post(() -> listener.a(error));
            } else {
                String reply = readAll(connection.getInputStream(), charset);
                mainThread.post(() -> listener.b(reply));
            }
        } catch (IOException | RuntimeException e) {
            c.b.e.a_2 error = new c.b.e.a_2("", 0, String.valueOf(e), e);
            mainThread.post(() -> listener.a(error));
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Returns the URL to contact: the given one, or the same path and query on the server named by
     * {@value #SERVER_URL_PROPERTY} when that is set.
     */
    static String target(String url) {
        String server = System.getProperty(SERVER_URL_PROPERTY);
        if (server == null || server.trim().isEmpty()) {
            return url;
        }
        URI base = URI.create(server.trim());
        URI original = URI.create(url);
        StringBuilder result = new StringBuilder()
                .append(base.getScheme()).append("://").append(base.getRawAuthority());
        if (original.getRawPath() != null) {
            result.append(original.getRawPath());
        }
        if (original.getRawQuery() != null) {
            result.append('?').append(original.getRawQuery());
        }
        return result.toString();
    }

    private static Charset charsetOf(String contentType) {
        if (contentType != null) {
            for (String part : contentType.split(";")) {
                String param = part.trim();
                if (param.toLowerCase(Locale.ROOT).startsWith("charset=")) {
                    String name = param.substring("charset=".length()).replace("\"", "").trim();
                    try {
                        return Charset.forName(name);
                    } catch (RuntimeException ignored) {
                        // Unknown charset: fall back to UTF-8.
                    }
                }
            }
        }
        return StandardCharsets.UTF_8;
    }

    private static String readAll(InputStream in, Charset charset) throws IOException {
        if (in == null) {
            return "";
        }
        try (InputStream stream = in) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = stream.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            return new String(bytes.toByteArray(), charset);
        }
    }

    /**
     * Builder of a POST request.
     */
    public static class j {
        private final String url;
        private String contentType;
        private byte[] body;
        private Object tag;
        private e_2 priority = e_2.MEDIUM;

        /**
         * Starts a POST request to url.
         */
        public j(String url) {
            this.url = url;
        }

        /**
         * Sets the Content-Type of the body.
         */
        public j w(String contentType) {
            this.contentType = contentType;
            return this;
        }

        /**
         * Sets the body bytes.
         */
        public j u(byte[] body) {
            this.body = body;
            return this;
        }

        /**
         * Sets a tag naming the request (used as the name of its thread).
         */
        public j z(Object tag) {
            this.tag = tag;
            return this;
        }

        /**
         * Sets the priority.
         */
        public j y(e_2 priority) {
            this.priority = priority == null ? e_2.MEDIUM : priority;
            return this;
        }

        /**
         * Builds the request.
         */
        public a_2 v() {
            return new a_2(this);
        }
    }
}
