package nxserver;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The small HTTP layer of the stand-in server: a request read from an exchange, a reply, and a
 * router that maps a method and a path pattern ("api/users/{userId}/follow") to a handler.
 */
class Http {

    static final Gson GSON = new Gson();

    /**
     * One incoming request. Path and query values are URL-decoded.
     */
    static class Request {
        final String method;
        final List<String> segments;
        final Map<String, String> query;
        final Map<String, String> params = new HashMap<>();
        final HttpExchange exchange;
        final byte[] body;

        Request(HttpExchange exchange) throws IOException {
            this.exchange = exchange;
            this.method = exchange.getRequestMethod().toUpperCase();
            this.segments = splitPath(exchange.getRequestURI().getRawPath());
            this.query = parseForm(exchange.getRequestURI().getRawQuery());
            this.body = readAll(exchange.getRequestBody());
        }

        String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        String param(String name) {
            return params.get(name);
        }

        long paramLong(String name) {
            try {
                return Long.parseLong(params.get(name));
            } catch (NumberFormatException e) {
                throw new Halt(Reply.error(400, "bad " + name));
            }
        }

        String query(String name) {
            return query.get(name);
        }

        int queryInt(String name, int otherwise) {
            String value = query.get(name);
            if (value == null || value.isEmpty()) {
                return otherwise;
            }
            try {
                return Integer.parseInt(value);
            } catch (NumberFormatException e) {
                throw new Halt(Reply.error(400, "bad " + name));
            }
        }

        long queryLong(String name, long otherwise) {
            String value = query.get(name);
            if (value == null || value.isEmpty()) {
                return otherwise;
            }
            try {
                return Long.parseLong(value);
            } catch (NumberFormatException e) {
                throw new Halt(Reply.error(400, "bad " + name));
            }
        }

        String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }

        /**
         * The JSON body as the given bean; an empty or broken body is a 400.
         */
        <T> T json(Class<T> type) {
            try {
                T value = GSON.fromJson(bodyText(), type);
                if (value == null) {
                    throw new Halt(Reply.error(400, "empty body"));
                }
                return value;
            } catch (JsonSyntaxException e) {
                throw new Halt(Reply.error(400, "bad json"));
            }
        }

        Map<String, String> form() {
            return parseForm(bodyText());
        }
    }

    /**
     * One reply: status, headers and bytes.
     */
    static class Reply {
        final int status;
        final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();

        Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.body = body;
            if (contentType != null) {
                headers.put("Content-Type", contentType);
            }
        }

        static Reply json(Object value) {
            return json(200, value);
        }

        static Reply json(int status, Object value) {
            return new Reply(status, "application/json;charset=UTF-8",
                    GSON.toJson(value).getBytes(StandardCharsets.UTF_8));
        }

        static Reply error(int status, String message) {
            Map<String, Object> error = new LinkedHashMap<>();
            error.put("status", status);
            error.put("message", message);
            return json(status, error);
        }

        Reply header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }

    /**
     * Thrown by a handler to answer at once with the reply it carries.
     */
    static class Halt extends RuntimeException {
        private static final long serialVersionUID = 1L;

        final Reply reply;

        Halt(Reply reply) {
            super(null, null, false, false);
            this.reply = reply;
        }
    }

    interface Handler {
        Reply handle(Request request) throws IOException;
    }

    /**
     * Routes by method and path pattern; a request that matches no route goes to the fallback.
     */
    static class Router {
        private final List<Object[]> routes = new ArrayList<>();
        private Handler fallback;

        void add(String method, String pattern, Handler handler) {
            routes.add(new Object[]{method, splitPath(pattern), handler});
        }

        void fallback(Handler handler) {
            this.fallback = handler;
        }

        @SuppressWarnings("unchecked")
        Reply route(Request request) throws IOException {
            boolean pathKnown = false;
            for (Object[] route : routes) {
                List<String> pattern = (List<String>) route[1];
                Map<String, String> found = match(pattern, request.segments);
                if (found == null) {
                    continue;
                }
                pathKnown = true;
                if (route[0].equals(request.method)) {
                    request.params.putAll(found);
                    return ((Handler) route[2]).handle(request);
                }
            }
            if (pathKnown) {
                return Reply.error(405, "method not allowed");
            }
            if (fallback != null) {
                return fallback.handle(request);
            }
            return Reply.error(404, "not found");
        }

        private static Map<String, String> match(List<String> pattern, List<String> path) {
            if (pattern.size() != path.size()) {
                return null;
            }
            Map<String, String> found = new HashMap<>();
            for (int i = 0; i < pattern.size(); i++) {
                String part = pattern.get(i);
                if (part.startsWith("{") && part.endsWith("}")) {
                    found.put(part.substring(1, part.length() - 1), path.get(i));
                } else if (!part.equals(path.get(i))) {
                    return null;
                }
            }
            return found;
        }
    }

    /**
     * Answers one exchange through the router; a Halt gives its reply, any other fault a 500.
     */
    static void serve(HttpExchange exchange, Router router) throws IOException {
        Reply reply;
        try {
            reply = router.route(new Request(exchange));
        } catch (Halt halt) {
            reply = halt.reply;
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = Reply.error(500, String.valueOf(e));
        }
        for (Map.Entry<String, String> header : reply.headers.entrySet()) {
            exchange.getResponseHeaders().set(header.getKey(), header.getValue());
        }
        boolean head = "HEAD".equalsIgnoreCase(exchange.getRequestMethod());
        if (reply.body == null || reply.body.length == 0 || head) {
            exchange.sendResponseHeaders(reply.status, -1);
        } else {
            exchange.sendResponseHeaders(reply.status, reply.body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(reply.body);
            out.flush();
        }
        exchange.close();
    }

    static List<String> splitPath(String rawPath) {
        List<String> parts = new ArrayList<>();
        if (rawPath == null) {
            return parts;
        }
        for (String part : rawPath.split("/")) {
            if (!part.isEmpty()) {
                parts.add(decode(part.replace("+", "%2B")));
            }
        }
        return parts;
    }

    static Map<String, String> parseForm(String raw) {
        if (raw == null || raw.isEmpty()) {
            return Collections.emptyMap();
        }
        Map<String, String> values = new LinkedHashMap<>();
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            values.put(decode(key), decode(value));
        }
        return values;
    }

    static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (IllegalArgumentException | java.io.UnsupportedEncodingException e) {
            return text;
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
