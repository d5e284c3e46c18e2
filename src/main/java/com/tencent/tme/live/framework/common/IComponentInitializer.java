package com.tencent.tme.live.framework.common;

import android.app.Activity;
import android.content.Context;

/**
 * @Description: 组建初始化器，用于TV页面
 */
public interface IComponentInitializer {
    /**
     * TV 页面被创建
     * @param context
     */
    void onTVCreate(Context context);

    /**
     * TV 页面被释放
     */
    void onTVRelease();

    /**
     * 动态释放组件
     * @param className
     */
    void onTVOptimizeRelease(String className, int activityTaskSize);

    /**
     * 优化创建，具体组件初始化由子类实现
     * @param context
     */
    void onTVOptimizeCreate(Context context, String className, int activityTaskSize);

    /**
     * Activity onCreate
     * @param activity
     */
    void  onActivityCreate(Activity activity);
}
