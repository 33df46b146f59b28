/*
 * FileHandle wrapper that decrypts file contents with AES-CFB (no padding) using the key and IV
 * given at construction. read() wraps the raw stream in a decrypting stream, while readBytes()
 * loads all encrypted bytes and decrypts them in one call.
 */
package com.quatera.moo.framework.loaders;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.StreamUtils;
import com.quatera.moo.logic.CryptoUtil;

import java.io.IOException;
import java.io.InputStream;

class CryptoFileHandle extends FileHandle {

    private final byte[] key;
    private final byte[] iv;

    public CryptoFileHandle(FileHandle fileHandle, byte[] key, byte[] iv) {
        super(fileHandle.file(), fileHandle.type());
        this.key = key;
        this.iv = iv;
    }

    @Override
    public InputStream read() {
        return CryptoUtil.decryptByAesCfbNoPadding(super.read(), key, iv);
    }

    @Override
    public byte[] readBytes() {
        // length() is used only as the starting buffer size for the copy. When it reports 0, a
        // 512-byte buffer is used instead so the copy still begins with a non-zero size.
        final int length = (int) length();
        final int chunkSize = length == 0 ? 512 : length;
        final InputStream input = super.read();
        try {
            return CryptoUtil.decryptByAesCfbNoPadding(
                    StreamUtils.copyStreamToByteArray(input, chunkSize), key, iv);
        } catch (IOException e) {
            // IOException is rethrown unchecked because readBytes() cannot declare it.
            throw new RuntimeException(e);
        } finally {
            StreamUtils.closeQuietly(input);
        }
    }
}
