/*
 * Encrypts and decrypts byte arrays and streams with AES in CFB mode without padding. Every public
 * method delegates to the AES_CFB_NO_PADDING implementation of CryptoService, which builds a fresh
 * Cipher through getCipher on each call and wraps checked crypto exceptions in RuntimeException.
 * Overloads without an iv use AES_CFB_NO_PADDING_DEFAULT_IV. separateEncrypt and separateDecrypt
 * apply the cipher only to a leading part of an array and leave the rest unchanged.
 */
package com.quatera.moo.logic;

import java.io.InputStream;
import java.nio.charset.Charset;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtil {
    // **************************************************************
    // fields
    // **************************************************************
    private static final byte[] AES_CFB_NO_PADDING_DEFAULT_IV = "MOO-AndroidiOSIV".getBytes(Charset.forName("UTF-8"));
    /**
     * CFB works as a stream mode and no padding is added, so the output length always equals the
     * input length. separateEncrypt and separateDecrypt rely on this when they copy results back.
     */
    private static final CryptoService AES_CFB_NO_PADDING = new CryptoService() {
        private static final String KEY_SPEC = "AES";
        private static final String CIPHER_TYPE = KEY_SPEC + "/CFB/NoPadding";

        @Override
        public byte[] decrypt(byte[] data, byte[] key, byte[] iv) {
            // A new Cipher for each call means no cipher state is carried from one call to the
            // next.
            final Cipher cipher = getCipher(CIPHER_TYPE, KEY_SPEC, key, iv, Cipher.DECRYPT_MODE);
            try {
                return cipher.doFinal(data);
            } catch (IllegalBlockSizeException | BadPaddingException e) {
                throw new RuntimeException("Failed to decrypt", e);
            }
        }

        @Override
        public InputStream decrypt(InputStream inputStream, byte[] key, byte[] iv) {
            final Cipher cipher = getCipher(CIPHER_TYPE, KEY_SPEC, key, iv, Cipher.DECRYPT_MODE);
            // CipherInputStream decrypts lazily as the caller reads; nothing is read from
            // inputStream here.
            return new CipherInputStream(inputStream, cipher);
        }

        @Override
        public byte[] encrypt(byte[] data, byte[] key, byte[] iv) {
            final Cipher cipher = getCipher(CIPHER_TYPE, KEY_SPEC, key, iv, Cipher.ENCRYPT_MODE);
            try {
                return cipher.doFinal(data);
            } catch (IllegalBlockSizeException | BadPaddingException e) {
                throw new RuntimeException("Failed to encrypt", e);
            }
        }

        @Override
        public InputStream encrypt(InputStream inputStream, byte[] key, byte[] iv) {
            final Cipher cipher = getCipher(CIPHER_TYPE, KEY_SPEC, key, iv, Cipher.ENCRYPT_MODE);
            // Reading from the returned stream yields the ciphertext of whatever it reads from
            // inputStream.
            return new CipherInputStream(inputStream, cipher);
        }
    };
    /**
     * Prefix length in bytes for the separate methods: 1024 * 256 = 262144.
     */
    public static final int SEPARATE_SIZE = 1024 * 256;

    // **************************************************************
    // private methods
    // **************************************************************
    private static Cipher getCipher(String cipherType, String keySpec, byte[] key, byte[] iv, int type) {
        // A failure of getInstance (unknown algorithm, mode or padding) is wrapped here. init then
        // rejects a key that is not a valid AES length (16, 24 or 32 bytes) or an IV that is not
        // 16 bytes, and those errors are wrapped too.
        final Cipher requestedCipher;
        try {
            requestedCipher = Cipher.getInstance(cipherType);
        } catch (Exception e) {
            throw new RuntimeException("Cipher error", e);
        }

        try {
            requestedCipher.init(type, new SecretKeySpec(key, keySpec), new IvParameterSpec(iv));
            return requestedCipher;
        } catch (InvalidAlgorithmParameterException | InvalidKeyException e) {
            throw new RuntimeException("Failed to decrypt", e);
        }
    }

    // **************************************************************
    // public methods
    // **************************************************************
    public static byte[] decryptByAesCfbNoPadding(byte[] data, byte[] key, byte[] iv) {
        return AES_CFB_NO_PADDING.decrypt(data, key, iv);
    }

    public static byte[] decryptByAesCfbNoPadding(byte[] data, byte[] key) {
        // Same as the three-argument call with the default IV. Encryption and decryption need the
        // same key and IV to round-trip.
        return decryptByAesCfbNoPadding(data, key, AES_CFB_NO_PADDING_DEFAULT_IV);
    }

    public static InputStream decryptByAesCfbNoPadding(InputStream inputStream, byte[] key, byte[] iv) {
        return AES_CFB_NO_PADDING.decrypt(inputStream, key, iv);
    }

    public static InputStream decryptByAesCfbNoPadding(InputStream inputStream, byte[] key) {
        return decryptByAesCfbNoPadding(inputStream, key, AES_CFB_NO_PADDING_DEFAULT_IV);
    }

    public static byte[] encryptByAesCfbNoPadding(byte[] data, byte[] key, byte[] iv) {
        return AES_CFB_NO_PADDING.encrypt(data, key, iv);
    }

    public static byte[] encryptByAesCfbNoPadding(byte[] data, byte[] key) {
        return encryptByAesCfbNoPadding(data, key, AES_CFB_NO_PADDING_DEFAULT_IV);
    }

    public static InputStream encryptByAesCfbNoPadding(InputStream inputStream, byte[] key, byte[] iv) {
        return AES_CFB_NO_PADDING.encrypt(inputStream, key, iv);
    }

    public static InputStream encryptByAesCfbNoPadding(InputStream inputStream, byte[] key) {
        return encryptByAesCfbNoPadding(inputStream, key, AES_CFB_NO_PADDING_DEFAULT_IV);
    }

    /**
     * バイト配列先頭のseparateSizeバイトのみを暗号化する。
     * 残りのバイトはそのままコピーされ、出力配列内の位置は入力配列内の位置と一致する。
     *
     * @param data         平文のバイト配列
     * @param key          鍵
     * @param iv           iv
     * @param separateSize 暗号化する先頭のバイト長
     * @return 先頭のみ暗号化されたバイト配列
     */
    public static byte[] separateEncrypt(byte[] data, byte[] key, byte[] iv, int separateSize) {
        // Example: 10 bytes with separateSize 4 gives length 4, so bytes 0-3 are encrypted and
        // bytes 4-9 are copied unchanged. With 3 bytes the whole array is encrypted and the tail
        // copy is skipped.
        final byte[] result = new byte[data.length];
        final int length = Math.min(separateSize, data.length);
        final byte[] temp = new byte[length];
        System.arraycopy(data, 0, temp, 0, length);
        final byte[] tempResult = encryptByAesCfbNoPadding(temp, key, iv);
        System.arraycopy(tempResult, 0, result, 0, length);
        // A tail exists only when data is longer than separateSize, and length equals separateSize
        // in that case, so the tail starts at separateSize in both arrays.
        if (length == separateSize && data.length > separateSize) {
            System.arraycopy(data, separateSize, result, separateSize, data.length - separateSize);
        }

        return result;
    }

    /**
     * バイト配列先頭のseparateSizeバイトのみを復号する。
     * 残りのバイトはそのままコピーされ、出力配列内の位置は入力配列内の位置と一致する。
     *
     * @param data         先頭が暗号化されたバイト配列
     * @param key          鍵
     * @param iv           iv
     * @param separateSize 復号する先頭のバイト長
     * @return 先頭のみ復号されたバイト配列
     */
    public static byte[] separateDecrypt(byte[] data, byte[] key, byte[] iv, int separateSize) {
        // Reverses separateEncrypt when given the same key, iv and separateSize, because both
        // start the cipher from iv at offset 0.
        final byte[] result = new byte[data.length];
        final int length = Math.min(separateSize, data.length);
        final byte[] temp = new byte[length];
        System.arraycopy(data, 0, temp, 0, length);
        final byte[] tempResult = decryptByAesCfbNoPadding(temp, key, iv);
        System.arraycopy(tempResult, 0, result, 0, length);
        if (length == separateSize && data.length > separateSize) {
            System.arraycopy(data, separateSize, result, separateSize, data.length - separateSize);
        }

        return result;
    }

    /**
     * 特定のアルゴリズムの暗号/復号を委譲させるためのインターフェイス
     */
    private interface CryptoService {
        byte[] decrypt(byte[] data, byte[] key, byte[] iv);

        InputStream decrypt(InputStream inputStream, byte[] key, byte[] iv);

        byte[] encrypt(byte[] data, byte[] key, byte[] iv);

        InputStream encrypt(InputStream inputStream, byte[] key, byte[] iv);
    }
}
