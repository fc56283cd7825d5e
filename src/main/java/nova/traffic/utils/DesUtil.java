/*
 * Both public methods pass their byte range to one private helper and differ only in the cipher
 * mode they choose. NovaUtils.makeSendPacket calls encrypt to replace a frame body before that
 * body is escaped.
 */
package nova.traffic.utils;

import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES 加解密（ECB，PKCS5 填充），秘钥取前8个字节，不足补0
 */
public class DesUtil {
    private static final String TRANSFORMATION = "DES/ECB/PKCS5Padding";

    public static byte[] encrypt(byte[] data, int offset, int length, byte[] key) throws GeneralSecurityException {
        return des(Cipher.ENCRYPT_MODE, data, offset, length, key);
    }

    public static byte[] decrypt(byte[] data, int offset, int length, byte[] key) throws GeneralSecurityException {
        return des(Cipher.DECRYPT_MODE, data, offset, length, key);
    }

    private static byte[] des(int mode, byte[] data, int offset, int length, byte[] key) throws GeneralSecurityException {
        // A new Cipher is made on each call, so no cipher state carries over between calls.
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, new SecretKeySpec(Arrays.copyOf(key, 8), "DES"));
        // With PKCS5 padding, encryption rounds the output up to the next multiple of 8, so 10
        // input bytes give 16 and 8 give 16. Decrypt throws a GeneralSecurityException if the
        // padding does not check out.
        return cipher.doFinal(data, offset, length);
    }
}
