// Stand-in for Hippy's root view (outside code): a plain view showing the loaded module's name.
package com.tencent.mtt.hippy;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tencent.mtt.hippy.adapter.monitor.HippyEngineMonitorEvent;

import java.util.List;

public class HippyRootView extends FrameLayout {
    public interface OnLoadCompleteListener {
        void onLoadComplete(int timeUsed, List<HippyEngineMonitorEvent> events);
    }

    public HippyRootView(Context context, String moduleName) {
        super(context);
        TextView text = new TextView(context);
        text.setText("Hippy module " + moduleName);
        addView(text);
    }
}
