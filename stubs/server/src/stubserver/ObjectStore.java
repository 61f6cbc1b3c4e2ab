/*
 * Part of the stub server (stands in for the app's backend): the object storage behind Huawei OBS and Alibaba
 * OSS. Both SDKs address an IP endpoint path-style, /<bucket>/<key>, so every path no handler claims is an
 * object. Objects are files under a temp dir (seeded from stubs/server/data/storage/<bucket>/<key>, so the
 * images and pages the configuration links to are objects too).
 *  - GET (with Range) and HEAD need no credentials (public-read buckets, presigned and plain URLs alike);
 *  - PUT (or copy with x-oss-/x-obs-/x-amz-copy-source), POST ?append&position=, DELETE and POST <bucket>?delete
 *    need a security token that the storage-token endpoint issued and that has not expired.
 * Errors are the XML the SDKs parse (Code, plus the EC header OSS sends).
 */
package stubserver;

import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

public class ObjectStore {
    private static final String[] PREFIXES = {"x-oss-", "x-obs-", "x-amz-"};

    private final File root;
    /** bucket/key of the objects made by append (Appendable); others are Normal. */
    private final Map<String, Boolean> appendable = new HashMap<>();
    private final Map<String, String> contentTypes = new HashMap<>();

    ObjectStore(File seed) throws IOException {
        this.root = Files.createTempDirectory("stub-storage").toFile();
        if (seed.isDirectory()) {
            copyTree(seed.toPath(), root.toPath());
        }
    }

    /** The directory holding the buckets. */
    public File root() {
        return root;
    }

    /** The file of an object (it may not exist). */
    public File file(String bucket, String key) {
        File f = new File(new File(root, bucket), key);
        if (!f.toPath().normalize().startsWith(root.toPath())) {
            throw new IllegalArgumentException("key outside the storage: " + key);
        }
        return f;
    }

    void clear() {
        try {
            deleteTree(root.toPath());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    void handle(Request req) throws IOException {
        String path = req.path();
        int slash = path.indexOf('/');
        String bucket = slash < 0 ? path : path.substring(0, slash);
        String key = slash < 0 ? "" : path.substring(slash + 1);
        String method = req.method();
        if (bucket.isEmpty()) {
            error(req, 404, "NoSuchBucket", null, "");
            return;
        }
        if (method.equals("GET") || method.equals("HEAD")) {
            get(req, bucket, key);
            return;
        }
        // Only the security token is checked here. The request signature, from the Authorization
        // header or a presigned query, is never verified, unlike OSS and OBS, which reject a
        // request whose signature does not match.
        String denied = req.state().checkStorageToken(securityToken(req));
        if (denied != null) {
            error(req, 403, denied, "0002-00000001", key);
        } else if (method.equals("POST") && key.isEmpty() && req.query().containsKey("delete")) {
            deleteMultiple(req, bucket);
        } else if (key.isEmpty()) {
            error(req, 405, "MethodNotAllowed", null, key);
        } else if (method.equals("POST") && req.query().containsKey("append")) {
            append(req, bucket, key);
        } else if (method.equals("PUT") && prefixed(req, "copy-source") != null) {
            copy(req, bucket, key, prefixed(req, "copy-source"));
        } else if (method.equals("PUT")) {
            put(req, bucket, key);
        } else if (method.equals("DELETE")) {
            delete(bucket, key);
            req.send(204, null, null);
        } else {
            error(req, 405, "MethodNotAllowed", null, key);
        }
    }

    private void get(Request req, String bucket, String key) throws IOException {
        // An empty key gives NoSuchKey here, unlike the real services, where a GET on the bucket
        // itself lists its objects. A bucket also need not exist: a GET under an unknown bucket
        // name ends as NoSuchKey rather than the NoSuchBucket that OSS and OBS return.
        File f = key.isEmpty() ? null : file(bucket, key);
        if (f == null || !f.isFile()) {
            error(req, 404, "NoSuchKey", "0026-00000001", key);
            return;
        }
        byte[] all = Files.readAllBytes(f.toPath());
        objectHeaders(req, bucket, key, all);
        req.responseHeader("Accept-Ranges", "bytes");
        String range = req.header("Range");
        if (range == null || !range.startsWith("bytes=") || range.contains(",")) {
            req.send(200, null, all);
            return;
        }
        String[] se = range.substring(6).trim().split("-", -1);
        long len = all.length;
        long start;
        long end;
        if (se[0].isEmpty()) {
            start = Math.max(0, len - Long.parseLong(se[1]));
            end = len - 1;
        } else {
            start = Long.parseLong(se[0]);
            end = se[1].isEmpty() ? len - 1 : Math.min(Long.parseLong(se[1]), len - 1);
        }
        // An unsatisfiable range always gets 416 here. OSS by default ignores an invalid range and
        // returns the whole object with 200, unless the request sets x-oss-range-behavior to
        // standard.
        if (start >= len || end < start) {
            req.responseHeader("Content-Range", "bytes */" + len);
            error(req, 416, "InvalidRange", null, key);
            return;
        }
        byte[] part = new byte[(int) (end - start + 1)];
        System.arraycopy(all, (int) start, part, 0, part.length);
        req.responseHeader("Content-Range", "bytes " + start + "-" + end + "/" + len);
        req.send(206, null, part);
    }

    private void put(Request req, String bucket, String key) throws IOException {
        byte[] body = req.body();
        File f = file(bucket, key);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), body);
        String id = bucket + "/" + key;
        synchronized (this) {
            appendable.remove(id);
            contentTypes.put(id, req.header("Content-Type"));
        }
        req.responseHeader("ETag", etag(body));
        req.send(200, null, null);
    }

    /** Appends at position, which must equal the object's length (0 makes a new appendable object). */
    private void append(Request req, String bucket, String key) throws IOException {
        byte[] body = req.body();
        File f = file(bucket, key);
        String id = bucket + "/" + key;
        long position;
        try {
            position = Long.parseLong(req.query().get("position"));
        } catch (NumberFormatException e) {
            error(req, 400, "InvalidArgument", null, key);
            return;
        }
        synchronized (this) {
            long len = f.isFile() ? f.length() : 0;
            if (f.isFile() && !appendable.containsKey(id)) {
                error(req, 409, "ObjectNotAppendable", null, key);
                return;
            }
            if (position != len) {
                setPrefixed(req, "next-append-position", String.valueOf(len));
                error(req, 409, "PositionNotEqualToLength", "0026-00000016", key);
                return;
            }
            f.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(f, true)) {
                out.write(body);
            }
            if (!appendable.containsKey(id)) {
                appendable.put(id, true);
                contentTypes.put(id, req.header("Content-Type"));
            }
            setPrefixed(req, "next-append-position", String.valueOf(len + body.length));
        }
        req.responseHeader("ETag", etag(Files.readAllBytes(f.toPath())));
        req.send(200, null, null);
    }

    /** source: "/bucket/key" (URL-encoded) of the copy-source header. */
    private void copy(Request req, String bucket, String key, String source) throws IOException {
        String src = URLDecoder.decode(source.replace("+", "%2B"), "UTF-8");
        if (src.startsWith("/")) {
            src = src.substring(1);
        }
        int slash = src.indexOf('/');
        File from = slash > 0 ? file(src.substring(0, slash), src.substring(slash + 1)) : null;
        if (from == null || !from.isFile()) {
            error(req, 404, "NoSuchKey", "0026-00000001", src);
            return;
        }
        File to = file(bucket, key);
        to.getParentFile().mkdirs();
        if (!from.equals(to)) {
            Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        synchronized (this) {
            appendable.remove(bucket + "/" + key);
            // The copy always takes the source's stored content type. Any x-oss-metadata-directive
            // or x-obs-metadata-directive asking to replace the metadata is ignored, whereas OSS
            // and OBS would then use the metadata sent with the copy request.
            contentTypes.put(bucket + "/" + key, contentTypes.get(src));
        }
        byte[] bytes = Files.readAllBytes(to.toPath());
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<CopyObjectResult><LastModified>"
                + DateTimeFormatter.ISO_INSTANT.format(Instant.ofEpochMilli(to.lastModified()))
                + "</LastModified><ETag>" + etag(bytes) + "</ETag></CopyObjectResult>";
        req.send(200, "application/xml", xml.getBytes(StandardCharsets.UTF_8));
    }

    private synchronized void delete(String bucket, String key) {
        File f = file(bucket, key);
        f.delete();
        appendable.remove(bucket + "/" + key);
        contentTypes.remove(bucket + "/" + key);
    }

    /** POST <bucket>?delete with <Delete><Quiet>..</Quiet><Object><Key>..</Key></Object>..</Delete>. */
    private void deleteMultiple(Request req, String bucket) throws IOException {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<DeleteResult>");
        try {
            // No Content-MD5 header is required or checked. OSS requires one on a multiple-delete
            // request and rejects the request without it.
            org.w3c.dom.Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(req.body()));
            NodeList quiet = doc.getElementsByTagName("Quiet");
            boolean isQuiet = quiet.getLength() > 0 && "true".equalsIgnoreCase(quiet.item(0).getTextContent().trim());
            NodeList keys = doc.getElementsByTagName("Key");
            for (int i = 0; i < keys.getLength(); i++) {
                String key = keys.item(i).getTextContent();
                delete(bucket, key);
                if (!isQuiet) {
                    xml.append("<Deleted><Key>").append(escape(key)).append("</Key></Deleted>");
                }
            }
        } catch (Exception e) {
            error(req, 400, "MalformedXML", null, "");
            return;
        }
        xml.append("</DeleteResult>");
        req.send(200, "application/xml", xml.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void objectHeaders(Request req, String bucket, String key, byte[] all) {
        String id = bucket + "/" + key;
        String type;
        boolean isAppendable;
        synchronized (this) {
            type = contentTypes.get(id);
            isAppendable = appendable.containsKey(id);
        }
        req.responseHeader("Content-Type", type != null ? type : guessType(key));
        req.responseHeader("ETag", etag(all));
        req.responseHeader("Last-Modified", DateTimeFormatter.RFC_1123_DATE_TIME
                .format(Instant.ofEpochMilli(file(bucket, key).lastModified()).atOffset(ZoneOffset.UTC)));
        setPrefixed(req, "object-type", isAppendable ? "Appendable" : "Normal");
        if (isAppendable) {
            setPrefixed(req, "next-append-position", String.valueOf(all.length));
        }
    }

    private void error(Request req, int status, String code, String ec, String key) throws IOException {
        String requestId = req.state().hex(12);
        for (String p : PREFIXES) {
            req.responseHeader(p + "request-id", requestId);
        }
        if (ec != null) {
            req.responseHeader("x-oss-ec", ec);
        }
        req.responseHeader("error-code", code);
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>" + code + "</Code><Message>" + code
                + "</Message><RequestId>" + requestId + "</RequestId><HostId>127.0.0.1</HostId><Key>" + escape(key)
                + "</Key>" + (ec != null ? "<EC>" + ec + "</EC>" : "") + "</Error>";
        req.send(status, "application/xml", xml.getBytes(StandardCharsets.UTF_8));
    }

    /** A header of any of the three prefixes (OSS, OBS, OBS in its S3-compatible V2 mode). */
    private static String prefixed(Request req, String name) {
        for (String p : PREFIXES) {
            String v = req.header(p + name);
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    private static void setPrefixed(Request req, String name, String value) {
        for (String p : PREFIXES) {
            req.responseHeader(p + name, value);
        }
    }

    /** The STS token of a request: the security-token header (OSS, OBS) or, for presigned URLs, the query. */
    private static String securityToken(Request req) {
        String token = prefixed(req, "security-token");
        return token != null ? token : req.query().get("security-token");
    }

    private static String etag(byte[] bytes) {
        try {
            StringBuilder sb = new StringBuilder("\"");
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                sb.append(String.format("%02X", b & 0xff));
            }
            return sb.append('"').toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String guessType(String key) {
        String k = key.toLowerCase();
        if (k.endsWith(".json")) {
            return "application/json";
        } else if (k.endsWith(".html")) {
            return "text/html; charset=utf-8";
        } else if (k.endsWith(".png")) {
            return "image/png";
        } else if (k.endsWith(".jpg") || k.endsWith(".jpeg")) {
            return "image/jpeg";
        }
        return "application/octet-stream";
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static void copyTree(final Path from, final Path to) throws IOException {
        Files.walkFileTree(from, new SimpleFileVisitor<Path>() {
            @Override
            public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) throws IOException {
                Files.createDirectories(to.resolve(from.relativize(dir).toString()));
                return FileVisitResult.CONTINUE;
            }

            @Override
            public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
                Files.copy(file, to.resolve(from.relativize(file).toString()), StandardCopyOption.REPLACE_EXISTING);
                return FileVisitResult.CONTINUE;
            }
        });
    }

    private static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) {
            return;
        }
        Files.walkFileTree(dir, new SimpleFileVisitor<Path>() {
            @Override
            public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
                Files.delete(file);
                return FileVisitResult.CONTINUE;
            }

            @Override
            public FileVisitResult postVisitDirectory(Path d, IOException e) throws IOException {
                Files.delete(d);
                return FileVisitResult.CONTINUE;
            }
        });
    }
}
