/*
 * Asks the server for the asset list matching this client and its texture resolution, then checks
 * each listed file on disk. A file goes on the download list when its .dat file is missing or its
 * MD5 differs from the listed hash. An empty list reports onValid; otherwise onInvalid passes the
 * list on for AssetDownloadManager.download. A failed request reports onFailure.
 */
package com.quatera.moo.framework.download;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.api.asset.Asset;
import com.quatera.moo.api.asset.model.AssetInfo;
import com.quatera.moo.api.asset.model.AssetReq;
import com.quatera.moo.api.asset.model.AssetRes;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.RootStage;

import java.util.Arrays;

class AssetValidator {

	private final AssetDownloadManager.AssetValidateCallback callback;

	AssetValidator(AssetDownloadManager.AssetValidateCallback callback) {
		this.callback = callback;
	}

	void fetchAssetInfo(final RootStage rootStage) {
		AssetReq req = new AssetReq();
		req.code = rootStage.gameData.coreData.code;
		req.clientVersion = rootStage.environment.getAppVersion();
		// textureSize 2 selects ETC2_MIDDLE, 3 selects CIM_LOW, and any other value selects
		// ASTC6x6_HIGH.
		switch (RootStage.textureSize) {
		case 2:
			req.resolutionType = AssetDownloadManager.Resolution.ETC2_MIDDLE;
			break;
		case 3:
			req.resolutionType = AssetDownloadManager.Resolution.CIM_LOW;
			break;
		default:
			req.resolutionType = AssetDownloadManager.Resolution.ASTC6x6_HIGH;
		}

		Asset api = new Asset("https://api.example/c/user/assets", req, rootStage.gameData.sessionData) {
			@Override
			public void onSuccess(final AssetRes response) {
				super.onSuccess(response);
				// The session list update and the file hashing run on the game thread, not on the
				// thread that delivered the response.
				rootStage.environment.runGameThread(new Runnable() {
					@Override
					public void run() {
						// The session list is replaced as a whole, so entries from an earlier
						// response never linger.
						rootStage.gameData.sessionData.assetInfoList.clear();
						rootStage.gameData.sessionData.assetInfoList.addAll(response.assetList);

						FileHandle root = AssetDownloadManager.getRootDirectory(rootStage);
						// An unordered array sized to the full response, since at most every asset
						// needs downloading.
						Array<AssetInfo> downloadList = new Array<>(false, response.assetList.length, AssetInfo.class);
						for (AssetInfo info : response.assetList) {
							FileHandle file = AssetDownloadManager.getDownloadFile(root, info);
							byte[] expectedHash = AssetDownloadManager.hexStringToBytes(info.hash);
							if (mustDownload(file, expectedHash)) {
								downloadList.add(info);
							}
						}

						if (downloadList.size == 0) {
							Logger.debug("Nothing to download");
							callback.onValid();
						} else {
							callback.onInvalid(downloadList);
						}
					}
				});
			}

			@Override
			public void onFailure(int statusCode, byte[] body) {
				super.onFailure(statusCode, body);
				callback.onFailure();
			}
		};
		rootStage.connectionManager.post(api);
	}

	/**
	 * A missing file returns before any hashing, so only existing files are read in full.
	 */
	boolean mustDownload(FileHandle file, byte[] expectedHash) {
		if (!file.exists()) {
			Logger.debug(file + " does not exist.");
			return true;
		}

		if (!Arrays.equals(AssetDownloadManager.getHash(file), expectedHash)) {
			Logger.debug(file + " is broken.");
			return true;
		}

		Logger.debug(file + " is valid.");
		return false;
	}
}
