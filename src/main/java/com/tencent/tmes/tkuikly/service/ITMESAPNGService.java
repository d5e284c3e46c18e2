/*
 * Host APNG player, configured with a file path, repeat count and listener, and driven per
 * ImageView for play, stop and detach.
 */
package com.tencent.tmes.tkuikly.service;

import android.widget.ImageView;

/**
 * 宿主提供的APNG播放服务
 */
public interface ITMESAPNGService {

    void playAnimation(ImageView view);

    void setFilePath(String path);

    void setListener(ITMESAPNGAnimationListener listener);

    void setRepeatCount(int count);

    void stopAnimation(ImageView view);

    void onDetachedFromWindow(ImageView view);
}
