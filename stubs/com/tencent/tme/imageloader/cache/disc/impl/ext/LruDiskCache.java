// Stand-in for Tencent's image loader library (outside code): downloaded files kept in a folder up to a byte budget, oldest removed first.
package com.tencent.tme.imageloader.cache.disc.impl.ext;

import com.tencent.tme.imageloader.cache.disc.naming.FileNameGenerator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Comparator;

public class LruDiskCache {
    private final File cacheDir;
    private final FileNameGenerator fileNameGenerator;
    private final long maxSize;

    public LruDiskCache(File cacheDir, FileNameGenerator fileNameGenerator, long maxSize) throws IOException {
        if (cacheDir == null) {
            throw new IOException("cacheDir is null");
        }
        this.cacheDir = cacheDir;
        this.fileNameGenerator = fileNameGenerator;
        this.maxSize = maxSize;
    }

    public File get(String imageUri) {
        File file = new File(cacheDir, fileNameGenerator.generate(imageUri));
        if (file.exists()) {
            file.setLastModified(System.currentTimeMillis());
            return file;
        }
        return null;
    }

    public synchronized File save(String imageUri, InputStream in) throws IOException {
        cacheDir.mkdirs();
        File file = new File(cacheDir, fileNameGenerator.generate(imageUri));
        File tmp = new File(cacheDir, file.getName() + ".tmp");
        try (OutputStream out = new FileOutputStream(tmp)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
        }
        if (!tmp.renameTo(file)) {
            tmp.delete();
            throw new IOException("cannot save " + file);
        }
        trim();
        return file;
    }

    private void trim() {
        File[] files = cacheDir.listFiles();
        if (files == null) {
            return;
        }
        long total = 0;
        for (File f : files) {
            total += f.length();
        }
        Arrays.sort(files, Comparator.comparingLong(File::lastModified));
        for (int i = 0; total > maxSize && i < files.length; i++) {
            total -= files[i].length();
            files[i].delete();
        }
    }
}
