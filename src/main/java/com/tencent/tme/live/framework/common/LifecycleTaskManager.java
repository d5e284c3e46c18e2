/*
 * Tracks live activities on a static stack of weak references and tells ComponentInitializer when
 * TV components should be built or released. With tvDestroyOptimizeOff set, components are created
 * only for the first activity and released only after the last one is destroyed. Otherwise every
 * creation is reported along with the stack size. onCreate reports before pushing, so the size it
 * passes excludes the new activity.
 */
package com.tencent.tme.live.framework.common;

import android.app.Activity;

import com.tencent.tme.log.TMELog;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.Stack;

public class LifecycleTaskManager {
    private static final String TAG = "LifecycleTaskManager";
    /**
     * Weak references keep the stack from holding activities alive; a cleared reference is skipped
     * by removeActivity and still counts toward the size.
     */
    private static final Stack<WeakReference<Activity>> mActivityTask = new Stack<>();

    public static void onCreate(Activity activity){
        TMELog.i(TAG, "onCreate is called:" + activity.getClass().getName() +"，mActivityTaskSize："+mActivityTask.size());
        if (Globals.getGlobalConfigSafe().getSDKConfigs().tvDestroyOptimizeOff){
            // Example: the first activity sees size 0 and triggers onTVCreate; a second sees size
            // 1 and adds nothing.
            if (mActivityTask.size() == 0){
                ComponentInitializer.getInstance().onTVCreate(activity.getApplicationContext());
            }
        }else {
            ComponentInitializer.getInstance().onTVOptimizeCreate(activity.getApplicationContext(),activity.getClass().getName(), mActivityTask.size());
        }
        ComponentInitializer.getInstance().onActivityCreate(activity);
        addActivity(activity);
    }

    public static void onDestroyed(Activity activity){
        TMELog.i(TAG, "onDestroyed is called:" + activity.getClass().getName()+",hasCode:"+activity.hashCode());
        removeActivity(activity);
        // Removal runs first so release can see an empty stack once the last activity is gone.
        release(activity.getClass().getName());
    }

    private static void release(String className){
        if (mActivityTask.size() == 0){
            if (Globals.getGlobalConfigSafe().getSDKConfigs().tvDestroyOptimizeOff){
                ComponentInitializer.getInstance().onTVRelease();
            }else {
                // Reached only when the stack is empty, so the size passed is always 0.
                ComponentInitializer.getInstance().onTVOptimizeRelease(className, mActivityTask.size());
            }
        }
    }

    private static void addActivity(Activity activity){
        WeakReference<Activity> weakReference = new WeakReference<>(activity);
        mActivityTask.push(weakReference);
        TMELog.d(TAG, "addActivity StackSize:"+mActivityTask.size()+",addActivityHashCode:"+activity.hashCode());
    }

    private static void removeActivity(Activity activity){
        //按hashCode移除栈中对应的activity弱引用
        Iterator<WeakReference<Activity>> iterator = mActivityTask.iterator();
        while (iterator.hasNext()) {
            WeakReference<Activity> weakActivity = iterator.next();
            Activity weakAct = weakActivity.get();
            if (weakAct != null){
                TMELog.d(TAG,"removeActivity weakActHashCode:"+weakAct.hashCode()+",removeActivityHashCode:"+activity.hashCode());
                // Matching is by hashCode, and every entry whose activity matches is removed.
                if (weakAct.hashCode() == activity.hashCode()) {
                    iterator.remove();
                }
            }
        }
        TMELog.d(TAG, "removeActivity StackSize:"+ mActivityTask.size()+",removeActivityHashCode:"+activity.hashCode());
    }

    /**
     * 获取栈顶activity
     * @return
     */
    public static Activity getCurrentActivity(){
        if (mActivityTask.isEmpty()){
            return null;
        }
        // May return null when the top activity has already been collected.
        return mActivityTask.peek().get();
    }
}
