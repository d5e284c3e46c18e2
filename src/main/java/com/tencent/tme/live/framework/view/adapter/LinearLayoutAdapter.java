/*
 * Keeps a LinearLayout's children in step with a list, with one child per item.
 * notifyDataSetChanged rebuilds all children through getView with a null view, while
 * updateDataSetChanged passes each existing child back to getView to rebind it in place.
 */
package com.tencent.tme.live.framework.view.adapter;

import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public abstract class LinearLayoutAdapter<T> {

    protected List<T> arrayList = new ArrayList<>();

    protected final LinearLayout linearLayout;

    public LinearLayoutAdapter(List<T> list, LinearLayout linearLayout) {

        if (list != null) {
            arrayList = list;
        }

        this.linearLayout = linearLayout;
        // Runs in the constructor, before any subclass field initializers have run.
        notifyDataSetChanged();
    }

    public void setArrayList(List<T> list) {
        // Empties the previous list unless the same object is passed again; a null argument keeps
        // that emptied list.
        if (arrayList != null && arrayList != list) {
            arrayList.clear();
        }

        if (list != null) {
            arrayList = list;
        }

        notifyDataSetChanged();
    }

    public void notifyDataSetChanged() {
        linearLayout.removeAllViews();

        for (int i = 0; i < getCount(); i++) {
            View view = getView(null, i, getData(i));
            if (view != null)
                linearLayout.addView(view);
        }
    }

    public void updateDataSetChanged() {
        int count = linearLayout.getChildCount();

        // Rebinding needs exactly one child per item, e.g. 4 children for 4 items; otherwise
        // nothing happens and only notifyDataSetChanged brings the views back in step.
        if (count <= 0 || count != getCount())
            return;

        for (int i = 0; i < count; i++) {
            View view = linearLayout.getChildAt(i);
            getView(view, i, getData(i));
        }
    }

    public abstract View getView(View view, int position, T data);

    public int getCount() {
        return arrayList == null ? 0 : arrayList.size();
    }

    public View getItem(int position) {
        return linearLayout.getChildCount() > position ? linearLayout.getChildAt(position) : null;
    }

    public T getData(int position) {
        return arrayList == null || position < 0 || arrayList.size() <= position ? null : arrayList.get(position);
    }
}
