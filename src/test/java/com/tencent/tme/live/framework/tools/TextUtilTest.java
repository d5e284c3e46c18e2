/*
 * Checks that the image getter from TextUtil sizes an icon for a line of text. The icon's height
 * is 1.2 times the given dimension, and its width follows the icon's own aspect ratio.
 */
package com.tencent.tme.live.framework.tools;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.drawable.Drawable;

import com.tencent.tme.live.biz.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TextUtilTest {

    @Test
    public void imageSpansKeepTheIconsAspectRatio() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A 20x8 icon next to text 16dp high: 19.2dp high and 2.5 times that wide.
        Drawable icon = TextUtil.getImageGetterInstance(activity, R.dimen.tmes_dimen_toast_horizontal_padding)
                .getDrawable(String.valueOf(R.drawable.tmes_img_tipsview_prompt_template_5_confirm_icon));
        // getDimension returns pixels and both sizes are truncated. For example, a 16 px dimension
        // gives (int) 19.2 = 19 px high and (int)(2.5f * 19) = 47 px wide.
        int height = (int) (activity.getResources().getDimension(R.dimen.tmes_dimen_toast_horizontal_padding) * 1.2);
        assertEquals(height, icon.getBounds().height());
        assertEquals((int) (2.5f * height), icon.getBounds().width());
    }
}
