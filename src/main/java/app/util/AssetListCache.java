/*
 * Answers whether a named file exists in an app asset directory. Each directory is listed through
 * the asset manager once, and the listing is kept in a map keyed by directory name, so later
 * checks are plain list lookups. The two prefixed helpers fix the directory, and the preload call
 * fills both listings ahead of use.
 */
package app.util;

import diary.journal.daily.mood.diarywithlock.MvpMDApp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class AssetListCache {
    public static AssetListCache instance;
    public HashMap<String, List<String>> assetListCache = new HashMap<>();

    public static AssetListCache getInstance() {
        if (instance == null) {
            synchronized (AssetListCache.class) {
                if (instance == null) {
                    instance = new AssetListCache();
                }
            }
        }
        return instance;
    }

    public void preloadAssetLists() {
        hasMaterial("1");
        hasFont("2");
    }

    public boolean hasFont(String path) {
        return containsAsset("fonts", path);
    }

    /**
     * Any exception, including a failed listing, yields false. A failed listing is never put in
     * the map, so the next call tries the listing again.
     */
    public boolean containsAsset(String directory, String fileName) {
        try {
            List<String> list = assetListCache.get(directory);
            if (list == null) {
                String[] assets = MvpMDApp.getInstance().getAssets().list(directory);
                list = assets != null ? Arrays.asList(assets) : new ArrayList<>();
                assetListCache.put(directory, list);
            }
            return list.contains(fileName);
        } catch (Exception e) {
            return false;
        }
    }

    public boolean hasMaterial(String key) {
        return containsAsset("material", key);
    }
}
