/*
 * Turns layout thumbnails into a compact stored form and back, caches them on disk and serialises
 * layout tile sets. A thumbnail is center-cropped to the 512:360 aspect, scaled into a 512x360
 * RGB888 Pixmap, ETC1-compressed and zlib-deflated; createPixmap reverses the last two steps.
 * Cached files sit in a layoutthumbimages folder under the environment's cache directory. Tile
 * sets are stored as deflated UTF-8 JSON.
 */
package com.quatera.moo.logic;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.glutils.ETC1;
import com.badlogic.gdx.utils.BufferUtils;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.quatera.moo.api.ApiConstants;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.TileData;
import com.quatera.moo.framework.Environment;
import com.quatera.moo.framework.Logger;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Set;
import java.util.zip.DataFormatException;

public class LayoutSaveUtil {
	public static final int DEFAULT_ETC1_WIDTH = 512;
	public static final int DEFAULT_ETC1_HEIGHT = 360;

	/**
	 * Returns null for a null pixmap or any encoding failure. The scaled copy is always disposed,
	 * while the caller keeps ownership of the input.
	 */
	public static byte[] toFormatedEtc1ByteArray(final Pixmap pixmap) {
		if (pixmap == null) {
			return null;
		}

		final Pixmap formatedPixmap = createFormatedPixmapFrom(pixmap);
		try {
			return toEtc1DeflatedByteArray(formatedPixmap);
		} catch (final Exception e) {
			Logger.debug("etc1画像作成失敗", e);
		} finally {
			formatedPixmap.dispose();
		}
		return null;
	}

	private static Pixmap createFormatedPixmapFrom(final Pixmap original) {
		final Pixmap result = new Pixmap(DEFAULT_ETC1_WIDTH, DEFAULT_ETC1_HEIGHT, Pixmap.Format.RGB888);

		final float srcRatio = (float) original.getWidth() / original.getHeight();
		final float desiredRatio = (float) result.getWidth() / result.getHeight();
		int drawWidth;
		int drawHeight;
		int drawX;
		int drawY;
		// A source relatively taller than 512:360 keeps its full width and loses rows at top and
		// bottom; e.g. 1024x1024 keeps a 1024x720 region starting at y=152. A wider source keeps
		// its full height and loses columns instead.
		if (srcRatio < desiredRatio) {
			// 幅に合わせて切り取る
			drawWidth = original.getWidth();
			drawHeight = (int) (drawWidth / desiredRatio);
			drawX = 0;
			drawY = (original.getHeight() - drawHeight) / 2;
		} else {
			// 高さに合わせて切り取る
			drawHeight = original.getHeight();
			drawWidth = (int) (drawHeight * desiredRatio);
			drawX = (original.getWidth() - drawWidth) / 2;
			drawY = 0;
		}

		// Draws the cropped region scaled to fill the whole target.
		result.drawPixmap(original, drawX, drawY, drawWidth, drawHeight, 0, 0, result.getWidth(), result.getHeight());

		return result;
	}

	private static byte[] toEtc1DeflatedByteArray(final Pixmap pixmap) {
		final ETC1.ETC1Data etc1Data = ETC1.encodeImagePKM(pixmap);
		// ETC1 packs 4 bits per pixel, so 512x360 needs 92160 bytes. Starting at dataOffset skips
		// the PKM header, so only block data is deflated.
		final byte[] etc1RawData = new byte[DEFAULT_ETC1_WIDTH * DEFAULT_ETC1_HEIGHT / 2];
		try {
			((ByteBuffer) etc1Data.compressedData.position(etc1Data.dataOffset)).get(etc1RawData);
		} finally {
			// The native ETC1 data is freed even if the copy throws.
			etc1Data.dispose();
		}
		return ZlibUtils.deflate(etc1RawData);
	}

	public static Pixmap createPixmap(final byte[] deflatedByteArray) {
		// Native buffer sized for exactly one 512x360 ETC1 image. Inflated data longer than that
		// overflows it, and like any inflate error this frees the buffer and returns null.
		final ByteBuffer etc1ByteBuffer = BufferUtils.newUnsafeByteBuffer(DEFAULT_ETC1_WIDTH * DEFAULT_ETC1_HEIGHT / 2);

		try {
			etc1ByteBuffer.put(ZlibUtils.inflate(deflatedByteArray));
		} catch (final Exception e) {
			Logger.debug("Failed to create pixmap from deflated etc1 byte array.", e);
			BufferUtils.disposeUnsafeByteBuffer(etc1ByteBuffer);
			return null;
		}
		try {
			// The buffer is freed whether decoding succeeds or throws; the returned Pixmap is the
			// caller's to dispose.
			return ETC1.decodeImage(new ETC1.ETC1Data(DEFAULT_ETC1_WIDTH, DEFAULT_ETC1_HEIGHT, etc1ByteBuffer, 0), Pixmap.Format.RGB888);
		} finally {
			BufferUtils.disposeUnsafeByteBuffer(etc1ByteBuffer);
		}
	}

	public static void cacheLayoutThumb(final Environment environment, final byte[] imageData, final String fileName) {
		final FileHandle cache = getLayoutThumbCacheDirectory(environment).child(fileName);
		// Overwrites any existing file of that name.
		cache.writeBytes(imageData, false);
	}

	/**
	 * A missing file and an unreadable file both return null, so callers treat both as a cache
	 * miss.
	 */
	public static byte[] getLayoutThumbFromCache(final Environment environment, final String fileName) {
		final FileHandle cache = getLayoutThumbCacheDirectory(environment).child(fileName);
		if (cache.exists() == false) {
			return null;
		}
		try {
			return cache.readBytes();
		} catch (final GdxRuntimeException e) {
			Logger.debug("Could not read thumb image from cache. FileName:" + fileName, e);
			return null;
		}
	}

	public static void deleteCachedLayoutThumb(final Environment environment, final String fileName) {
		getLayoutThumbCacheDirectory(environment).child(fileName).delete();
	}

	private static FileHandle getLayoutThumbCacheDirectory(final Environment environment) {
		return environment.getCacheDirectory().child("layoutthumbimages");
	}

	/**
	 * Writes the set as a JSON array in UTF-8 and deflates it; decodeTileData reverses these
	 * steps.
	 */
	public static byte[] encodeTileData(final Set<TileData> tileDatas) throws IOException {
		final ObjectMapper objectMapper = new ObjectMapper();
		final String json = objectMapper.writeValueAsString(tileDatas);
		final byte[] bytes = json.getBytes(ApiConstants.UTF8);
		return ZlibUtils.deflate(bytes);
	}

	@SuppressWarnings("UnnecessaryLocalVariable")
	public static Set<TileData> decodeTileData(final byte[] deflatedData) throws IOException, DataFormatException {
		final ObjectMapper objectMapper = new ObjectMapper();
		// The TypeReference keeps the element type, so Jackson builds TileData objects rather than
		// generic maps.
		final TypeReference<Set<TileData>> type = new TypeReference<Set<TileData>>() {
		};
		final byte[] bytes = ZlibUtils.inflate(deflatedData);
		final Set<TileData> tileDatas = objectMapper.readValue(bytes, type);
		return tileDatas;
	}

	/**
	 * Removes every cached thumbnail file and also clears the thumbnails held in session data.
	 */
	public static void clearAllCachedLayoutThumb(final Environment environment, final GameData gameData) {
		final FileHandle directory = getLayoutThumbCacheDirectory(environment);
		if (directory != null) {
			directory.deleteDirectory();
		}
		gameData.sessionData.clearDecoLayoutThumbImage();
	}
}
