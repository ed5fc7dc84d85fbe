/*
 * Writes diary entries out as a plain-text file and saves bitmaps as PNG images under
 * Download/MyDiary in public storage. On Android 10 and later it goes through MediaStore: it looks
 * for a row with the same name, folder and MIME type, inserts one if none is found, and opens it
 * in truncating mode, so a repeated export overwrites the same item. On older versions it writes
 * to a java.io.File in a directory created on demand. Text export results go into a
 * caller-supplied SaveResponse, with progress reported through ProgressListener.
 */
package app.export;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import app.util.AppPrefs;
import app.util.FileUtils;
import app.util.UiUtils;

import diary.journal.daily.mood.diarywithlock.MvpMDApp;
import diary.journal.daily.mood.diarywithlock.entry.DiaryEntry;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class DiaryExporter {

    /**
     * 12-hour pattern with an AM/PM marker, used for entry dates when
     * AppPrefs.isDiaryDateFormatOne() is false; both patterns take the device locale at class
     * load.
     */
    @SuppressLint("SimpleDateFormat")
    public static SimpleDateFormat dateFormat12h = new SimpleDateFormat("yyyy/MM/dd hh:mm a", Locale.getDefault());
    @SuppressLint("SimpleDateFormat")
    public static SimpleDateFormat dateFormat24h = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault());
    /**
     * 获取导出后的文件保存目录，不存在时创建
     * 公共目录下的路径：手机根目录-->Download-->MyDiary-->Export
     *
     * @return 导出后的文件保存目录
     */
    public static File getExportDir() {
        // Returns the File whether or not it already existed; mkdirs also creates the MyDiary
        // parent when needed.
        File dir = new File(getExportDirPath());
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * 安卓10以上用这个方法
     * 获取导出后的文件相对于公共存储根目录的路径："Download/MyDiary/Export"
     * 这个路径用作 MediaStore.MediaColumns.RELATIVE_PATH
     *
     * @return 导出后的文件保存的相对路径
     */
    public static String getExportRelativePath() {
        // The same folder as getExportDirPath, but relative to the storage root, as MediaStore
        // expects; the absolute form is only used before Android 10.
        return Environment.DIRECTORY_DOWNLOADS + File.separator + "MyDiary" + File.separator + "Export";
    }

    /**
     * 获取导出后的文件保存目录的绝对路径
     * 公共目录下的路径：手机根目录-->Download-->MyDiary-->Export
     *
     * @return 导出后的文件保存目录
     */
    public static String getExportDirPath() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)//公共目录下的路径：手机根目录-->download-->MyDiary-->Export
                .getAbsolutePath() + File.separator + "MyDiary" + File.separator + "Export";
    }
    /**
     * 获取图片的保存目录，不存在时创建
     * 公共目录下的路径：手机根目录-->Download-->MyDiary-->Image
     *
     * @return 图片的保存目录
     */
    @SuppressWarnings("deprecation")
    public static File getImageDir() {
        File dir = new File(getImageDirPath());
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * 获取图片保存目录的绝对路径
     * 公共目录下的路径：手机根目录-->Download-->MyDiary-->Image
     *
     * @return 图片的保存目录
     */
    @SuppressWarnings("deprecation")
    public static String getImageDirPath() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)//公共目录下的路径：手机根目录-->download-->MyDiary-->Image
                .getAbsolutePath() + File.separator + "MyDiary" + File.separator + "Image";
    }
    public static String getImageRelativePath() {
        return Environment.DIRECTORY_DOWNLOADS + File.separator + "MyDiary" + File.separator + "Image";
    }

    /**
     * 将日记列表导出为txt文件，安卓10以上写入MediaStore，否则写入公共下载目录
     *
     * @param diaryEntries     日记列表
     * @param fileName         保存的文件名
     * @param progressListener 导出进度回调，可为null
     * @return 保存结果
     */
    public static SaveResponse exportEntriesToTxt(List<DiaryEntry> diaryEntries, String fileName, ProgressListener progressListener) {
        // The helpers' return values are not used here; callers read the outcome from the
        // SaveResponse, which gets a Uri on the MediaStore path or a File on the older one.
        SaveResponse saveResponse = new SaveResponse();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            writeTextToMediaStore(diaryEntries, getExportRelativePath(), fileName, saveResponse,progressListener );
        } else {
            File file = new File(getExportDir(), fileName);
            writeTxtFile(diaryEntries, file, saveResponse,progressListener );
        }
        return saveResponse;
    }

    /**
     * Returns the Uri written, or null when the row could not be found or created, the stream
     * could not be opened, or writing failed; the SaveResponse is filled only on success, and a
     * fail reason is added only for errors raised while writing.
     */
    @TargetApi(Build.VERSION_CODES.Q)
    public static Uri writeTextToMediaStore(List<DiaryEntry> diaryEntries,
                                             String relativePath, String fileName, SaveResponse saveResponse,ProgressListener progressListener) {
        int total = diaryEntries.size();
        int current = 0;
        // Fewer than ten entries makes the export pause so the progress shows for about one second
        // in total; an empty list skips the loop, so the division by total never runs.
        boolean move = total < 10;
        try {
            SimpleDateFormat dateFormat = AppPrefs.isDiaryDateFormatOne()?dateFormat24h:dateFormat12h;
            // Reusing a matching row means a second export under the same name replaces the
            // earlier file rather than adding a copy.
            Uri insertUri = queryMediaUri(MvpMDApp.getInstance(), fileName, relativePath, "text/plain");
            if (insertUri == null) {
                try {
                    insertUri = insertMediaUri(MvpMDApp.getInstance(), fileName, relativePath, "text/plain");
                } catch (Exception ignored) {
                }
            }
            if (insertUri != null) {
                OutputStream outputStream = null;
                try {
                    // Mode "wt" truncates, so a shorter export leaves no tail of the previous
                    // content.
                    outputStream = MvpMDApp.getInstance().getContentResolver().openOutputStream(insertUri, "wt");
                    if (outputStream != null) {
                        try {
                            for (DiaryEntry entry : diaryEntries) {
                                String entryInfo = entry.getExportText(dateFormat);
                                outputStream.write(entryInfo.getBytes());
                                // 条目少于10条时，每条等待一段时间，总共约1秒
                                if (move){
                                    try {
                                        // Example: with 4 entries each pause is 250 ms.
                                        Thread.sleep(1000 / total);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                current++;
                                // Example: with 3 entries this yields 33, 66, then 100 capped to
                                // 99, so 100 is sent only after the flush below has succeeded.
                                int proges = current * 100 / total;
                                proges = proges >= 100 ? 99 : proges;
                                if (progressListener != null){
                                    progressListener.onProgress(proges);
                                }
                            }
                            outputStream.flush();
                            if (progressListener != null){
                                progressListener.onProgress(100);
                            }
                            try {
                                Thread.sleep(100);
                            } catch (Exception ignored) {
                            }
                            FileUtils.closeQuietly(outputStream);
                        } catch (Exception e) {
                            saveResponse.appendFailReason("saveTxtUri ").append(e.getMessage()).append("\n");
                            // Clearing the Uri makes the method return null and leaves the
                            // SaveResponse fields unset.
                            insertUri = null;
                            FileUtils.closeQuietly(outputStream);
                        }
                    } else {
                        insertUri = null;
                        FileUtils.closeQuietly(outputStream);
                    }
                } catch (
                        Exception e) {
                    insertUri = null;
                }
                if (insertUri != null) {
                    saveResponse.setParentAbsPath(relativePath);
                    saveResponse.setUri(insertUri);
                    saveResponse.setMimeType("text/plain");
                }
                return insertUri;
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Writes the entries to the given file and returns it, or null with a fail reason appended
     * when any step throws; the finally block closes the stream on every path, including the early
     * returns.
     */
    public static File writeTxtFile(List<DiaryEntry> diaryEntries, File file,SaveResponse saveResponse, ProgressListener progressListener) {
        int total = diaryEntries.size();
        int current = 0;
        boolean move = total < 10;
        FileOutputStream outputStream = null;
        try {
            SimpleDateFormat dateFormat = AppPrefs.isDiaryDateFormatOne()?dateFormat24h:dateFormat12h;
            if (!file.exists()) {
                file.createNewFile(); // 如果文件不存在，则创建文件
            }
            // FileOutputStream without append truncates an existing file, so the export replaces
            // its content.
            outputStream = new FileOutputStream(file); // 打开文件输出流
            try {
                for (DiaryEntry entry : diaryEntries) {
                    String entryInfo = entry.getExportText(dateFormat);
                    outputStream.write(entryInfo.getBytes());
                    // 条目少于10条时，每条等待一段时间，总共约1秒
                    if (move ) {
                        try {
                            Thread.sleep(1000/ total);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    current++;
                    // Same progress rule as the MediaStore path: at most 99 per entry, 100 once
                    // after the flush.
                    int proges = current * 100 / total;
                    proges = proges >= 100 ? 99 : proges;
                    if (progressListener != null){
                        progressListener.onProgress(proges);
                    }
                }
                outputStream.flush();
                if (progressListener != null){
                    progressListener.onProgress(100);
                }
            } catch (Exception e) {
                saveResponse.appendFailReason("saveTxtFile ").append(e.getMessage()).append("\n");
                return null;
            }
            try {
                Thread.sleep(100);
            } catch (Exception ignored) {
            }
            saveResponse.setMimeType("text/plain");
            // Here the field receives the file's own absolute path, unlike the relative folder
            // stored by the MediaStore path.
            saveResponse.setParentAbsPath(file.getAbsolutePath());
            saveResponse.setFile(file);
        } catch (Exception e) {
            saveResponse.appendFailReason("saveTxtFile ").append(e.getMessage()).append("\n");
            return null;
        } finally {
            FileUtils.closeQuietly(outputStream);
        }
        return file;
    }

    /**
     * Finds the first MediaStore file row whose display name, relative path and MIME type all
     * match exactly and builds a content Uri from its _ID; returns null when no row matches, the
     * id is blank, or the query throws.
     */
    public static Uri queryMediaUri(Context context, String fileName, String relativePath, String mimeType) {
        Uri uri = null;
        Cursor cursor;
        try {
            cursor = context.getContentResolver().query(MediaStore.Files.getContentUri("external"),
                    new String[]{MediaStore.MediaColumns._ID, MediaStore.MediaColumns.RELATIVE_PATH},
                    MediaStore.MediaColumns.DISPLAY_NAME + "=? AND " + MediaStore.MediaColumns.RELATIVE_PATH + "=? AND " + MediaStore.MediaColumns.MIME_TYPE + "=?",
                    new String[]{fileName, relativePath, mimeType},
                    null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst() && !cursor.isAfterLast()) {
                        String _id = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                        cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.RELATIVE_PATH));
                        if (!UiUtils.isNullOrBlank(_id)) {
                            uri = Uri.parse("content://media/external/file/" + _id);
                        }
                    }
                } catch (Exception e) {
                }
            }
            cursor.close();
        } catch (Exception e) {
        }
        return uri;
    }

    /**
     * Adds a MediaStore row with the given name, folder (passed as model) and MIME type and
     * returns its Uri, or null if the provider returns none; exceptions reach the caller, and both
     * callers here catch them.
     */
    public static Uri insertMediaUri(Context context, String fileName, String model, String mimeType) {
        String relativePath = model;
        ContentValues contentValues = new ContentValues();
        contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
        contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath);
        contentValues.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        return context.getContentResolver().insert(MediaStore.Files.getContentUri("external"), contentValues);
    }
    /**
     * Receives values from 0 to 99 while entries are written and 100 once after the stream is
     * flushed; calls arrive on the thread running the export, which the pauses above block.
     */
    public interface ProgressListener {
        void onProgress(int progress);
    }
    /**
     * Saves the bitmap as PNG under Download/MyDiary/Image and returns a content Uri on Android 10
     * and later or a file Uri before; returns null when the stream cannot be opened, when any step
     * throws, and when no MediaStore row can be found or created.
     */
    @SuppressLint("Recycle")
    public static Uri saveBitmapAsPng(Context context, Bitmap bitmap, String displayName) {
        String extension = "png";
        String fileName = displayName;
        // Example: "card" becomes "card.png", while "card.png" is kept as is.
        if (!fileName.endsWith(".png")) {
            fileName = fileName + ".png";
        }
        String mimeType = "image/" + extension;
        Uri uri = null;
        File file = null;
        FileOutputStream fos = null;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                String relativePath = getImageRelativePath();
                uri = queryMediaUri(context, fileName, relativePath, mimeType);
                if (uri == null) {
                    try {
                        uri = insertMediaUri(context, fileName, relativePath, mimeType);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // If no Uri was obtained, fos stays null, nothing is compressed, and the null uri
                // is returned at the end.
                if (uri != null) {
                    try {
                        ContentResolver contentResolver = context.getContentResolver();
                        // openOutputStream must return a FileOutputStream here. Any other type
                        // throws, and the method returns null without writing.
                        fos = (FileOutputStream) contentResolver.openOutputStream(uri, "wt");
                    } catch (Exception e) {
                        e.printStackTrace();
                        return null;
                    }
                }
            } else {
                // A file of the same name is overwritten by the stream below.
                file = new File(getImageDir(), fileName);
                if (!file.exists()) {
                    file.createNewFile();
                }
                fos = new FileOutputStream(file);
            }
            if (fos != null) {
                // PNG is lossless, so the quality value 99 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 99, fos);
            }
            // Only the pre-Android 10 path sets file; the MediaStore stream is instead closed by
            // closeQuietly at the end.
            if (file != null) {
                uri = Uri.fromFile(file);
                if (fos != null) {
                    fos.flush();
                    fos.close();
                    // 已关闭，后面不再关闭
                    fos = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            FileUtils.closeQuietly(fos);
            return null;
        }
        FileUtils.closeQuietly(fos);
        return uri;
    }
}
