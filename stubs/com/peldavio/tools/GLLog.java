// Stand-in for the PeldaVio game plug-in core (outside code): its log, tag "PeldaVio".
package com.peldavio.tools;

import android.util.Log;

public class GLLog {
    public static void d(String msg) {
        Log.d("PeldaVio", msg);
    }

    public static void e(String msg) {
        Log.e("PeldaVio", msg);
    }
}
