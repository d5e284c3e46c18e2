/*
 * RSA helpers over Base64-encoded keys: private keys are parsed as PKCS#8 and public keys as
 * X.509, the same formats genKeyPair's map yields through getPrivateKey and getPublicKey. The four
 * encrypt and decrypt methods split data into blocks sized for a 1024-bit key with PKCS#1 v1.5
 * padding and join the per-block results, so data encrypted with one key of a pair is read back by
 * the decrypt method for the other key. sign and verify use SHA256withRSA with Base64 signatures,
 * and getNowContext fetches an Android Context by reflection.
 */
package com.tencent.tvideo.pay.util;

import android.content.Context;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Method;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;

public class RSAUtils {

    /**
     * Transformation shared by the four block-wise methods; testDecryptByJavaPrivKey instead asks
     * for plain "RSA" and lets the provider pick mode and padding.
     */
    private static final String CIHPER_KEY = "RSA/ECB/PKCS1Padding";

    public static final String KEY_ALGORITHM = "RSA";

    public static final String SIGNATURE_ALGORITHM = "SHA256withRSA";

    /**
     * Map keys under which genKeyPair stores the two keys and getPublicKey and getPrivateKey read
     * them back.
     */
    private static final String PUBLIC_KEY = "RSAPublicKey";

    private static final String PRIVATE_KEY = "RSAPrivateKey";

    /**
     * Largest plaintext per block: a 1024-bit key has a 128-byte modulus, and PKCS#1 v1.5 padding
     * takes 11 bytes, leaving 117.
     */
    private static final int MAX_ENCRYPT_BLOCK = 117;

    /**
     * Each ciphertext block is exactly the 128-byte modulus size, so decrypt input is expected in
     * 128-byte multiples; keys of another size match neither constant.
     */
    private static final int MAX_DECRYPT_BLOCK = 128;


    /**
     * Generates a fresh 1024-bit pair, the size the block constants assume, and returns it as a
     * two-entry map for getPublicKey and getPrivateKey.
     */
    public static Map<String, Object> genKeyPair() throws Exception {

        KeyPairGenerator keyPairGen = KeyPairGenerator.getInstance(KEY_ALGORITHM);
        keyPairGen.initialize(1024);
        KeyPair keyPair = keyPairGen.generateKeyPair();
        RSAPublicKey publicKey = (RSAPublicKey) keyPair.getPublic();
        RSAPrivateKey privateKey = (RSAPrivateKey) keyPair.getPrivate();
        Map<String, Object> keyMap = new HashMap<String, Object>(2);
        keyMap.put(PUBLIC_KEY, publicKey);
        keyMap.put(PRIVATE_KEY, privateKey);
        return keyMap;
    }
    /**
     * Loads the named application class by reflection and calls its static no-argument getContext;
     * any failure, such as the class being absent, returns null instead of throwing.
     */
    public static Context getNowContext()
    {
        Context context = null;
        try {
            Class classtype = Class.forName("com.evrivel.ue4.GameApplication");
            Method m = classtype.getMethod("getContext");
            context = (Context)m.invoke(null);
            return context;
        }catch(Exception e)
        {
            return null;
        }
    }


    /**
     * Decodes the Base64 PKCS#8 private key, signs the raw bytes with SHA256withRSA and returns
     * the signature Base64-encoded with DEFAULT flags, which add line breaks.
     */
    public static String sign(byte[] data, String privateKey) throws Exception {
        byte[] keyBytes = Base64.decode(privateKey, Base64.DEFAULT);
        PKCS8EncodedKeySpec pkcs8KeySpec = new PKCS8EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance(KEY_ALGORITHM);
        PrivateKey priK = keyFactory.generatePrivate(pkcs8KeySpec);
        Signature signature = Signature.getInstance(SIGNATURE_ALGORITHM);
        signature.initSign(priK);
        signature.update(data);
        return Base64.encodeToString(signature.sign(), Base64.DEFAULT);
    }


    /**
     * Returns false when the signature does not match the data; a public key that cannot be parsed
     * throws instead.
     */
    public static boolean verify(byte[] data, String publicKey, String sign)
            throws Exception {
        byte[] keyBytes = Base64.decode(publicKey, Base64.DEFAULT);
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance(KEY_ALGORITHM);
        PublicKey pubK = keyFactory.generatePublic(keySpec);
        Signature signature = Signature.getInstance(SIGNATURE_ALGORITHM);
        signature.initVerify(pubK);
        signature.update(data);
        return signature.verify(Base64.decode(sign, Base64.DEFAULT));
    }


    /**
     * Decrypts 128 bytes at a time and appends each plaintext block. For example, a 250-byte
     * message encrypted by encryptByPublicKey is 384 bytes; offsets 0, 128 and 256 each decrypt
     * one block, giving 117 + 117 + 16 = 250 bytes. Empty input skips the loop and returns an
     * empty array.
     */
    public static byte[] decryptByPrivateKey(byte[] data, String key)
            throws Exception {
        byte[] keyBytes = Base64.decode(key, Base64.DEFAULT);
        PKCS8EncodedKeySpec pkcs8KeySpec = new PKCS8EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance(KEY_ALGORITHM);
        Key privateKey = keyFactory.generatePrivate(pkcs8KeySpec);
        Cipher cipher = Cipher.getInstance(CIHPER_KEY);
        cipher.init(Cipher.DECRYPT_MODE, privateKey);
        int inputLen = data.length;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int offSet = 0;
        byte[] cache;
        int i = 0;
        while (inputLen - offSet > 0) {
            // Full blocks are taken while more than 128 bytes remain; the final call takes
            // whatever is left, which for well-formed ciphertext is also 128 bytes.
            if (inputLen - offSet > MAX_DECRYPT_BLOCK) {
                cache = cipher
                        .doFinal(data, offSet, MAX_DECRYPT_BLOCK);
            } else {
                cache = cipher.doFinal(data, offSet, inputLen
                        - offSet);
            }
            out.write(cache, 0, cache.length);
            i++;
            offSet = i * MAX_DECRYPT_BLOCK;
        }
        byte[] decryptedData = out.toByteArray();
        out.close();
        return decryptedData;
    }

    /**
     * Decrypts one Base64 ciphertext with a single doFinal call, so it handles only one block, and
     * builds the String with the platform default charset.
     */
    public static String testDecryptByJavaPrivKey(String base64PrivKey, String data) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA");
        byte[] encryptedBytes = Base64.decode(data, Base64.DEFAULT);
        cipher.init(Cipher.DECRYPT_MODE, testGetPrivateKey(base64PrivKey));
        byte[] decryptedBytes=cipher.doFinal(encryptedBytes);
        String decryptedString=new String(decryptedBytes);
        return decryptedString;
    }

    public static PrivateKey testGetPrivateKey(String base64PrivateKey) throws Exception {
        byte[] keyBytes;
        keyBytes = Base64.decode(base64PrivateKey, Base64.DEFAULT);
        PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        PrivateKey privateKey = keyFactory.generatePrivate(keySpec);
        return privateKey;
    }



    /**
     * Inverse of encryptByPrivateKey: the same 128-byte loop as decryptByPrivateKey, but with the
     * X.509 public key.
     */
    public static byte[] decryptByPublicKey(byte[] data, String key) throws Exception {
        byte[] keyBytes = Base64.decode(key, Base64.DEFAULT);
        X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance(KEY_ALGORITHM);
        Key publicKey = keyFactory.generatePublic(x509KeySpec);
        Cipher cipher = Cipher.getInstance(CIHPER_KEY);
        cipher.init(Cipher.DECRYPT_MODE, publicKey);
        int inputLen = data.length;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int offSet = 0;
        byte[] cache;
        int i = 0;
        while (inputLen - offSet > 0) {
            if (inputLen - offSet > MAX_DECRYPT_BLOCK) {
                cache = cipher
                        .doFinal(data, offSet, MAX_DECRYPT_BLOCK);
            } else {
                cache = cipher.doFinal(data, offSet, inputLen
                        - offSet);
            }
            out.write(cache, 0, cache.length);
            i++;
            offSet = i * MAX_DECRYPT_BLOCK;
        }
        byte[] decryptedData = out.toByteArray();
        out.close();
        return decryptedData;
    }


    /**
     * Called by the payment bridge to encrypt strings. The input is cut into 117-byte pieces, and
     * each piece becomes 128 bytes. For example, 250 bytes give pieces of 117, 117 and 16 at
     * offsets 0, 117 and 234, producing 3 × 128 = 384 bytes.
     */
    public static byte[] encryptByPublicKey(byte[] data, String key) throws Exception {
        byte[] keyBytes = Base64.decode(key, Base64.DEFAULT);
        X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance(KEY_ALGORITHM);
        Key publicKey = keyFactory.generatePublic(x509KeySpec);
        Cipher cipher = Cipher.getInstance(CIHPER_KEY);
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        int inputLen = data.length;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int offSet = 0;
        byte[] cache;
        int i = 0;

        while (inputLen - offSet > 0) {
            // Only the last piece may be shorter than 117; the padded cipher would reject more
            // than 117 bytes in one call.
            if (inputLen - offSet > MAX_ENCRYPT_BLOCK) {
                cache = cipher
                        .doFinal(data, offSet, MAX_ENCRYPT_BLOCK);
            } else {
                cache = cipher.doFinal(data, offSet, inputLen
                        - offSet);
            }
            out.write(cache, 0, cache.length);
            i++;
            offSet = i * MAX_ENCRYPT_BLOCK;
        }

        byte[] encryptedData = out.toByteArray();
        out.close();
        return encryptedData;
    }


    /**
     * Private-key counterpart of encryptByPublicKey with the same 117-byte chunking;
     * decryptByPublicKey reads its output back.
     */
    public static byte[] encryptByPrivateKey(byte[] data, String key) throws Exception {

        byte[] keyBytes = Base64.decode(key, Base64.DEFAULT);

        PKCS8EncodedKeySpec pkcs8KeySpec = new PKCS8EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance(KEY_ALGORITHM);
        Key privateKey = keyFactory.generatePrivate(pkcs8KeySpec);
        Cipher cipher = Cipher.getInstance(CIHPER_KEY);
        cipher.init(Cipher.ENCRYPT_MODE, privateKey);
        int inputLen = data.length;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int offSet = 0;
        byte[] cache;
        int i = 0;

        while (inputLen - offSet > 0) {
            if (inputLen - offSet > MAX_ENCRYPT_BLOCK) {
                cache = cipher
                        .doFinal(data, offSet, MAX_ENCRYPT_BLOCK);
            } else {
                cache = cipher.doFinal(data, offSet, inputLen
                        - offSet);
            }
            out.write(cache, 0, cache.length);
            i++;
            offSet = i * MAX_ENCRYPT_BLOCK;
        }
        byte[] encryptedData = out.toByteArray();
        out.close();
        return encryptedData;
    }


    /**
     * Base64 of the private key's PKCS#8 encoding, the form sign and decryptByPrivateKey parse; a
     * map without the entry throws a NullPointerException.
     */
    public static String getPrivateKey(Map<String, Object> keyMap) {
        Key key = (Key) keyMap.get(PRIVATE_KEY);
        return Base64.encodeToString(key.getEncoded(), Base64.DEFAULT);
    }


    /**
     * Base64 of the X.509-encoded public key, the form encryptByPublicKey, decryptByPublicKey and
     * verify expect.
     */
    public static String getPublicKey(Map<String, Object> keyMap) {
        Key key = (Key) keyMap.get(PUBLIC_KEY);
        return Base64.encodeToString(key.getEncoded(),Base64.DEFAULT);
    }

}
