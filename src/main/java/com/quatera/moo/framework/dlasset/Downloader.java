/*
 * Downloads a list of asset archives one at a time. Each instance handles the first entry, and
 * after a successful checksum it creates a new instance for the rest. Progress is reported across
 * the whole list. A checksum mismatch or transfer failure stops the chain and reports failure.
 */
package com.quatera.moo.framework.dlasset;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.api.PartialDownloader;
import com.quatera.moo.api.diffasset.model.DiffAssetInfo;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.RootStage;

import java.util.Arrays;

class Downloader {

	final DiffAssetInfo head;

	final Array<DiffAssetInfo> tail;

	final Array<DiffAssetInfo> downloadList;

	final RootStage rootStage;

	final FileHandle root;

	final DownloadAssetDownloader.AssetDownloadCallback callback;

	Downloader(Array<DiffAssetInfo> remaining, Array<DiffAssetInfo> downloadList, FileHandle root,
			RootStage rootStage, DownloadAssetDownloader.AssetDownloadCallback callback) {
		this.downloadList = downloadList;
		this.root = root;
		this.rootStage = rootStage;
		this.callback = callback;
		// Copying keeps removeIndex(0) from changing the caller's array. The remaining list must
		// be non-empty or removeIndex throws.
		Array<DiffAssetInfo> copy = new Array<DiffAssetInfo>(remaining);
		this.head = copy.removeIndex(0);
		this.tail = copy;
	}

	void download() {
		Logger.debug("Start download " + DownloadAssetType.valueOf(head.assetType).name() + " from " + head.url);

		// Finished entries before this one, times each entry's share. For example, with 4 entries
		// and a tail of 2, this is the second file: completeProgress is 0.25, and being halfway
		// through reports 0.25 + 0.25 × 0.5 = 0.375.
		final float completeProgress = (downloadList.size - tail.size - 1) * (1.0f / downloadList.size);
		final float singleProgressRatio = 1.0f / downloadList.size;
		FileHandle downloadFile = DownloadAssetManager.getDownloadFile(root, head);
		FileHandle cacheDirectory = rootStage.environment.getCacheDirectory();
		PartialDownloader downloader = new PartialDownloader(head.url, head.fileSize, downloadFile, cacheDirectory) {
			@Override
			public void inProgress(long totalBytesWritten, long totalBytesExpectedToWrite) {
				float progress = 0.0f;
				// A zero or unknown expected size leaves this file's progress at 0 to avoid
				// dividing by zero.
				if (totalBytesExpectedToWrite > 0) {
					progress = 1.0f * totalBytesWritten / totalBytesExpectedToWrite;
				}
				progress = completeProgress + singleProgressRatio * progress;
				callback.inProgress(progress);
			}

			@Override
			public void onComplete(long totalBytesWritten, byte[] hash) {
				// The downloaded hash is compared with the server's hex hash before moving on; on
				// mismatch, later entries are not fetched.
				if (Arrays.equals(DownloadAssetManager.hexStringToBytes(head.hash), hash) == false) {
					Logger.debug("Failed checksum");
					callback.onFailure();
					return;
				}

				if (tail.size == 0) {
					callback.onComplete();
					return;
				}

				// The full downloadList is passed unchanged so every link in the chain computes
				// progress against the same total.
				new Downloader(tail, downloadList, root, rootStage, callback).download();
			}

			@Override
			public void onFailure(int statusCode, byte[] responseBodyAsBytes) {
				callback.onFailure();
			}
		};

		rootStage.connectionManager.post(downloader);
	}
}
