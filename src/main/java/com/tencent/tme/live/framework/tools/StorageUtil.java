/*
 * Builds filesystem paths and URI strings for the SDK's cache, log and image resources. Image
 * folders and resource files are located from the game id, the region and the resourcePath read
 * from SDKConfVisitor and Globals at call time. Log paths hang off the context's external cache
 * directory, and an empty string comes back when that directory is unavailable. A drawable
 * resource id becomes a file name through its resource entry name plus an @2x or @3x suffix. The
 * suffix is chosen by a screen density that is read once and cached.
 */
package com.tencent.tme.live.framework.tools;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.tencent.tme.imageloader.utils.StorageUtils;
import com.tencent.tme.live.framework.common.Globals;
import com.tencent.tme.live.framework.res.SDKConfVisitor;

import java.io.File;

public class StorageUtil {

    private static final String RESOURCE_ASSETS_DIR = "tmeLiveResources/TMETV";

    public static final String RESOURCE_LOCATION_DLC = "DLC";
    public static final String RESOURCE_LOCATION_INNER = "INNER";
    public static final String RESOURCE_LOCATION_ASSETS = "ASSETS";

    /**
     * Cached display density: 0 means it has not been read yet, and it stays 0 while Globals has
     * no context.
     */
    private static float density;

    private static final String sdkLogFormat = "tmeLivesdk/%s/log";
    private static final String SDK_LOG_ZIP = "tmeLivesdk/logZip";

    /**
     * Produces "<gameId>_<regionid>", which gives each game and region its own image folder.
     */
    private static String getGameArea() {
        return String.format("%s_%s", SDKConfVisitor.getInstance().getTMESGameId(), Globals.getGameBeanSafe().regionid);
    }

    private static final String imageRootPathFormat = "tmeLivesdk/%s/image";

    // 图片文件存放位置
    public static File getImageCacheFile(Context ctx) {
        // The relative path passed to the image loader is "tmeLivesdk/<gameId>_<regionid>/image",
        // so a change of game or region switches folders.
        return StorageUtils.getOwnCacheDirectory(ctx, getImageRootPath(), false);
    }

    private static String getImageRootPath() {
        return String.format(imageRootPathFormat, getGameArea());
    }

    public static final String LOG_TAG_HOST = "host";
    public static final String LOG_TAG_PLUGIN = "plugin";

    public static String getHostLogPath(Context ctx){
        return getLogPath(ctx, LOG_TAG_HOST);
    }

    public static String getPluginLogPath(Context ctx){
        return getLogPath(ctx, LOG_TAG_PLUGIN);
    }

    /**
     * logTag ：用于区分 host 日志和 plugin 日志，文件夹位置放在不同地方
     */
    private static String getLogPath(Context ctx, String logTag) {
        // A null or empty tag falls back to the plugin folder.
        if(TextUtils.isEmpty(logTag)){
            logTag = LOG_TAG_PLUGIN;
        }
        if(ctx != null && ctx.getExternalCacheDir() != null){
            // Example: with external cache dir /x/cache and tag "host" this gives
            // /x/cache/tmeLivesdk/host/log. Without a context or external cache dir the caller
            // gets "" rather than null.
            return ctx.getExternalCacheDir().getAbsolutePath() + File.separatorChar + String.format(sdkLogFormat, logTag);
        }
        return "";
    }

    public static String getLogZipPath(Context ctx) {
        // Uses the same base as the log folders with the fixed subfolder tmeLivesdk/logZip, and
        // also returns "" when no context or storage is available.
        if(ctx != null && ctx.getExternalCacheDir() != null){
            return ctx.getExternalCacheDir().getAbsolutePath() + File.separatorChar + SDK_LOG_ZIP;
        }
        return "";
    }

    /**
     * Returns true only when the game bean is valid, its resourcePath is non-null, and
     * resourcePath/image is a directory listing at least one entry.
     */
    public static boolean checkResourcePath() {
        boolean result = false;
        boolean a = Globals.isGameBeanValid() && Globals.getGameBeanSafe().resourcePath != null;
        if (!a) {
            result = true;
        }
        if (result) {
            return false;
        }

        if (!isCheckResDir("image")) {
            return false;
        }

        return true;
    }

    private static boolean isCheckResDir(String dirName) {
        File dir = new File(Globals.getGameBeanSafe().resourcePath + File.separator + dirName);
        // Returns false when the path is missing, is not a directory, cannot be listed (list()
        // gives null) or is empty.
        if (dir.exists() && dir.isDirectory()) {
            String[] fileNames = dir.list();
            if (fileNames == null || fileNames.length <= 0) {
                return false;
            }
        } else {
            return false;
        }
        return true;
    }

    public static String getLocalResUri(int resId) {
        try {
            if(resId == 0 || resId == -1){
                return null;
            }
            String resourceType = getResourceTypeByResId(resId);
            if(!"drawable".equals(resourceType)){
                return null;
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * @return 返回资源ID的 uri, 注意文件名为 资源名@3x.png
     */
    public static String getLocalUriAssets(int resId) {
        String resourceName = getResourceNameByResId(resId);
        if (resourceName != null) {
            String fileName = resourceName + "@3x.png";
            return String.format("assets://%s/%s", RESOURCE_ASSETS_DIR, fileName);
        }
        return null;
    }

    public static String getLocalUriDLC(int resId) {
        // Only the preferred density file is checked for existence; the other suffix is returned
        // without any check.
        String fileName = getResourceNameByResId(resId);
        if (fileName == null) {
            return null;
        }
        String fileName2X = fileName + "@2x.png";
        String fileName3X = fileName + "@3x.png";
        File file2X = new File(mergePath(fileName2X));
        File file3X = new File(mergePath(fileName3X));
        float density = getScreenDensity();

        // Example: density 3.0 picks @3x if that file exists, otherwise @2x. Density 2.0 is not
        // greater than 2, so @2x is preferred.
        if (density > 2){ //如果density > 2, 优先读取3X的图片
            fileName = file3X.exists() ? fileName3X : fileName2X;
        }else { //优先选用2x的图片
            fileName = file2X.exists() ? fileName2X : fileName3X;
        }
        if(fileName != null){
            return String.format("file://%s/%s/%s", Globals.getGameBeanSafe().resourcePath, "/image/", fileName);
        }
        return null;
    }

    private static String mergePath(String fileName) {
        // A null name is swapped for a fixed placeholder name before the path is formatted.
        if(fileName == null){
            fileName = "filenameIsNull!#%$^*&)*(%.!@#$#";
        }
        return String.format("%s/%s/%s", Globals.getGameBeanSafe().resourcePath, "/image/", fileName);
    }

    private static String getResourceNameByResId(int id){
        try {
            Context context = Globals.getContext();
            if(context == null){
                return null;
            }
            // The entry name is the bare resource name, e.g. "ic_gift" for a drawable of that
            // name. It is null without a context or for an unknown id.
            return context.getResources().getResourceEntryName(id);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    private static String getResourceTypeByResId(int id){
        try {
            Context context = Globals.getContext();
            if(context == null){
                return null;
            }
            // Gives the type name such as "drawable". Any exception is caught and yields null.
            return context.getResources().getResourceTypeName(id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static float getScreenDensity() {
        Context context = Globals.getContext();
        if(context == null){
            return density;
        }
        // The density is read once and then reused. Without a context the cached value, possibly
        // 0, is returned, which makes getLocalUriDLC prefer @2x.
        if (density == 0) {
            try {
                density = context.getResources().getDisplayMetrics().density;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return density;
    }
}
