/*
 * Lets the user pick one of three danmu text sizes by tapping a small, middle or big image, which
 * map to size types 1, 2 and 3. select repaints all three rows on every call: the chosen row gets
 * the marker icon and the active text color, and the other rows get a transparent image and the
 * normal color. The size saved in UserInfoPref is restored at construction without notifying
 * anyone. Each tap saves the new type and then calls the SizeCallback.
 */
package com.tencent.tme.live.danmu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tencent.tme.live.biz.R;
import com.tencent.tme.live.framework.common.UserInfoPref;
import com.tencent.tme.live.framework.view.base.TMEImageView;

public class DanmuSizeBar extends FrameLayout implements View.OnClickListener {

    private TMEImageView mSmallBar;
    private TextView mSmallText;

    private TMEImageView mMiddleBar;
    private TextView mMiddleText;

    private TMEImageView mBigBar;
    private TextView mBigText;

    private SizeCallback mSizeCallback;

    public DanmuSizeBar(Context context) {
        super(context);
        init(context);
    }

    public DanmuSizeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.tme_danmu_size_view, this, true);
        mSmallBar = (TMEImageView) view.findViewById(R.id.img_small);
        mMiddleBar = (TMEImageView) view.findViewById(R.id.img_middle);
        mBigBar = (TMEImageView) view.findViewById(R.id.img_big);

        mSmallText = (TextView) view.findViewById(R.id.txt_small);
        mMiddleText = (TextView) view.findViewById(R.id.txt_middle);
        mBigText = (TextView) view.findViewById(R.id.txt_big);

        mSmallBar.setOnClickListener(this);
        mMiddleBar.setOnClickListener(this);
        mBigBar.setOnClickListener(this);
        // Restored without notification. If the stored value is outside 1..3, no row is
        // highlighted.
        int lastSize = UserInfoPref.getLiveDanmuSizeType();
        select(lastSize, false);
    }

    private void select(int index, boolean notifyCallback) {
        boolean selectedSmall = index == 1;
        boolean selectedMiddle = index == 2;
        boolean selectedBig = index == 3;

        // Each row is painted in both branches, so the previous highlight is always cleared when
        // the selection moves.
        if (selectedSmall) {
            mSmallBar.setImageResource(R.drawable.tmes_img_player_setting_danmu_size_position_icon);
            mSmallText.setTextColor(getResources().getColor(R.color.tmes_color_player_setting_danmu_size_act_content));
        } else {
            // Unselected rows show a transparent color resource instead of the marker icon.
            mSmallBar.setImageResource(R.color.tme_transparent);
            mSmallText.setTextColor(getResources().getColor(R.color.tmes_color_player_setting_danmu_size_content));
        }

        if (selectedMiddle) {
            mMiddleBar.setImageResource(R.drawable.tmes_img_player_setting_danmu_size_position_icon);
            mMiddleText.setTextColor(getResources().getColor(R.color.tmes_color_player_setting_danmu_size_act_content));
        } else {
            mMiddleBar.setImageResource(R.color.tme_transparent);
            mMiddleText.setTextColor(getResources().getColor(R.color.tmes_color_player_setting_danmu_size_content));
        }

        if (selectedBig) {
            mBigBar.setImageResource(R.drawable.tmes_img_player_setting_danmu_size_position_icon);
            mBigText.setTextColor(getResources().getColor(R.color.tmes_color_player_setting_danmu_size_act_content));
        } else {
            mBigBar.setImageResource(R.color.tme_transparent);
            mBigText.setTextColor(getResources().getColor(R.color.tmes_color_player_setting_danmu_size_content));
        }

        // The type is saved before the callback, so TMESDanmuView, which measures rows from
        // UserInfoPref.getLiveDanmuSizeType, sees the new type if the callback leads it to
        // re-measure.
        if (notifyCallback) {
            UserInfoPref.saveLiveDanmuSizeType(index);
            if (null != mSizeCallback) {
                mSizeCallback.size(index);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only the three images are registered for clicks, so the text views never reach this
        // method.
        int id = v.getId();
        if (id == R.id.img_small) {
            select(1, true);
        } else if (id == R.id.img_middle) {
            select(2, true);
        } else if (id == R.id.img_big) {
            select(3, true);
        }
    }

    public void setSizeTypeCallback(SizeCallback callback) {
        mSizeCallback = callback;
    }

    public interface SizeCallback {
        void size(int sizeType);
    }
}
