/*
 * Loads images for Kuikly through the host service, converting the render option with
 * TMESHRImageLoadOption.convertTo and wrapping the caller's callback. The wrapper delivers the
 * drawable only while a callback exists and the host is neither destroyed nor finishing; otherwise
 * the result is dropped and null is returned.
 */
package com.tencent.tmes.tkuikly.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.tencent.kuikly.core.render.android.adapter.HRImageLoadOption;
import com.tencent.kuikly.core.render.android.adapter.IKRImageAdapter;
import com.tencent.tmes.tkuikly.base.IHostAPIHelper;
import com.tencent.tmes.tkuikly.common.TMESHRImageLoadOption;
import com.tencent.tmes.tkuikly.service.ITMESKHostService;
import com.tencent.tmes.tkuikly.service.TMESKServiceManager;

import kotlin.jvm.functions.Function1;
import kotlin.Unit;

public class TMESKRImageAdapter implements IKRImageAdapter {

    private Context hostContext;

    private IHostAPIHelper hostAPIHelper;

    private ITMESKHostService hostService;

    public TMESKRImageAdapter(Context context, IHostAPIHelper hostAPIHelper) {
        hostContext = context;
        this.hostAPIHelper = hostAPIHelper;
        hostService = TMESKServiceManager.getServiceInstance();
    }

    public void onDestroy() {
        hostContext = null;
        hostAPIHelper = null;
        // With the helper cleared, any drawable arriving later is dropped, and with the service
        // cleared, further requests do nothing.
        hostService = null;
    }

    @Override
    public void fetchDrawable(HRImageLoadOption option, Function1<? super Drawable, Unit> callback) {
        // Without a host service the callback is never invoked.
        if (hostService != null) {
            hostService.fetchDrawable(hostContext, TMESHRImageLoadOption.convertTo(option), new Function1<Drawable, Unit>() {
                @Override
                public Unit invoke(Drawable drawable) {
                    if (callback == null) {
                        return null;
                    }
                    if (hostAPIHelper == null) {
                        return null;
                    }
                    if (hostAPIHelper.isHostDestroyed()) {
                        return null;
                    }
                    if (hostAPIHelper.isHostFinishing()) {
                        return null;
                    }
                    return callback.invoke(drawable);
                }
            });
        }
    }
}
