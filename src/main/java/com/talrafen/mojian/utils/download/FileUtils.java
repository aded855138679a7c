package com.talrafen.mojian.utils.download;

import java.io.File;
import java.io.IOException;

/**
 * 文件工具
 */
public class FileUtils {

    /**
     * Whether a file or folder exists at the path.
     */
    public static boolean isFileExists(String filePath) {
        return filePath != null && new File(filePath).exists();
    }

    /**
     * Creates the folder with its parents unless it is already there.
     */
    public static boolean createOrExistsDir(String dirPath) {
        File dir = new File(dirPath);
        return dir.exists() ? dir.isDirectory() : dir.mkdirs();
    }

    /**
     * Copies srcDir/fileName to destDir/fileName, creating destDir when needed.
     */
    public static boolean copy(String srcDir, String destDir, String fileName) {
        File src = new File(srcDir, fileName);
        if (!src.isFile()) {
            return false;
        }
        try {
            org.apache.commons.io.FileUtils.copyFile(src, new File(destDir, fileName));
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
