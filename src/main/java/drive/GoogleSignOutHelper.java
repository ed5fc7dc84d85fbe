package drive;

import android.accounts.Account;
import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.FileContent;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipFile;

import auth.GoogleAuthHelper;
import callback.SyncResultCallback;
import diary.journal.daily.mood.diarywithlock.MvpMDApp;

/**
 * The Drive side of backup and restore: a Drive v3 session for the signed-in Google account,
 * keeping every backup file in the app's hidden appDataFolder. clearSession drops the session
 * (sign-out, account change); the next call opens a new one.
 */
public class GoogleSignOutHelper {
    private static final String SPACE = "appDataFolder";
    private static final String FIELDS = "id,name,mimeType,size,createdTime,modifiedTime";
    private static GoogleSignOutHelper instance;
    /**
     * Where the Drive v3 REST calls go: null for Google's server, else another root URL ending in
     * "/" (a local Drive-like server under test, see stubs/drive/LocalDriveServer), also read from
     * the system property "drive.rootUrl". Such a server takes the calls without an OAuth token.
     */
    private static String rootUrl = System.getProperty("drive.rootUrl");

    private Drive drive;
    private final Map<String, File> fileCache = new HashMap<>();

    public static synchronized GoogleSignOutHelper getInstance() {
        if (instance == null) {
            instance = new GoogleSignOutHelper();
        }
        return instance;
    }

    /** Forgets the Drive session and the cached file lookups. */
    public static synchronized void clearSession() {
        if (instance != null) {
            instance.drive = null;
            instance.clearCache();
        }
    }

    public static String getRootUrl() {
        return rootUrl;
    }

    public static synchronized void setRootUrl(String url) {
        rootUrl = url;
        clearSession();
    }

    /** The Drive file with this exact name, or null; lookups are cached until clearCache. */
    public static File findFile(String name) throws IOException {
        GoogleSignOutHelper helper = getInstance();
        synchronized (helper.fileCache) {
            if (helper.fileCache.containsKey(name)) {
                return helper.fileCache.get(name);
            }
        }
        List<File> files = helper.query("name = '" + name.replace("\\", "\\\\").replace("'", "\\'") + "' and trashed = false");
        File found = files.isEmpty() ? null : files.get(0);
        synchronized (helper.fileCache) {
            helper.fileCache.put(name, found);
        }
        return found;
    }

    /** Opens the Drive session for the account signed in on this device. */
    public synchronized void init(SyncResultCallback callback) throws IOException {
        Context context = MvpMDApp.getInstance();
        GoogleSignInAccount signInAccount = GoogleAuthHelper.getSignedInAccount(context);
        Account account = signInAccount == null ? null : signInAccount.getAccount();
        if (account == null) {
            throw new IOException("No Google account is signed in");
        }
        GoogleAccountCredential credential = null;
        if (rootUrl == null) {
            credential = GoogleAccountCredential.usingOAuth2(context,
                    Collections.singleton(DriveScopes.DRIVE_APPDATA));
            credential.setSelectedAccount(account);
        }
        Drive.Builder builder = new Drive.Builder(new NetHttpTransport(), GsonFactory.getDefaultInstance(), credential)
                .setApplicationName(context.getPackageName());
        if (rootUrl != null) {
            builder.setRootUrl(rootUrl);
        }
        drive = builder.build();
    }

    private synchronized Drive service() throws IOException {
        if (drive == null) {
            init(null);
        }
        return drive;
    }

    private List<File> query(String q) throws IOException {
        List<File> result = new ArrayList<>();
        String pageToken = null;
        do {
            FileList list = service().files().list()
                    .setSpaces(SPACE)
                    .setQ(q)
                    .setFields("nextPageToken, files(" + FIELDS + ")")
                    .setPageToken(pageToken)
                    .execute();
            if (list.getFiles() != null) {
                result.addAll(list.getFiles());
            }
            pageToken = list.getNextPageToken();
        } while (pageToken != null);
        return result;
    }

    /** Every zip backup kept on Drive. */
    public List<File> listBackupFiles() throws IOException {
        return query("mimeType = 'application/zip' and trashed = false");
    }

    public void clearCache() {
        synchronized (fileCache) {
            fileCache.clear();
        }
    }

    /** True when the local file is a readable zip, so it is worth uploading. */
    public boolean checkFile(java.io.File file) {
        if (file == null || !file.isFile() || file.length() == 0) {
            return false;
        }
        try (ZipFile zip = new ZipFile(file)) {
            return zip.size() > 0;
        } catch (IOException e) {
            return false;
        }
    }

    public File createFile(java.io.File content, String mimeType) throws IOException {
        File metadata = new File()
                .setName(content.getName())
                .setMimeType(mimeType)
                .setParents(Collections.singletonList(SPACE));
        File created = service().files().create(metadata, new FileContent(mimeType, content))
                .setFields(FIELDS)
                .execute();
        remember(created);
        return created;
    }

    public File updateFile(String fileId, java.io.File content, String mimeType) throws IOException {
        File updated = service().files().update(fileId, new File(), new FileContent(mimeType, content))
                .setFields(FIELDS)
                .execute();
        remember(updated);
        return updated;
    }

    public void deleteFile(String fileId) throws IOException {
        service().files().delete(fileId).execute();
        synchronized (fileCache) {
            fileCache.values().removeIf(file -> file != null && fileId.equals(file.getId()));
        }
    }

    public InputStream openFile(String fileId) throws IOException {
        return service().files().get(fileId).executeMediaAsInputStream();
    }

    public void downloadFile(String fileId, java.io.File target) throws IOException {
        try (OutputStream out = new FileOutputStream(target)) {
            service().files().get(fileId).executeMediaAndDownloadTo(out);
        }
    }

    private void remember(File file) {
        if (file != null && file.getName() != null) {
            synchronized (fileCache) {
                fileCache.put(file.getName(), file);
            }
        }
    }
}
