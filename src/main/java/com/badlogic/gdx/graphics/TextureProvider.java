package com.badlogic.gdx.graphics;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.ObjectSet;

/**
 * Frees and restores the video memory of a loaded texture atlas while the atlas itself stays in
 * the asset manager. It lives in libGDX's graphics package because it needs Texture's protected
 * delete and reload.
 */
public class TextureProvider {
	private static final ObjectSet<Texture> unloadedTextures = new ObjectSet<>();
	private static final ObjectMap<String, Array<Texture>> unloadedAtlases = new ObjectMap<>();

	private TextureProvider() {
	}

	/**
	 * Textures whose GL memory has been freed by unloadTexture and not yet restored.
	 */
	public static ObjectSet<Texture> getUnloadedTextures() {
		return unloadedTextures;
	}

	/**
	 * Frees the GL textures of the atlas at fileName. Does nothing if the atlas is not loaded or
	 * already unloaded.
	 */
	public static void unloadTexture(AssetManager assetManager, String fileName) {
		if (unloadedAtlases.containsKey(fileName) || !assetManager.isLoaded(fileName, TextureAtlas.class)) {
			return;
		}
		final TextureAtlas atlas = assetManager.get(fileName, TextureAtlas.class);
		final Array<Texture> textures = new Array<>();
		for (Texture texture : atlas.getTextures()) {
			if (unloadedTextures.contains(texture)) continue;
			texture.delete();
			unloadedTextures.add(texture);
			textures.add(texture);
		}
		unloadedAtlases.put(fileName, textures);
	}

	/**
	 * Uploads again the textures that unloadTexture freed for fileName.
	 */
	public static void loadTexture(String fileName) {
		final Array<Texture> textures = unloadedAtlases.remove(fileName);
		if (textures == null) {
			return;
		}
		for (Texture texture : textures) {
			unloadedTextures.remove(texture);
			if (texture.getTextureObjectHandle() == 0) {
				texture.reload();
			}
		}
	}
}
