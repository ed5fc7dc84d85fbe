/*
 * Keeps one process-wide list of BackgroundEntry items read from the bundled asset
 * md_draw_bg.json. The singleton's constructor reads the asset, takes the JSON object's "list"
 * value as a string and has Gson turn it into BackgroundEntry objects, which replace the held
 * list. getEntries returns new copies rather than the held list.
 */
package diary.journal.daily.mood.diarywithlock.entry;

import com.google.gson.reflect.TypeToken;

import diary.journal.daily.mood.diarywithlock.MvpMDApp;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.Gson;

import app.util.FileUtils;
import app.util.UiUtils;

import org.json.JSONObject;

public class ResourceDrawBgMDManager {
    public static final String tag = "a0";
    public static ResourceDrawBgMDManager resourceDrawBgMDManager = null;
    public Gson gson = new Gson();
    public List<BackgroundEntry> entries = new ArrayList<>();
    public static void log(String label, String message) {
    }
    /**
     * Builds the path under the app's files directory and creates it if it is missing; the File is
     * returned whether or not mkdirs succeeds.
     */
    public static File getResourceDir() {
        File file = new File(MvpMDApp.getInstance().getFilesDir().getAbsolutePath() + "/backgrounds/resource");
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }
    /**
     * An anonymous-style TypeToken subclass keeps the generic type ArrayList<BackgroundEntry> at
     * runtime, so Gson builds BackgroundEntry objects instead of maps.
     */
    public class EntryListType extends TypeToken<ArrayList<BackgroundEntry>> {
        public EntryListType(ResourceDrawBgMDManager manager) {
        }
    }
    public ResourceDrawBgMDManager() {
        loadLocalEntries();
    }
    /**
     * The first call creates the instance under the class lock, and its constructor loads the
     * asset before the instance is published.
     */
    public static ResourceDrawBgMDManager getInstance() {
        if (resourceDrawBgMDManager == null) {
            synchronized (ResourceDrawBgMDManager.class) {
                if (resourceDrawBgMDManager == null) {
                    resourceDrawBgMDManager = new ResourceDrawBgMDManager();
                }
            }
        }
        return resourceDrawBgMDManager;
    }
    /**
     * Each element is wrapped in new BackgroundEntry(...), so both the list and its elements are
     * new objects.
     */
    public final List<BackgroundEntry> copyEntries() {
        ArrayList arrayList = new ArrayList();
        for (BackgroundEntry backgroundEntry : this.entries) {
            arrayList.add(new BackgroundEntry(backgroundEntry));
        }
        return arrayList;
    }
    /**
     * optString turns a JSON array into its text, which Gson then parses. Any exception yields an
     * empty list. A missing "list" key gives "", for which Gson returns null.
     */
    public final List<BackgroundEntry> parseEntries(String json) {
        try {
            return (List) this.gson.fromJson(new JSONObject(json).optString("list"), new EntryListType(this).getType());
        } catch (Exception e) {
            log("parseBgEntryListJson", "exception = " + e.getMessage());
            return new ArrayList();
        }
    }

    /**
     * Blank input or a null parse keeps the old list, but an empty list from a failed parse clears
     * it.
     */
    public void updateEntries(String json, boolean force) {
        if (!UiUtils.isNullOrBlank(json)) {
            List<BackgroundEntry> parseEntries = parseEntries(json);
            if (parseEntries != null) {
                this.entries.clear();
                this.entries.addAll(parseEntries);
                log("updateFirst", "mEntryList = " + this.entries);
            }
        }
    }

    public List<BackgroundEntry> getEntries() {
        return copyEntries();
    }
    public void loadLocalEntries() {
        synchronized (this) {
            log("updateFirst", "");
            String readAssetText = FileUtils.readAssetFile("md_draw_bg.json", false);
            log("updateFirst", "json = " + readAssetText);
            updateEntries(readAssetText, false);
        }
    }

}
