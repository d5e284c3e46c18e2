/*
 * An Activity subclass that wraps a host Activity and forwards cache-directory, service start and
 * stop, and package-name calls to that host. Its onCreate, onStop and onDestroy overrides do
 * nothing, and its enabled flag is always false. The host calls those lifecycle methods directly.
 */
package com.tencent.tme.live.framework.common;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import java.io.File;

public class TCoverageActivityWrapper extends Activity {

    // Whether coverage collection is enabled
    private final boolean mIsEnabled;
    // Proxy Activity
    private final Activity mProxyActivity;

    /**
     * mIsEnabled is set to false here and is final, so no later call can turn collection on.
     */
    public TCoverageActivityWrapper(final Activity activity) {
        mIsEnabled = false;
        // Initialize mProxyActivity from parameter
        mProxyActivity = activity;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
    }

    /**
     * Directories, services and the package name all come from the wrapped activity, not from this
     * object's own context.
     */
    @Override
    public File getCacheDir() {
        return mProxyActivity.getCacheDir();
    }

    @Override
    public File getExternalCacheDir() {
        return mProxyActivity.getExternalCacheDir();
    }

    @Override
    public ComponentName startService(Intent intent) {
        return mProxyActivity.startService(intent);
    }

    @Override
    public boolean stopService(Intent name) {
        return mProxyActivity.stopService(name);
    }

    @Override
    public String getPackageName() {
        return mProxyActivity.getPackageName();
    }
}
