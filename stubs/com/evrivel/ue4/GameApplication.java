// Stand-in for the UE4 game's Application (outside code: the engine's Java side). Keeps the
// application context, which the SDKs read by reflection through getContext().
package com.evrivel.ue4;

import android.app.Application;
import android.content.Context;

public class GameApplication extends Application {
    private static Context sContext;

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = getApplicationContext();
    }

    public static Context getContext() {
        return sContext;
    }
}
