/*
 * Keeps the app's font catalog as a lazily created singleton. The catalog combines built-in system
 * and asset typefaces made once in the constructor, downloadable font records mirrored between a
 * DAO and memory, and per-language ordering lists taken from a bundled config asset or the copy
 * saved in preferences. init must run first, because it supplies the context, DAO and handler that
 * other methods use. applyLanguageFilter rebuilds fontsSnapshot from these sources, and getFonts
 * hands out copies of that snapshot. updateLocalPacks refreshes the remote records from the asset
 * config and posts a font-updated notice on the handler.
 */
package diary.journal.daily.mood.diarywithlock.entry.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import diary.journal.daily.mood.diarywithlock.MvpMDApp;
import diary.journal.daily.mood.diarywithlock.entry.RemoteFontMDEntry;
import diary.journal.daily.mood.diarywithlock.entry.RemoteFontMDEntryDao;
import diary.journal.daily.mood.diarywithlock.entry.ResourceMDManager;
import diary.journal.daily.mood.diarywithlock.entry.TypefaceMDEntry;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import app.util.FileUtils;
import app.util.LocaleUtils;
import app.util.AppPrefs;
import app.util.ThreadPools;
import app.util.UiUtils;

import network.NetworkUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FontManager {

    /**
     * volatile lets the double-checked lock in getInstance publish a fully built instance to other
     * threads.
     */
    public static volatile FontManager instance;
    /**
     * Remote font records in the order of the last merge. It is a synchronized list because the
     * executor tasks below change it off the caller's thread.
     */
    public List<RemoteFontMDEntry> remoteFonts = Collections.synchronizedList(new ArrayList<>());
    /**
     * Filled only in the constructor; applyLanguageFilter reads it and may attach remote records
     * to its entries.
     */
    public List<TypefaceMDEntry> localFonts = new ArrayList<>();
    /**
     * The list getFonts serves; the list object itself is the lock for every read and replace.
     */
    public List<TypefaceMDEntry> fontsSnapshot = new ArrayList<>();
    public Context context;
    public RemoteFontMDEntryDao dao;
    public Handler handler;
    public final List<String> pendingFontNames = Collections.synchronizedList(new ArrayList<>());
    /**
     * Maps a language key such as "en" to font names in display order. Reads and writes in init
     * and applyLanguageFilter hold the lock on this.
     */
    public HashMap<String, List<String>> languageSortMap = new HashMap<>();
    public final HashMap<String, HashSet<StickerPackManager.PackDownloadCallback<String>>> fontListeners = new HashMap<>();

    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * creating an instance.
     */
    public static FontManager getInstance() {
        if (instance == null) {
            synchronized (FontManager.class) {
                if (instance == null) {
                    instance = new FontManager();
                }
            }
        }
        return instance;
    }

    public final void log(String method, String log) {

    }

    /**
     * Seeds the snapshot with the built-in fonts, so getFonts returns them before init or any
     * language filter has run.
     */
    public FontManager() {
        localFonts.clear();
        localFonts.addAll(createDefaultFonts());
        synchronized (fontsSnapshot) {
            fontsSnapshot.clear();
            fontsSnapshot.addAll(localFonts);
        }
    }

    /**
     * Copies under the snapshot lock and builds a new entry per font with the copy constructor.
     * Adding to or removing from the result therefore leaves the snapshot as it is.
     */
    public final List<TypefaceMDEntry> copyFonts() {
        synchronized (fontsSnapshot) {
            List<TypefaceMDEntry> copy = new ArrayList<>();
            ArrayList<TypefaceMDEntry> tmp = new ArrayList<>(fontsSnapshot);
            for (TypefaceMDEntry font : tmp) {
                copy.add(new TypefaceMDEntry(font));
            }
            return copy;
        }
    }

    public List<TypefaceMDEntry> getFonts() {
        return copyFonts();
    }

    /**
     * Must run before mergeRemoteFonts, notifyResourceManager or loadFontsAsync, which rely on
     * dao, handler and context. It loads the stored remote records, then takes the sort map from
     * preferences. On a first run with nothing stored, it builds the map from the asset config
     * instead, which also saves it to preferences for later runs.
     */
    public void init(Context cx, RemoteFontMDEntryDao fontDao, Handler h) {
        handler = h;
        log("init ", "----------");
        context = cx;
        handler = h;
        dao = fontDao;
        remoteFonts.clear();
        List<RemoteFontMDEntry> list = dao.loadAll();
        if (list != null) {
            log("init ", "list.size = " + list.size());
            remoteFonts.addAll(list);
        }
        String sortJson = AppPrefs.getFontSortJson();
        if (UiUtils.isNullOrBlank(sortJson)) {
            initFontsFromAssets();
        } else {
            try {
                HashMap<String, List<String>> map = parseSortMap(sortJson);
                synchronized (this) {
                    languageSortMap.clear();
                    languageSortMap.putAll(map);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Filtering last makes the snapshot reflect both the loaded records and the sort map.
        String languageTag = LocaleUtils.getLanguageTag();
        applyLanguageFilter(languageTag);
    }

    /**
     * Replaces remoteFonts with the incoming list, in its order. An incoming entry equal to a
     * known one reuses the known object and copies over premium, file name and both language
     * lists, so its other fields stay. Known entries absent from the input are dropped. Example:
     * known [A, B] and incoming [B2, C], where B2 equals B, give [B updated from B2, C]. The DAO
     * is then emptied and refilled with that same list.
     */
    public final void mergeRemoteFonts(HashMap<String, List<String>> sortMap, List<RemoteFontMDEntry> remoteFontEntryList, boolean recalculate) {
        // A null sortMap leaves the current map in place.
        if (sortMap != null) {
            languageSortMap.clear();
            languageSortMap.putAll(sortMap);
        }
        ArrayList<RemoteFontMDEntry> tmp = new ArrayList<>();
        for (RemoteFontMDEntry remoteFont : remoteFontEntryList) {
            int index = remoteFonts.indexOf(remoteFont);
            if (index != -1) {
                RemoteFontMDEntry found = remoteFonts.get(index);
                found.setPremium(remoteFont.getPremium());
                found.setFileName(remoteFont.getFileName());
                found.setLanguages(remoteFont.getLanguages());
                found.setLanguagesNon(remoteFont.getLanguagesNon());
                tmp.add(found);
            } else {
                tmp.add(remoteFont);
            }
        }
        remoteFonts.clear();
        remoteFonts.addAll(tmp);
        dao.deleteAll();
        dao.insertOrReplaceInTx(tmp, true);
    }

    /**
     * The order built here is the order in which local fonts missing from a sort list get appended
     * in applyLanguageFilter.
     */
    public final List<TypefaceMDEntry> createDefaultFonts() {
        List<TypefaceMDEntry> list = new ArrayList<>();
        list.add(new TypefaceMDEntry("Default", null, Typeface.NORMAL));
        list.add(new TypefaceMDEntry("Bold", null, Typeface.BOLD));
        list.add(new TypefaceMDEntry("Monospace", "monospace", Typeface.NORMAL));
        try {
            String[] fontFiles = MvpMDApp.getInstance().getAssets().list("fonts");
            if (fontFiles != null) {
                for (String fontFile : fontFiles) {
                    // From the top-level fonts folder, only files whose names contain one of these
                    // four words are used. The display name has .ttf or .otf removed, and the path
                    // is "fonts/" plus the file name.
                    if (fontFile.contains("Lora")
                            || fontFile.contains("Manrope")
                            || fontFile.contains("Merriweather")
                            || fontFile.contains("Magiera")
                    ) {
                        list.add(new TypefaceMDEntry(fontFile.replace(".ttf", "").replace(".otf", ""), "fonts" + File.separator + fontFile));
                    }
                }
            }
            // Every file in fonts/update is taken, with an upper-case .TTF also removed, so
            // "Name.TTF" becomes "Name" with path "fonts/update/Name.TTF".
            String[] updateFiles = MvpMDApp.getInstance().getAssets().list("fonts/update");
            if (updateFiles != null) {
                for (String fontFile : updateFiles) {
                    list.add(new TypefaceMDEntry(fontFile.replace(".ttf", "").replace(".TTF", "").replace(".otf", ""), "fonts/update" + File.separator + fontFile));
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        list.add(new TypefaceMDEntry("Roboto Thin", "sans-serif-thin", Typeface.NORMAL));
        list.add(new TypefaceMDEntry("Roboto Light", "sans-serif-light", Typeface.NORMAL));
        list.add(new TypefaceMDEntry("Roboto Regular", "sans-serif", Typeface.NORMAL));
        list.add(new TypefaceMDEntry("Roboto Bold", "sans-serif", Typeface.BOLD));
        list.add(new TypefaceMDEntry("Roboto Medium", "sans-serif-medium", Typeface.NORMAL));
        list.add(new TypefaceMDEntry("Roboto Black", "sans-serif-black", Typeface.NORMAL));
        list.add(new TypefaceMDEntry("Noto Serif", "serif", Typeface.NORMAL));
        list.add(new TypefaceMDEntry("Noto Serif Bold", "serif", Typeface.BOLD));
        list.add(new TypefaceMDEntry("Condensed Light", "sans-serif-condensed-light", Typeface.NORMAL));
        list.add(new TypefaceMDEntry("Condensed Regular", "sans-serif-condensed", Typeface.NORMAL));
        list.add(new TypefaceMDEntry("Condensed Medium", "sans-serif-condensed-medium", Typeface.NORMAL));
        list.add(new TypefaceMDEntry("Condensed Bold", "sans-serif-condensed", Typeface.BOLD));
        return list;
    }

    /**
     * The type token lets Gson build RemoteFontMDEntry elements rather than generic maps.
     */
    public final List<RemoteFontMDEntry> parseRemoteFonts(String fontsJson) {
        Gson gsonHelper = new Gson();
        return gsonHelper.fromJson(fontsJson, new RemoteFontListTypeToken().getType());
    }

    /**
     * Example: {"en":["A","B"],"ja":["C"]} gives en → [A, B] and ja → [C]. Each value is expected
     * to be a JSON array of names.
     */
    public final HashMap<String, List<String>> parseSortMap(String sortJson) throws JSONException {
        HashMap<String, List<String>> map = new HashMap<>();
        JSONObject jsonObject = new JSONObject(sortJson);
        Iterator<String> keys = jsonObject.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            JSONArray itemsJson = jsonObject.optJSONArray(key);
            List<String> languageList = new ArrayList<>();
            for (int i = 0; i < itemsJson.length(); i++) {
                String font = itemsJson.getString(i);
                languageList.add(font);
            }
            map.put(key, languageList);
        }
        return map;
    }

    public void refreshIfOnline() {
        boolean isConnected = NetworkUtils.isNetworkAvailable(context);
        if (isConnected) {
            synchronized (this) {

            }
        }
    }

    /**
     * Runs under the lock on this, which also guards initFontsFromAssets, so the two never merge
     * at the same time. Any exception is printed and swallowed. Because the steps run in order, a
     * failure before mergeRemoteFonts leaves memory, the DAO and preferences untouched. Only a
     * complete pass saves the sort JSON and posts the notification.
     */
    public void updateLocalPacks() {
        synchronized (this) {
            try {
                String fontConfigJson = FileUtils.readAssetFile("md_config_font.json", false);
                log("updateLocalPacks", "readAssetFile complete " + !UiUtils.isNullOrBlank(fontConfigJson));
                log("updateLocalPacks", "fontConfigJson = " + fontConfigJson);
                JSONObject jsonObject = new JSONObject(fontConfigJson);
                // The config must hold both "sort" and "fonts" keys; getString throws if either is
                // missing.
                String sortJson = jsonObject.getString("sort");
                String fontsJson = jsonObject.getString("fonts");
                log("updateLocalPacks", "sortJson = " + sortJson);
                log("updateLocalPacks", "fontsJson = " + fontsJson);
                HashMap<String, List<String>> sortMap = parseSortMap(sortJson);
                List<RemoteFontMDEntry> remoteFontEntryList = parseRemoteFonts(fontsJson);
                log("updateLocalPacks", "remoteFontEntryList = " + remoteFontEntryList);
                mergeRemoteFonts(sortMap, remoteFontEntryList, false);
                AppPrefs.setFontSortJson(sortJson);
                notifyResourceManager();
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // Orders fonts by the sort list for the language (falling back to "en") and drops
    // remote fonts whose language rules exclude it.
    public final void applyLanguageFilter(String lang) {
        // The sort list lookup is an exact key match, while the per-font language checks below
        // ignore case. If neither the language nor "en" has a non-empty list, the snapshot is left
        // unchanged.
        List<String> langFontList;
        synchronized (this) {
            langFontList = languageSortMap.get(lang);
            if (langFontList == null) {
                langFontList = languageSortMap.get("en");
            }
        }
        ArrayList<TypefaceMDEntry> tmp = new ArrayList<>();
        if (langFontList != null && langFontList.size() > 0) {
            // For each name in the sort list, a local font takes priority: it is added, and any
            // matching remote record is attached and marked downloaded. A name with only a remote
            // record gets a new entry wrapping that record, and a name matching neither is
            // skipped. Matching relies on equals against entries built from the name alone.
            for (String font : langFontList) {
                RemoteFontMDEntry remoteFontEntry = null;
                int index = remoteFonts.indexOf(new RemoteFontMDEntry(font));
                if (index != -1) {
                    remoteFontEntry = remoteFonts.get(index);
                }
                int index2 = localFonts.indexOf(new TypefaceMDEntry(font));
                if (index2 != -1) {
                    TypefaceMDEntry typefaceEntry = localFonts.get(index2);
                    if (remoteFontEntry != null) {
                        remoteFontEntry.setDownloaded(true);
                        typefaceEntry.setRemoteFontMDEntry(remoteFontEntry);
                    }
                    tmp.add(typefaceEntry);
                    continue;
                }
                if (remoteFontEntry != null) {
                    TypefaceMDEntry typefaceEntry = new TypefaceMDEntry(font, remoteFontEntry);
                    tmp.add(typefaceEntry);
                }
            }
            // Local fonts missing from the sort list follow, in their constructor order.
            for (TypefaceMDEntry font : localFonts) {
                if (!tmp.contains(font)) {
                    tmp.add(font);
                }
            }
            ArrayList<TypefaceMDEntry> filtered = new ArrayList<>();
            // For a font with a remote record, a non-empty languages list admits only those
            // languages. Otherwise, a non-empty languagesNon list excludes its languages, and with
            // both lists empty the font stays. Example with lang "en": languages [ja] drops the
            // font, while languagesNon [ja] keeps it. A null lang matches nothing, so whitelisted
            // fonts drop and blacklisted ones stay. Fonts without a remote record always stay.
            for (TypefaceMDEntry font : tmp) {
                if (font.getRemoteFontMDEntry() != null) {
                    List<String> langList = font.getRemoteFontMDEntry().getLanguages();
                    List<String> langListNon = font.getRemoteFontMDEntry().getLanguagesNon();
                    boolean add = false;
                    if (langList != null && langList.size() > 0) {
                        for (String l : langList) {
                            if (lang != null && lang.equalsIgnoreCase(l)) {
                                add = true;
                                break;
                            }
                        }
                        if (!add) {
                            continue;
                        }
                    } else if (langListNon != null && langListNon.size() > 0) {
                        add = true;
                        for (String l : langListNon) {
                            if (lang != null && lang.equalsIgnoreCase(l)) {
                                add = false;
                                break;
                            }
                        }
                        if (!add) {
                            continue;
                        }
                    }
                }
                filtered.add(font);
            }
            // Swapping under the snapshot lock keeps copyFonts from ever seeing a half-filled
            // list.
            synchronized (fontsSnapshot) {
                fontsSnapshot.clear();
                fontsSnapshot.addAll(filtered);
            }
        }
    }

    /**
     * Runs refreshIfOnline on the shared cached pool, off the calling thread.
     */
    public void loadFontsAsync() {
        RefreshTask task = new RefreshTask(FontManager.this);
        ThreadPools.cachedExecutor.execute(task);
    }

    /**
     * Posting to the handler delivers notifyFontUpdated on that handler's thread; handler must
     * have been set by init.
     */
    public final void notifyResourceManager() {
        NotifyResourcesTask task = new NotifyResourcesTask();
        handler.post(task);
    }

    /**
     * Performs the same parse, merge and preference save as updateLocalPacks, but posts no
     * notification and so does not need the handler. init calls it when no sort JSON is stored,
     * and the save at the end means the next init reads preferences instead.
     */
    public void initFontsFromAssets() {
        synchronized (this) {
            try {
                log("updateFirst", "-----");
                String fontConfigJson = FileUtils.readAssetFile("md_config_font.json", false);
                log("updateFirst", "readAssetFile complete " + !UiUtils.isNullOrBlank(fontConfigJson));
                log("updateLocalPacks", "fontConfigJson = " + fontConfigJson);
                JSONObject jsonObject = new JSONObject(fontConfigJson);
                String sortJson = jsonObject.getString("sort");
                String fontsJson = jsonObject.getString("fonts");
                log("updateLocalPacks", "sortJson = " + sortJson);
                log("updateLocalPacks", "fontsJson = " + fontsJson);
                HashMap<String, List<String>> sortMap = parseSortMap(sortJson);
                List<RemoteFontMDEntry> remoteFontEntryList = parseRemoteFonts(fontsJson);
                log("updateFirst", "remoteFontEntryList = " + remoteFontEntryList);
                mergeRemoteFonts(sortMap, remoteFontEntryList, false);
                AppPrefs.setFontSortJson(sortJson);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Call after the locale changes to rebuild the snapshot for the new language tag.
     */
    public void updateLanguageChange() {
        String lang = LocaleUtils.getLanguageTag();
        log("updateLanguageChange", "language = " + lang);
        applyLanguageFilter(lang);
    }

    /**
     * Case-insensitive search over a fresh copy of the snapshot that returns the first match. It
     * returns null for a blank name or when nothing matches, and the entry it returns is a copy
     * rather than the snapshot's own object.
     */
    public static TypefaceMDEntry findFontByName(String fontName) {
        if (UiUtils.isNullOrBlank(fontName)) {
            return null;
        }
        List<TypefaceMDEntry> fonts = getInstance().getFonts();
        for (TypefaceMDEntry typefaceEntry : fonts) {
            if (fontName.equalsIgnoreCase(typefaceEntry.getFontName())) {
                return typefaceEntry;
            }
        }
        return null;
    }

    /**
     * Performs the same match on a list supplied by the caller, which must not be null; the entry
     * returned is that list's own object.
     */
    public static TypefaceMDEntry findFontInList(List<TypefaceMDEntry> fonts, String fontName) {
        if (UiUtils.isNullOrBlank(fontName)) {
            return null;
        }
        for (TypefaceMDEntry typefaceEntry : fonts) {
            if (fontName.equalsIgnoreCase(typefaceEntry.getFontName())) {
                return typefaceEntry;
            }
        }
        return null;
    }

    /**
     * The lock on this inside updateLocalPacks serializes the work, so repeated calls run one
     * after another rather than overlapping.
     */
    public void updateLocalPacksAsync() {
        log("updateLocalPacks", "----------");
        UpdateLocalPacksTask task = new UpdateLocalPacksTask(FontManager.this);
        ThreadPools.cachedExecutor.execute(task);
    }

    /**
     * Runnable wrapper that lets updateLocalPacks be handed to an executor.
     */
    public final class UpdateLocalPacksTask implements Runnable {
        private final FontManager fontManager;

        public UpdateLocalPacksTask(FontManager fontManager) {
            this.fontManager = fontManager;
        }

        @Override
        public final void run() {
            fontManager.updateLocalPacks();
        }
    }

    public final class RefreshTask implements Runnable {
        private final FontManager fontManager;

        public RefreshTask(FontManager fontManager) {
            this.fontManager = fontManager;
        }

        @Override
        public final void run() {
            fontManager.refreshIfOnline();
        }
    }

    /**
     * Runs on the handler's thread when posted by notifyResourceManager.
     */
    public class NotifyResourcesTask implements Runnable {

        @Override
        public void run() {
            ResourceMDManager.getInstance().notifyFontUpdated();
        }
    }

    /**
     * Keeps the generic List<RemoteFontMDEntry> type, which erasure would otherwise lose,
     * available to Gson.
     */
    public class RemoteFontListTypeToken extends TypeToken<List<RemoteFontMDEntry>> {
    }
}
