package com.tencent.tmes.danmu;

/**
 * One entry of the menu shown beside a held item.
 */
public class HoldMenu {
    public String iconUrl;
    public String iconUrlOnClicked;
    public String name;
    public OnClickListener onClickListener;

    public interface OnClickListener {
        void onClick(HoldMenu menu, DanmuItemView itemView, DanmuView danmuView);
    }
}
