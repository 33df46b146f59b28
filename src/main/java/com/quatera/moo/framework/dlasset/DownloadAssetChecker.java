/*
 * Asks the diff-asset API which asset archives this client needs for its code, app version and
 * resolution type, then checks each archive on disk. A successful response is processed on the
 * game thread, where each listed file is MD5-hashed and compared with the server's hex hash. The
 * callback gets onValid when nothing is missing, onInvalid with only the missing or broken
 * entries, or onFailure when the request fails.
 */
package com.quatera.moo.framework.dlasset;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.api.diffasset.DiffAsset;
import com.quatera.moo.api.diffasset.model.DiffAssetInfo;
import com.quatera.moo.api.diffasset.model.DiffAssetReq;
import com.quatera.moo.api.diffasset.model.DiffAssetRes;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.RootStage;

import java.io.IOException;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

public class DownloadAssetChecker {

	public static void checkMissingDiffAssets(RootStage rootStage, DownloadAssetManager.ResolutionType type, FileHandle root, DownloadAssetCheckCallback callback) {
		DiffAssetReq req = new DiffAssetReq();
		req.code = rootStage.gameData.coreData.code;
		req.clientVersion = rootStage.environment.getAppVersion();
		req.resolutionType = type.resolutionTypeValue;

		DiffAsset diffAsset = new DiffAsset("https://api.example/c/diff-assets", req, rootStage.gameData.sessionData) {
			@Override
			public void onSuccess(final DiffAssetRes response) {
				super.onSuccess(response);
				// Hashing every local file and invoking the callback happen on the game thread on
				// this path; the failure path below calls the callback without switching threads.
				rootStage.environment.runGameThread(new Runnable() {

					@Override
					public void run() {
						// Unordered and presized to the full asset count, so it cannot outgrow its
						// capacity even if every entry fails.
						Array<DiffAssetInfo> invalidAssets = new Array<>(false, response.assetList.length, DiffAssetInfo.class);
						for (DiffAssetInfo info : response.assetList) {
							FileHandle downloadFile = DownloadAssetManager.getDownloadFile(root, info);
							byte[] hash = DownloadAssetManager.hexStringToBytes(info.hash);
							if (mustDownload(downloadFile, hash)) {
								invalidAssets.add(info);
							}
						}
						if (invalidAssets.size == 0) {
							Logger.debug("Nothing to download");
							callback.onValid();
							return;
						}
						callback.onInvalid(invalidAssets);
					}
				});
			}

			@Override
			public void onFailure(int statusCode, byte[] responseBodyAsBytes) {
				super.onFailure(statusCode, responseBodyAsBytes);
				callback.onFailure();
			}
		};
		rootStage.connectionManager.post(diffAsset);
	}

	/**
	 * A file counts as broken when its hash differs from the expected bytes. Because getHash
	 * returns an empty array on error, an unreadable file fails to match any non-empty expected
	 * hash and is downloaded again.
	 */
	static boolean mustDownload(FileHandle downloadFile, byte[] hash) {
		if (downloadFile.exists() == false) {
			Logger.debug(downloadFile + " does not exist.");
			return true;
		}
		if (Arrays.equals(getHash(downloadFile), hash) == false) {
			Logger.debug(downloadFile + " is broken.");
			return true;
		}
		Logger.debug(downloadFile + " is valid.");
		return false;
	}

	/**
	 * Streams the file through the digest in 8 KB chunks. The loop body is empty because
	 * DigestInputStream updates the digest on each read. An empty array is returned if MD5 is
	 * unavailable or reading fails.
	 */
	static byte[] getHash(FileHandle file) {
		MessageDigest digest;
		try {
			digest = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			Logger.debug("Failed to get MD5 MessageDigest.", e);
			return new byte[0];
		}
		byte[] bytes = new byte[8192];
		try {
			DigestInputStream dis = new DigestInputStream(file.read(8192), digest);
			try {
				while (dis.read(bytes) != -1) {
				}
			} finally {
				// Closed in finally so the stream is released even when a read throws.
				dis.close();
			}
		} catch (IOException e) {
			Logger.debug("Failed to get hash.", e);
			return new byte[0];
		}

		return digest.digest();
	}

	public interface DownloadAssetCheckCallback {
		void onValid();

		void onInvalid(Array<DiffAssetInfo> updateList);

		void onFailure();
	}
}
