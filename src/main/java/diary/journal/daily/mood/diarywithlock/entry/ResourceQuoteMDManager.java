/*
 * Keeps an in-memory list of quote entries, mirrored to a DAO, and fills it from a per-language
 * JSON file that is bundled in assets or fetched over the network. init must run first: it sets
 * the handler and DAO, loads the stored entries, and on first use of a language queues an asset
 * import. The asset imports and the remote pull each parse a "sort" array of keys and a "list"
 * array of entries. They merge the entries into the shared list under the manager's lock and save
 * the keys per language. Readers then filter the list by those saved keys, and updates are
 * announced through the handler to ResourceMDManager.
 */
package diary.journal.daily.mood.diarywithlock.entry;

import android.content.Context;
import android.os.Handler;

import com.google.gson.reflect.TypeToken;

import diary.journal.daily.mood.diarywithlock.MvpMDApp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import com.google.gson.Gson;

import app.util.LocaleUtils;
import app.util.UiUtils;
import app.util.ThreadPools;
import app.util.FileUtils;
import app.util.AppPrefs;

import org.json.JSONArray;
import org.json.JSONObject;

import network.NetworkUtils;
import network.FileDownloader;

public class ResourceQuoteMDManager {

    public static ResourceQuoteMDManager instance;
    public Handler handler;

    /**
     * Lazily creates the single shared manager. The second null check inside the class lock stops
     * two threads that both saw null from each creating one.
     */
    public static ResourceQuoteMDManager getInstance() {
        if (instance == null) {
            synchronized (ResourceQuoteMDManager.class) {
                if (instance == null) {
                    instance = new ResourceQuoteMDManager();
                }
            }
        }

        return instance;
    }

    /**
     * Shared by worker threads and readers. The wrapper synchronizes single calls, while iteration
     * in filterQuotes locks the list explicitly.
     */
    public final List<QuoteMDEntry> quoteList = Collections.synchronizedList(new ArrayList<>());
    /**
     * Set by init. mergeNewList writes through it without a null check, so imports must come after
     * init.
     */
    public QuoteEntryMDDao quoteEntryDao;


    public static void log(String tag, String message) {
    }

    public final String getQuoteFilePath(String lang) {
        return "quote/" + lang + "/quotes.json";
    }

    /**
     * Only schedules work when the network is up. The language is read now, on the caller's
     * thread, not when the task runs.
     */
    public void pullRemoteData() {
        log("pullRemoteData", "----------");
        if (NetworkUtils.isNetworkAvailable(MvpMDApp.getInstance()))
            ThreadPools.cachedExecutor.execute(new PullRemoteTask(this, LocaleUtils.getLanguageTag()));
    }

    public static final class PullRemoteTask implements Runnable {
        public final ResourceQuoteMDManager manager;
        public final String lang;
        public PullRemoteTask(ResourceQuoteMDManager manager, String lang) {
            this.manager = manager;
            this.lang = lang;
        }
        @Override
        public final void run() {
            manager.pullRemoteData(lang);
        }
    }



    /**
     * Blocking, so it runs on the worker thread. Unsupported languages get a null path and are
     * skipped without a notification. A blank response still posts a notification, while any
     * exception from the download or parsing skips it.
     */
    public void pullRemoteData(String curLanguage) {
        log("pullRemoteData", "curLanguage = " + curLanguage);
        String lanQuotesUrl = getLanguageQuotesPath(curLanguage);
        if (!UiUtils.isBlank(lanQuotesUrl)) {
            try {
                log("pullRemoteData", "lanQuotesUrl = " + lanQuotesUrl);
                String jsonData = FileDownloader.getInstance().fetchText(lanQuotesUrl);

                if (!UiUtils.isBlank(jsonData)) {
                    List<String> quoteKeyList = parseQuoteKeys(jsonData);
                    List<QuoteMDEntry> quoteEntryList = parseQuoteEntries(jsonData);
                    // Locks the manager so the merge and key save cannot interleave with
                    // updateFirst or updateLocalPacks.
                    synchronized (ResourceQuoteMDManager.this) {
                        mergeNewList(quoteEntryList);
                        AppPrefs.saveQuoteKeyList(curLanguage, quoteKeyList);
                    }
                }
                notifyQuotesUpdated();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void updateFirstAsync(String curLanguage) {
        ThreadPools.cachedExecutor.execute(new UpdateFirstTask(this, curLanguage));
    }

    /**
     * Runs the asset import only for languages not yet marked initialized. The flag is set only
     * after a successful import, so a failed one is retried on the next call.
     */
    public void ensureFirstLoad() {
        String curLanguage = LocaleUtils.getLanguageTag();
        if (!AppPrefs.isQuoteInitialized(curLanguage)) {
            updateFirstAsync(curLanguage);
        }
    }

    public static final class UpdateFirstTask implements Runnable {
        public final ResourceQuoteMDManager manager;
        public final String lang;
        public UpdateFirstTask(ResourceQuoteMDManager manager, String lang) {
            this.manager = manager;
            this.lang = lang;
        }
        @Override
        public final void run() {
            manager.updateFirst(lang);
        }
    }

    /**
     * Unlike updateLocalPacks, this posts no update notification. It marks the language
     * initialized only once the merge and key save finish without an exception.
     */
    public void updateFirst(String curLanguage) {
        synchronized (ResourceQuoteMDManager.this) {
            try {
                String quoteRawData;
                String fileName = getQuoteFilePath(curLanguage);
                log("updateFirst", "readAssetFile fileName " + fileName);
                quoteRawData = FileUtils.readAssetFile(fileName, false);

                log("updateFirst", "readAssetFile complete " + quoteRawData);
                List<String> quoteKeyList = parseQuoteKeys(quoteRawData);
                log("updateFirst", "quoteKeyList = " + quoteKeyList);
                List<QuoteMDEntry> quoteEntryList = parseQuoteEntries(quoteRawData);
                mergeNewList(quoteEntryList);
                AppPrefs.saveQuoteKeyList(curLanguage, quoteKeyList);
                AppPrefs.setQuoteInitialized(curLanguage, true);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public List<QuoteMDEntry> getAllQuotes() {
        return filterQuotes(false, false);
    }

    /**
     * Returns the collected entries of the current language, most recently collected first, or
     * null when no keys are saved.
     */
    public List<QuoteMDEntry> getCollectedQuotes() {
        List<QuoteMDEntry> collectedQuotes = filterQuotes(true, false);
        if (collectedQuotes != null) {
            Collections.sort(collectedQuotes, new CollectTimeComparator());
        }
        return collectedQuotes;
    }

    /**
     * Orders by collect time, descending. For times 200 and 100, the entry with 200 compares as
     * smaller and comes first. Equal times keep their relative order because Collections.sort is
     * stable.
     */
    public class CollectTimeComparator implements Comparator<QuoteMDEntry> {
        @Override
        public int compare(QuoteMDEntry o1, QuoteMDEntry o2) {
            long collectTime1 = o1.getCollectTime();
            long collectTime2 = o2.getCollectTime();
            int i = collectTime1 > collectTime2 ? 1 : (o1.getCollectTime() == o2.getCollectTime() ? 0 : -1);
            if (i > 0) {
                return -1;
            } else if (i < 0) {
                return 1;
            } else {
                return 0;
            }
        }
    }

    public List<QuoteMDEntry> getUnshownQuotes() {
        return filterQuotes(false, true);
    }

    /**
     * Leaves out entries whose key is not in the current language's saved key list; isCollected
     * also drops uncollected ones. Unshown entries come first. Example: with keys [a, b] and
     * entries a (shown), b (not shown) and c, c is dropped and the result is [b, a], or just [b]
     * when isUnshown is true. Returns null when no keys are saved.
     */
    public List<QuoteMDEntry> filterQuotes(boolean isCollected, boolean isUnshown) {
        List<String> keys = AppPrefs.getQuoteKeyList(LocaleUtils.getLanguageTag());
        if (keys.size() <= 0) {
            return null;
        }

        List<QuoteMDEntry> unshowQuotes = new ArrayList<>();
        List<QuoteMDEntry> showedQuotes = new ArrayList<>();

        // Iterating a synchronized list needs a lock on the list itself, because its own methods
        // lock only single calls.
        synchronized (quoteList) {
            for (QuoteMDEntry entry : quoteList) {
                if ((isCollected && !entry.isCollect())
                        || !keys.contains(entry.getKey())) {
                    continue;
                }
                if (entry.isShowed()) {
                    showedQuotes.add(entry);
                } else {
                    unshowQuotes.add(entry);
                }
            }
        }
        if (!isUnshown) {
            unshowQuotes.addAll(showedQuotes);
        }

        return unshowQuotes;
    }

    /**
     * Expects a JSON object with a "list" array of entries. Returns null for blank or malformed
     * input, or when the array is missing, and never throws.
     */
    public final List<QuoteMDEntry> parseQuoteEntries(String quoteJsonData) {
        try {
            String listStr = null;
            if (!UiUtils.isBlank(quoteJsonData)) {
                JSONObject jsonObject = new JSONObject(quoteJsonData);
                JSONArray listJsonArray = jsonObject.optJSONArray("list");
                log("updateFirst", "listJsonArray = " + listJsonArray);

                if (listJsonArray != null)
                    listStr = listJsonArray.toString();

                if (!UiUtils.isBlank(listStr)) {
                    return (List<QuoteMDEntry>) new Gson().fromJson(listStr, new QuoteListTypeToken().getType());
                }
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Works like parseQuoteEntries but reads the "sort" array of key strings, which later decides
     * which entries filterQuotes returns.
     */
    public final List<String> parseQuoteKeys(String quoteJsonData) {
        try {
            String sortStr = null;
            if (!UiUtils.isBlank(quoteJsonData)) {
                JSONObject jsonObject = new JSONObject(quoteJsonData);
                JSONArray sortJsonArray = jsonObject.optJSONArray("sort");
                log("updateFirst", "sortJsonArray = " + sortJsonArray);
                if (sortJsonArray != null)
                    sortStr = sortJsonArray.toString();

                if (!UiUtils.isBlank(sortStr)) {
                    return (List<String>) new Gson().fromJson(sortStr, new KeyListTypeToken().getType());
                }
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Must run before any import or notification, since it supplies the handler that
     * notifyQuotesUpdated posts to and the DAO that merges write to. Replaces the in-memory list
     * with all stored entries, then may queue the first asset import.
     */
    public void init(Context context, DaoMDSession diarySession, Handler handler) {
        log("init", "");
        this.handler = handler;
        quoteEntryDao = diarySession.getQuoteEntryDao();
        List<QuoteMDEntry> localList = quoteEntryDao.loadAll();
        quoteList.clear();
        if (localList != null)
            quoteList.addAll(localList);
        log("init", "mAllQuoteEntryList = " + quoteList);
        ensureFirstLoad();
    }

    public void updateLocalPacksAsync() {
        log("updateLocalPacks", "----------");
        ThreadPools.cachedExecutor.execute(new UpdateLocalTask(this));
    }

    public static final class UpdateLocalTask implements Runnable {
        public final ResourceQuoteMDManager manager;
        public UpdateLocalTask(ResourceQuoteMDManager manager) {
            this.manager = manager;
        }
        @Override
        public final void run() {
            manager.updateLocalPacks();
        }
    }

    /**
     * Re-imports the bundled asset for the current language and posts a notification. Uses the
     * same merge path as updateFirst but does not touch the initialized flag.
     */
    public void updateLocalPacks() {
        String curLanguage = LocaleUtils.getLanguageTag();
        synchronized (ResourceQuoteMDManager.this) {
            try {
                String quoteRawData;
                String fileName = getQuoteFilePath(curLanguage);
                quoteRawData = FileUtils.readAssetFile(fileName, false);
                log("updateLocalPacks", "readAssetFile complete " + quoteRawData);
                List<String> quoteKeyList = parseQuoteKeys(quoteRawData);
                List<QuoteMDEntry> quoteEntryList = parseQuoteEntries(quoteRawData);
                mergeNewList(quoteEntryList);
                AppPrefs.saveQuoteKeyList(curLanguage, quoteKeyList);
                notifyQuotesUpdated();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Matches entries with indexOf, so identity is whatever QuoteMDEntry.equals compares. A match
     * only has its quote and author overwritten and keeps its other stored state; unmatched
     * entries are appended. The whole list, not just the changes, is then written in one DAO
     * transaction. A null list does nothing.
     */
    public final void mergeNewList(List<QuoteMDEntry> newList) {
        log("mergeNewList", "quoteEntryList = " + newList);
        if (newList != null) {
            List<QuoteMDEntry> addList = new ArrayList<>();
            //merge
            for (QuoteMDEntry quoteEntry : newList) {
                int existIndex = quoteList.indexOf(quoteEntry);
                if (existIndex != -1) {
                    QuoteMDEntry existEntry = quoteList.get(existIndex);
                    existEntry.setQuote(quoteEntry.getQuote());
                    existEntry.setAuthor(quoteEntry.getAuthor());
                } else {
                    addList.add(quoteEntry);
                }
            }
            quoteList.addAll(addList);
            quoteEntryDao.insertOrReplaceInTx(quoteList);
        }
    }

    /**
     * Gson needs a TypeToken subclass to keep the generic element type at runtime.
     */
    public class KeyListTypeToken extends TypeToken<List<String>> {
    }

    /**
     * Same reason as KeyListTypeToken, for the list of quote entries.
     */
    public class QuoteListTypeToken extends TypeToken<List<QuoteMDEntry>> {
    }

    /**
     * Returns "<lang>/quotes.json" only for a language found in the supported list; for example,
     * "en" gives "en/quotes.json" if it is listed. Any other language gives null.
     */
    public final String getLanguageQuotesPath(String curLanguage) {
        String languageCode = null;
        for (String supportLanguage : LocaleUtils.supportedLanguages) {
            if (supportLanguage.equals(curLanguage)) {
                languageCode = curLanguage;
                break;
            }
        }
        if (languageCode == null) {
            return null;
        }
        return languageCode + "/quotes.json";
    }

    /**
     * Posts to the handler supplied by init, so the listener runs on that handler's thread, not on
     * the worker's.
     */
    public final void notifyQuotesUpdated() {
        handler.post(new NotifyRunnable(this));
    }

    /**
     * Writes a single entry. Does nothing before init, and storage errors are swallowed.
     */
    public void saveQuote(QuoteMDEntry quoteEntry) {
        try {
            if (quoteEntryDao != null) {
                quoteEntryDao.insertOrReplace(quoteEntry);
            }
        } catch (Exception e) {
        }
    }

    public class NotifyRunnable implements Runnable {
        public NotifyRunnable(ResourceQuoteMDManager quoteMDManager) {
        }

        @Override
        public void run() {
            ResourceMDManager.getInstance().notifyStringsSuccess();
        }
    }
}
