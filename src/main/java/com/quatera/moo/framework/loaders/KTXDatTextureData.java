/*
 * Loads a KTX texture into memory and uploads it to GL as libGDX custom texture data. prepare
 * reads the file, unzipping it first when the name marks the gzip form. It then checks the
 * identifier and the endianness tag, reads the header fields and copies the data into a direct
 * buffer if it is not one already. consumeCustomData walks the mipmap levels from imagePos and
 * uploads each one, then frees the buffer. So prepare must run before every upload, and a second
 * prepare without an upload in between throws.
 */
package com.quatera.moo.framework.loaders;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.TextureData;
import com.badlogic.gdx.graphics.glutils.ETC1;
import com.badlogic.gdx.utils.BufferUtils;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.StreamUtils;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.util.zip.GZIPInputStream;

/**
 * KTX texture data read from a ".ktx.dat2" or ".zktx.dat2" file (a CryptoFileHandle2 that decrypts
 * on read). Like libGDX's KTXTextureData, but the gzip form ("zktx": gzip of an int length followed
 * by the KTX file) is told by the name with the ".dat2" suffix. Only 2D textures with one face.
 */
public class KTXDatTextureData implements TextureData {
    /**
     * The 12-byte KTX 1.1 identifier; prepare compares it byte by byte against the start of the
     * data.
     */
    private static final byte[] KTX_IDENTIFIER = {
            (byte) 0xAB, 'K', 'T', 'X', ' ', '1', '1', (byte) 0xBB, '\r', '\n', 0x1A, '\n'};

    private final FileHandle file;
    /**
     * Not final, because prepare switches it on when the file stores zero mipmap levels.
     */
    private boolean useMipMaps;

    private int glType;
    private int glFormat;
    private int glInternalFormat;
    private int pixelWidth;
    private int pixelHeight;
    private int numberOfFaces;
    private int numberOfMipmapLevels;
    /**
     * Offset of the first level's imageSize int, just past the key/value data.
     */
    private int imagePos;
    /**
     * Holds the whole file while prepared; null before prepare, after an upload and after a
     * failure, which is what isPrepared tests.
     */
    private ByteBuffer compressedData;

    public KTXDatTextureData(FileHandle file, boolean genMipMaps) {
        this.file = file;
        this.useMipMaps = genMipMaps;
    }

    @Override
    public TextureDataType getType() {
        return TextureDataType.Custom;
    }

    @Override
    public boolean isPrepared() {
        return compressedData != null;
    }

    @Override
    public void prepare() {
        if (compressedData != null) throw new GdxRuntimeException("Already prepared");
        if (file == null) throw new GdxRuntimeException("Need a file to load from");
        // Gzip form: after unzipping, an int gives the KTX length and the KTX bytes follow, filled
        // into a direct buffer of exactly that size; more bytes than announced make put throw, and
        // the catch below handles it.
        if (file.name().endsWith(".zktx" + CryptoTextureLoader2.SUFFIX)) {
            byte[] buffer = new byte[1024 * 10];
            DataInputStream in = null;
            try {
                in = new DataInputStream(new BufferedInputStream(new GZIPInputStream(file.read())));
                int fileSize = in.readInt();
                compressedData = BufferUtils.newUnsafeByteBuffer(fileSize);
                int readBytes;
                while ((readBytes = in.read(buffer)) != -1) {
                    compressedData.put(buffer, 0, readBytes);
                }
                // Rewinds so that the header checks start at byte 0.
                compressedData.position(0);
                compressedData.limit(compressedData.capacity());
            } catch (Exception e) {
                // Frees the partly filled buffer, so a failed prepare leaves the object
                // unprepared.
                disposePreparedData();
                throw new GdxRuntimeException("Couldn't load zktx file '" + file + "'", e);
            } finally {
                StreamUtils.closeQuietly(in);
            }
        } else {
            // The plain form wraps a heap array; the end of prepare copies it into a direct
            // buffer.
            compressedData = ByteBuffer.wrap(file.readBytes());
        }

        for (byte b : KTX_IDENTIFIER) {
            if (compressedData.get() != b) {
                disposePreparedData();
                throw new GdxRuntimeException("Invalid KTX Header");
            }
        }
        // The writer stores 0x04030201 in its own byte order. Reading 0x01020304 means the file
        // uses the opposite order from the buffer, so the buffer's order is flipped for every
        // later read.
        int endianTag = compressedData.getInt();
        if (endianTag != 0x04030201) {
            if (endianTag == 0x01020304) {
                compressedData.order(compressedData.order() == ByteOrder.BIG_ENDIAN ? ByteOrder.LITTLE_ENDIAN : ByteOrder.BIG_ENDIAN);
            } else {
                disposePreparedData();
                throw new GdxRuntimeException("Invalid KTX Header");
            }
        }
        // Header ints in KTX order; the skipped ones are read only to advance the position.
        glType = compressedData.getInt();
        compressedData.getInt(); // glTypeSize
        glFormat = compressedData.getInt();
        glInternalFormat = compressedData.getInt();
        compressedData.getInt(); // glBaseInternalFormat
        pixelWidth = compressedData.getInt();
        pixelHeight = compressedData.getInt();
        compressedData.getInt(); // pixelDepth
        compressedData.getInt(); // numberOfArrayElements
        numberOfFaces = compressedData.getInt();
        numberOfMipmapLevels = compressedData.getInt();
        // Zero levels means that one level is stored and GL must generate the rest, which
        // consumeCustomData does through useMipMaps.
        if (numberOfMipmapLevels == 0) {
            numberOfMipmapLevels = 1;
            useMipMaps = true;
        }
        int bytesOfKeyValueData = compressedData.getInt();
        imagePos = compressedData.position() + bytesOfKeyValueData;
        if (!compressedData.isDirect()) {
            // GL needs a direct buffer: copy the header and the image data up to the last level.
            int pos = imagePos;
            for (int level = 0; level < numberOfMipmapLevels; level++) {
                // Each level is a 4-byte imageSize followed by each face's data padded to 4 bytes.
                // Example: an imageSize of 10 rounds to 12, so with one face pos advances 12 + 4 =
                // 16. The absolute getInt leaves the position unchanged.
                int faceLodSize = compressedData.getInt(pos);
                int faceLodSizeRounded = (faceLodSize + 3) & ~3;
                pos += faceLodSizeRounded * numberOfFaces + 4;
            }
            // Copies bytes 0 to pos only, dropping anything after the last level, and carries the
            // byte order chosen from the endianness tag over to the copy.
            compressedData.limit(pos);
            compressedData.position(0);
            ByteBuffer directBuffer = BufferUtils.newUnsafeByteBuffer(pos);
            directBuffer.order(compressedData.order());
            directBuffer.put(compressedData);
            compressedData = directBuffer;
        }
    }

    @Override
    public void consumeCustomData(int target) {
        if (compressedData == null) throw new GdxRuntimeException("Call prepare() before calling consumeCustomData()");
        // pixelHeight of 0 or less means a 1D texture; cube maps have six faces. Both are
        // rejected.
        if (pixelHeight <= 0 || numberOfFaces != 1) {
            throw new GdxRuntimeException("Only 2D KTX textures with one face are supported: " + file);
        }
        // Compressed data has neither glType nor glFormat.
        boolean compressed = false;
        if (glType == 0 || glFormat == 0) {
            if (glType + glFormat != 0) throw new GdxRuntimeException("either both or none of glType, glFormat must be zero");
            compressed = true;
        }

        // KTX image rows are aligned to 4 bytes.
        IntBuffer buffer = BufferUtils.newIntBuffer(16);
        Gdx.gl.glGetIntegerv(GL20.GL_UNPACK_ALIGNMENT, buffer);
        int previousUnpackAlignment = buffer.get(0);
        // The alignment is set to 4 only when it differs, and the old value is restored after the
        // loop.
        if (previousUnpackAlignment != 4) Gdx.gl.glPixelStorei(GL20.GL_UNPACK_ALIGNMENT, 4);
        int pos = imagePos;
        for (int level = 0; level < numberOfMipmapLevels; level++) {
            // Each level halves the size but never below 1. For a 100x60 texture, level 1 is 50x30
            // and level 6 is 1x1, since 60>>6 is 0 and is raised to 1.
            int width = Math.max(1, pixelWidth >> level);
            int height = Math.max(1, pixelHeight >> level);
            compressedData.position(pos);
            int faceLodSize = compressedData.getInt();
            int faceLodSizeRounded = (faceLodSize + 3) & ~3;
            pos += 4;
            compressedData.position(pos);
            pos += faceLodSizeRounded;
            // slice starts at the level's data, after the imageSize int, and the limit covers the
            // padded size of one face.
            ByteBuffer data = compressedData.slice();
            data.limit(faceLodSizeRounded);
            if (!compressed) {
                Gdx.gl.glTexImage2D(target, level, glInternalFormat, width, height, 0, glFormat, glType, data);
            } else if (glInternalFormat == ETC1.ETC1_RGB8_OES
                    && !Gdx.graphics.supportsExtension("GL_OES_compressed_ETC1_RGB8_texture")) {
                // Without hardware ETC1 support the level is decoded to an RGB888 pixmap and
                // uploaded uncompressed; the pixmap can be disposed once glTexImage2D has
                // returned.
                ETC1.ETC1Data etcData = new ETC1.ETC1Data(width, height, data, 0);
                Pixmap pixmap = ETC1.decodeImage(etcData, Pixmap.Format.RGB888);
                Gdx.gl.glTexImage2D(target, level, pixmap.getGLInternalFormat(), pixmap.getWidth(),
                        pixmap.getHeight(), 0, pixmap.getGLFormat(), pixmap.getGLType(), pixmap.getPixels());
                pixmap.dispose();
            } else {
                // The unpadded imageSize is passed as the byte count.
                Gdx.gl.glCompressedTexImage2D(target, level, glInternalFormat, width, height, 0, faceLodSize, data);
            }
        }
        if (previousUnpackAlignment != 4) Gdx.gl.glPixelStorei(GL20.GL_UNPACK_ALIGNMENT, previousUnpackAlignment);
        // True either from the constructor or because the file stored no levels.
        if (useMipMaps()) Gdx.gl.glGenerateMipmap(target);

        // The data is on the GPU now.
        disposePreparedData();
    }

    private void disposePreparedData() {
        // Only direct buffers need an explicit free; a heap buffer left behind by an early header
        // failure is simply dropped.
        if (compressedData != null && compressedData.isDirect()) BufferUtils.disposeUnsafeByteBuffer(compressedData);
        compressedData = null;
    }

    @Override
    public Pixmap consumePixmap() {
        throw new GdxRuntimeException("This TextureData implementation does not return a Pixmap");
    }

    @Override
    public boolean disposePixmap() {
        throw new GdxRuntimeException("This TextureData implementation does not return a Pixmap");
    }

    @Override
    public int getWidth() {
        return pixelWidth;
    }

    @Override
    public int getHeight() {
        return pixelHeight;
    }

    public int getGlInternalFormat() {
        return glInternalFormat;
    }

    @Override
    public Pixmap.Format getFormat() {
        throw new GdxRuntimeException("This TextureData implementation directly handles texture formats.");
    }

    @Override
    public boolean useMipMaps() {
        return useMipMaps;
    }

    @Override
    public boolean isManaged() {
        // Managed, so libGDX can rebuild the texture after a GL context loss by calling prepare
        // and consumeCustomData again; this works because each upload has cleared the buffer.
        return true;
    }
}
