/*
 * Extracts a zip archive into a folder and packs a file or folder tree into a zip archive on
 * java.util.zip streams. unzip checks each entry's canonical path against the destination before
 * creating it. zip hands each top-level name to addEntryToZip, which recurses through subfolders
 * and names entries relative to a base path.
 */
package app.util;

import android.os.Build;
import android.util.Log;

import dalvik.system.ZipPathValidator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipUtils {
    /**
     * 解壓zip檔案
     *
     * @param srcfile         压缩包的文件位置
     * @param destinationPath 你期望解压的文件夹位置
     */
    public static void unzip(File srcfile, File destinationPath) throws Throwable {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            // On API 34 and up, clears the static ZipPathValidator callback, a setting shared by
            // every zip stream in the process.
            ZipPathValidator.clearCallback();
        }
        String destinationPathStr = destinationPath.getAbsolutePath();
        ZipInputStream zipInputStream = null;
        try {
            zipInputStream = new ZipInputStream(new FileInputStream(srcfile));
            ZipEntry zipEntry = null;
            while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                String name = zipEntry.getName();

                if (zipEntry.isDirectory()) {
                    // Directory entry names end in "/", which is dropped: "img/" becomes "img".
                    name = name.substring(0, name.length() - 1);
                    File folder = new File(destinationPathStr + "/" + name);
                    // Canonical paths resolve ".." and symlinks, so an entry like "../x" lands
                    // outside the destination and aborts extraction with SecurityException;
                    // entries already written stay. The added separator stops a sibling such as
                    // "out2" from passing as inside "out".
                    if (!(folder.getCanonicalPath() + File.separator).startsWith(destinationPath.getCanonicalPath() + File.separator)) {
                        throw new SecurityException("file path fatal");
                    }
                    folder.mkdirs();
                } else {
                    Log.e("ZIP", destinationPathStr + "/" + name);
                    File file = new File(destinationPathStr + "/" + name);
                    // Unlike the folder check, a file must lie strictly below the destination,
                    // since no separator is appended to its own path.
                    if (!file.getCanonicalPath().startsWith(destinationPath.getCanonicalPath() + File.separator)) {
                        throw new SecurityException("file path fatal");
                    }
                    if (!file.exists()) {
                        file.getParentFile().mkdirs();
                        file.createNewFile();
                    }
                    // 将压缩文件内容写入到这个文件中
                    try (FileOutputStream fos = new FileOutputStream(file);) {
                        int len = -1;
                        byte[] buffer = new byte[512];
                        // read returns -1 at the end of the current entry, not of the archive, so
                        // this loop copies exactly one entry before getNextEntry advances.
                        while ((len = zipInputStream.read(buffer)) != -1) {
                            fos.write(buffer, 0, len);
                            fos.flush();
                        }
                    }

                }
            }
            if (zipInputStream != null) {
                FileUtils.closeQuietly(zipInputStream);
            }
        } finally {
            if (zipInputStream != null)
                FileUtils.closeQuietly(zipInputStream);
        }
    }

    /**
     * 当前文件或者文件夹如果存在则添加到ZIP流中
     *
     * @param basePath   基础路径
     * @param fileName   文件名称，该路径是相对于 <code>basePath</code> 的相对路径
     * @param zipOutPutSteam ZIP的文件流
     */
    public static void addEntryToZip(String basePath, String fileName, ZipOutputStream zipOutPutSteam) throws IOException {
        // 判断ZOS是否存在
        if (zipOutPutSteam == null) {
            // 不存在，直接跳出
            return;
        }
        // 判断是否为文件
        File file = new File(basePath + fileName);
        // Entries are named by fileName alone: with basePath "/a/" and fileName "b/c.txt" the
        // archive holds "b/c.txt".
        if (file.isFile()) {
            // 只有存在的文件才添加
            ZipEntry entry = new ZipEntry(fileName);
            // 创建文件输入流读取文件内容
            FileInputStream fileInputStream = new FileInputStream(file);
            // 将入口存入ZOS
            zipOutPutSteam.putNextEntry(entry);

            // 当前读取内容
            int bytesRead;
            byte[] buffer = new byte[4096];
            while ((bytesRead = fileInputStream.read(buffer)) != -1) {
                // 将读取内存写入ZIP
                zipOutPutSteam.write(buffer, 0, bytesRead);
            }

            // 关闭当前文件入口
            zipOutPutSteam.closeEntry();
            fileInputStream.close();
        } else {
            String fileList[] = file.list();
            // list returns null when the path is not a folder, such as when it does not exist, or
            // on an I/O error; such names are skipped.
            if (fileList == null)
                return;

            // 如果没有子文件, 则添加进去即可
            if (fileList.length <= 0) {
                // Without this explicit "name/" entry an empty folder would leave no trace in the
                // archive.
                zipOutPutSteam.putNextEntry(new ZipEntry(fileName + "/"));
                zipOutPutSteam.closeEntry();
            }

            // 如果有子文件, 遍历子文件
            for (int index = 0; index < fileList.length; index++) {
                // Recursion keeps basePath fixed and extends fileName, so nesting shows up only in
                // entry names.
                addEntryToZip(basePath, fileName + "/" + fileList[index], zipOutPutSteam);
            }
        }
    }

    /**
     * 压缩一个文件夹
     *
     * @param srcDirPath 源文件夹的路径
     * @param dstZipFile 目标压缩包路径
     */
    public static boolean zip(final File srcDirPath, final File dstZipFile) throws Throwable {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            ZipPathValidator.clearCallback();
        }
        ZipOutputStream zipOutPutSteam = null;
        try {
            zipOutPutSteam = new ZipOutputStream(new FileOutputStream(dstZipFile));
            // 判断源是否为文件夹
            if (srcDirPath.isDirectory()) {
                // 列出文件夹下所有文件
                String fileList[] = srcDirPath.list();
                // 将所有文件添加到ZIP流中
                for (int index = 0; index < fileList.length; index++) {
                    // Children are added by their own names, so the folder itself is not a
                    // top-level entry: "/x/docs" holding "a.txt" yields "a.txt".
                    addEntryToZip(srcDirPath + "/", fileList[index], zipOutPutSteam);
                }
            } else {
                // 直接传入的是一个文件，则直接添加
                addEntryToZip(srcDirPath.getParent() + "/", srcDirPath.getName(), zipOutPutSteam);
            }
            // 完成ZIP文件输出流写出
            zipOutPutSteam.finish();
            // finish writes the archive's central directory; true is returned only after it
            // succeeds, and failures propagate as exceptions.
            return true;
        } finally {
            FileUtils.closeQuietly(zipOutPutSteam);
        }
    }

}
