/*
 * File helpers built around writeFileFromIS, through which byte arrays, strings and copies are
 * written. It creates the parent folder, copies in 8 KB chunks and closes both streams. On errors,
 * readers return null and writers return false, logging under one tag, while copyFileFormZip
 * throws IOException instead. closeIO closes any number of streams, skipping nulls and ignoring
 * close errors.
 */
package com.tencent.estvbc.utils;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class FileUtils {
    private static final String TAG = "bcsdk_FileUtils";

    public static boolean byteArray2File(byte[] bytes, File file) {
        try {
            return writeFileFromIS(file, new java.io.ByteArrayInputStream(bytes), false);
        } catch (Exception e) {
            L.e(TAG, "byteArray2File error : " + e.getMessage());
            return false;
        }
    }

    /**
     * Lower-case hex SHA-256 of the file, or null when it cannot be read.
     */
    public static String getFileHash256ToString(File file) {
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] buf = new byte[8192];
            int n;
            // read returns 0 only for an empty buffer, so "> 0" ends the loop where "!= -1" would.
            while ((n = in.read(buf)) > 0) {
                digest.update(buf, 0, n);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                // Each byte becomes two hex digits, e.g. 0x0a gives "0a", so a SHA-256 yields 64
                // characters.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            L.e(TAG, "getFileHash256ToString error : " + e.getMessage());
            return null;
        } finally {
            closeIO(in);
        }
    }

    public static boolean copyFile(File src, File dest) {
        try {
            // The FileNotFoundException from opening src is caught here; once opened, the stream
            // is closed by writeFileFromIS.
            return writeFileFromIS(dest, new FileInputStream(src), false);
        } catch (IOException e) {
            L.e(TAG, "copyFile error : " + e.getMessage());
            return false;
        }
    }

    /**
     * Writes the stream to the file (creating its folder) and closes the stream.
     */
    public static boolean writeFileFromIS(File file, InputStream is, boolean append) {
        OutputStream out = null;
        try {
            File parent = file.getParentFile();
            // getParentFile is null for a bare file name; mkdirs on an existing folder does no
            // harm.
            if (parent != null) {
                parent.mkdirs();
            }
            // append true adds to an existing file; false truncates it first.
            out = new FileOutputStream(file, append);
            byte[] buf = new byte[8192];
            int n;
            while ((n = is.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return true;
        } catch (Exception e) {
            L.e(TAG, "writeFileFromIS error : " + e.getMessage());
            return false;
        } finally {
            // The input stream is closed as well, so callers cannot reuse it.
            closeIO(is, out);
        }
    }

    public static boolean writeFileFromString(File file, String content, boolean append) {
        // Null content is written as an empty string.
        return writeFileFromIS(file, new java.io.ByteArrayInputStream(
                (content == null ? "" : content).getBytes(StandardCharsets.UTF_8)), append);
    }

    /**
     * Reads the stream as UTF-8 and closes it; null on error.
     */
    public static String readInputStream2String(InputStream is) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = is.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            L.e(TAG, "readInputStream2String error : " + e.getMessage());
            return null;
        } finally {
            closeIO(is);
        }
    }

    /**
     * Null when the file is missing or unreadable.
     */
    public static String readFile2String(File file, String charsetName) {
        // A missing file returns null without a log line.
        if (file == null || !file.isFile()) {
            return null;
        }
        try {
            byte[] bytes = java.nio.file.Files.readAllBytes(file.toPath());
            // An unknown charset name throws UnsupportedEncodingException, an IOException, so it
            // also returns null.
            return new String(bytes, charsetName);
        } catch (IOException e) {
            L.e(TAG, "readFile2String error : " + e.getMessage());
            return null;
        }
    }

    public static boolean deleteFile(File file) {
        // True when the file is already absent; false for null.
        return file != null && (!file.exists() || file.delete());
    }

    /**
     * Extracts one entry of the zip into destDir under its own name.
     */
    public static void copyFileFormZip(File zip, String entryName, File destDir) throws IOException {
        try (ZipFile zipFile = new ZipFile(zip)) {
            ZipEntry entry = zipFile.getEntry(entryName);
            if (entry == null) {
                throw new IOException(entryName + " not found in " + zip);
            }
            // The entry name becomes a path under destDir, and nested names get their folders from
            // writeFileFromIS, which also closes the entry stream.
            if (!writeFileFromIS(new File(destDir, entryName), zipFile.getInputStream(entry), false)) {
                throw new IOException("cannot extract " + entryName);
            }
        }
    }

    public static void closeIO(Closeable... closeables) {
        // A failed close does not stop the remaining ones.
        for (Closeable closeable : closeables) {
            if (closeable != null) {
                try {
                    closeable.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
