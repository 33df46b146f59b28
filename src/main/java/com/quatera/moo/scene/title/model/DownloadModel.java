/*
 * Starts the asset download and keeps its progress and completion. The fields are volatile so
 * values written from the download callbacks are seen by the scene polling them each frame.
 */
package com.quatera.moo.scene.title.model;

import com.badlogic.gdx.utils.Array;
import com.quatera.moo.api.asset.model.AssetInfo;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.download.AssetDownloadManager;

/**
 * ダウンロード画面のモデル。ダウンロードの進捗と完了を保持する。
 */
public class DownloadModel {
	private final Array<AssetInfo> assetInfos;
	/**
	 * 0 to 1. Written from the download callbacks and read by the scene every frame.
	 */
	public volatile float progress;
	private volatile boolean complete;

	public DownloadModel(Array<AssetInfo> assetInfos) {
		this.assetInfos = assetInfos;
	}

	public void download(RootStage rootStage, final Runnable onFailure) {
		AssetDownloadManager.download(rootStage, assetInfos, new AssetDownloadManager.AssetDownloadCallback() {
			@Override
			public void inProgress(float progress) {
				DownloadModel.this.progress = progress;
			}

			@Override
			public void onComplete() {
				// Forced to 1 so the bar reads full even when the last inProgress value was lower.
				progress = 1;
				complete = true;
			}

			@Override
			public void onFailure() {
				// Failure only runs the caller's runnable; complete stays false.
				onFailure.run();
			}
		});
	}

	public boolean isComplete() {
		return complete;
	}
}
