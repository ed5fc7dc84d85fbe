package x9;

import com.google.gson.Gson;

import diary.journal.daily.mood.diarywithlock.entry.ResourceConfigMDEntry;
import diary.journal.daily.mood.diarywithlock.entry.utils.StickerPackManager;

import java.io.File;
import java.io.IOException;

import network.FileDownloader;

/**
 * Fetches the remote resource config and resource files through FileDownloader.
 */
public class ResourceDownloader {
    /** Remote path of the resource config, relative to FileDownloader.baseUrl. */
    public static final String CONFIG_PATH = "md_resource_config.json";
    private static ResourceDownloader instance;

    public static synchronized ResourceDownloader getInstance() {
        if (instance == null) {
            instance = new ResourceDownloader();
        }
        return instance;
    }

    public boolean downloadToFile(String url, File dest, StickerPackManager.DownloadListener listener) throws IOException {
        return FileDownloader.getInstance().download(url, dest, listener);
    }

    /** The remote resource config, or null when the server sends nothing. */
    public ResourceConfigMDEntry fetchConfig() throws IOException {
        String json = FileDownloader.getInstance().fetchText(CONFIG_PATH);
        return json == null || json.trim().isEmpty() ? null : new Gson().fromJson(json, ResourceConfigMDEntry.class);
    }
}
