/*
 * Hosts a question container placed below the stacked top bars and opens web dialogs when an
 * openNewWebview notification arrives. Open dialogs are kept in webDialogList: each is added after
 * it is shown and removed by its own dismiss listener, and any still showing are dismissed when
 * the fragment is destroyed. update pads the root view for display notches.
 */
package com.tencent.tme.live.std.shatter;

import android.content.DialogInterface;
import android.view.View;
import android.widget.FrameLayout;

import com.tencent.tme.live.biz.R;
import com.tencent.tme.live.framework.common.Globals;
import com.tencent.tme.live.framework.shatter.BaseNotifyFragment;
import com.tencent.tme.live.framework.tools.ScreenUtil;
import com.tencent.tme.live.framework.view.base.WebDialog;
import com.tencent.tme.log.TMELog;
import com.tencent.tme.notch.core.NotchProperty;

import java.util.ArrayList;
import java.util.List;

public class OperationDialogFragment extends BaseNotifyFragment {
    /**
     * Only openNewWebview is handled in onNotify; the other keys are registered but have no effect
     * here.
     */
    private static final String[] mEvents = {
            "enterRoomConfigRefresh",
            "questionVoteMsg",
            "openNewWebview"
    };


    private View mRootView;
    private FrameLayout containerQuestion;
    /**
     * Created on the first dialog and set back to null by closeWebDialog.
     */
    private List<WebDialog> webDialogList;

    @Override
    protected void onNotify(String key, Object value) {
        if ("openNewWebview".equals(key)) {
            // The value must be the url string; each notification opens a new dialog.
            showSingleInstanceWebDialog((String) value);
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.tme_operation_dialog;
    }

    @Override
    protected void bindViews(View view) {
        mRootView = view;
        containerQuestion = view.findViewById(R.id.container_question);
        // Runs after mRootView is assigned, because getResourceDimen reads resources through it.
        adjustLocation();
    }

    private void adjustLocation() {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) containerQuestion.getLayoutParams();
        // Adds the three bar heights and truncates once, so 40.5 + 44 + 36 = 120.5 gives a top
        // margin of 120 pixels.
        layoutParams.topMargin = (int) (getResourceDimen(R.dimen.tme_live_tab_height) + getResourceDimen(R.dimen.tme_right_slide_topbar_height)
                + getResourceDimen(R.dimen.tme_right_shatter_tabbar_height));
        containerQuestion.setLayoutParams(layoutParams);
    }

    private float getResourceDimen(int id) {
        return mRootView.getResources().getDimension(id);
    }

    @Override
    protected void setViews() {
        addEvent(mEvents);
    }

    @Override
    public void onDestroy() {
        // Dismisses dialogs before the base teardown so that none outlive the fragment.
        closeWebDialog();
        super.onDestroy();
    }

    public void update() {
        NotchProperty notchProperty = Globals.mNotchProperty;
        // Pads left and right equally by the notch height; this does nothing before bindViews or
        // when there is no notch.
        if (notchProperty != null && notchProperty.isNotch()) {
            if (mRootView != null) {
                int notchHeightt = notchProperty.getNotchHeight();
                mRootView.setPadding(notchHeightt, 0, notchHeightt, 0);
            }
        }
    }

    public void notifyZoomState(boolean isZoom) {
        TMELog.i("notifyZoomState:" + isZoom);
    }

    private void closeWebDialog() {
        if (webDialogList != null && webDialogList.size() != 0) {
            for (WebDialog webDialog : webDialogList) {
                if (webDialog != null && webDialog.isShowing()){
                    webDialog.dismiss();
                }
            }
            // Setting the list to null lets the next dialog start a new one.
            webDialogList = null;
        }
    }

    private void showSingleInstanceWebDialog(final String url) {
        if (mRootView != null) {
            // No dialog is created when the context's activity is dead.
            if (!ScreenUtil.isActivityDead(mRootView.getContext())) {
                final WebDialog webDialog = new WebDialog(mRootView.getContext(), url);
                webDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // The listener removes its own dialog, so a dismissed dialog leaves the
                        // list.
                        if (webDialogList != null && webDialogList.size() > 0 && webDialog != null) {
                            webDialogList.remove(webDialog);
                        }
                    }
                });
                webDialog.show();
                // The list is created lazily after the first dialog is shown.
                if (webDialogList == null) {
                    webDialogList = new ArrayList<>();
                }
                webDialogList.add(webDialog);
            }
        }
    }
}
