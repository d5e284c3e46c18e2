// Stand-in for the NB bundle manager (outside code): downloads a bundle zip over HTTP, checks its
// MD5, unpacks it to <cache>/nb/<module>/<md5>/ and tells the listeners (on the main thread). A
// bundle already unpacked for that MD5 is used as it is; an older one of the module is handed out
// marked requireDownload, to be replaced in the background.
package com.tencent.up.nb.core.resdownload;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.tme.thread.ThreadPoolManager;
import com.tencent.tme.tools.MD5;
import com.tencent.up.nb.core.manager.ConfigBean;
import com.tencent.up.nb.core.manager.ResFileManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ResManager {
    private static final ResManager INSTANCE = new ResManager();
    private final List<IResDealResultListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());

    public static ResManager getInstance() {
        return INSTANCE;
    }

    public void addListener(IResDealResultListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(IResDealResultListener listener) {
        listeners.remove(listener);
    }

    /** Returns the cached bundle's config, or null while the bundle is being downloaded. */
    public ConfigBean checkAndDownloadRes(String url, String md5, String module, boolean checkMd5, boolean notify) {
        File moduleDir = moduleDir(module);
        if (!TextUtils.isEmpty(md5) && new File(moduleDir, md5.toLowerCase()).isDirectory()) {
            ConfigBean config = ResFileManager.getConfig(new File(moduleDir, md5.toLowerCase()).getPath() + "/");
            if (config.errorCode == 0) {
                return config;
            }
        }
        File[] older = moduleDir.listFiles(File::isDirectory);
        if (older != null && older.length > 0) {
            ConfigBean config = ResFileManager.getConfig(older[0].getPath() + "/");
            if (config.errorCode == 0) {
                config.requireDownload = true;
                return config;
            }
        }
        download(url, md5, module, checkMd5, notify);
        return null;
    }

    public void downloadJsBundle(String url, String md5, String module, boolean notify) {
        download(url, md5, module, true, notify);
    }

    private void download(String url, String md5, String module, boolean checkMd5, boolean notify) {
        ThreadPoolManager.getInstance().executeRunnable(() -> {
            int code;
            String path = null;
            byte[] zip = fetch(url);
            String actual = zip == null ? null : md5Hex(zip);
            if (zip == null) {
                code = -1;
            } else if (checkMd5 && (md5 == null || !md5.equalsIgnoreCase(actual))) {
                code = -2;
            } else {
                File dir = new File(moduleDir(module), actual);
                code = unzip(zip, dir) ? 0 : -3;
                path = dir.getPath() + "/";
            }
            if (notify) {
                final int result = code;
                final String resultPath = path;
                main.post(() -> {
                    for (IResDealResultListener l : listeners) {
                        l.onResDownloadFinish(url, result, resultPath);
                    }
                });
            }
        });
    }

    private static byte[] fetch(String url) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            if (conn.getResponseCode() != 200) {
                return null;
            }
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                in.transferTo(out);
                return out.toByteArray();
            }
        } catch (Exception e) {
            return null;
        }
    }

    private static String md5Hex(byte[] bytes) {
        try {
            return MD5.bufferToString(MessageDigest.getInstance("MD5").digest(bytes)).toLowerCase();
        } catch (Exception e) {
            return null;
        }
    }

    private static boolean unzip(byte[] zip, File dir) {
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            dir.mkdirs();
            String root = dir.getCanonicalPath() + File.separator;
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File f = new File(dir, entry.getName());
                if (!f.getCanonicalPath().startsWith(root)) {
                    return false;
                }
                if (entry.isDirectory()) {
                    f.mkdirs();
                    continue;
                }
                f.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(f)) {
                    in.transferTo(out);
                }
            }
            return new File(dir, ResFileManager.CONFIG_FILE).isFile();
        } catch (Exception e) {
            return false;
        }
    }

    /** The app's cache folder, found through the running application. */
    private static File moduleDir(String module) {
        File cache;
        try {
            Context app = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            cache = app.getCacheDir();
        } catch (Exception e) {
            cache = new File(System.getProperty("java.io.tmpdir"));
        }
        return new File(cache, "nb/" + module);
    }
}
