/*
 * Whole-array helpers: deflate and inflate convert between raw bytes and a zlib stream with
 * Deflater and Inflater, and gzipToBytes unpacks a gzip stream. Each copies through a 1 KB buffer
 * into a growing output stream and releases its native or stream resources in finally.
 */
package com.quatera.moo.logic;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.GZIPInputStream;
import java.util.zip.Inflater;

/**
 * zlib (RFC 1950) compression of request and response bodies and of save data.
 */
public class ZlibUtils {
    private static final int BUFFER_SIZE = 1024;

    public static byte[] deflate(byte[] data) {
        Deflater deflater = new Deflater();
        try {
            deflater.setInput(data);
            deflater.finish();
            // The output starts at the input size and grows when the result is larger.
            ByteArrayOutputStream out = new ByteArrayOutputStream(data.length);
            byte[] buf = new byte[BUFFER_SIZE];
            while (!deflater.finished()) {
                int count = deflater.deflate(buf);
                out.write(buf, 0, count);
            }
            return out.toByteArray();
        } finally {
            // end frees the native zlib memory at once, even when deflating throws.
            deflater.end();
        }
    }

    /**
     * Throws DataFormatException when the data is not a complete zlib stream.
     */
    public static byte[] inflate(byte[] data) throws DataFormatException {
        Inflater inflater = new Inflater();
        try {
            inflater.setInput(data);
            ByteArrayOutputStream out = new ByteArrayOutputStream(data.length * 2);
            byte[] buf = new byte[BUFFER_SIZE];
            while (!inflater.finished()) {
                int count = inflater.inflate(buf);
                // Zero bytes out, not finished, and waiting for input or a dictionary means the
                // data ended early or needs a preset dictionary, which is never supplied. Without
                // this check the loop would spin forever. Bytes after the end of the stream are
                // ignored.
                if (count == 0 && !inflater.finished() && (inflater.needsInput() || inflater.needsDictionary())) {
                    throw new DataFormatException("incomplete zlib data");
                }
                out.write(buf, 0, count);
            }
            return out.toByteArray();
        } finally {
            inflater.end();
        }
    }

    /**
     * Unpacks gzip (RFC 1952) data, e.g. the .gzjson static data files.
     */
    public static byte[] gzipToBytes(byte[] data) throws IOException {
        // Truncated gzip data makes read throw an IOException, and the stream is closed either
        // way.
        GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(data));
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream(data.length * 2);
            byte[] buf = new byte[BUFFER_SIZE];
            int count;
            while ((count = in.read(buf)) != -1) {
                out.write(buf, 0, count);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
