// Stand-in for the Google Drive v3 REST server (www.googleapis.com/drive/v3), used under tests in
// place of Google's. A small local HTTP server on a free port that keeps the files of one
// appDataFolder in a folder, serving only the calls drive.GoogleSignOutHelper makes: files.list
// (q on name / mimeType / trashed), files.create and files.update (resumable or multipart upload),
// files.get (metadata or alt=media, with Range) and files.delete. Point the app at it with
// GoogleSignOutHelper.setRootUrl(server.getRootUrl()), or start it with main() and pass its root
// URL as the system property drive.rootUrl.
package drive;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

/**
 * Serves a small part of the Drive v3 REST interface over loopback HTTP, keeping each file's
 * metadata in an insertion-ordered map keyed by a generated id and its content in dir under that
 * same id. Each request is decoded in handle (method override, gzip body, query string) and routed
 * under the object's lock to the list, create or update, get, media or delete handlers. A
 * resumable upload stays in uploads until the bytes announced by Content-Range have all arrived.
 * start must run before getRootUrl, whose server field it sets.
 */
public class LocalDriveServer {
    private static final Pattern CLAUSE = Pattern.compile("(\\w+)\\s*=\\s*('((?:[^'\\\\]|\\\\.)*)'|\\w+)");
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

    private final Gson gson = new Gson();
    private final File dir;
    private final Map<String, JsonObject> files = new LinkedHashMap<>();
    /** Open resumable uploads: upload id -> {metadata, target file id or null, bytes so far}. */
    private final Map<String, Object[]> uploads = new HashMap<>();
    private HttpServer server;
    private long clock;

    /** Keeps the files' contents in dir (created if missing). */
    public LocalDriveServer(File dir) {
        this.dir = dir;
        dir.mkdirs();
    }

    public synchronized LocalDriveServer start() throws IOException {
        return start(0);
    }

    /** Listens on this port of the loopback address; 0 takes a free one. */
    public synchronized LocalDriveServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    /** From the command line: LocalDriveServer [folder] [port]; prints the root URL and serves until killed. */
    public static void main(String[] args) throws IOException {
        LocalDriveServer drive = new LocalDriveServer(new File(args.length > 0 ? args[0] : "target/drive"))
                .start(args.length > 1 ? Integer.parseInt(args[1]) : 8765);
        System.out.println("Local Drive server: " + drive.getRootUrl());
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** The root URL to give the Drive client (ends with "/"). */
    public String getRootUrl() {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/";
    }

    /** Names of the files kept, in creation order. */
    public synchronized List<String> fileNames() {
        List<String> names = new ArrayList<>();
        for (JsonObject file : files.values()) {
            names.add(file.get("name").getAsString());
        }
        return names;
    }

    /** The stored content of the file with this name, or null. */
    public synchronized File contentOf(String name) {
        for (Map.Entry<String, JsonObject> e : files.entrySet()) {
            if (name.equals(e.getValue().get("name").getAsString())) {
                return new File(dir, e.getKey());
            }
        }
        return null;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            String override = ex.getRequestHeaders().getFirst("X-HTTP-Method-Override");
            if (override != null) {
                method = override;
            }
            String path = ex.getRequestURI().getRawPath();
            if (path.startsWith("/download/")) {
                // media downloads go to <root>download/drive/v3/files/<id>?alt=media
                path = path.substring("/download".length());
            }
            Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
            InputStream in = ex.getRequestBody();
            if ("gzip".equalsIgnoreCase(ex.getRequestHeaders().getFirst("Content-Encoding"))) {
                in = new GZIPInputStream(in);
            }
            byte[] body = readAll(in);
            synchronized (this) {
                route(ex, method, path, query, body);
            }
        } catch (Exception e) {
            send(ex, 500, error(500, String.valueOf(e)), "application/json");
        } finally {
            ex.close();
        }
    }

    private void route(HttpExchange ex, String method, String path, Map<String, String> query, byte[] body) throws IOException {
        String upload = "/upload/drive/v3/files";
        String meta = "/drive/v3/files";
        if (path.startsWith(upload)) {
            String id = path.length() > upload.length() + 1 ? path.substring(upload.length() + 1) : null;
            String uploadType = query.get("uploadType");
            if ("resumable".equals(uploadType) && query.containsKey("upload_id")) {
                continueUpload(ex, query.get("upload_id"), body);
            } else if ("resumable".equals(uploadType)) {
                String uploadId = UUID.randomUUID().toString();
                JsonObject metadata = body.length == 0 ? new JsonObject() : gson.fromJson(new String(body, StandardCharsets.UTF_8), JsonObject.class);
                String type = ex.getRequestHeaders().getFirst("X-Upload-Content-Type");
                if (type != null && !metadata.has("mimeType")) {
                    metadata.addProperty("mimeType", type);
                }
                uploads.put(uploadId, new Object[]{metadata, id, new ByteArrayOutputStream()});
                ex.getResponseHeaders().set("Location", "http://" + ex.getRequestHeaders().getFirst("Host")
                        + upload + (id != null ? "/" + id : "") + "?uploadType=resumable&upload_id=" + uploadId);
                send(ex, 200, new byte[0], null);
            } else if ("multipart".equals(uploadType)) {
                String contentType = ex.getRequestHeaders().getFirst("Content-Type");
                Object[] parts = splitMultipart(body, contentType);
                store(ex, id, gson.fromJson((String) parts[0], JsonObject.class), (byte[]) parts[1]);
            } else {
                store(ex, id, new JsonObject(), body);
            }
        } else if (path.equals(meta) && "GET".equals(method)) {
            list(ex, query.get("q"));
        } else if (path.equals(meta) && "POST".equals(method)) {
            store(ex, null, gson.fromJson(new String(body, StandardCharsets.UTF_8), JsonObject.class), null);
        } else if (path.startsWith(meta + "/")) {
            String id = URLDecoder.decode(path.substring(meta.length() + 1), "UTF-8");
            JsonObject file = files.get(id);
            if (file == null) {
                send(ex, 404, error(404, "File not found: " + id), "application/json");
            } else if ("DELETE".equals(method)) {
                files.remove(id);
                new File(dir, id).delete();
                send(ex, 204, null, null);
            } else if ("PATCH".equals(method)) {
                store(ex, id, gson.fromJson(new String(body, StandardCharsets.UTF_8), JsonObject.class), null);
            } else if ("media".equals(query.get("alt"))) {
                media(ex, id);
            } else {
                send(ex, 200, gson.toJson(file).getBytes(StandardCharsets.UTF_8), "application/json");
            }
        } else {
            send(ex, 404, error(404, "Unknown call " + method + " " + path), "application/json");
        }
    }

    private void continueUpload(HttpExchange ex, String uploadId, byte[] body) throws IOException {
        Object[] state = uploads.get(uploadId);
        if (state == null) {
            send(ex, 404, error(404, "Unknown upload " + uploadId), "application/json");
            return;
        }
        ByteArrayOutputStream received = (ByteArrayOutputStream) state[2];
        received.write(body);
        // Content-Range: bytes first-last/total, bytes */total or bytes first-last/*
        String range = ex.getRequestHeaders().getFirst("Content-Range");
        long total = -1;
        if (range != null && !range.endsWith("/*")) {
            total = Long.parseLong(range.substring(range.lastIndexOf('/') + 1));
        }
        if (total >= 0 && received.size() < total) {
            ex.getResponseHeaders().set("Range", "bytes=0-" + (received.size() - 1));
            send(ex, 308, null, null);
            return;
        }
        uploads.remove(uploadId);
        store(ex, (String) state[1], (JsonObject) state[0], received.toByteArray());
    }

    /** Creates (id null) or updates a file with the given metadata and, when not null, content. */
    private void store(HttpExchange ex, String id, JsonObject metadata, byte[] content) throws IOException {
        JsonObject file;
        String now = rfc3339();
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            file = new JsonObject();
            file.addProperty("kind", "drive#file");
            file.addProperty("id", id);
            file.addProperty("name", "Untitled");
            file.addProperty("mimeType", "application/octet-stream");
            file.addProperty("createdTime", now);
            file.addProperty("size", "0");
        } else {
            file = files.get(id);
            if (file == null) {
                send(ex, 404, error(404, "File not found: " + id), "application/json");
                return;
            }
        }
        if (metadata != null) {
            // Only name and mimeType are taken from the request metadata; other fields such as
            // parents or appProperties are dropped, whereas Drive stores them on the file.
            for (String key : new String[]{"name", "mimeType"}) {
                if (metadata.has(key)) {
                    file.add(key, metadata.get(key));
                }
            }
        }
        if (content != null) {
            Files.write(new File(dir, id).toPath(), content);
            file.addProperty("size", String.valueOf(content.length));
        }
        file.addProperty("modifiedTime", now);
        // kept only once its content is written, so a failed write leaves no file behind
        files.put(id, file);
        send(ex, 200, gson.toJson(file).getBytes(StandardCharsets.UTF_8), "application/json");
    }

    private void list(HttpExchange ex, String q) throws IOException {
        Map<String, String> wanted = new HashMap<>();
        if (q != null) {
            Matcher m = CLAUSE.matcher(q);
            while (m.find()) {
                // Only key = value clauses are read, and all of them must hold at once; operators
                // such as or, contains and != and clauses such as 'x' in parents are not
                // understood and simply drop out of the match, unlike Drive.
                String value = m.group(3) != null ? m.group(3).replaceAll("\\\\(.)", "$1") : m.group(2);
                wanted.put(m.group(1), value);
            }
        }
        StringBuilder sb = new StringBuilder("{\"kind\":\"drive#fileList\",\"files\":[");
        boolean first = true;
        for (JsonObject file : files.values()) {
            boolean match = true;
            for (Map.Entry<String, String> w : wanted.entrySet()) {
                // Files are never trashed here, so trashed = false matches every file and trashed
                // = true matches none, while Drive keeps trashed files and filters them.
                if ("trashed".equals(w.getKey())) {
                    match &= "false".equals(w.getValue());
                } else {
                    match &= file.has(w.getKey()) && w.getValue().equals(file.get(w.getKey()).getAsString());
                }
            }
            if (match) {
                // Each match is written with all of its stored metadata on a single page; the
                // fields, pageSize and pageToken parameters are ignored, unlike Drive, which trims
                // the response to the requested fields and pages long lists with nextPageToken.
                sb.append(first ? "" : ",").append(gson.toJson(file));
                first = false;
            }
        }
        sb.append("]}");
        send(ex, 200, sb.toString().getBytes(StandardCharsets.UTF_8), "application/json");
    }

    private void media(HttpExchange ex, String id) throws IOException {
        byte[] content = Files.readAllBytes(new File(dir, id).toPath());
        String range = ex.getRequestHeaders().getFirst("Range");
        Matcher m = range == null ? null : RANGE.matcher(range);
        if (m != null && m.matches() && content.length > 0) {
            int start = (int) Math.min(Long.parseLong(m.group(1)), content.length - 1);
            int end = m.group(2).isEmpty() ? content.length - 1 : (int) Math.min(Long.parseLong(m.group(2)), content.length - 1);
            byte[] part = new byte[end - start + 1];
            System.arraycopy(content, start, part, 0, part.length);
            ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + content.length);
            send(ex, 206, part, "application/octet-stream");
        } else {
            send(ex, 200, content, "application/octet-stream");
        }
    }

    /** multipart/related: first part JSON metadata, second part the content. */
    private static Object[] splitMultipart(byte[] body, String contentType) {
        String boundary = contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "");
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String[] parts = text.split("--" + Pattern.quote(boundary));
        String metadata = null;
        byte[] content = new byte[0];
        for (String part : parts) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) {
                continue;
            }
            String data = part.substring(headerEnd + 4);
            if (data.endsWith("\r\n")) {
                data = data.substring(0, data.length() - 2);
            }
            if (metadata == null) {
                metadata = new String(data.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
            } else {
                content = data.getBytes(StandardCharsets.ISO_8859_1);
            }
        }
        return new Object[]{metadata, content};
    }

    /** Strictly increasing times, so a later change always reads as newer. */
    private String rfc3339() {
        clock = Math.max(clock + 1, System.currentTimeMillis());
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(clock));
    }

    private static byte[] error(int code, String message) {
        JsonObject inner = new JsonObject();
        inner.addProperty("code", code);
        inner.addProperty("message", message);
        JsonObject outer = new JsonObject();
        outer.add("error", inner);
        return outer.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange ex, int code, byte[] body, String type) throws IOException {
        if (type != null) {
            ex.getResponseHeaders().set("Content-Type", type);
        }
        if (body == null || code == 204 || code == 308) {
            ex.sendResponseHeaders(code, -1);
            return;
        }
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private static Map<String, String> parseQuery(String raw) throws IOException {
        Map<String, String> map = new HashMap<>();
        if (raw == null) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            map.put(key, value);
        }
        return map;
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
