/*
 * Plays sound effects by asset path, honouring the player's sound-effect setting and caching each
 * loaded Sound per path.
 */
package com.quatera.moo;

import com.badlogic.gdx.audio.Sound;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.SeManager;

import java.util.HashMap;
import java.util.Map;

class SeManagerImpl implements SeManager {
	private final RootStage rootStage;
	private final Map<String, Sound> seMap = new HashMap<>();

	public SeManagerImpl(RootStage rootStage) {
		this.rootStage = rootStage;
	}

	@Override
	public void play(String path) {
		if(path == null || path.isEmpty() || !rootStage.gameData.localSaveData.setting_data.se) {
			return;
		}
		final Sound sound = getSound(path);
		if(sound != null) {
			// Stopping first makes a repeat of the same effect restart it instead of overlapping.
			// It then plays at volume 1, pitch 1 and centre pan.
			sound.stop();
			sound.play(1, 1, 0);
		}
	}

	private Sound getSound(String path) {
		if(!seMap.containsKey(path)) {
			// The asset manager must already have loaded this path; caching the result lets later
			// plays skip the lookup.
			seMap.put(path, rootStage.assetManager.get(path, Sound.class));
        }
		return seMap.get(path);
	}
}
