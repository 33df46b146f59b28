/*
 * Bridges the game's platform-service interface to Play Games by forwarding sign-in, sign-in state
 * and the achievements screen to the launcher's PlayGameManager. A separate flag marks that
 * achievements need syncing. enableCheck sets it and shouldAchieve reports it. achieve pushes the
 * tutorial and level achievements and three leaderboard scores from rootStage's game data, then
 * clears the flag, but only while signed in.
 */
package com.quatera.moo.playgameservices;

import com.quatera.moo.AndroidLauncher;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PlatformServiceManager;
import com.quatera.moo.framework.RootStage;

public class PlatformServiceManagerImpl implements PlatformServiceManager {
	private final RootStage rootStage;
	private final PlayGameManager playGameManager;
	private boolean check;

	public PlatformServiceManagerImpl(AndroidLauncher androidLauncher, RootStage rootStage) {
		this.rootStage = rootStage;
		this.playGameManager = androidLauncher.getPlayGameManager();
	}

	@Override
	public boolean isLogIn() {
		return playGameManager.isSignedIn();
	}

	@Override
	public void logIn(LogInListener listener) {
		playGameManager.signIn(listener);
	}

	@Override
	public void showAchievement() {
		playGameManager.showAchievement();
	}

	@Override
	public void enableCheck() {
		this.check = true;
	}

	@Override
	public boolean shouldAchieve() {
		return check;
	}

	@Override
	public void achieve() {
		if (!playGameManager.isSignedIn()) {
			Logger.debug("Yet not signed in Play Game Services");
			return;
		}
		Logger.debug("Process achievement");
		if (rootStage.gameData.coreData.tutorial_progress >= 100) {
			playGameManager.achieveTutorialClear();
		}
		playGameManager.achieveLevelUp(rootStage.gameData.coreData.lv);
		playGameManager.updateTravelCount(rootStage.gameData.userData.travel_data.total_count);
		playGameManager.updatePartyCount(rootStage.gameData.userData.party_data.total_party_count);
		playGameManager.updateLvCount(rootStage.gameData.coreData.lv);

		// The flag is cleared only after a signed-in pass. The early return above leaves it set,
		// so a later call still reports shouldAchieve and can retry.
		check = false;
	}
}
