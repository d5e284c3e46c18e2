/*
 * Captures the device model and brand once, when the class initializes.
 */
package app.device;

import android.os.Build;

public class DeviceInfo2 {
    public static String model = Build.MODEL;
    public static String brand = Build.BRAND;
}
