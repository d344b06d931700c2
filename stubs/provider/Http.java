package provider;

import org.apache.http.Header;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.util.EntityUtils;

import java.io.IOException;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stands in for the request/reply plumbing of the provider's web server: one parsed request
 * (query, url-encoded form or multipart fields, files, raw body, Basic credentials) and one reply.
 * Served by HttpCore, which sends header names as written ("Content-Range"), as the app reads them.
 */
final class Http {

    private Http() {
    }

    /** One uploaded file part of a multipart body. */
    record Part(String fileName, String type, byte[] data) {
    }

    static final class Req {
        final String method;
        final String path;
        final HttpRequest ex;
        final byte[] body;
        final Map<String, String> params = new LinkedHashMap<>();
        final Map<String, Part> files = new LinkedHashMap<>();

        Req(HttpRequest ex, String path) throws IOException {
            this.ex = ex;
            this.method = ex.getRequestLine().getMethod();
            this.path = path;
            this.body = ex instanceof HttpEntityEnclosingRequest && ((HttpEntityEnclosingRequest) ex).getEntity() != null
                    ? EntityUtils.toByteArray(((HttpEntityEnclosingRequest) ex).getEntity()) : new byte[0];
            decodeForm(URI.create(ex.getRequestLine().getUri()).getRawQuery());
            String type = header("Content-Type");
            if (type == null) type = "";
            if (type.toLowerCase().startsWith("multipart/")) {
                multipart(type);
            } else if (type.toLowerCase().startsWith("application/x-www-form-urlencoded")) {
                decodeForm(text());
            }
        }

        String p(String name) {
            return params.get(name);
        }

        String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        String header(String name) {
            Header h = ex.getFirstHeader(name);
            return h == null ? null : h.getValue();
        }

        /** User and password of a Basic Authorization header, or null. */
        String[] basic() {
            String h = header("Authorization");
            // HTTP treats an authentication scheme name as case-insensitive, but this code matches
            // only "Basic " with that exact case and one space, so a header that starts with
            // "basic " gives null here.
            if (h == null || !h.startsWith("Basic ")) return null;
            try {
                String s = new String(Base64.getDecoder().decode(h.substring(6).trim()), StandardCharsets.UTF_8);
                int c = s.indexOf(':');
                return c < 0 ? null : new String[]{s.substring(0, c), s.substring(c + 1)};
            } catch (IllegalArgumentException e) {
                return null;
            }
        }

        private void decodeForm(String form) {
            if (form == null || form.isEmpty()) return;
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                String v = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            }
        }

        private void multipart(String type) {
            // MIME parameter names are case-insensitive, but this code finds the parameter only as
            // lower-case "boundary=". With no match it returns at once, so no part of the body
            // reaches params or files.
            int b = type.indexOf("boundary=");
            if (b < 0) return;
            String boundary = type.substring(b + 9).split(";")[0].trim().replace("\"", "");
            byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(body, delim, 0);
            while (pos >= 0) {
                int start = pos + delim.length;
                if (start + 2 <= body.length && body[start] == '-' && body[start + 1] == '-') break;
                int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                int next = indexOf(body, delim, start);
                if (headEnd < 0 || next < 0) break;
                String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
                int dataEnd = next - 2; // the CRLF before the next delimiter
                byte[] data = java.util.Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, dataEnd));
                String name = attr(head, "name");
                String fileName = attr(head, "filename");
                String partType = null;
                for (String line : head.split("\r\n")) {
                    if (line.toLowerCase().startsWith("content-type:")) partType = line.substring(13).trim();
                }
                if (name != null) {
                    if (fileName != null || (partType != null && !partType.startsWith("text/plain"))) {
                        files.put(name, new Part(fileName, partType, data));
                    } else {
                        params.put(name, new String(data, StandardCharsets.UTF_8));
                    }
                }
                pos = next;
            }
        }

        private static String attr(String head, String key) {
            int k = head.indexOf("; " + key + "=\"");
            if (k < 0) k = head.indexOf(";" + key + "=\"");
            if (k < 0) return null;
            int s = head.indexOf('"', k) + 1;
            return head.substring(s, head.indexOf('"', s));
        }

        private static int indexOf(byte[] hay, byte[] needle, int from) {
            outer:
            for (int i = from; i <= hay.length - needle.length; i++) {
                for (int j = 0; j < needle.length; j++) {
                    if (hay[i + j] != needle[j]) continue outer;
                }
                return i;
            }
            return -1;
        }
    }

    static final class Reply {
        final int code;
        final String type;
        final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();

        Reply(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }

        Reply header(String name, String value) {
            headers.put(name, value);
            return this;
        }

        static Reply text(String s) {
            return new Reply(200, "text/plain; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
        }

        static Reply json(Object v) {
            return new Reply(200, "application/json; charset=utf-8", Json.write(v).getBytes(StandardCharsets.UTF_8));
        }

        static Reply bytes(byte[] data, String type) {
            return new Reply(200, type == null ? "application/octet-stream" : type, data);
        }

        static Reply status(int code) {
            return new Reply(code, "text/plain; charset=utf-8", String.valueOf(code).getBytes(StandardCharsets.UTF_8));
        }

        void send(HttpResponse ex) {
            ex.setStatusCode(code);
            ex.setHeader("Content-Type", type);
            for (Map.Entry<String, String> h : headers.entrySet()) ex.setHeader(h.getKey(), h.getValue());
            if (code != 304 && body.length > 0) {
                ex.setEntity(new ByteArrayEntity(body, ContentType.parse(type)));
            }
        }
    }

    /** RFC 1123 date, as in Date, Expires and Last-Modified headers. */
    static String httpDate(long millis) {
        // Java's RFC 1123 formatter writes a day below 10 with one digit, as in "Tue, 3 Jun 2008
        // 11:05:30 GMT", while HTTP's fixed date form pads the day to two digits. parseHttpDate
        // reads both forms.
        return DateTimeFormatter.RFC_1123_DATE_TIME.format(ZonedDateTime.ofInstant(java.time.Instant.ofEpochMilli(millis), ZoneOffset.UTC));
    }

    /** Millis of an RFC 1123 date, or -1 when absent or unreadable. */
    static long parseHttpDate(String s) {
        try {
            return s == null ? -1 : ZonedDateTime.parse(s, DateTimeFormatter.RFC_1123_DATE_TIME).toInstant().toEpochMilli();
        } catch (RuntimeException e) {
            return -1;
        }
    }

    /** UTC "yyyy-MM-ddTHH:mm:ss", the form the app parses for event and receipt dates. */
    static String iso(long millis) {
        return DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss").format(ZonedDateTime.ofInstant(java.time.Instant.ofEpochMilli(millis), ZoneOffset.UTC));
    }
}
