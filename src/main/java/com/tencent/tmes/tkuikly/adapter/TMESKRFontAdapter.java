/*
 * Resolves font families to typefaces for Kuikly by asking the host service and caching each
 * non-null result per family name, then always invokes the callback, possibly with null.
 */
package com.tencent.tmes.tkuikly.adapter;

import android.content.Context;
import android.graphics.Typeface;

import com.tencent.kuikly.core.render.android.adapter.IKRFontAdapter;
import com.tencent.tmes.tkuikly.service.ITMESKHostService;
import com.tencent.tmes.tkuikly.service.TMESKServiceManager;

import java.util.HashMap;
import java.util.Map;

import kotlin.jvm.functions.Function1;
import kotlin.Unit;

public class TMESKRFontAdapter implements IKRFontAdapter {

    private Map<String, Typeface> typefaceMap = new HashMap<>();

    private Context hostContext;

    private ITMESKHostService hostService;

    public TMESKRFontAdapter(Context context) {
        hostContext = context;
        hostService = TMESKServiceManager.getServiceInstance();
    }

    @Override
    public void getTypeface(String fontFamily, Function1<? super Typeface, Unit> callback) {
        Typeface typeface = null;
        // A null family is never cached, and neither is a null typeface, so those lookups go to
        // the host service every time.
        if (fontFamily != null && typefaceMap.containsKey(fontFamily)) {
            typeface = typefaceMap.get(fontFamily);
        } else if (hostService != null) {
            typeface = hostService.getTypeface(hostContext, fontFamily);
            if (fontFamily != null && typeface != null) {
                typefaceMap.put(fontFamily, typeface);
            }
        }
        callback.invoke(typeface);
    }

    public void onDestroy() {
        // Clearing the cache sends later lookups back to the host service.
        hostContext = null;
        typefaceMap.clear();
    }
}
