/*
 * Wraps one private SharedPreferences file, opened lazily from the global context, with typed
 * getters and setters. Getters fall back to the caller's default, and setters do nothing while no
 * context is available. The NotMain setters hand the same write to a pool thread.
 */
package com.tencent.tme.live.framework.tools;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.tme.live.framework.common.Globals;

/**
 * @Description : sharepreference工具
 */
public class SPUtils {

    private final static String FILENAME = "tme_live_file";
    /**
     * Cached after the first successful open. It stays null until Globals has a context, so getSP
     * retries on every call before then.
     */
    private static SharedPreferences mSharedPreferences;

    private static SharedPreferences getSP() {
        if (mSharedPreferences != null) {
            return mSharedPreferences;
        }
        Context context = Globals.getContext();
        if (context != null) {
            mSharedPreferences = context.getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
            return mSharedPreferences;
        }
        // Callers must handle null; each getter and setter here does so by skipping the store.
        return null;
    }

    /**
     * The write happens later on a pool thread, so a getString right after this call may still
     * return the old value.
     */
    public static void saveStringNotMain(final String key, final String value) {
        ThreadPoolManager.getInstance()
                .executeRunnable(new Runnable() {
                    @Override
                    public void run() {
                        saveString(key, value);
                    }
                });
    }

    public static String getString(String key) {
        return getString(key, "");
    }

    /**
     * Reading a key stored with another type makes SharedPreferences throw ClassCastException; the
     * same holds for the other getters.
     */
    public static String getString(String key, String defValue) {
        SharedPreferences sp = getSP();
        if (sp != null) {
            return sp.getString(key, defValue);
        }
        return defValue;
    }

    /**
     * 保存String值，线程不安全
     */
    public static void saveString(String key, String value) {
        SharedPreferences sp = getSP();
        if (sp != null) {
            // apply updates the in-memory map at once and writes to disk in the background, so
            // this call does not block on file I/O.
            sp.edit().putString(key, value).apply();
        }
    }

    public static void saveIntNotMain(final String key, final int value) {
        ThreadPoolManager.getInstance()
                .executeRunnable(new Runnable() {
                    @Override
                    public void run() {
                        saveInt(key, value);
                    }
                });
    }

    /**
     * 保存int值，线程不安全
     */
    public static void saveInt(String key, int value) {
        SharedPreferences sp = getSP();
        if (sp != null) {
            sp.edit().putInt(key, value).apply();
        }
    }

    public static int getInt(String key) {
        // A missing key and a missing context both read as 0, so a stored 0 cannot be told apart
        // from no value.
        return getInt(key, 0);
    }

    public static int getInt(String key, int defValue) {
        SharedPreferences sp = getSP();
        if (sp != null) {
            return sp.getInt(key, defValue);
        }
        return defValue;
    }

    public static void saveLongNotMain(final String key, final long value) {

        ThreadPoolManager.getInstance()
                .executeRunnable(new Runnable() {
                    @Override
                    public void run() {
                        saveLong(key, value);
                    }
                });
    }

    /**
     * Stores with apply like saveString; when no store is available the value is dropped without
     * notice.
     */
    public static void saveLong(String key, long value) {
        SharedPreferences sp = getSP();
        if (sp != null) {
            sp.edit().putLong(key, value).apply();
        }
    }

    public static long getLong(String key) {
        return getLong(key, 0);
    }

    public static long getLong(String key, long defValue) {
        SharedPreferences sp = getSP();
        if (sp != null) {
            return sp.getLong(key, defValue);
        }
        return defValue;
    }

    public static void saveBooleanNotMain(final String key, final boolean value) {
        ThreadPoolManager.getInstance()
                .executeRunnable(new Runnable() {
                    @Override
                    public void run() {
                        saveBoolean(key, value);
                    }
                });
    }

    public static void saveBoolean(String key, boolean value) {
        SharedPreferences sp = getSP();
        if (sp != null) {
            sp.edit().putBoolean(key, value).apply();
        }
    }

    public static boolean getBoolean(String key) {
        // Defaults to false when the key or the context is missing.
        return getBoolean(key, false);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        SharedPreferences sp = getSP();
        if (sp != null) {
            return sp.getBoolean(key, defValue);
        }
        return defValue;
    }
}
