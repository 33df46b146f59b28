/*
 * FileHandle wrapper that decrypts a whole file in memory. Both read() and readBytes() copy every
 * encrypted byte into an array, pass it with the key and IV to CryptoUtil.separateDecrypt, and log
 * the elapsed decryption time. read() returns a stream over the decrypted array rather than a
 * decrypting stream.
 */
package com.quatera.moo.framework.loaders;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.StreamUtils;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.logic.CryptoUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

public class CryptoFileHandle2 extends FileHandle {

    private final byte[] key;
    private final byte[] iv;

    public CryptoFileHandle2(FileHandle fileHandle, byte[] key, byte[] iv) {
        super(fileHandle.file(), fileHandle.type());
        this.key = key;
        this.iv = iv;
    }

    @Override
    public InputStream read() {
        // try-with-resources closes the raw file stream before returning. This is safe because the
        // returned stream reads only from the in-memory decrypted copy, not from the file.
        try (InputStream raw = super.read()) {
            // A 128 KiB initial copy buffer is used, and the copy grows past it for larger files.
            byte[] encryptedBytes = StreamUtils.copyStreamToByteArray(raw, 1024 * 128);
            final long start = System.currentTimeMillis();
            // The 256 KiB size is passed as the last argument to separateDecrypt. The timing
            // around it feeds only the debug log.
            byte[] decryptedArray = CryptoUtil.separateDecrypt(encryptedBytes, key, iv, 1024 * 256);
            Logger.debug("decrypto time : " + (System.currentTimeMillis() - start) + "ms");

            return new ByteArrayInputStream(decryptedArray);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public byte[] readBytes() {
        try (InputStream raw = super.read()) {
            byte[] encryptedBytes = StreamUtils.copyStreamToByteArray(raw, 1024 * 128);
            final long start = System.currentTimeMillis();
            byte[] decryptedArray = CryptoUtil.separateDecrypt(encryptedBytes, key, iv, 1024 * 256);
            Logger.debug("decrypto time : " + (System.currentTimeMillis() - start) + "ms");
            // Same steps as read(), but the decrypted array is returned directly with no stream
            // wrapper.
            return decryptedArray;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
