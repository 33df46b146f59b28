/*
 * Starts a sequential download of an asset list and reports progress, completion or failure
 * through a three-method callback.
 */
package com.quatera.moo.framework.dlasset;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.api.diffasset.model.DiffAssetInfo;
import com.quatera.moo.framework.RootStage;

public class DownloadAssetDownloader {
	public interface AssetDownloadCallback {
		void inProgress(float progress);

		void onComplete();

		void onFailure();
	}

	/**
	 * The list serves both as the queue and as the full list for progress; it must be non-empty.
	 */
	public static void download(RootStage stage, Array<DiffAssetInfo> list, FileHandle root, AssetDownloadCallback callback) {
		new Downloader(list, list, root, stage, callback).download();
	}
}
