/*
 * AssetManager loader for texture atlases whose description file is encrypted. getDependencies
 * decrypts and parses the atlas through CryptoFileHandle, keeps the parsed data, and requests one
 * encrypted page texture per page. After those textures load, load() attaches them to the pages
 * and builds the TextureAtlas.
 */
package com.quatera.moo.framework.loaders;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.assets.loaders.SynchronousAssetLoader;
import com.badlogic.gdx.assets.loaders.TextureAtlasLoader;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Array;

public class CryptoTextureAtlasLoader extends SynchronousAssetLoader<TextureAtlas, CryptoTextureAtlasLoader.CryptoTextureAtlasParameter> {
	/**
	 * Atlas description file suffix associated with this loader.
	 */
	public final static String SUFFIX = ".txt.dat";

	/**
	 * Adds the AES key and IV to the standard atlas options. The parameter must be non-null
	 * because getDependencies reads key, iv and flip from it.
	 */
	static public class CryptoTextureAtlasParameter extends TextureAtlasLoader.TextureAtlasParameter {
		public byte[] key;
		public byte[] iv;
	}

	/**
	 * Set by getDependencies and read by load. This relies on AssetManager calling getDependencies
	 * for an atlas before its load.
	 */
	private TextureAtlas.TextureAtlasData data;

	public CryptoTextureAtlasLoader (FileHandleResolver resolver) {
		super(resolver);
	}

	@Override
	public TextureAtlas load (AssetManager assetManager, String fileName, FileHandle file, CryptoTextureAtlasParameter parameter) {
		for (TextureAtlas.TextureAtlasData.Page page : data.getPages()) {
			// Each page texture is fetched under the same name its dependency was registered with,
			// so both sides must use getTextureFileName.
			page.texture = assetManager.get(getTextureFileName(page.textureFile), Texture.class);
		}
		return new TextureAtlas(data);
	}

	private String getTextureFileName(FileHandle textureFile) {
		// Backslashes become forward slashes and ".dat" is appended, e.g. "img\\a.png" becomes
		// "img/a.png.dat".
		return textureFile.path().replaceAll("\\\\", "/") + ".dat";
	}

	@Override
	public Array<AssetDescriptor> getDependencies (String fileName, FileHandle atlasFile, CryptoTextureAtlasParameter parameter) {
		FileHandle imgDir = atlasFile.parent();
		CryptoFileHandle file = new CryptoFileHandle(atlasFile, parameter.key, parameter.iv);

		// TextureAtlasData reads the description through the wrapping handle, so it parses
		// decrypted text. Page paths are resolved against the atlas's own directory.
		data = new TextureAtlas.TextureAtlasData(file, imgDir, parameter.flip);

		Array<AssetDescriptor> dependencies = new Array<AssetDescriptor>(false, data.getPages().size);
		for (TextureAtlas.TextureAtlasData.Page page : data.getPages()) {
			CryptoTextureLoader.CryptoTextureParameter params = new CryptoTextureLoader.CryptoTextureParameter();
			// Each page's format, mipmap flag and filters are copied from the atlas so the texture
			// loader builds the texture as the atlas describes.
			params.format = page.format;
			params.genMipMaps = page.useMipMaps;
			params.minFilter = page.minFilter;
			params.magFilter = page.magFilter;
			params.key = parameter.key;
			params.iv = parameter.iv;
			// Each page image uses the atlas key and iv, e.g. "a.png" becomes "a.png.dat".
			dependencies.add(new AssetDescriptor(getTextureFileName(page.textureFile), Texture.class, params));
		}

		return dependencies;
	}

}
