/*
 * A dialog that shows one of five templates: a background image, either a text body or a row of
 * inform items, and a set of buttons specific to the template. setUITemplate records the template
 * and derives the content type, the button type and the images. show refuses templates outside
 * 1–5; otherwise it runs initView to wire the listeners and toggle visibility, then displays the
 * dialog. setTips writes the text straight into its view, while setInformItem copies the list and
 * posts a rebuild of the item row. Every click goes to one OnButtonClickListener with a
 * BUTTON_POSITION code.
 */
package com.tencent.tme.live.framework.view.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.tme.live.biz.R;
import com.tencent.tme.live.framework.tools.NoDoubleClickUtils;
import com.tencent.tme.live.framework.view.base.BaseDialog;
import com.tencent.tme.live.framework.view.base.TMEImageView;
import com.tencent.tme.log.TMELog;
import com.tencent.tme.thread.MainTools;

import java.util.ArrayList;
import java.util.List;

public class TMESBizDialog extends BaseDialog implements TMESBizResultPanelAble {

    /**
     * Codes passed as whichButton to say which area was clicked. BLANK_AREA comes from the root
     * view, which reacts to clicks only in the template without buttons.
     */
    public static final int BUTTON_POSITION_BLANK_AREA = 1;
    public static final int BUTTON_POSITION_CANCEL = 2;
    public static final int BUTTON_POSITION_CONFIRM = 3;
    public static final int BUTTON_POSITION_CLOSE = 4;
    public static final int BUTTON_POSITION_BIG_CONFIRM = 5;

    /**
     * Layout choices derived from the template in setUITemplate and applied to view visibility in
     * initView.
     */
    private static final int CONTENT_TYPE_TEXT = 1;
    private static final int CONTENT_TYPE_LIST = 2;

    private static final int BUTTON_TYPE_NONE = 1;
    private static final int BUTTON_TYPE_CLOSE = 2;
    private static final int BUTTON_TYPE_TWO_BUTTON = 3;
    private static final int BUTTON_TYPE_ONE_BUTTON = 4;

    private static final String TAG = "TMESBizDialog";
    /**
     * Copy of the last list given to setInformItem. It is cleared and refilled on each call, so
     * adding to or removing from the caller's list later does not affect it.
     */
    private final List<InformItem> mInforms = new ArrayList<>();
    private final View vRoot;
    private final TMEImageView vBackground;
    private final View vClose;
    private final ViewGroup vInformContainer;
    private final TextView vContent;
    private final TMEImageView vCancelImg;
    private final TMEImageView vConfirmImg;
    private final TMEImageView vBigConfirmImg;
    /**
     * Stays 0 until setUITemplate is called, and show treats 0 as out of range and never displays
     * it.
     */
    private int uiTemplate = 0;
    private int contentType;
    private int buttonType;
    private int backgroundResourceId;
    private CharSequence mTextContent;
    private OnButtonClickListener mOnClickListener;

    /**
     * Inflates the layout, makes the window background transparent so only the template image
     * shows, and looks up every view once; later methods use these references.
     */
    public TMESBizDialog(Context context) {
        super(context, R.style.TMESTipsDialog);
        setLayout(R.layout.tmes_biz_dialog, null);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        vRoot = findViewById(R.id.root);
        vBackground = findViewById(R.id.background);
        vClose = findViewById(R.id.close);
        vInformContainer = findViewById(R.id.inform_container);
        vContent = findViewById(R.id.content_text);
        vCancelImg = findViewById(R.id.cancel_img);
        vConfirmImg = findViewById(R.id.confirm_img);
        vBigConfirmImg = findViewById(R.id.big_confirm_img);
    }

    @Override
    public void setUITemplate(int uiTemplate) {
        // Templates 1 and 4 show two buttons with their own confirm and cancel images, 5 shows the
        // big confirm image, 2 shows only a close button and 3 shows none. Only template 1 shows
        // text; the others show the item list. A value outside 1–5 changes only uiTemplate and
        // keeps the earlier types and background.
        this.uiTemplate = uiTemplate;
        switch (uiTemplate) {
            case TEMPLATE_1:
                contentType = CONTENT_TYPE_TEXT;
                buttonType = BUTTON_TYPE_TWO_BUTTON;
                backgroundResourceId = R.drawable.tmes_img_tipsview_template_1_bg;
                vConfirmImg.setImageResource(R.drawable.tmes_img_tipsview_prompt_template_1_confirm_icon);
                vCancelImg.setImageResource(R.drawable.tmes_img_tipsview_prompt_template_1_cancel_icon);
                break;
            case TEMPLATE_2:
                contentType = CONTENT_TYPE_LIST;
                buttonType = BUTTON_TYPE_CLOSE;
                backgroundResourceId = R.drawable.tmes_img_tipsview_template_2_bg;
                break;
            case TEMPLATE_3:
                contentType = CONTENT_TYPE_LIST;
                buttonType = BUTTON_TYPE_NONE;
                backgroundResourceId = R.drawable.tmes_img_tipsview_template_3_bg;
                break;
            case TEMPLATE_4:
                contentType = CONTENT_TYPE_LIST;
                buttonType = BUTTON_TYPE_TWO_BUTTON;
                backgroundResourceId = R.drawable.tmes_img_tipsview_template_4_bg;
                vConfirmImg.setImageResource(R.drawable.tmes_img_tipsview_prompt_template_4_confirm_icon);
                vCancelImg.setImageResource(R.drawable.tmes_img_tipsview_prompt_template_4_cancel_icon);
                break;
            case TEMPLATE_5:
                contentType = CONTENT_TYPE_LIST;
                buttonType = BUTTON_TYPE_ONE_BUTTON;
                backgroundResourceId = R.drawable.tmes_img_tipsview_template_5_bg;
                vBigConfirmImg.setImageResource(R.drawable.tmes_img_tipsview_prompt_template_5_confirm_icon);
                break;
        }
    }

    @Override
    public void showPanel() {
        show();
    }

    @Override
    public void show() {
        // Out-of-range values, including the default 0, make show return without displaying. The
        // factory builds this dialog for any value below 6, so 0 and negative values reach here
        // and are dropped.
        if (uiTemplate < TEMPLATE_1 || uiTemplate > TEMPLATE_5) {
            return;
        }
        // initView runs on every show, so the listeners and visibility match the template that is
        // current at display time.
        initView();
        super.show();
    }

    private void initView() {
        vRoot.setOnClickListener(view -> {
            if (mOnClickListener != null) {
                mOnClickListener.onButtonClick(TMESBizDialog.this, BUTTON_POSITION_BLANK_AREA);
            }
        });
        // This must come after setOnClickListener, which makes the view clickable. Resetting it
        // here leaves blank-area clicks active only for BUTTON_TYPE_NONE, which is template 3.
        vRoot.setClickable(buttonType == BUTTON_TYPE_NONE);

        // Listeners are set on all four buttons whatever the template; the GONE ones cannot be
        // tapped.
        vClose.setOnClickListener(new NoDoubleClickUtils.SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                if (mOnClickListener != null) {
                    mOnClickListener.onButtonClick(TMESBizDialog.this, BUTTON_POSITION_CLOSE);
                }
            }
        });
        vCancelImg.setOnClickListener(new NoDoubleClickUtils.SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                if (mOnClickListener != null) {
                    mOnClickListener.onButtonClick(TMESBizDialog.this, BUTTON_POSITION_CANCEL);
                }
            }
        });
        vConfirmImg.setOnClickListener(new NoDoubleClickUtils.SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                if (mOnClickListener != null) {
                    mOnClickListener.onButtonClick(TMESBizDialog.this, BUTTON_POSITION_CONFIRM);
                }
            }
        });
        vBigConfirmImg.setOnClickListener(new NoDoubleClickUtils.SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                if (mOnClickListener != null) {
                    mOnClickListener.onButtonClick(TMESBizDialog.this, BUTTON_POSITION_BIG_CONFIRM);
                }
            }
        });

        vBackground.setImageResource(backgroundResourceId);

        switch (contentType) {
            case CONTENT_TYPE_TEXT:
                vContent.setVisibility(View.VISIBLE);
                vInformContainer.setVisibility(View.GONE);
                break;
            case CONTENT_TYPE_LIST:
                vContent.setVisibility(View.GONE);
                vInformContainer.setVisibility(View.VISIBLE);
                break;
        }
        // Each button type shows exactly its own buttons and hides the others, so changing the
        // template between shows leaves no stale button visible.
        switch (buttonType) {
            case BUTTON_TYPE_NONE:
                vClose.setVisibility(View.GONE);
                vCancelImg.setVisibility(View.GONE);
                vConfirmImg.setVisibility(View.GONE);
                vBigConfirmImg.setVisibility(View.GONE);
                break;
            case BUTTON_TYPE_CLOSE:
                vClose.setVisibility(View.VISIBLE);
                vCancelImg.setVisibility(View.GONE);
                vConfirmImg.setVisibility(View.GONE);
                vBigConfirmImg.setVisibility(View.GONE);
                break;
            case BUTTON_TYPE_TWO_BUTTON:
                vClose.setVisibility(View.GONE);
                vCancelImg.setVisibility(View.VISIBLE);
                vConfirmImg.setVisibility(View.VISIBLE);
                vBigConfirmImg.setVisibility(View.GONE);
                break;
            case BUTTON_TYPE_ONE_BUTTON:
                vClose.setVisibility(View.GONE);
                vCancelImg.setVisibility(View.GONE);
                vConfirmImg.setVisibility(View.GONE);
                vBigConfirmImg.setVisibility(View.VISIBLE);
                break;
        }

        TMELog.d(TAG, "initView uiType=%d contentType=%d buttonType=%d", uiTemplate, contentType, buttonType);
    }

    @Override
    public void setOnClickListener(OnButtonClickListener listener) {
        this.mOnClickListener = listener;
    }

    @Override
    public void setTips(CharSequence text) {
        this.mTextContent = text;
        // The text is set at once but is visible only when contentType is CONTENT_TYPE_TEXT, which
        // is template 1.
        vContent.setText(this.mTextContent);
    }

    @Override
    public void setInformItem(List<InformItem> informItemList) {
        this.mInforms.clear();
        // A null list leaves mInforms empty, and the item row is cleared when the posted rebuild
        // runs.
        if (informItemList != null) {
            this.mInforms.addAll(informItemList);
        }
        // The rebuild runs later through MainTools and reads mInforms at that moment, so two quick
        // calls both render the latest list.
        MainTools.getInstance().post(new Runnable() {
            @Override
            public void run() {
                updateInformViews();
            }
        });
    }

    private void updateInformViews() {
        if (vInformContainer == null) {
            return;
        }
        vInformContainer.removeAllViews();
        int count = this.mInforms.size();
        Resources res = getContext().getResources();
        // For at most four items the scroller is sized to fit them exactly: count item widths plus
        // count−1 gaps. Example: 3 items give 3 item widths plus 2 space widths. Larger lists keep
        // the scroller's own width.
        if (count <= 4) {
            final View contentScroller = findViewById(R.id.content_scroller);
            ViewGroup.LayoutParams lp = contentScroller.getLayoutParams();
            lp.width = res.getDimensionPixelSize(R.dimen.tmes_dimen_reward_inform_item_space) * (count - 1) +
                    res.getDimensionPixelSize(R.dimen.tmes_dimen_reward_inform_item_width) * count;
            contentScroller.setLayoutParams(lp);
        }
        for (int i = 0; i < count; i++) {
            final View item = LayoutInflater.from(getContext()).inflate(R.layout.tmes_inform_item, this.vInformContainer, false);
            new ViewHolder(item).setInformItem(this.mInforms.get(i));
            this.vInformContainer.addView(item);
            // A fixed-width spacer 1 pixel high follows every item except the last, which matches
            // the count−1 gaps in the width above.
            if (count > 1 && i < (count - 1)) {
                View space = new View(getContext());
                int width = res.getDimensionPixelSize(R.dimen.tmes_dimen_reward_inform_item_space);
                LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(width, 1);
                space.setLayoutParams(lp2);
                this.vInformContainer.addView(space);
            }
        }
    }

    /**
     * Receives the dialog and a BUTTON_POSITION code for each click.
     */
    public interface OnButtonClickListener {
        void onButtonClick(DialogInterface dialog, int whichButton);
    }

    /**
     * Binds the icon URL, name and description of one InformItem to an inflated tmes_inform_item
     * view.
     */
    private static class ViewHolder {
        private final TMEImageView vImage;
        private final TextView vName;
        private final TextView vDes;

        public ViewHolder(View root) {
            vImage = root.findViewById(R.id.tmes_inform_image);
            vName = root.findViewById(R.id.tmes_inform_name);
            vDes = root.findViewById(R.id.tmes_inform_desc);
        }

        public void setInformItem(InformItem item) {
            vImage.displayImage(item.iconUrl);
            vName.setText(item.name);
            vDes.setText(item.desc);
        }
    }

    /**
     * Data for one entry in the item row; ViewHolder reads iconUrl, name and desc.
     */
    public static class InformItem {
        public String id;
        public String name;
        public String desc;
        public String iconUrl;
    }
}
