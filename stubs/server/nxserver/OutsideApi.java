/*
 * All tokens, objects and uploads live only in this instance's maps and are lost when the server
 * stops, unlike the real hosts, which keep them.
 */
package nxserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

import nxserver.Http.Reply;
import nxserver.Http.Request;
import nxserver.Http.Router;

/**
 * The outside hosts the app calls, in memory: the Baidu AIP OAuth token and text check
 * (antispam v2), the Aliyun OSS object store (path-style PUT and GET of objects, as the OSS SDK
 * sends them to an IP endpoint) and the VOD upload service of the stand-in upload SDK
 * (POST vod/upload, GET vod/files/{id}).
 */
class OutsideApi {

    /** Baidu access tokens last 30 days. */
    private static final long BAIDU_TOKEN_SECONDS = 30L * 24 * 3600;

    /**
     * The words the text check refuses, with Baidu's label for each (1 违禁, 2 色情, 4 推广,
     * 5 辱骂).
     */
    private static final Map<String, Integer> BANNED = new LinkedHashMap<>();

    static {
        BANNED.put("赌博", 1);
        BANNED.put("毒品", 1);
        BANNED.put("枪支", 1);
        BANNED.put("色情", 2);
        BANNED.put("裸聊", 2);
        BANNED.put("代开发票", 4);
        BANNED.put("加微信", 4);
        BANNED.put("蠢货", 5);
        BANNED.put("去死", 5);
    }

    private static final List<Integer> LABELS = Arrays.asList(1, 2, 3, 4, 5, 6);

    /** First path segments that are not OSS buckets. */
    private static final List<String> RESERVED = Arrays.asList("api", "vod", "oauth", "rest");

    static class Stored {
        final byte[] bytes;
        final String contentType;
        final String etag;
        final long lastModified;

        Stored(byte[] bytes, String contentType) {
            this.bytes = bytes;
            this.contentType = contentType;
            this.etag = md5(bytes);
            this.lastModified = System.currentTimeMillis();
        }
    }

    private final StubServer server;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Long> baiduTokens = new ConcurrentHashMap<>();
    private final Map<String, Stored> objects = new ConcurrentHashMap<>();
    private final Map<String, Stored> vodFiles = new ConcurrentHashMap<>();

    OutsideApi(StubServer server) {
        this.server = server;
    }

    void register(Router router) {
        router.add("POST", "oauth/2.0/token", this::baiduToken);
        router.add("POST", "rest/2.0/antispam/v2/spam", this::baiduSpam);
        router.add("POST", "vod/upload", this::vodUpload);
        router.add("GET", "vod/files/{id}", this::vodFile);
        router.fallback(this::oss);
    }

    boolean hasVodFile(String id) {
        return id != null && vodFiles.containsKey(id);
    }

    //-------------------------------- Baidu --------------------------------

    /**
     * client_credentials grant; any non-empty client id and secret are accepted, as the keys are
     * not known here.
     */
    private Reply baiduToken(Request r) {
        Map<String, String> values = new HashMap<>(r.query);
        values.putAll(r.form());
        if (!"client_credentials".equals(values.get("grant_type"))) {
            return baiduOauthError("unsupported_grant_type", "The authorization grant type is not supported");
        }
        if (isEmpty(values.get("client_id")) || isEmpty(values.get("client_secret"))) {
            return baiduOauthError("invalid_client", "unknown client id");
        }
        String token = "24." + hex(16) + "." + BAIDU_TOKEN_SECONDS + "." + (System.currentTimeMillis() / 1000)
                + "." + (100000000 + random.nextInt(900000000)) + "-" + (1000000 + random.nextInt(9000000));
        baiduTokens.put(token, System.currentTimeMillis() + BAIDU_TOKEN_SECONDS * 1000);
        JsonObject reply = new JsonObject();
        reply.addProperty("access_token", token);
        reply.addProperty("expires_in", BAIDU_TOKEN_SECONDS);
        reply.addProperty("scope", "public brain_all_scope brain_antispam_spam");
        reply.addProperty("session_key", hex(24));
        reply.addProperty("session_secret", hex(16));
        return Reply.json(reply);
    }

    private static Reply baiduOauthError(String error, String description) {
        JsonObject reply = new JsonObject();
        reply.addProperty("error", error);
        reply.addProperty("error_description", description);
        return Reply.json(401, reply);
    }

    /**
     * Refuses a text holding a word of the built-in list: result.spam 1 and one reject entry per
     * label with the words hit. An unknown or expired token answers Baidu's error, without a
     * result.
     */
    private Reply baiduSpam(Request r) {
        long logId = System.currentTimeMillis() * 1000 + random.nextInt(1000);
        String token = r.query("access_token");
        Long expiresAt = token == null ? null : baiduTokens.get(token);
        if (expiresAt == null || expiresAt < System.currentTimeMillis()) {
            return baiduError(logId, 110, "Access token invalid or no longer valid");
        }
        String content = r.form().get("content");
        if (content == null) {
            content = r.query("content");
        }
        if (isEmpty(content)) {
            return baiduError(logId, 282004, "invalid parameter(s)");
        }
        Map<Integer, JsonArray> hits = new LinkedHashMap<>();
        // Baidu's service scores text with its own models. Here the check is only a substring
        // match against the nine fixed words, so every score is exactly 1.0 or 0.0 and review is
        // always empty.
        for (Map.Entry<String, Integer> banned : BANNED.entrySet()) {
            if (content.contains(banned.getKey())) {
                if (!hits.containsKey(banned.getValue())) {
                    hits.put(banned.getValue(), new JsonArray());
                }
                hits.get(banned.getValue()).add(banned.getKey());
            }
        }
        JsonArray reject = new JsonArray();
        JsonArray pass = new JsonArray();
        for (Integer label : LABELS) {
            JsonObject entry = new JsonObject();
            entry.addProperty("label", label);
            if (hits.containsKey(label)) {
                entry.addProperty("score", 1.0);
                entry.add("hit", hits.get(label));
                reject.add(entry);
            } else {
                entry.addProperty("score", 0.0);
                entry.add("hit", new JsonArray());
                pass.add(entry);
            }
        }
        JsonObject result = new JsonObject();
        result.addProperty("spam", reject.size() > 0 ? 1 : 0);
        result.add("reject", reject);
        result.add("review", new JsonArray());
        result.add("pass", pass);
        JsonObject reply = new JsonObject();
        reply.addProperty("log_id", logId);
        reply.add("result", result);
        return Reply.json(reply);
    }

    private static Reply baiduError(long logId, int code, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("log_id", logId);
        reply.addProperty("error_code", code);
        reply.addProperty("error_msg", message);
        return Reply.json(reply);
    }

    //-------------------------------- VOD upload --------------------------------

    private Reply vodUpload(Request r) {
        if (r.body.length == 0) {
            return Reply.error(400, "empty upload");
        }
        if (!server.app().isLiveCredential("upload", r.header("x-vod-access-key-id"), r.header("x-vod-security-token"))) {
            return Reply.error(403, "no live upload credential");
        }
        String name = r.query("name");
        String id = hex(16);
        vodFiles.put(id, new Stored(r.body, contentType(name, r.header("Content-Type"))));
        JsonObject reply = new JsonObject();
        reply.addProperty("id", id);
        reply.addProperty("url", server.url() + "vod/files/" + id);
        return Reply.json(reply);
    }

    private Reply vodFile(Request r) {
        Stored stored = vodFiles.get(r.param("id"));
        if (stored == null) {
            return Reply.error(404, "no such file");
        }
        return new Reply(200, stored.contentType, stored.bytes);
    }

    //-------------------------------- OSS --------------------------------

    /**
     * Path-style object access: PUT /bucket/key stores the bytes when the request carries a live
     * file credential (its access key id in "Authorization: OSS id:signature" and its
     * x-oss-security-token); GET /bucket/key reads them back (public read, as avatars are shown
     * by URL).
     */
    private Reply oss(Request r) {
        if (r.segments.size() < 2 || RESERVED.contains(r.segments.get(0))) {
            return Reply.error(404, "not found");
        }
        String bucket = r.segments.get(0);
        String key = String.join("/", r.segments.subList(1, r.segments.size()));
        String requestId = hex(12).toUpperCase(Locale.ROOT);
        if (r.method.equals("PUT")) {
            String authorization = r.header("Authorization");
            String accessKeyId = null;
            // Only the access key id before the last colon is read, and the signature after it is
            // never checked. Real OSS refuses a request whose signature does not match with
            // SignatureDoesNotMatch.
            if (authorization != null && authorization.startsWith("OSS ") && authorization.indexOf(':') > 4) {
                accessKeyId = authorization.substring(4, authorization.lastIndexOf(':')).trim();
            }
            if (accessKeyId == null || !server.app().isLiveCredential("file", accessKeyId, r.header("x-oss-security-token"))) {
                return ossError(403, "InvalidAccessKeyId", "The OSS Access Key Id you provided does not exist in our records.", requestId);
            }
            Stored stored = new Stored(r.body, contentType(key, r.header("Content-Type")));
            // Buckets are neither created nor checked, so any first path segment outside RESERVED
            // acts as a bucket. Real OSS answers NoSuchBucket for a bucket that does not exist.
            objects.put(bucket + "/" + key, stored);
            return new Reply(200, null, null)
                    .header("ETag", "\"" + stored.etag + "\"")
                    .header("x-oss-request-id", requestId);
        }
        if (r.method.equals("GET") || r.method.equals("HEAD")) {
            Stored stored = objects.get(bucket + "/" + key);
            if (stored == null) {
                return ossError(404, "NoSuchKey", "The specified key does not exist.", requestId);
            }
            SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("GMT"));
            return new Reply(200, stored.contentType, stored.bytes)
                    .header("ETag", "\"" + stored.etag + "\"")
                    .header("Last-Modified", format.format(new Date(stored.lastModified)))
                    .header("x-oss-request-id", requestId);
        }
        // Only PUT, GET and HEAD are served. Every other method, including DELETE and the POST of
        // multipart uploads, gets 405, whereas OSS supports deleting objects and multipart upload.
        return ossError(405, "MethodNotAllowed", "The specified method is not allowed against this resource.", requestId);
    }

    private static Reply ossError(int status, String code, String message, String requestId) {
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error>\n  <Code>" + code + "</Code>\n  <Message>"
                + message + "</Message>\n  <RequestId>" + requestId + "</RequestId>\n  <HostId>127.0.0.1</HostId>\n</Error>\n";
        return new Reply(status, "application/xml", xml.getBytes(StandardCharsets.UTF_8))
                .header("x-oss-request-id", requestId);
    }

    //-------------------------------- helpers --------------------------------

    private static String contentType(String name, String sent) {
        // A .mp4, .png, .jpg or .jpeg name always wins over the Content-Type the client sent. Real
        // OSS keeps a sent Content-Type and falls back to the extension only when none is given.
        String lower = name == null ? "" : name.toLowerCase(Locale.ROOT);
        if (lower.endsWith(".mp4")) {
            return "video/mp4";
        }
        if (lower.endsWith(".png")) {
            return "image/png";
        }
        if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) {
            return "image/jpeg";
        }
        return sent != null ? sent : "application/octet-stream";
    }

    private static boolean isEmpty(String text) {
        return text == null || text.trim().isEmpty();
    }

    private String hex(int bytes) {
        byte[] value = new byte[bytes];
        random.nextBytes(value);
        StringBuilder text = new StringBuilder();
        for (byte b : value) {
            text.append(String.format("%02x", b & 0xff));
        }
        return text.toString();
    }

    private static String md5(byte[] bytes) {
        try {
            StringBuilder text = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                text.append(String.format("%02X", b & 0xff));
            }
            return text.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
