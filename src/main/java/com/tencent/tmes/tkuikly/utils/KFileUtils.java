/*
 * File helpers that report success as a boolean instead of throwing: recursive deletion, creation
 * of a file along with its missing parent folders, and a buffered stream copy. Creation and copy
 * failures are logged through KTLog. copyStream always closes both streams through KResCloser,
 * whether or not the copy succeeds.
 */
package com.tencent.tmes.tkuikly.utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Kuikly层的文件工具
 */
public class KFileUtils {

    private static final String TAG = "KFileUtils";

    /**
     * 删除文件或目录；路径不存在也算删除成功
     */
    public static boolean deleteFile(String path) {
        // A null path counts as already deleted.
        if (path == null) {
            return true;
        }
        return deleteRecursively(new File(path));
    }

    private static boolean deleteRecursively(File file) {
        if (!file.exists()) {
            return true;
        }
        // listFiles answers null for a plain file, so only directories recurse. The children's
        // results are ignored, but a child that stays behind makes the final delete of its
        // directory fail.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        return file.delete();
    }

    /**
     * 创建文件及其父目录，已存在时不做处理
     */
    public static boolean createFile(String path) {
        File file = new File(path);
        if (file.exists()) {
            return true;
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            // The mkdirs result is not checked. If the parent still does not exist, createNewFile
            // throws and false is answered.
            parent.mkdirs();
        }
        try {
            return file.createNewFile();
        } catch (IOException e) {
            KTLog.e(TAG, "createFile failed:" + e.getLocalizedMessage());
            return false;
        }
    }

    /**
     * 复制流，完成后刷新并关闭两端
     */
    public static boolean copyStream(InputStream in, OutputStream out) {
        try {
            byte[] buffer = new byte[8192];
            int len;
            // Each pass reads up to 8192 bytes until read answers -1 at end of stream, and writes
            // only the len bytes actually read.
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.flush();
            return true;
        } catch (IOException e) {
            KTLog.e(TAG, "copyStream failed:" + e.getLocalizedMessage());
            return false;
        } finally {
            KResCloser.close(in);
            KResCloser.close(out);
        }
    }
}
