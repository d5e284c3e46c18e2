// Stand-in for the PeldaVio game plug-in core (outside code): the platform that knows the game's
// Activity: the one set here, else the UE4 engine's (com.evrivel.ue4.GameActivity.getActivity()).
package com.peldavio.core;

import android.app.Activity;

public class GLPlatform {
    public static Activity currentActivity;

    public static Activity getActivity() {
        if (currentActivity != null) {
            return currentActivity;
        }
        try {
            return (Activity) Class.forName("com.evrivel.ue4.GameActivity").getMethod("getActivity").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }
}
