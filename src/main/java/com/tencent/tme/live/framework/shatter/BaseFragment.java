/*
 * Base fragment that builds its view from getLayoutResId or, when that is NO_LAYOUT, as an empty
 * LinearLayout, and then calls bindViews followed by setViews. It keeps a visibility flag and a
 * resumed flag. onHiddenChanged updates both by calling setUserVisibleHint and then onPause or
 * onResume. onPreDestroy runs before the framework's own destroy work.
 */
package com.tencent.tme.live.framework.shatter;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.tencent.tme.log.TMELog;
import com.tencent.tme.tools.DeviceUtils;

public abstract class BaseFragment extends Fragment {

    private static final String TAG = "BaseFragment";
    public static final int NO_LAYOUT = 0;
    protected View view;
    /**
     * Seeded from the hint when the fragment is constructed; after that only setUserVisibleHint
     * changes it.
     */
    private boolean isUserVisible = getUserVisibleHint();
    private boolean isResume = false;

    protected int getLayoutResId() {
        return NO_LAYOUT;
    }

    protected void bindViews(View view) {

    }

    protected abstract void setViews();

    /**
     * When the fragment is detached the runnable is dropped, not queued.
     */
    protected void runMain(Runnable runnable) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(runnable);
        }
    }

    protected int dip2px(float value) {
        return DeviceUtils.dip2px(getActivity(), value);
    }

    protected float getDimension(int id) {
        // Returns 0 while detached instead of reading resources.
        if (getActivity() != null) {
            return getActivity().getResources().getDimension(id);
        }
        return 0;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isUserVisible = isVisibleToUser;
    }

    public boolean isUserVisible() {
        return isUserVisible;
    }

    public boolean isResume() {
        return isResume;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated with the container's context and not attached to it. Without a
        // container nothing is inflated, and null is returned after a log line.
        View view = null;
        if (getLayoutResId() != NO_LAYOUT) {
            Context context = null;
            if (container != null) {
                context = container.getContext();
            }
            if (null != context) {
                view = LayoutInflater.from(context).inflate(getLayoutResId(), container, false);
            }
            else {
                TMELog.d(TAG, "context is null");
            }
        } else {
            view = new LinearLayout(inflater.getContext());
        }

        return view;
    }

    public void adapterNotchUI() {

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The view is stored first so that findViewById works inside bindViews and setViews.
        this.view = view;
        bindViews(view);
        setViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        isResume = true;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding clears both the visible and resumed flags; showing sets both.
        setUserVisibleHint(!hidden);
        if (hidden) {
            onPause();
        }
        else {
            onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        isResume = false;
    }

    @Override
    public void onDestroy() {
        onPreDestroy();
        super.onDestroy();
    }

    protected void onPreDestroy() {

    }

    protected void addFragment(int containerViewId, Fragment fragment) {
        addFragment(containerViewId, fragment, null);
    }

    protected void addFragment(int containerViewId, Fragment fragment, String tag) {
        // replace removes any fragment already in the container. commitAllowingStateLoss lets this
        // run after state has been saved, though the change may then not be restored.
        getFragmentManager().beginTransaction().replace(containerViewId, fragment, tag).commitAllowingStateLoss();
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T findViewById(int resId) {
        // Null until onViewCreated has stored the root view.
        if (view != null) {
            return (T) view.findViewById(resId);
        }
        return null;
    }

    protected boolean onBackPressed() {
        return false;
    }
}
