/*
 * Turns the LinearLayout children into tabs with exactly one selected. notifyDataSetChanged builds
 * each view, styles it through setSelectTab or setUnSelectTab by comparing its index with
 * selectIndex, and attaches a click listener that calls select unless shouldInterceptClick returns
 * true. select then restyles only the newly chosen and the previous tab views and records the new
 * index.
 */
package com.tencent.tme.live.framework.view.adapter;

import android.view.View;
import android.widget.LinearLayout;

import com.tencent.tme.live.framework.tools.NoDoubleClickUtils;

import java.util.List;

public abstract class TabLayoutAdapter<T> extends LinearLayoutAdapter<T> {

    /**
     * Index of the selected tab; it starts at 0, so the first tab is selected by default.
     */
    private int selectIndex = 0;

    public TabLayoutAdapter(List<T> list, LinearLayout linearLayout) {
        super(list, linearLayout);
    }

    @Override
    public void notifyDataSetChanged() {
        linearLayout.removeAllViews();

        for (int i = 0; i < getCount(); i++) {
            T t = arrayList.get(i);
            View view = getView(null, i, t);
            if (view != null) {

                if (i == selectIndex) {
                    setSelectTab(view, t, i);
                } else {
                    setUnSelectTab(view, t, i, i);
                }

                final int index = i;
                view.setOnClickListener(new NoDoubleClickUtils.SafeClickListener() {
                    @Override
                    public void onSafeClick(View v) {
                        if (!shouldInterceptClick(v, index)) {
                            select(index);
                        }
                    }
                });

                linearLayout.addView(view, i);
            }
        }

    }

    /**
     * Out-of-range indices are ignored; a change only restyles the views on the next
     * notifyDataSetChanged.
     */
    public void setDefaultSelect(int index) {
        if (index < arrayList.size() && index >= 0) {
            selectIndex = index;
        }
    }

    public abstract void setSelectTab(View view, T t, int position);

    public abstract void setUnSelectTab(View view, T t, int position, int oldPosition);

    public void select(int position) {
        // Reselecting the current tab, or a position with no item or no view, changes nothing and
        // keeps selectIndex as it was.
        if (position == selectIndex) {
            return;
        }

        T t = getData(position), oldT = getData(selectIndex);

        View view = getItem(position);

        if (t == null || view == null) {
            return;
        }

        setSelectTab(view, t, position);

        View oldView = linearLayout.getChildAt(selectIndex);

        if (oldView != null) {
            setUnSelectTab(oldView, oldT, position, selectIndex);
        }

        selectIndex = position;
    }

    public boolean shouldInterceptClick(View view, int position) {
        return false;
    }
}
