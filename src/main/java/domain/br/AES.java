/*
 * Reverses AES-CBC encryption with PKCS5 padding, using an IV and raw key from the caller, and
 * returns the plaintext bytes with the padding removed.
 */
package domain.br;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decrypts the stored user id and the server's password: AES in CBC mode with PKCS5 padding.
 */
public class AES {

    public static byte[] decrypt(byte[] iv, byte[] key, byte[] data) throws NoSuchAlgorithmException,
            NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException,
            IllegalBlockSizeException, BadPaddingException {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The key's length selects AES-128, 192 or 256 (16, 24 or 32 bytes), and the IV must be 16
        // bytes. Each call builds its own Cipher, so callers share no cipher state.
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        return cipher.doFinal(data);
    }
}
