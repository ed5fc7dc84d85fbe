/*
 * Answers whether a file exists and remembers, in a lazily created shared instance, every absolute
 * path it has once found on disk, so later checks for that path skip the file system. Paths are
 * only ever added, so a file deleted after being cached keeps reporting true.
 */
package app.util;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;

public class FileExistenceCache {

    public HashSet<String> knownPaths = new HashSet<>();
    public static FileExistenceCache instance;

    public FileExistenceCache() {
        new HashMap<>();
    }

    public static FileExistenceCache getInstance() {
        if (instance == null) {
            synchronized (FileExistenceCache.class) {
                if (instance == null) {
                    instance = new FileExistenceCache();
                }
            }
        }
        return instance;
    }

    public static boolean exists(File file) {
        // A null file, or one whose absolute path is blank, counts as missing.
        if (file == null) return false;

        String filePath = file.getAbsolutePath();
        boolean isBlank = UiUtils.isNullOrBlank(filePath);
        if (isBlank) {
            return false;
        }
        if (getInstance().knownPaths.contains(filePath)) {
            return true;
        }
        if (file.exists()) {
            getInstance().knownPaths.add(filePath);
            return true;
        }
        return false;
    }
}
