/*
 * Two-phase texture loader for ".dat2" encrypted images. loadAsync either decrypts the file and
 * builds TextureData chosen by file suffix, or takes TextureData supplied in the parameters, then
 * prepares it. loadSync, which AssetManager calls afterwards, turns that prepared data into a
 * Texture and applies filter and wrap settings. The info field carries state from the first phase
 * to the second.
 */
package com.quatera.moo.framework.loaders;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.AsynchronousAssetLoader;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.assets.loaders.TextureLoader;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.TextureData;
import com.badlogic.gdx.graphics.glutils.ETC1TextureData;
import com.badlogic.gdx.graphics.glutils.FileTextureData;
import com.badlogic.gdx.utils.Array;

public class CryptoTextureLoader2 extends AsynchronousAssetLoader<Texture, CryptoTextureLoader2.CryptoTextureParameter2> {
    public final static String SUFFIX = ".dat2";

    /**
     * Holds the prepared data, and optionally a target texture, between loadAsync and loadSync.
     */
    static public class TextureLoaderInfo {
        TextureData data;
        Texture texture;
    }

    /**
     * One instance per loader, so its contents always belong to the asset whose loadAsync ran most
     * recently.
     */
    private final TextureLoaderInfo info = new TextureLoaderInfo();

    public CryptoTextureLoader2(FileHandleResolver resolver) {
        super(resolver);
    }

    static public class CryptoTextureParameter2 extends TextureLoader.TextureParameter {
        public byte[] key;
        public byte[] iv;
    }

    @Override
    public void loadAsync(AssetManager manager, String fileName, FileHandle file, CryptoTextureParameter2 parameter) {
        // parameter must be non-null here. Without supplied TextureData, the file is decrypted
        // through CryptoFileHandle2 before decoding.
        if (parameter.textureData == null) {
            Pixmap.Format format = parameter.format;
            boolean genMipMaps = parameter.genMipMaps;
            info.texture = parameter.texture;

            CryptoFileHandle2 cryptoHandle = new CryptoFileHandle2(file, parameter.key, parameter.iv);
            info.data = loadFromFile(cryptoHandle, format, genMipMaps);

        } else {
            info.data = parameter.textureData;
            info.texture = parameter.texture;
        }
        // Preparing in the asynchronous phase keeps decoding work out of loadSync.
        if (!info.data.isPrepared()) info.data.prepare();
    }

    /**
     * Returns null for a null handle. Otherwise the decoder is chosen from the full file name,
     * e.g. "bg.ktx.dat2" uses KTXDatTextureData, while "bg.png.dat2" matches no special suffix and
     * is decoded as a Pixmap.
     */
    static public TextureData loadFromFile(FileHandle fileHandle, Pixmap.Format format, boolean useMipMaps) {
        if (fileHandle == null) {
            return null;
        }
        TextureData textureData;
        // The handle is passed on, so each decoder reads decrypted bytes through the wrapper.
        if (fileHandle.name().endsWith(".cim" + SUFFIX))
            textureData = new FileTextureData(fileHandle, PixmapIO.readCIM(fileHandle), format, useMipMaps);
        else if (fileHandle.name().endsWith(".etc1" + SUFFIX)) {
            textureData = new ETC1TextureData(fileHandle, useMipMaps);
        } else if (fileHandle.name().endsWith(".ktx" + SUFFIX) || fileHandle.name().endsWith(".zktx" + SUFFIX)) {
            textureData = new KTXDatTextureData(fileHandle, useMipMaps);
        } else
            textureData = new FileTextureData(fileHandle, new Pixmap(fileHandle), format, useMipMaps);
        return textureData;
    }

    @Override
    public Texture loadSync(AssetManager manager, String fileName, FileHandle file, CryptoTextureParameter2 parameter) {
        if (info == null) return null;
        Texture texture = info.texture;
        if (texture != null) {
            // When a texture was supplied in the parameters, it is reloaded with the new data
            // instead of a new Texture being created.
            texture.load(info.data);
        } else {
            texture = new Texture(info.data);
        }
        // With null parameters the texture keeps its default filter and wrap settings.
        if (parameter != null) {
            texture.setFilter(parameter.minFilter, parameter.magFilter);
            texture.setWrap(parameter.wrapU, parameter.wrapV);
        }
        return texture;
    }

    @Override
    public Array<AssetDescriptor> getDependencies(String fileName, FileHandle file, CryptoTextureParameter2 parameter) {
        // Needs no other assets, since key and IV come through the parameters.
        return null;
    }
}
