/*
 * Stand-in for the Aliyun OSS service (the server side cannot be had here): a small HTTP server on
 * the loopback address that takes the PutObject requests the OSS Android SDK sends (path-style
 * "PUT /bucket/key"), checks their header signature (OSS HMAC-SHA1 over verb, Content-MD5,
 * Content-Type, Date, x-oss-* headers and resource) against the one credential it was started with,
 * stores the object under root/bucket/key and answers as OSS does: 200 with an ETag, or an
 * <Error> XML body with Code, Message, RequestId and HostId.
 */
package oss.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class OssServer {

    private final File root;
    private final String accessKeyId;
    private final String accessKeySecret;
    private final String securityToken;
    private HttpServer server;

    /** Objects go to root/bucket/key; a bucket exists when its folder under root does. */
    public OssServer(File root, String accessKeyId, String accessKeySecret, String securityToken) {
        this.root = root;
        this.accessKeyId = accessKeyId;
        this.accessKeySecret = accessKeySecret;
        this.securityToken = securityToken;
    }

    public OssServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public String getEndpoint() {
        return "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort();
    }

    public File getRoot() {
        return root;
    }

    public File createBucket(String name) {
        File bucket = new File(root, name);
        bucket.mkdirs();
        return bucket;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String requestId = UUID.randomUUID().toString().replace("-", "").toUpperCase();
        try {
            byte[] body = readAll(exchange.getRequestBody());
            String rawPath = exchange.getRequestURI().getRawPath();
            int slash = rawPath.indexOf('/', 1);
            // Any method but PUT, or a path with no key after the bucket, gets 405 in this stub,
            // unlike OSS, which also serves GET, HEAD, DELETE and its other object and bucket
            // operations.
            if (!"PUT".equals(exchange.getRequestMethod()) || slash < 0 || slash == rawPath.length() - 1) {
                error(exchange, requestId, 405, "MethodNotAllowed", "only PutObject (PUT /bucket/key) is served");
                return;
            }
            String bucket = URLDecoder.decode(rawPath.substring(1, slash), "UTF-8");
            String key = URLDecoder.decode(rawPath.substring(slash + 1), "UTF-8");

            String authorization = exchange.getRequestHeaders().getFirst("Authorization");
            if (authorization == null || !authorization.startsWith("OSS ") || authorization.indexOf(':') < 0) {
                error(exchange, requestId, 403, "AccessDenied", "AccessDenied: the request carries no OSS signature");
                return;
            }
            String givenId = authorization.substring(4, authorization.lastIndexOf(':'));
            String givenSignature = authorization.substring(authorization.lastIndexOf(':') + 1);
            if (!accessKeyId.equals(givenId)) {
                error(exchange, requestId, 403, "InvalidAccessKeyId", "The OSS Access Key Id you provided does not exist in our records.");
                return;
            }
            if (securityToken != null && !securityToken.equals(exchange.getRequestHeaders().getFirst("x-oss-security-token"))) {
                error(exchange, requestId, 403, "InvalidSecurityToken", "The security token you provided is invalid.");
                return;
            }
            // The Date header only enters the signed text and is never compared with the clock,
            // unlike OSS, which refuses a request whose time is too far from its own with
            // RequestTimeTooSkewed.
            String expected = sign(exchange, rawPath);
            if (!expected.equals(givenSignature)) {
                error(exchange, requestId, 403, "SignatureDoesNotMatch", "The request signature we calculated does not match the signature you provided.");
                return;
            }
            File bucketDir = new File(root, bucket);
            // A bucket counts as present only when its folder exists under root, so createBucket
            // is the only way to make one, whereas OSS creates buckets through its own PutBucket
            // request.
            if (bucket.contains("/") || bucket.startsWith(".") || !bucketDir.isDirectory()) {
                error(exchange, requestId, 404, "NoSuchBucket", "The specified bucket does not exist.");
                return;
            }
            File target = new File(bucketDir, key);
            if (!target.getCanonicalPath().startsWith(bucketDir.getCanonicalPath() + File.separator)) {
                error(exchange, requestId, 400, "InvalidObjectName", "The specified object is not valid.");
                return;
            }
            byte[] md5 = MessageDigest.getInstance("MD5").digest(body);
            String contentMd5 = exchange.getRequestHeaders().getFirst("Content-MD5");
            if (contentMd5 != null && !contentMd5.equals(Base64.getEncoder().encodeToString(md5))) {
                error(exchange, requestId, 400, "InvalidDigest", "The Content-MD5 you specified is not valid.");
                return;
            }
            target.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(target)) {
                out.write(body);
            }
            StringBuilder etag = new StringBuilder("\"");
            for (byte b : md5) {
                etag.append(String.format("%02X", b));
            }
            exchange.getResponseHeaders().add("ETag", etag.append('"').toString());
            exchange.getResponseHeaders().add("x-oss-request-id", requestId);
            exchange.sendResponseHeaders(200, -1);
        } catch (Exception e) {
            error(exchange, requestId, 500, "InternalError", String.valueOf(e));
        } finally {
            exchange.close();
        }
    }

    /** OSS header signature: HMAC-SHA1 with the secret, Base64. */
    private String sign(HttpExchange exchange, String rawPath) throws Exception {
        Map<String, String> ossHeaders = new TreeMap<>();
        for (Map.Entry<String, List<String>> h : exchange.getRequestHeaders().entrySet()) {
            String name = h.getKey().toLowerCase();
            if (name.startsWith("x-oss-")) {
                ossHeaders.put(name, String.join(",", h.getValue()).trim());
            }
        }
        StringBuilder toSign = new StringBuilder();
        toSign.append(exchange.getRequestMethod()).append('\n')
                .append(header(exchange, "Content-MD5")).append('\n')
                .append(header(exchange, "Content-Type")).append('\n')
                .append(header(exchange, "Date")).append('\n');
        for (Map.Entry<String, String> h : ossHeaders.entrySet()) {
            toSign.append(h.getKey()).append(':').append(h.getValue()).append('\n');
        }
        toSign.append(URLDecoder.decode(rawPath, "UTF-8"));
        String query = exchange.getRequestURI().getRawQuery();
        // The whole raw query is signed here, whereas OSS adds only its listed sub-resources to
        // the signed resource.
        if (query != null && !query.isEmpty()) {
            toSign.append('?').append(query);
        }
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(accessKeySecret.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        return Base64.getEncoder().encodeToString(mac.doFinal(toSign.toString().getBytes(StandardCharsets.UTF_8)));
    }

    private static String header(HttpExchange exchange, String name) {
        String value = exchange.getRequestHeaders().getFirst(name);
        return value == null ? "" : value;
    }

    private void error(HttpExchange exchange, String requestId, int status, String code, String message) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host");
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error>\n  <Code>" + code + "</Code>\n  <Message>"
                + message + "</Message>\n  <RequestId>" + requestId + "</RequestId>\n  <HostId>" + host
                + "</HostId>\n</Error>\n";
        byte[] bytes = xml.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/xml");
        exchange.getResponseHeaders().add("x-oss-request-id", requestId);
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
