/*
 * Exposes the SDK to a host app as a bound Android service. The binder sends "init" to
 * SDKAPIImplement.init together with this service, and every other command to
 * SDKAPIImplement.sendCommand. The host registers a listener through the binder, and
 * sendMessageToHost pushes results back to it; messages are dropped while no listener is
 * registered.
 */
package com.tencent.tme.live.std.api;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.tencent.tme.biz.api.HostListener;
import com.tencent.tme.biz.api.SDKApiInterface;
import com.tencent.tme.log.TMELog;

public class SDKProcessService extends Service {
    private static final String TAG = "SDKProcessService";
    /**
     * Written by binder calls and read in sendMessageToHost, which copies it to a local so a
     * concurrent unRegisterListener cannot null it between the check and the call.
     */
    private HostListener mHostListener;

    private final SDKApiInterface.Stub mBinder = new SDKApiInterface.Stub() {

        @Override
        public int sendCommand(String event, String params) throws RemoteException {
            if (event.equals("init")) {
                return SDKAPIImplement.getInstance().init(params, SDKProcessService.this);
            }

            return SDKAPIImplement.getInstance().sendCommand(event, params);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            try {
                return super.onTransact(code, data, reply, flags);
            } catch (Exception e) {
                e.printStackTrace();
                TMELog.e(TAG, "onTransact Exception:" + e.getMessage());
                reply.writeNoException();
                reply.writeInt(406);
                reply.writeString(e.getMessage());
                return true;
            }
        }

        @Override
        public void registerListener(HostListener hostListener) throws RemoteException {
            // A null listener is ignored rather than clearing the current one; clearing is left to
            // unRegisterListener.
            if (hostListener != null) {
                SDKProcessService.this.mHostListener = hostListener;
            }
        }

        @Override
        public void unRegisterListener() throws RemoteException {
            SDKProcessService.this.mHostListener = null;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_NOT_STICKY keeps the system from recreating the service after it is killed, and
        // the started intent itself is not used.
        return START_NOT_STICKY;
    }

    public void sendMessageToHost(String func, String message) {
        HostListener hostListener = mHostListener;
        if (hostListener != null) {
            try {
                hostListener.onMessage(func, message);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
}
