/*
 * Holds the last headphone states pushed in through the setters, as two static volatile flags, so
 * any thread reads the latest write. Each change is logged verbosely.
 */
package com.tencent.tmgp.headphonedetectlib;

/**
 * Current headphone state, as the broadcasts last reported it.
 */
public class AudioSetStatus {
    /**
     * Both flags are false until a setter runs.
     */
    private static volatile boolean wiredHeadphoneOn;
    private static volatile boolean bluetoothHeadsetOn;

    public static void setWiredHeadphoneState(boolean on) {
        TMALogger.v("AudioSetStatus.setWiredHeadphoneState " + on);
        wiredHeadphoneOn = on;
    }

    public static void setBluetoothHeadsetState(boolean on) {
        TMALogger.v("AudioSetStatus.setBluetoothHeadsetState " + on);
        bluetoothHeadsetOn = on;
    }

    public static boolean isWiredHeadphoneOn() {
        return wiredHeadphoneOn;
    }

    public static boolean isBluetoothHeadsetOn() {
        return bluetoothHeadsetOn;
    }
}
