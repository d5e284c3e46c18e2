/*
 * Reports device facts (model, manufacturer, product, SDK level) and a per-install machine code.
 * Each value is kept in a static field, and most are also stored in the private SharedPreferences
 * file "tmes_system_info_file", so later calls and later launches reuse the first values found.
 * The preferences handle is opened lazily from Globals' context. Without that context, reads
 * return empty defaults and writes are dropped. Also provides an MD5 hex helper, which produces
 * the machine code, and a clipboard copy that confirms with a toast.
 */
package com.tencent.tme.live.framework.tools;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.tencent.tme.live.framework.common.Globals;
import com.tencent.tme.log.TMELog;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

/**
 * Functions for getting system information
 */
public class SystemUtil {
    /**
     * Cached SDK_INT, where 0 means not yet read.
     */
    private static int systemVersionInt;

    private static String modelName = "";
    private static String manufacturer = "";
    private static String product = "";
    /**
     * Stays empty until getMachineCode obtains a value; it is only written inside that
     * synchronized method.
     */
    private static String machineCode = "";
    private static SharedPreferences mSharedPreferences;

    /**
     * Returns null while Globals has no context; since nothing is cached then, the next call tries
     * again.
     */
    private static SharedPreferences getSP(){
        if(mSharedPreferences != null){
            return mSharedPreferences;
        }
        Context ctx = Globals.getContext();
        if(ctx != null){
            mSharedPreferences = ctx.getSharedPreferences("tmes_system_info_file", Context.MODE_PRIVATE);
        }
        return mSharedPreferences;
    }

    /**
     * @return Returns the phone's model
     */
    public static String getModel() {
        // Lookup order: the memory field, then the "mode" preference, then Build.MODEL.
        // Build.MODEL is persisted, so later launches return the stored value.
        if(TextUtils.isEmpty(modelName)){
            modelName = getSpString("mode");
        }
        if(TextUtils.isEmpty(modelName)){
            modelName = Build.MODEL;
            setSpString("mode", modelName);
        }
        return modelName;
    }

    /**
     * @return Returns the system version (number)
     */
    public static int getSystemVersionInt() {
        if (systemVersionInt == 0) {
            systemVersionInt = android.os.Build.VERSION.SDK_INT;
        }
        return systemVersionInt;
    }

    /**
     * @return Returns the system version (string)
     */
    public static String getSystemVersion() {
        return String.valueOf(getSystemVersionInt());
    }

    /**
     * @return Get the manufacturer of this phone
     */
    public static String getManufacturer() {
        if(TextUtils.isEmpty(manufacturer)){
            // Same lookup order as getModel, under the "manufacturer" key.
            manufacturer = getSpString("manufacturer");
        }
        if(TextUtils.isEmpty(manufacturer)){
            manufacturer = Build.MANUFACTURER;
            setSpString("manufacturer", manufacturer);
        }
        return manufacturer;
    }

    public static String getProduct() {
        if(TextUtils.isEmpty(product)){
            // Same lookup order as getModel, under the "product" key.
            product = getSpString("product");
        }
        if(TextUtils.isEmpty(product)){
            product = Build.PRODUCT;
            setSpString("product", product);
        }
        return product;
    }

    /**
     * @return Returns the phone's machineCode
     */
    public synchronized static String getMachineCode() {
        if (!TextUtils.isEmpty(machineCode)) {
            return machineCode;
        }

        if(TextUtils.isEmpty(machineCode)){
            // Filled from the stored or newly generated hashed UUID, so the code stays the same
            // for this install once persisted.
            machineCode = getAndroidUUID();
        }

        if(TextUtils.isEmpty(machineCode)){
           // The placeholder is returned but not stored, so the next call tries to produce a real
           // code again.
           return "MachineCodeIsNull";
        }
        return machineCode;
    }

    /**
     * On first use a random UUID is hashed with md5 to 32 hex characters and saved under "uuid",
     * and later calls read that saved hash. If preferences are unavailable a new hash is made each
     * time, but getMachineCode's memory copy keeps it fixed for the process. Returns "" if
     * anything throws.
     */
    private static String getAndroidUUID() {
        try {
            String uuid = getSpString("uuid");
            if(!TextUtils.isEmpty(uuid)){
                return uuid;
            }
            uuid = UUID.randomUUID().toString();
            String uuidMd5String = md5(uuid);
            setSpString("uuid", uuidMd5String);
            if(!TextUtils.isEmpty(uuidMd5String)){
                return uuidMd5String;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return "";
    }

    private static int getSpInt(String name){
        try {
            SharedPreferences sharedPreferences = getSP();
            if(sharedPreferences != null){
                // Returns 0 when the key is missing or preferences are unavailable.
                return sharedPreferences.getInt(name, 0);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return 0;
    }

    private static void setSpInt(String name, int value){
        try {
            SharedPreferences sharedPreferences = getSP();
            if(sharedPreferences != null){
                // apply() writes asynchronously, and any failure is swallowed.
                sharedPreferences.edit().putInt(name, value).apply();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private static String getSpString(String name){
        try {
            SharedPreferences sharedPreferences = getSP();
            if(sharedPreferences != null){
                // Returns "" when the key is missing or preferences are unavailable, which the
                // callers treat as "not stored".
                return sharedPreferences.getString(name, "");
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return "";
    }

    private static void setSpString(String name, String value){
        try {
            SharedPreferences sharedPreferences = getSP();
            if(sharedPreferences != null){
                sharedPreferences.edit().putString(name, value).apply();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns lowercase hex of the UTF-8 bytes' MD5, or "" for null input or a digest failure.
     */
    public static String md5(String str) {
        if (str == null) {
            return "";
        }
        byte[] outputDigest = null;
        try {
            MessageDigest digester = MessageDigest.getInstance("MD5");
            outputDigest = digester.digest(str.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            TMELog.e("TMELog", "Huh, MD5 should be supported?");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            TMELog.e("TMELog", "Huh, UTF-8 should be supported?");
        }
        if(outputDigest == null){
            return "";
        }

        StringBuilder hexString = new StringBuilder(outputDigest.length * 2);

        for (byte aOutputDigest : outputDigest) {
            // Masking maps the signed byte to 0..255. Example: byte -1 becomes 255, giving "ff";
            // byte 10 gives "a", padded to "0a". Each byte therefore yields two characters, 32 in
            // all.
            int b = aOutputDigest & 0xff;
            if (b < 0x10)
                hexString.append("0");
            hexString.append(Integer.toHexString(b));
        }

        return hexString.toString();
    }

    public static void copyText(Context ctx, String content){
        // ctx must be non-null. The "copied" toast only appears when the clipboard service is
        // available.
        ClipboardManager clipboardManager = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
        if(clipboardManager != null){
            ClipData clipData = ClipData.newPlainText("label", content);
            clipboardManager.setPrimaryClip(clipData);
            ToastUtil.show("已复制");
        }
    }
}
