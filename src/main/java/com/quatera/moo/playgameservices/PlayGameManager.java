/*
 * Wraps a GameHelper to sign in to Play Games, track whether sign-in holds, open the achievements
 * screen, and push achievements and leaderboard scores. The helper is created lazily by
 * getGameHelper, which must run before signIn, showAchievement, onResult or any achieve/update
 * method, because those read the field directly. Sign-in outcomes arrive through onSignInSucceeded
 * and onSignInFailed, which update the synchronized signedIn flag and notify the listener stored
 * by the latest signIn. onResult feeds activity results back to the helper and can clear the flag.
 * Each leaderboard update loads the player's all-time score asynchronously and submits only when
 * it is missing or lower.
 */
package com.quatera.moo.playgameservices;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.quatera.moo.AndroidLauncher;
import com.quatera.moo.R;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PlatformServiceManager;

import java.util.concurrent.TimeUnit;

public class PlayGameManager implements GameHelper.GameHelperListener {
	/**
	 * Timeout in seconds passed with each leaderboard score-load result callback.
	 */
	private static final int CALLBACK_TIMEOUT = 30;

	private final AndroidLauncher androidLauncher;

	private GameHelper gameHelper;

	/**
	 * Written by the sign-in callbacks, onSignOut, onResult and the failure paths of
	 * showAchievement, always through the synchronized accessors.
	 */
	private boolean signedIn;

	/**
	 * Replaced on every signIn call, even when already signed in, so only the most recent caller
	 * hears later sign-in outcomes.
	 */
	private PlatformServiceManager.LogInListener listener;

	/**
	 * Index i holds the achievement for level 5*(i+1), so achieveLevelUp depends on this ascending
	 * order in steps of five.
	 */
	private final int[] lvAchievementIds = {
			R.string.achievement_lv_up_5,
			R.string.achievement_lv_up_10,
			R.string.achievement_lv_up_15,
			R.string.achievement_lv_up_20,
			R.string.achievement_lv_up_25,
			R.string.achievement_lv_up_30,
			R.string.achievement_lv_up_35,
			R.string.achievement_lv_up_40,
			R.string.achievement_lv_up_45,
			R.string.achievement_lv_up_50,
	};

	public PlayGameManager(AndroidLauncher androidLauncher) {
		this.androidLauncher = androidLauncher;
	}

	public GameHelper getGameHelper() {
		if (gameHelper == null) {
			// Built once on the first call; later calls return the same instance.
			gameHelper = new GameHelper(androidLauncher, 1);
		}
		return gameHelper;
	}

	@Override
	public void onSignInFailed() {
		this.setSignedIn(false);
		// The listener stays null until signIn has been called, so an earlier outcome only updates
		// the flag.
		if (this.listener != null) {
			this.listener.onLogInFailed();
		}
	}

	@Override
	public void onSignInSucceeded() {
		this.setSignedIn(true);
		if (this.listener != null) {
			this.listener.onLogInSucceeded();
		}
	}

	public synchronized boolean isSignedIn() {
		return signedIn;
	}

	public synchronized void setSignedIn(boolean signedIn) {
		this.signedIn = signedIn;
	}

	public void signIn(PlatformServiceManager.LogInListener listener) {
		this.listener = listener;
		// An already signed-in caller gets no listener callback, only the log line.
		if (isSignedIn()) {
			Logger.debug("Already signed in Play Game Services");
			return;
		}
		// The helper is driven on the Android UI thread. A connection attempt still in progress is
		// dropped first so the user-initiated sign-in starts from a disconnected helper.
		androidLauncher.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (gameHelper.isConnecting()) {
					gameHelper.disconnect();
				}
				gameHelper.beginUserInitiatedSignIn();
			}
		});
	}

	/**
	 * Reached only from onResult when the achievements screen returns one of the two sign-out
	 * result codes.
	 */
	private void onSignOut() {
		Logger.debug("Sign out from Play Game Service");
		gameHelper.disconnect();
		setSignedIn(false);
	}

	public void showAchievement() {
		if (!isSignedIn()) {
			Logger.debug("Yet not signed in Play Game Services");
			return;
		}
		androidLauncher.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final GoogleApiClient apiClient = gameHelper.getApiClient();
				// A lost connection clears the flag, so isSignedIn reports false and the next
				// logIn starts a new sign-in instead of returning early.
				if (!apiClient.isConnected()) {
					// failed to connect to google play games server.
					setSignedIn(false);
					return;
				}
				try {
					Intent intent = Games.Achievements.getAchievementsIntent(apiClient);
					// Request code 7654 is matched in onResult to detect a sign-out from this
					// screen.
					androidLauncher.startActivityForResult(intent, 7654);
				} catch (final Exception e) {
					setSignedIn(false);
					Logger.debug("showAchievement error:", e);
				}
			}
		});
	}

	public void achieveTutorialClear() {
		// No sign-in check is made here; PlatformServiceManagerImpl.achieve checks isSignedIn
		// before calling this.
		Games.Achievements.unlock(gameHelper.getApiClient(), androidLauncher.getString(R.string.achievement_tutorial_clear));
	}

	public void achieveLevelUp(int lv) {
		Logger.debug("achieve until Lv." + lv);
		// Integer division picks how many tiers are earned. Level 23 gives 4, unlocking the level
		// 5, 10, 15 and 20 entries. Level 4 unlocks nothing. Level 60 gives 12 but stops at the
		// tenth entry. Every call re-sends all earned tiers.
		for (int i = 0; i < (lv / 5); i++) {
			if (i >= lvAchievementIds.length) {
				break;
			}
			int achievementId = lvAchievementIds[i];
			Games.Achievements.unlock(gameHelper.getApiClient(), androidLauncher.getString(achievementId));
		}
	}

	/**
	 * Must receive every activity result. The local handling runs first, and the helper always
	 * gets the result afterwards.
	 */
	public void onResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 7654:
			if (resultCode == 10001 || resultCode == 10002) {
				// achievement sign out
				onSignOut();
			}
			break;
		case GameHelper.RC_RESOLVE:
			// The flag follows the resolution outcome directly: RESULT_OK marks signed in, and
			// anything else marks signed out.
			this.setSignedIn(resultCode == Activity.RESULT_OK);
			break;
		}
		gameHelper.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * トラベルの回数をリーダーボードに反映させる
	 *
	 * @param travelCount
	 */
	public void updateTravelCount(final int travelCount) {
		// The client is captured now and reused in the callback, so the score is loaded and
		// submitted on the same client.
		final GoogleApiClient client = gameHelper.getApiClient();
		final String id = androidLauncher.getString(R.string.leaderboards_travel_count);
		Games.Leaderboards.loadCurrentPlayerLeaderboardScore(client, id, LeaderboardVariant.TIME_SPAN_ALL_TIME, 0).setResultCallback(new ResultCallback<Leaderboards.LoadPlayerScoreResult>() {
			@Override
			public void onResult(Leaderboards.LoadPlayerScoreResult loadPlayerScoreResult) {
				// If the client has disconnected by the time the result arrives, nothing is
				// submitted.
				if (client == null || !client.isConnected()) {
					return;
				}
				LeaderboardScore score = loadPlayerScoreResult.getScore();
				// No stored score yet, so the local count is submitted as the first entry.
				if (score == null) {
					// 保存を試みる
					Logger.debug("Travel leaderboards score is null");
					Games.Leaderboards.submitScore(client, id, travelCount);
					return;
				}
				long storedScore = score.getRawScore();
				Logger.debug("current travel count in leaderboards is " + storedScore + " and user data is " + travelCount);
				// Submits only to raise the board. With a stored score of 12 and a travel count of
				// 15, it sends 15. With a stored score of 15, it sends nothing.
				if (storedScore < travelCount) {
					Games.Leaderboards.submitScore(client, id, travelCount);
				}
			}
		}, CALLBACK_TIMEOUT, TimeUnit.SECONDS);
	}

	/**
	 * パーティ参加回数をリーダーボードに反映させる
	 *
	 * @param partyCount
	 */
	public void updatePartyCount(final int partyCount) {
		// Same load-compare-submit flow as updateTravelCount, using the party-count leaderboard.
		final GoogleApiClient client = gameHelper.getApiClient();
		final String id = androidLauncher.getString(R.string.leaderboards_party_count);
		Games.Leaderboards.loadCurrentPlayerLeaderboardScore(client, id, LeaderboardVariant.TIME_SPAN_ALL_TIME, 0).setResultCallback(new ResultCallback<Leaderboards.LoadPlayerScoreResult>() {
			@Override
			public void onResult(Leaderboards.LoadPlayerScoreResult loadPlayerScoreResult) {
				if (client == null || !client.isConnected()) {
					return;
				}
				LeaderboardScore score = loadPlayerScoreResult.getScore();
				if (score == null) {
					// 保存を試みる
					Logger.debug("Party leaderboards score is null");
					Games.Leaderboards.submitScore(client, id, partyCount);
					return;
				}
				long storedScore = score.getRawScore();
				Logger.debug("current party count in leaderboards is " + storedScore + " and user data is " + partyCount);
				// A party count equal to or below the stored score is not submitted.
				if (storedScore < partyCount) {
					Games.Leaderboards.submitScore(client, id, partyCount);
				}
			}
		}, CALLBACK_TIMEOUT, TimeUnit.SECONDS);
	}

	/**
	 * レベルをリーダーボードに反映させる
	 *
	 * @param lv
	 */
	public void updateLvCount(final int lv) {
		// Same load-compare-submit flow, using the level leaderboard; level 30 against a stored 28
		// submits 30.
		final GoogleApiClient client = gameHelper.getApiClient();
		final String id = androidLauncher.getString(R.string.leaderboards_lv_up);
		Games.Leaderboards.loadCurrentPlayerLeaderboardScore(client, id, LeaderboardVariant.TIME_SPAN_ALL_TIME, 0).setResultCallback(new ResultCallback<Leaderboards.LoadPlayerScoreResult>() {
			@Override
			public void onResult(Leaderboards.LoadPlayerScoreResult loadPlayerScoreResult) {
				if (client == null || !client.isConnected()) {
					return;
				}
				LeaderboardScore score = loadPlayerScoreResult.getScore();
				if (score == null) {
					// 保存を試みる
					Logger.debug("Level up leaderboards score is null");
					Games.Leaderboards.submitScore(client, id, lv);
					return;
				}
				long storedScore = score.getRawScore();
				Logger.debug("current level in leaderboards is " + storedScore + " and user data is " + lv);
				if (storedScore < lv) {
					Games.Leaderboards.submitScore(client, id, lv);
				}
			}
		}, CALLBACK_TIMEOUT, TimeUnit.SECONDS);
	}
}
