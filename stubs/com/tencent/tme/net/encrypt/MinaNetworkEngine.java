// Stand-in for Tencent's long-connection library (outside code): the symmetric cipher of the long
// connection, AES/ECB/PKCS5 with the first 16 bytes of the key (zero-padded). decrypt answers null
// when the data does not decrypt with the key.
package com.tencent.tme.net.encrypt;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class MinaNetworkEngine {
    private static final MinaNetworkEngine ENGINE = new MinaNetworkEngine();

    public static MinaNetworkEngine shareEngine() {
        return ENGINE;
    }

    public byte[] encrypt(byte[] key, byte[] data) {
        return run(Cipher.ENCRYPT_MODE, key, data);
    }

    public byte[] decrypt(byte[] key, byte[] data) {
        return run(Cipher.DECRYPT_MODE, key, data);
    }

    private static byte[] run(int mode, byte[] key, byte[] data) {
        if (key == null || key.length == 0 || data == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(Arrays.copyOf(key, 16), "AES"));
            return cipher.doFinal(data);
        } catch (Exception e) {
            return null;
        }
    }
}
