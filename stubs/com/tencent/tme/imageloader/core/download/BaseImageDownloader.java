// Stand-in for Tencent's image loader library (outside code): opens a stream for http(s), file, content and assets URIs.
package com.tencent.tme.imageloader.core.download;

import android.content.Context;
import android.net.Uri;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class BaseImageDownloader {
    public static final int DEFAULT_HTTP_CONNECT_TIMEOUT = 5 * 1000;
    public static final int DEFAULT_HTTP_READ_TIMEOUT = 20 * 1000;

    protected final Context context;
    protected final int connectTimeout;
    protected final int readTimeout;

    public BaseImageDownloader(Context context) {
        this(context, DEFAULT_HTTP_CONNECT_TIMEOUT, DEFAULT_HTTP_READ_TIMEOUT);
    }

    public BaseImageDownloader(Context context, int connectTimeout, int readTimeout) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
    }

    public InputStream getStream(String imageUri) throws IOException {
        String scheme = Uri.parse(imageUri).getScheme();
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            HttpURLConnection conn = (HttpURLConnection) new URL(imageUri).openConnection();
            conn.setConnectTimeout(connectTimeout);
            conn.setReadTimeout(readTimeout);
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                conn.disconnect();
                throw new IOException("Image request failed with response code " + code);
            }
            return conn.getInputStream();
        } else if ("file".equalsIgnoreCase(scheme)) {
            return new FileInputStream(Uri.parse(imageUri).getPath());
        } else if ("content".equalsIgnoreCase(scheme)) {
            return context.getContentResolver().openInputStream(Uri.parse(imageUri));
        } else if ("assets".equalsIgnoreCase(scheme)) {
            return context.getAssets().open(imageUri.substring("assets://".length()));
        }
        throw new IOException("Unsupported URI scheme: " + imageUri);
    }
}
