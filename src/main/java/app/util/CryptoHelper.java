package app.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decrypts files shipped encrypted (FileUtils read methods with their decrypt flag on). The AES
 * key is derived from the app's package name.
 */
public class CryptoHelper {

    public static byte[] decrypt(String packageName, byte[] data) throws Exception {
        byte[] key = MessageDigest.getInstance("MD5").digest(packageName.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
        return cipher.doFinal(data);
    }
}
