/*
 * Plays one background track at a time through libGDX Music. It prefers a downloaded file over the
 * bundled asset and is skipped when the BGM setting is off. play swaps tracks, and resume starts
 * playback at volume 0. act, called every frame, fades the volume in over the first half second
 * and out over the last half second before the track's configured play time.
 */
package com.quatera.moo;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.files.FileHandle;
import com.quatera.moo.constant.Constants;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.logic.BgmManager;

class BgmManagerImpl implements BgmManager {
	private final GameData gameData;
	/**
	 * Name of the requested track, kept even when its file was missing; stop clears it so resume
	 * does nothing, while pause keeps it.
	 */
	private String playingBgm = "";
	Music currentBgm;
	private static final String EXT = "mp3";
	/**
	 * Fade-out end point in seconds, taken from Constants.Bgm for the current track.
	 */
	private float playTime;

	private String downloadAssetBgmDirPath = "";

	public BgmManagerImpl(final GameData gameData) {
		this.gameData = gameData;
	}

	@Override
	public void play(final String bgm) {
		// Requesting the track already playing does not restart it.
		if (gameData.localSaveData.setting_data.bgm == false) {
			return;
		}

		if (bgm.equals(playingBgm)) {
			// 同一
			return;
		}
		// 停止
		this.innerStop();

		this.playingBgm = bgm;
		this.playTime = Constants.Bgm.getPlayTime(bgm);

		// 再生
		this.createPlayer(bgm);
		this.innerResume();
	}

	@Override
	public void stop() {
		this.playingBgm = "";
		this.innerStop();
	}

	@Override
	public void pause() {
		this.innerPause();
	}

	@Override
	public void resume() {
		if ("".equals(this.playingBgm)) {
			return;
		}
		this.innerResume();
	}
	/**
	 * Stops and disposes the player before dropping it, so the native audio resource is released.
	 */
	private void innerStop() {
		if (this.currentBgm != null) {
			this.currentBgm.stop();
			this.currentBgm.dispose();
			this.currentBgm = null;
		}
	}

	private void innerPause() {
		if (this.currentBgm != null) {
			if (this.currentBgm.isPlaying()) {
				this.currentBgm.pause();
			}
		}
	}

	/**
	 * Volume starts at 0 so act can fade it in from the current position.
	 */
	private void innerResume() {
		if (this.currentBgm != null) {
			this.currentBgm.play();
			this.currentBgm.setVolume(0);
		}
	}

	/**
	 * title plays once; home does not loop but restarts from 0 on completion, which takes it back
	 * through the fade-in window; every other track loops.
	 */
	private void createPlayer(final String fileName) {
		final FileHandle fileHandle = getBgmFileHandle(fileName);
		if (fileHandle == null) {
			Logger.debug("bgm\u30d5\u30a1\u30a4\u30eb\u304c\u898b\u3064\u304b\u3089\u306a\u3044:" + fileName);
			return;
		}
		final Music music = Gdx.audio.newMusic(fileHandle);
		if("title".equals(fileName)) {
			music.setLooping(false);
		} else if("home".equals(fileName)) {
			music.setLooping(false);

			music.setOnCompletionListener(new Music.OnCompletionListener() {
				@Override
				public void onCompletion(Music music) {
					music.setPosition(0);
					music.play();
				}
			});
		}else {
			music.setLooping(true);
		}
		this.currentBgm = music;
	}

	private FileHandle getBgmFileHandle(String fileName_) {
		// asset directoryよりDL対象の方を優先して取得する
		FileHandle dlFileHandle = Gdx.files.getFileHandle(downloadAssetBgmDirPath + "/" + fileName_ + "." + EXT, Files.FileType.Absolute);
		if (dlFileHandle.exists() == true) {
			Logger.debug("\u30c0\u30a6\u30f3\u30ed\u30fc\u30c9\u30a2\u30bb\u30c3\u30c8BGM:" + dlFileHandle.path());
			return dlFileHandle;
		}

		FileHandle localHandle = Gdx.files.internal("bgm/" + fileName_ + "." + EXT);
		if (localHandle.exists()) {
			Logger.debug("\u30ed\u30fc\u30ab\u30eb\u30a2\u30bb\u30c3\u30c8BGM:" + localHandle.path());
			return localHandle;
		}
		return null;
	}

	@Override
	public void act(float delta) {
		if (this.currentBgm == null || this.currentBgm.isPlaying() == false) {
			return;
		}

		final float position = this.currentBgm.getPosition();

		// Past playTime the volume is left as it is.
		if (this.playTime < position) {
			return;
		}

		// 再生開始直後はフェードイン、終了直前はフェードアウト
		final boolean startDeclick = (0 <= position && position <= 0.55f);
		if (startDeclick) {
			// Linear ramp: at 0.25 s the volume is 0.5, and from 0.5 s to 0.55 s it is capped at
			// 1.
			float volume = Math.min(1, position / 0.5f);
			this.currentBgm.setVolume(volume);
			return;
		}

		final boolean endDeclick = (this.playTime - 0.5f <= position && position <= this.playTime);
		if (endDeclick) {
			// Mirrors the fade-in: with playTime 60, position 59.75 gives (60 - 59.75) / 0.5 =
			// 0.5.
			float volume = Math.max(0, (this.playTime - position) / 0.5f );
			this.currentBgm.setVolume(volume);
			return;
		}

		if (this.currentBgm.getVolume() != 1) {
			this.currentBgm.setVolume(1);
		}
	}


	@Override
	public void updateDownloadAssetBgmDirPath(String downloadAssetBgmDirPath_) {
		downloadAssetBgmDirPath = downloadAssetBgmDirPath_;
	}


	@Override
	public void dispose() {
		this.innerStop();
	}
}
