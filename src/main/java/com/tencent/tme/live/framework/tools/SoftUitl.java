/*
 * Gives an EditText focus and asks the input method service to show the soft keyboard for it; a
 * null context or field does nothing.
 */
package com.tencent.tme.live.framework.tools;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * 软键盘
 */
public class SoftUitl {

    public static void showSoftKeyBroad(Context context, EditText editText) {
        if (context == null || editText == null) {
            return;
        }
        // Focus is requested first so the keyboard request is made for this field.
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // A missing input method service ends the call quietly; SHOW_IMPLICIT marks the request as
        // not made explicitly by the user.
        if (imm != null) {
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
