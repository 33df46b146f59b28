/*
 * Static entry points for checking, downloading, loading and clearing downloaded assets, all
 * working under one root directory chosen per platform. File locations are built from an asset's
 * type name, client version and group, so checker, downloader and loader agree on paths. Before
 * downloading, each affected type directory is wiped, so older versions and groups of that type
 * are removed. hexStringToBytes converts server hashes for comparison with computed digests.
 */
package com.quatera.moo.framework.dlasset;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.api.diffasset.model.DiffAssetInfo;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.RootStage;

public class DownloadAssetManager {
	public static final String ROOT = "assets";

	private DownloadAssetManager() {
	}

	/**
	 * The resolution type is derived from RootStage.textureSize and sent with the check request.
	 */
	public static void checkMissingAssets(RootStage rootStage, DownloadAssetChecker.DownloadAssetCheckCallback callback) {
		FileHandle root = getRootDirectory(rootStage);
		ResolutionType resolutionType = getResolutionType();
		DownloadAssetChecker.checkMissingDiffAssets(rootStage, resolutionType, root, callback);
	}

	private static ResolutionType getResolutionType() {
		// 3 maps to CIM_LOW, 2 to ETC2_MIDDLE, and any other value falls back to ASTC6x6_HIGH.
		switch (RootStage.textureSize) {
		case 3:
			return ResolutionType.CIM_LOW;
		case 2:
			return ResolutionType.ETC2_MIDDLE;
		default:
			return ResolutionType.ASTC6x6_HIGH;
		}
	}

	public static void download(RootStage rootStage, Array<DiffAssetInfo> updateList, DownloadAssetDownloader.AssetDownloadCallback callback) {
		FileHandle root = getRootDirectory(rootStage);

		// Deleting the whole type directory clears every client version and group stored under it.
		// If several entries share a type, later deletes find nothing to remove.
		for (DiffAssetInfo info : updateList) {
			FileHandle dir = getAssetTypeDirectory(root, DownloadAssetType.valueOf(info.assetType));
			Logger.debug("Delete " + dir.path());
			dir.deleteDirectory();
		}

		DownloadAssetDownloader.download(rootStage, updateList, root, callback);
	}

	public static void load(RootStage rootStage, Actor parent, DownloadAssetLoader.AssetLoadCallback callback) {
		FileHandle root = getRootDirectory(rootStage);
		new DownloadAssetLoader(rootStage, parent, root, callback).loadAll();
	}

	private static FileHandle getRootDirectory(RootStage rootStage) {
		FileHandle root;
		// iOS uses the environment's cache directory. Other platforms resolve local storage to an
		// absolute handle. Both get an "assets" child.
		switch (Gdx.app.getType()) {
		case iOS:
			root = rootStage.environment.getCacheDirectory();
			break;
		default:
			FileHandle local = Gdx.files.local("");
			root = Gdx.files.absolute(local.file().getPath());
			break;
		}

		root = root.child(ROOT);
		return root;
	}

	private static FileHandle getAssetTypeDirectory(FileHandle root, DownloadAssetType type) {
		return root.child(type.name());
	}

	public static FileHandle getAssetDirectory(FileHandle root, DiffAssetInfo info) {
		FileHandle assetTypeDirectory = getAssetTypeDirectory(root, DownloadAssetType.valueOf(info.assetType));
		// The path is root/<type name>/<clientVersion>/v<assetGroup>. For example, a deco entry
		// with group 3 lands in assets/deco/<clientVersion>/v3. An unknown assetType resolves to
		// the none directory.
		return assetTypeDirectory.child(info.clientVersion).child("v" + info.assetGroup);
	}

	public static FileHandle getDownloadFile(FileHandle root, DiffAssetInfo info) {
		return getAssetDirectory(root, info).child(DownloadAssetType.valueOf(info.assetType).name() + ".zip.dat");
	}

	public static FileHandle getAtlasFile(FileHandle root, DiffAssetInfo info) {
		String type = DownloadAssetType.valueOf(info.assetType).name();
		return getAssetDirectory(root, info).child(type + ".txt.dat2");
	}

	public static FileHandle getJsonFile(FileHandle root, DiffAssetInfo info) {
		String type = DownloadAssetType.valueOf(info.assetType).name();
		return getAssetDirectory(root, info).child(type + ".gzjson.dat2");
	}

	/**
	 * Expects an even number of hex digits and packs two characters per byte, high nibble first.
	 * For example, "0aff" becomes {0x0a, (byte) 0xff}.
	 */
	static byte[] hexStringToBytes(String hex) {
		int len = hex.length();
		byte[] data = new byte[len / 2];
		for (int i = 0; i < len; i += 2) {
			data[i / 2] = (byte) ((Character.digit(hex.charAt(i), 16) << 4)
					+ Character.digit(hex.charAt(i + 1), 16));
		}
		return data;
	}

	public static void clearDownloadAssets(RootStage rootStage) {
		FileHandle root = getRootDirectory(rootStage);
		// deleteDirectory's boolean result decides which message is logged; nothing else depends
		// on it.
		boolean success = root.deleteDirectory();
		if (success) {
			Logger.debug("Delete " + root.path());
		} else {
			Logger.debug("Failed to delete " + root.path());
		}
	}

	public enum ResolutionType {
		CIM_LOW(2),
		ETC2_MIDDLE(5),
		ASTC6x6_HIGH(6);

		/**
		 * Sent to the server as the request's resolutionType.
		 */
		public final int resolutionTypeValue;

		ResolutionType(int resolutionTypeValue) {
			this.resolutionTypeValue = resolutionTypeValue;
		}

	}


}
