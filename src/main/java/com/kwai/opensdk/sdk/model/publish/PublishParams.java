/*
 * Holds what a publish request posts and puts it into a Bundle. checkArgs accepts media, text or
 * both, and isTextOnly is true for text with no media.
 */
package com.kwai.opensdk.sdk.model.publish;

import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * What a publish request posts: its media files, or a text alone.
 */
public class PublishParams {
    public List<String> mediaFiles;
    public String text;

    /**
     * A post needs media files or a text.
     */
    public boolean checkArgs() {
        return (mediaFiles != null && !mediaFiles.isEmpty()) || !TextUtils.isEmpty(text);
    }

    public boolean isTextOnly() {
        return (mediaFiles == null || mediaFiles.isEmpty()) && !TextUtils.isEmpty(text);
    }

    public static class ParamsBundler {
        public static Bundle toBundle(PublishParams params) {
            Bundle bundle = new Bundle();
            if (params != null) {
                if (params.mediaFiles != null) {
                    // Copied into an ArrayList, the type the Bundle needs; the key is left out
                    // when mediaFiles is null.
                    bundle.putStringArrayList("kwai_bundle_media_files", new ArrayList<>(params.mediaFiles));
                }
                // Text is stored even when null.
                bundle.putString("kwai_bundle_text", params.text);
            }
            return bundle;
        }
    }
}
