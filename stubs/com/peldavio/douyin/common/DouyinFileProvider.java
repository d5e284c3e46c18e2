// Stand-in for the PeldaVio game plug-in core (outside code): the Douyin module's file provider
// (authority "<package>.douyin.fileprovider"), which lends files to the Douyin app by content URI.
package com.peldavio.douyin.common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.peldavio.tools.GLLog;

import java.io.File;
import java.util.ArrayList;

public class DouyinFileProvider extends FileProvider {
    /** The content URIs of the paths that name existing files; the others are dropped. */
    public static ArrayList<String> getContentUris(com.bytedance.sdk.open.douyin.a.a_2 api, String[] paths) {
        ArrayList<String> uris = new ArrayList<>();
        Context context = api.activity;
        for (String path : paths) {
            File file = new File(path);
            if (path.isEmpty() || !file.isFile()) {
                GLLog.e("no such file: " + path);
                continue;
            }
            try {
                Uri uri = getUriForFile(context, context.getPackageName() + ".douyin.fileprovider", file);
                context.grantUriPermission(com.bytedance.sdk.open.douyin.a.a_2.DOUYIN_PACKAGE, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                uris.add(uri.toString());
            } catch (IllegalArgumentException e) {
                GLLog.e("not shareable: " + path);
            }
        }
        return uris;
    }
}
