/*
 * Checks CryptoUtil's AES CFB helpers. The whole-body pair is checked against a plain JCE cipher
 * built with a fixed IV, and the split pair is checked to cipher only a leading span of the
 * buffer.
 */
package com.quatera.moo.logic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

public class CryptoUtilTest {
    /**
     * Sixteen ASCII characters, so a 128-bit AES key.
     */
    private static final byte[] KEY = "0123456789abcdef".getBytes(StandardCharsets.UTF_8);

    @Test
    public void bodyIsAesCfbWithTheDefaultIvAndComesBack() throws Exception {
        byte[] plain = "{\"userId\":\"u1\",\"items\":[1,2,3]}".getBytes(StandardCharsets.UTF_8);
        byte[] sealed = CryptoUtil.encryptByAesCfbNoPadding(plain, KEY);

        // Decrypting with the standard library fixes the mode, the lack of padding and the IV the
        // helper must use. A round trip through CryptoUtil alone would pass with any matching
        // pair.
        Cipher cipher = Cipher.getInstance("AES/CFB/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"),
                new IvParameterSpec("MOO-AndroidiOSIV".getBytes(StandardCharsets.UTF_8)));
        assertArrayEquals(plain, cipher.doFinal(sealed));
        assertArrayEquals(plain, CryptoUtil.decryptByAesCfbNoPadding(sealed, KEY));
    }

    @Test
    public void separateEncryptSealsOnlyTheHeadAndKeepsTheTail() {
        byte[] iv = new byte[16];
        byte[] data = new byte[40];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) i;
        }
        // The last argument is the number of leading bytes to cipher. Bytes 0..15 change, bytes
        // 16..39 are copied unchanged, and separateDecrypt with the same key, IV and length
        // restores all 40.
        byte[] sealed = CryptoUtil.separateEncrypt(data, KEY, iv, 16);

        assertFalse(Arrays.equals(Arrays.copyOf(data, 16), Arrays.copyOf(sealed, 16)));
        assertArrayEquals(Arrays.copyOfRange(data, 16, 40), Arrays.copyOfRange(sealed, 16, 40));
        assertArrayEquals(data, CryptoUtil.separateDecrypt(sealed, KEY, iv, 16));
    }
}
