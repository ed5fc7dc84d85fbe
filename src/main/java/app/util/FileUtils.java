/*
 * Gathers file and stream helpers: recursive deletion, reading streams, files and assets as UTF-8
 * text, copying files or content URIs into a file, writing a string to a file, and checking
 * whether a yyyy-MM-dd day has begun in UTC. Decrypting readers load the whole content with
 * readAllBytes and pass it, with the package name, to CryptoHelper.decrypt before decoding. Most
 * helpers catch failures, print the stack trace and return null or false instead of throwing, so
 * callers must check the result. deleteFile and deleteFilePath call each other to walk a directory
 * tree.
 */
package app.util;

import android.net.Uri;

import diary.journal.daily.mood.diarywithlock.MvpMDApp;
import diary.journal.daily.mood.diarywithlock.entry.ResourceMDManager;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class FileUtils {

    /**
     * Children are deleted first through deleteFilePath, which calls back here, so a tree is
     * removed depth-first before its directory. If listFiles returns null, as on an I/O error,
     * nothing in that directory is touched. Results only go to doNothing, never to the caller.
     */
    public static void deleteFile(File file) {
        if (file != null && file.exists()) {
            if (file.isDirectory()) {
                File[] childFile = file.listFiles();
                if (childFile != null) {
                    for (File file1 : childFile) {
                        deleteFilePath(file1.getAbsolutePath());
                    }
                    // Delete succeeds on a directory only once it is empty, so this must come
                    // after the loop over its children.
                    boolean delete = file.delete();
                    String msg = "deleteFile file " + file.getAbsolutePath();
                    ResourceMDManager.doNothing(msg + " = " + delete);
                }
                return;
            }
            boolean delete2 = file.delete();
            String msg2 = "deleteFile dir " + file.getAbsolutePath();
            ResourceMDManager.doNothing(msg2 + " = " + delete2);
        }
    }

    /**
     * Decodes the whole stream as UTF-8 in 1024-char chunks until read returns -1;
     * try-with-resources closes the reader, and with it the given stream, on return or on error.
     */
    public static String readStream(InputStream inputStream) throws IOException {
        try (InputStreamReader inputStreamReader = new InputStreamReader(inputStream, StandardCharsets.UTF_8)) {
            char[] buffer = new char[1024];
            StringBuilder sb = new StringBuilder();
            while (true) {
                int read = inputStreamReader.read(buffer, 0, 1024);
                if (-1 == read) {
                    return sb.toString();
                }
                sb.append(buffer, 0, read);
            }
        }
    }

    /**
     * True only once the current time is past 00:00 UTC of the given day, so that day already
     * counts as past once it has begun. Blank or unparsable input yields false.
     */
    public static boolean isDatePast(String oldDate) {
        try {
            boolean blank = UiUtils.isBlank(oldDate);
            if (!blank) {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                return System.currentTimeMillis() > simpleDateFormat.parse(oldDate).getTime();
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Ignores a null argument and any IOException from close, so it can run in cleanup paths
     * without masking the real result.
     */
    public static void closeQuietly(Closeable closeable) {
        if (null != closeable) {
            try {
                closeable.close();
            } catch (IOException unused) {
            }
        }
    }

    /**
     * The app's private files directory, taken from the application singleton.
     */
    public static File getFilesDirectory() {
        return MvpMDApp.getInstance().getFilesDir();
    }

    /**
     * Returns null when the file is missing or when anything fails while reading or decrypting.
     * With decryp set, the whole file is buffered, decrypted with the package name and decoded as
     * UTF-8; otherwise the text is read directly through readStream. The inner handler closes the
     * stream on failure and rethrows so the outer catch turns the error into null.
     */
    public static String readFile(File file, boolean decryp) {
        String str = null;
        if (file.exists()) {
            try {
                FileInputStream fileInputStream = new FileInputStream(file);
                if (decryp) {
                    try {
                        byte[] bytes = readAllBytes(fileInputStream);
                        byte[] decrypt = CryptoHelper.decrypt(MvpMDApp.getInstance().getPackageName(), bytes);
                        String text = new String(decrypt, StandardCharsets.UTF_8);
                        fileInputStream.close();
                        str = text;
                    } catch (Throwable th) {
                        try {
                            fileInputStream.close();
                        } catch (Throwable th2) {
                            th.addSuppressed(th2);
                        }
                        throw th;
                    }
                } else {
                    str = readStream(fileInputStream);
                    fileInputStream.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
                str = null;
            }
        }
        return str;
    }

    /**
     * Same text-or-decrypt path as readFile, but opens the named file from the app's assets; any
     * failure, including a missing asset, goes to doNothing with its message and yields null.
     */
    public static String readAssetFile(String fileName, boolean decript) {
        String str = null;
        try {
            InputStream inputStream = MvpMDApp.getInstance().getAssets().open(fileName);
            if (!decript) {
                str = readStream(inputStream);
                inputStream.close();
            } else {
                byte[] bytes = readAllBytes(inputStream);
                byte[] decrypt = CryptoHelper.decrypt(MvpMDApp.getInstance().getPackageName(), bytes);
                String text = new String(decrypt, StandardCharsets.UTF_8);
                inputStream.close();
                str = text;
            }
        } catch (Exception e) {
            e.printStackTrace();
            ResourceMDManager.doNothing("readAssetFile" + e.getMessage());
            str = null;
        }
        return str;
    }

    /**
     * Copies in 1024-byte chunks until end of stream, then flushes; neither stream is closed here,
     * so callers own both.
     */
    public static void copyStream(InputStream inputStream, OutputStream outputStream) throws IOException {
        byte[] buffer = new byte[1024];
        while (true) {
            int read = inputStream.read(buffer);
            if (-1 != read) {
                outputStream.write(buffer, 0, read);
            } else {
                outputStream.flush();
                return;
            }
        }
    }

    /**
     * Wraps the path in a File so deleteFile can recurse into a child.
     */
    public static void deleteFilePath(String filesDir) {
        File file = new File(filesDir);
        deleteFile(file);
    }

    /**
     * Buffers the entire stream in memory and returns it, or null if reading fails; the input
     * stream is left open for the caller to close.
     */
    public static byte[] readAllBytes(InputStream inputStream) {
        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            try {
                byte[] buffer = new byte[1024];
                while (true) {
                    int read = inputStream.read(buffer, 0, 1024);
                    if (read == -1) {
                        break;
                    }
                    byteArrayOutputStream.write(buffer, 0, read);
                }
                byteArrayOutputStream.flush();
                byte[] byteArray = byteArrayOutputStream.toByteArray();
                byteArrayOutputStream.close();
                closeQuietly(byteArrayOutputStream);
                return byteArray;
            } catch (IOException e) {
                e.printStackTrace();
                FileUtils.closeQuietly(byteArrayOutputStream);
                return null;
            }
        } catch (Throwable th) {
            th.printStackTrace();
            FileUtils.closeQuietly(null);
            return null;
        }
    }

    /**
     * Like readFile: null for a missing file or on any failure, otherwise the plain or decrypted
     * UTF-8 text, returned directly from inside the try.
     */
    public static String readFileContent(File file, boolean decript) {
        String str = null;
        if (file.exists()) {
            try {
                FileInputStream fileInputStream = new FileInputStream(file);
                try {
                    if (!decript) {
                        str = readStream(fileInputStream);
                        fileInputStream.close();
                        return str;
                    }
                    byte[] bytes = readAllBytes(fileInputStream);
                    byte[] decrypt = CryptoHelper.decrypt(MvpMDApp.getInstance().getPackageName(), bytes);
                    String text = new String(decrypt, StandardCharsets.UTF_8);
                    fileInputStream.close();
                    return text;
                } catch (Throwable th) {
                    try {
                        fileInputStream.close();
                    } catch (Throwable th2) {
                        th.addSuppressed(th2);
                    }
                    throw th;
                }
            } catch (Exception e) {
                e.printStackTrace();
                str = null;
            }
        }
        return str;
    }

    /**
     * Same check as isDatePast, but the blank test uses UiUtils.isNullOrBlank instead of isBlank.
     */
    public static boolean isDateExpired(String oldDate) {
        try {
            boolean blank = UiUtils.isNullOrBlank(oldDate);
            if (!blank) {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                return System.currentTimeMillis() > simpleDateFormat.parse(oldDate).getTime();
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * False when the source is not an existing regular file or when any exception occurs. The
     * destination is created if absent and overwritten from the start, and both streams are closed
     * in finally whatever the outcome.
     */
    public static boolean copyFile(File file, File file2) throws Throwable {
        FileInputStream fileInputStream = null;
        FileOutputStream fileOutputStream = null;
        try {
            if (!file.exists() || !file.isFile()) {
                return false;
            }
            if (!file2.exists()) {
                file2.createNewFile();
            }
            fileInputStream = new FileInputStream(file);
            fileOutputStream = new FileOutputStream(file2);
            copyStream(fileInputStream, fileOutputStream);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            closeQuietly(fileOutputStream);
            closeQuietly(fileInputStream);
        }
    }

    /**
     * Reads the URI through the app's ContentResolver and overwrites the file with it. Only
     * FileNotFoundException becomes false; other IOExceptions, for example from createNewFile or
     * the copy, reach the caller, and both streams are still closed in finally.
     */
    public static boolean copyUriToFile(Uri uri, File file) throws Throwable {
        InputStream openInputStream = null;
        FileOutputStream fileOutputStream = null;
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
            openInputStream = MvpMDApp.getInstance().getContentResolver().openInputStream(uri);
            fileOutputStream = new FileOutputStream(file);
            copyStream(openInputStream, fileOutputStream);
            return true;
        } catch (FileNotFoundException e) {
            return false;
        } finally {
            closeQuietly(fileOutputStream);
            closeQuietly(openInputStream);
        }
    }

    /**
     * FileWriter replaces any existing content and encodes with the platform default charset.
     * Returns true after a flushed write and false after printing any exception; the full string
     * is also passed to doNothing before writing.
     */
    public static boolean writeStringToFile(String packsJson, File f) throws Throwable {
        String str = "saveJsonToFile packsJson = " + packsJson;
        ResourceMDManager.doNothing(str);
        try {

            boolean isExists = f.exists();
            if (isExists == false) {
                f.createNewFile();
            }
            FileWriter fileWriter = new FileWriter(f);
            try {
                fileWriter.write(packsJson);
                fileWriter.flush();
                closeQuietly(fileWriter);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                closeQuietly(fileWriter);
                return false;
            } catch (Throwable th) {
                closeQuietly(fileWriter);
                throw th;
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        return false;
    }

}
