/*
 * Fetches URLs over HttpURLConnection, either into a file with progress reports or as text,
 * through a lazily created shared instance. Both paths go through open, which resolves relative
 * paths against baseUrl, applies timeouts, and turns any status other than 200 into an
 * IOException. Each caller disconnects its connection when it is done.
 */
package network;

import diary.journal.daily.mood.diarywithlock.entry.utils.StickerPackManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * The app's one HTTP client for resource packs, configs and quotes. Relative paths are resolved
 * against baseUrl; the tree names no server, so baseUrl is empty until set and a relative path
 * then fails with IOException.
 */
public class FileDownloader {
    private static FileDownloader instance;
    public static String baseUrl = "";

    public static synchronized FileDownloader getInstance() {
        if (instance == null) {
            instance = new FileDownloader();
        }
        return instance;
    }

    private HttpURLConnection open(String url) throws IOException {
        if (url == null || url.trim().isEmpty()) {
            throw new IOException("empty url");
        }
        String fullUrl = url;
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            if (baseUrl == null || baseUrl.isEmpty()) {
                throw new IOException("no server address for " + url);
            }
            // A slash is added only when neither side supplies one, so base "b" with path "p.zip"
            // gives "b/p.zip".
            fullUrl = baseUrl.endsWith("/") || url.startsWith("/") ? baseUrl + url : baseUrl + "/" + url;
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(fullUrl).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);
        // getResponseCode sends the request and waits for the reply, so connection errors and
        // timeouts surface here as IOException.
        int code = connection.getResponseCode();
        if (code != HttpURLConnection.HTTP_OK) {
            // Disconnected here because the caller never receives a connection whose status was
            // rejected.
            connection.disconnect();
            throw new IOException("HTTP " + code + " for " + fullUrl);
        }
        return connection;
    }

    /**
     * Downloads url into dest, reporting progress to the listener (may be null). Returns true
     * when the whole body was written.
     */
    public boolean download(String url, File dest, StickerPackManager.DownloadListener listener) throws IOException {
        HttpURLConnection connection = open(url);
        try {
            // This is -1 when the server sends no length, and it is passed to the listener
            // unchanged.
            long total = connection.getContentLengthLong();
            File parent = dest.getParentFile();
            // A failed mkdirs is not checked here; it surfaces when FileOutputStream cannot open
            // dest.
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            long loaded = 0;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(dest)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    loaded += read;
                    if (listener != null) {
                        listener.onProgress(loaded, total);
                    }
                }
            }
            // With an unknown length, any read that finishes counts as complete; otherwise the
            // byte counts must match, so 900 of 1000 bytes gives false.
            return total < 0 || loaded == total;
        } finally {
            // Runs after both streams are closed, whether the copy succeeded or threw.
            connection.disconnect();
        }
    }

    /** Fetches url as UTF-8 text. */
    public String fetchText(String url) throws IOException {
        HttpURLConnection connection = open(url);
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            // Decoding the whole body at once keeps a multi-byte character intact even when it was
            // split across two reads.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            connection.disconnect();
        }
    }
}
