/*
 * A ContentProvider that install registers under the "media" authority. It answers every media URI
 * from a single in-memory SQLite table named files, with the actual bytes kept in a temp folder.
 * query, update and delete build their WHERE clause from the caller's selection plus the row id
 * and media type taken from the URI. insert fills in media_type and _data and registers stream
 * suppliers for the new row on the shadow resolver, because openFile hands out no descriptors.
 * Tests seed rows with addImage or add and find a row's file with fileOf.
 */
package diary.journal.daily.mood.diarywithlock;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Test stand-in for the device's MediaStore ("media" authority): one SQLite files table whose
 * rows point at real files in a temp folder, reached through the app's own ContentResolver calls.
 */
public class FakeMediaStore extends ContentProvider {
    private SQLiteDatabase db;
    private File dir;

    public static FakeMediaStore install() {
        // Must run before app code touches the "media" authority.
        return Robolectric.setupContentProvider(FakeMediaStore.class, "media");
    }

    @Override
    public boolean onCreate() {
        // A null path gives an in-memory database, which is lost with the provider.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, _display_name TEXT, relative_path TEXT,"
                + " mime_type TEXT, media_type INTEGER DEFAULT 0, bucket_id TEXT, bucket_display_name TEXT, _size INTEGER DEFAULT 0,"
                + " duration INTEGER DEFAULT 0, datetaken INTEGER DEFAULT 0, date_added INTEGER DEFAULT 0, date_modified INTEGER DEFAULT 0,"
                + " width INTEGER DEFAULT 0, height INTEGER DEFAULT 0, orientation INTEGER DEFAULT 0, _data TEXT, is_pending INTEGER DEFAULT 0,"
                + " title TEXT, artist TEXT, album TEXT)");
        try {
            // Rows inserted without _data get a file path inside this folder.
            dir = Files.createTempDirectory("media").toFile();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return true;
    }

    /** Writes a PNG of the given colour into the store as a photo of album {@code bucket}. */
    public Uri addImage(String name, String bucket, int color, long taken) throws IOException {
        // A 40×30 bitmap filled with the single colour given.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Inserting into the images table makes insert tag the row as an image.
        return add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, file, "image/png", bucket, taken);
    }

    /** Adds a row for an existing file (video or audio) to the store. */
    public Uri add(Uri table, File file, String mime, String bucket, long taken) {
        ContentValues values = new ContentValues();
        values.put("_display_name", file.getName());
        values.put("mime_type", mime);
        values.put("bucket_id", bucket);
        values.put("bucket_display_name", bucket);
        values.put("_size", file.length());
        values.put("datetaken", taken);
        values.put("_data", file.getAbsolutePath());
        // Goes through the resolver so that insert registers the row's streams.
        return getContext().getContentResolver().insert(table, values);
    }

    public File fileOf(Uri uri) {
        try (Cursor c = db.query("files", new String[]{"_data"}, "_id=?",
                new String[]{String.valueOf(ContentUris.parseId(uri))}, null, null, null)) {
            return c.moveToFirst() ? new File(c.getString(0)) : null;
        }
    }

    private static int mediaType(Uri uri) {
        List<String> segments = uri.getPathSegments();
        // Example: .../external/images/media/7 filters on the image type and _id 7. The Files URI
        // contains none of these segments, so it gets no type filter.
        if (segments.contains("images")) return MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
        if (segments.contains("video")) return MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
        if (segments.contains("audio")) return MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO;
        return -1;
    }

    private static long idOf(Uri uri) {
        String last = uri.getLastPathSegment();
        // Only an all-digit last segment counts as an id; for example "media" yields -1 and adds
        // no id filter.
        return last != null && last.matches("\\d+") ? Long.parseLong(last) : -1;
    }

    private static String where(Uri uri, String selection, List<String> args, String[] selectionArgs) {
        // Starting from "1=1" lets every clause be appended with " AND ".
        StringBuilder sb = new StringBuilder("1=1");
        if (selectionArgs != null) {
            // Caller arguments go first because the caller's selection precedes the _id and
            // media_type placeholders.
            for (String a : selectionArgs) args.add(a);
        }
        if (selection != null && !selection.isEmpty()) sb.append(" AND (").append(selection).append(")");
        if (idOf(uri) >= 0) {
            sb.append(" AND _id=?");
            args.add(String.valueOf(idOf(uri)));
        }
        if (mediaType(uri) >= 0) {
            sb.append(" AND media_type=?");
            args.add(String.valueOf(mediaType(uri)));
        }
        return sb.toString();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, Bundle queryArgs, CancellationSignal signal) {
        if (queryArgs == null) queryArgs = Bundle.EMPTY;
        String limit = null;
        if (queryArgs.containsKey(ContentResolver.QUERY_ARG_LIMIT)) {
            // SQLite's "offset,limit" form, with the offset defaulting to 0. For example, offset
            // 20 and limit 10 give "20,10". An offset without a limit is ignored.
            limit = queryArgs.getInt(ContentResolver.QUERY_ARG_OFFSET, 0) + "," + queryArgs.getInt(ContentResolver.QUERY_ARG_LIMIT);
        }
        return run(uri, projection, queryArgs.getString(ContentResolver.QUERY_ARG_SQL_SELECTION),
                queryArgs.getStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS),
                queryArgs.getString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER), limit);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The older query form takes its limit from a "limit" URI parameter.
        return run(uri, projection, selection, selectionArgs, sortOrder, uri.getQueryParameter("limit"));
    }

    private Cursor run(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder, String limit) {
        List<String> args = new ArrayList<>();
        String where = where(uri, selection, args, selectionArgs);
        return db.query("files", projection, where, args.toArray(new String[0]), null, null, sortOrder, limit);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues v = new ContentValues(values);
        int type = mediaType(uri);
        // A media_type given by the caller is kept.
        if (type >= 0 && !v.containsKey("media_type")) v.put("media_type", type);
        if (!v.containsKey("_data")) {
            String name = v.getAsString("_display_name");
            // The nanoTime prefix keeps generated names distinct when display names repeat.
            v.put("_data", new File(dir, System.nanoTime() + "_" + (name != null ? name : "item")).getAbsolutePath());
        }
        long id = db.insert("files", null, v);
        // Streams are served from the row's file directly (a ParcelFileDescriptor cannot be closed
        // under Robolectric on JDK 17 without --add-opens java.base/java.io).
        final File file = new File(v.getAsString("_data"));
        // The same row id is registered under the insert URI and under the Files, Images, Video
        // and Audio base URIs, so app code can open the row's stream through any of them.
        for (Uri base : new Uri[]{uri, MediaStore.Files.getContentUri("external"), MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI}) {
            Uri item = ContentUris.withAppendedId(base, id);
            ShadowContentResolver resolver = Shadows.shadowOf(getContext().getContentResolver());
            resolver.registerOutputStreamSupplier(item, () -> {
                try {
                    return new FileOutputStream(file);
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            });
            resolver.registerInputStreamSupplier(item, () -> {
                try {
                    return new FileInputStream(file);
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            });
        }
        // The returned URI is based on the URI the caller inserted into.
        return ContentUris.withAppendedId(uri, id);
    }

    /**
     * Descriptors are not handed out: under Robolectric on JDK 17 a ParcelFileDescriptor cannot be
     * closed without --add-opens java.base/java.io, so callers get the streams registered above.
     */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        throw new FileNotFoundException("no descriptors in the test MediaStore: " + uri);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        List<String> args = new ArrayList<>();
        // With an id in the URI, only that row is updated; delete below follows the same rule.
        return db.update("files", values, where(uri, selection, args, selectionArgs), args.toArray(new String[0]));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        List<String> args = new ArrayList<>();
        return db.delete("files", where(uri, selection, args, selectionArgs), args.toArray(new String[0]));
    }

    @Override
    public String getType(Uri uri) {
        // An id of -1 matches no row, so the type is null.
        try (Cursor c = db.query("files", new String[]{"mime_type"}, "_id=?", new String[]{String.valueOf(idOf(uri))}, null, null, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }
}
