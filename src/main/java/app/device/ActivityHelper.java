/*
 * Locates the running game activity by reflection and copies bundled assets into the app cache
 * directory. findActivity caches its first non-null result in the shared static field, so later
 * calls return it whatever engine code they pass. copyAssets recurses through asset directories
 * and mirrors the tree under the cache directory.
 */
package app.device;

import android.app.Activity;
import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ActivityHelper {
    public static Activity activity;

    /**
     * Engine code 0 reads a static activity field from one engine's player class, and code 1 calls
     * a getContext method on another engine's activity class. Any other code leaves the cache
     * null. Reflection failures are only printed, so the result stays null and the lookup runs
     * again on the next call.
     */
    public static Activity findActivity(int engine) {
        if (activity == null) {
            try {
                if (engine == 0) {
                    Class<?> team = Class.forName("com.unity3d.player.UnityPlayer");
                    Field f = team.getDeclaredField("currentActivity");
                    Object obj = f.get(team);
                    activity = (Activity) obj;
                } else if (engine == 1) {
                    Class<?> team = Class.forName("org.cocos2dx.lib.Cocos2dxActivity");
                    Method f = team.getMethod("getContext");
                    Object obj = f.invoke(team);
                    activity = (Activity) obj;
                }
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }

        return activity;
    }

    public static boolean copyAssets(Context context, String assetDir) {
        try {
            // An asset path that lists no children is treated as a single file, and a non-empty
            // list is treated as a directory. The method returns true when it finishes and false
            // on any IOException.
            String[] fileNames = context.getAssets().list(assetDir);
            if (fileNames.length > 0) {
                File file = new File(context.getCacheDir().getAbsolutePath() + File.separator + assetDir);
                // The directory is created before its children are copied, so the FileOutputStream
                // in the file branch has a parent folder to write into.
                file.mkdirs();
                for (String fileName : fileNames) {
                    copyAssets(context, assetDir + File.separator + fileName);
                    // Takes the parent of the child path, which is assetDir again: for "img" and
                    // child "a.png" it gives "img", because names returned by list contain no
                    // separator.
                    assetDir = (assetDir + File.separator + fileName).substring(0, (assetDir + File.separator + fileName).lastIndexOf(File.separator));
                }
            } else {
                InputStream is = context.getAssets().open(assetDir);
                File outFile = new File(context.getCacheDir().getAbsolutePath() + File.separator + assetDir);
                // A non-empty cached copy is kept as it is, so repeated calls copy each file only
                // once; an empty file is overwritten.
                if (outFile.exists() && outFile.length() != 0) {
                    is.close();
                    return true;
                }
                FileOutputStream fos = new FileOutputStream(outFile);
                int len;
                byte[] buffer = new byte[1024];
                while ((len = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);
                }
                fos.flush();
                is.close();
                fos.close();
                return true;
            }

            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

}
