/*
 * Packs byte arrays into compressed forms, unpacks them again, and extracts zip files to disk. zip
 * and unZip wrap bytes in a single-entry zip archive and read the data back. compress and
 * decompress use zlib-format data through Deflater and Inflater, working on whole arrays or on
 * streams. decompressZip extracts into a sibling temporary directory and checks that each entry's
 * path stays inside it. Only when every entry succeeds is that directory renamed to the
 * destination. Failures show up as a null result, the unchanged input array or false, and
 * decompressZip also records its last error text in decompressZipErrorMsg.
 */
package com.tencent.tmes.tkuikly.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 *通用文件压缩和解压
 */
public class KByteConvert {
    /**
     * Only decompressZip sets this, and only on failure paths, so it keeps the previous error
     * after a success; as shared static state, concurrent calls overwrite each other's text.
     */
    public static String decompressZipErrorMsg;

    /**
     * 压缩
     */
    public static byte[] zip(byte[] bytes) {
        byte[] data = null;
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ZipOutputStream zipOutputStream = new ZipOutputStream(bos);
            // The entry is always named "zip"; unZip ignores entry names, so the name only matters
            // to other zip readers.
            ZipEntry zipEntry = new ZipEntry("zip");
            // The declared size must match the bytes written, or closeEntry throws; the catch
            // below then leaves data null.
            zipEntry.setSize(bytes.length);
            zipOutputStream.putNextEntry(zipEntry);
            zipOutputStream.write(bytes);
            zipOutputStream.closeEntry();
            // Closing writes the archive's central directory, so toByteArray must come after it to
            // get a complete archive.
            zipOutputStream.close();
            data = bos.toByteArray();
            bos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * 解压
     */
    public static byte[] unZip(byte[] bytes) {
        byte[] data = null;
        try {
            ByteArrayInputStream bin = new ByteArrayInputStream(bytes);
            ZipInputStream zin = new ZipInputStream(bin);
            // Each entry overwrites data, so a multi-entry archive yields only the last entry's
            // bytes, and an archive with no entries returns null.
            while (zin.getNextEntry() != null) {
                ByteArrayOutputStream bout = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int offset = -1;
                while ((offset = zin.read(buffer, 0, buffer.length)) != -1) {
                    bout.write(buffer, 0, offset);
                }
                data = bout.toByteArray();
                bout.flush();
                bout.close();
            }
            zin.close();
            bin.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * 压缩字节流
     *
     * @param data 要压缩的字节流
     */
    public static byte[] compress(byte[] data) {
        // Starting from the input means that a deflation failure returns the original bytes
        // unchanged.
        byte[] output = data;
        Deflater compresser = new Deflater();
        compresser.reset();
        compresser.setInput(data);
        // finish marks the input as complete so that deflate can eventually report finished();
        // without it the loop below would never end.
        compresser.finish();
        ByteArrayOutputStream bos = new ByteArrayOutputStream(data.length);
        try {
            byte[] buf = new byte[1024];
            while (!compresser.finished()) {
                int i = compresser.deflate(buf);
                bos.write(buf, 0, i);
            }
            output = bos.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                bos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // end frees the native zlib memory; the Deflater cannot be used after this.
        compresser.end();
        return output;
    }

    /**
     * 此函数用于压缩数据，可直接将数据写入文件
     *
     * @param data 要压缩的字节流
     */
    public static void compress(byte[] data, OutputStream os) {
        // The caller's stream is finished and flushed but not closed, so the caller still owns os
        // and must close it.
        DeflaterOutputStream dos = new DeflaterOutputStream(os);
        try {
            dos.write(data, 0, data.length);
            dos.finish();
            dos.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 解压缩一个字节流
     *
     * @param data 要解压缩的字节流
     */
    public static byte[] decompress(byte[] data) {
        // As in compress, the input array is returned unchanged if inflation fails, including on
        // truncated data.
        byte[] output = data;

        Inflater decompresser = new Inflater();
        decompresser.reset();
        decompresser.setInput(data);
        ByteArrayOutputStream o = new ByteArrayOutputStream(data.length);
        try {
            byte[] buf = new byte[1024];
            while (!decompresser.finished()) {
                int i = decompresser.inflate(buf);
                // inflate returns 0 without finishing when the input runs out or a preset
                // dictionary is required; throwing here stops an endless loop and makes the method
                // return the original array.
                if (i == 0 && (decompresser.needsInput() || decompresser.needsDictionary())) {
                    throw new IOException("incomplete deflate data");
                }
                o.write(buf, 0, i);
            }
            output = o.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                o.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        decompresser.end();
        return output;
    }

    /**
     * 解压缩一个字节流
     *
     * @param is 要解压缩的输入流
     */
    public static byte[] decompress(InputStream is) {
        // Whatever was inflated before an IOException is still returned; the stream passed in is
        // not closed here.
        InflaterInputStream iis = new InflaterInputStream(is);
        ByteArrayOutputStream o = new ByteArrayOutputStream(1024);
        try {
            int i = 1024;
            byte[] buf = new byte[i];

            while ((i = iis.read(buf, 0, i)) > 0) {
                o.write(buf, 0, i);
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        return o.toByteArray();
    }

    /**
     * Joins first and then each rest array, in order, into a new array: copyOf copies first and
     * zero-pads it to the total length, and the rest arrays fill the tail. For example, [1,2] with
     * [3] and [4,5] gives [1,2,3,4,5]; a null array throws NullPointerException.
     */
    public static byte[] concatAll(byte[] first, byte[]... rest) {
        int totalLength = first.length;
        for (byte[] array : rest) {
            totalLength += array.length;
        }
        byte[] result = Arrays.copyOf(first, totalLength);
        int offset = first.length;
        for (byte[] array : rest) {
            System.arraycopy(array, 0, result, offset, array.length);
            offset += array.length;
        }
        return result;
    }

    /**
     * 解压缩zip到目录
     */
    public static boolean decompressZip(File compressFile, File decompressDestDirFile) {
        String decompressDestDirPath;
        // With no destination given, the archive path minus its last extension is used; for
        // example, /data/res/pack.zip extracts to /data/res/pack.
        if (decompressDestDirFile == null) {
            String compressFilePath = compressFile.getAbsolutePath();
            String suffix = ".";
            int dotIndex = compressFilePath.lastIndexOf(suffix);
            String pathNoSuffix;
            if (dotIndex != -1) {
                pathNoSuffix = compressFilePath.substring(0, dotIndex);
            } else {
                pathNoSuffix = compressFilePath;
            }
            File pathNoSuffixDir = new File(pathNoSuffix);
            decompressDestDirFile = pathNoSuffixDir;
        }
        decompressDestDirPath = decompressDestDirFile.getAbsolutePath();

        // An existing destination is removed first; if the delete reports failure, the method
        // returns false before anything is extracted.
        boolean isDeleteDecompressDirSuccess = KFileUtils.deleteFile(decompressDestDirPath);
        if (!isDeleteDecompressDirSuccess) {
            decompressZipErrorMsg = "delete decompress dir failed, path:" + decompressDestDirPath;
            KTLog.d("ZIP", decompressZipErrorMsg);
            return false;
        }
        // Entries go into a sibling "<dest>_tmp" directory that is deleted and then recreated, so
        // a partial extraction never appears at the destination path.
        String tmpPath = decompressDestDirPath + "_tmp";
        File tmpDir = new File(tmpPath);
        boolean isDeleteTmpDirSuccess = KFileUtils.deleteFile(tmpDir.getAbsolutePath());
        boolean isCreateTmpDirSuccess = false;
        if (isDeleteTmpDirSuccess) {
            isCreateTmpDirSuccess = tmpDir.mkdirs();
        }
        if (!isCreateTmpDirSuccess) {
            decompressZipErrorMsg = "create decompress temp dir failed, path:" + tmpDir.getAbsolutePath();
            KTLog.d("ZIP", decompressZipErrorMsg);
            return false;
        }

        // 空压缩包视为失败，每个条目解压成功后才置为true
        boolean isDecompressSuccess = false;
        ZipEntry entry;
        ZipFile zip = null;
        try {
            zip = new ZipFile(compressFile);
            // Canonical paths resolve ".." and symbolic links, so a prefix comparison catches
            // entry names such as "../x" that would land outside the directory.
            String tmpDirCanonicalPath = tmpDir.getCanonicalPath();
            Enumeration<? extends ZipEntry> enumeration = zip.entries();
            while (enumeration.hasMoreElements()) {
                entry = enumeration.nextElement();
                File file = new File(tmpDir, entry.getName());
                // 拒绝解压到临时目录之外的条目
                String fileCanonicalPath = file.getCanonicalPath();
                // The check accepts the temp directory itself or a path under it; the separator
                // suffix stops a sibling such as /a/pack_tmp2 from matching /a/pack_tmp.
                if (!fileCanonicalPath.equals(tmpDirCanonicalPath)
                        && !fileCanonicalPath.startsWith(tmpDirCanonicalPath + File.separator)) {
                    isDecompressSuccess = false;
                    break;
                }
                // Each successful branch continues to the next entry; any failure falls through to
                // set false and stop the loop.
                if (entry.isDirectory()) {
                    if (file.exists() || file.mkdirs()) {
                        isDecompressSuccess = true;
                        continue;
                    }
                } else {
                    String parentDirPath = file.getParent();
                    File parentDir = new File(parentDirPath);
                    // Parent directories are created on demand because a file entry can appear
                    // without a matching directory entry.
                    if ((parentDir.exists() || parentDir.mkdirs()) && extraZip(zip, entry, file)) {
                        isDecompressSuccess = true;
                        continue;
                    }
                }
                isDecompressSuccess = false;
                break;
            }
        } catch (Exception e) {
            // This catches errors such as the file not being a valid zip or an I/O failure while
            // reading an entry.
            decompressZipErrorMsg = e.getClass().getName() + ":" + e.getLocalizedMessage();
            KTLog.e("ByteConvert", decompressZipErrorMsg);
            isDecompressSuccess = false;
        } finally {
            // 关闭流
            KResCloser.close(zip);
        }
        // The rename is the commit step; if it or any entry fails, the temp directory is deleted
        // and the destination stays absent, since it was removed earlier.
        if (isDecompressSuccess && tmpDir.renameTo(decompressDestDirFile)) {
            return true;
        }
        decompressZipErrorMsg = "unzip, rename decompress temp dir failed, isDecompressSuccess:" + isDecompressSuccess + ", decompressTmpDir:" + tmpDir.getAbsolutePath() + ", decompressDir:" + decompressDestDirFile.getAbsolutePath();
        KTLog.d("ByteConvert", decompressZipErrorMsg);
        KFileUtils.deleteFile(tmpDir.getAbsolutePath());
        return false;
    }

    /**
     * Writes one entry to destPath, truncating any existing file; the boolean from
     * KFileUtils.copyStream becomes that entry's success, and the streams are not closed in this
     * method.
     */
    private static boolean extraZip(ZipFile zipFile, ZipEntry entry, File destPath) throws IOException {
        BufferedInputStream bis = new BufferedInputStream(zipFile.getInputStream(entry));
        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(destPath, false));
        return KFileUtils.copyStream(bis, bos);
    }
}
