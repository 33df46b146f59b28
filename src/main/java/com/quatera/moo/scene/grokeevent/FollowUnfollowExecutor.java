/*
 * Sends follow and unfollow requests through Social2DataManager and wraps the caller's callback in
 * an inner callback. That inner callback first updates local game data, then notifies the per-call
 * callback, then every listener added with addFollowCallback or addUnfollowCallback. A follow is
 * refused locally once the daily follow count reaches 60, and the caller then gets failure code
 * Integer.MIN_VALUE with a null response and no request is sent. A successful follow raises the
 * daily count, advances the quest, stores the followed code and refreshes the mystery box. A
 * successful unfollow only removes the code and refreshes the box.
 */
package com.quatera.moo.scene.grokeevent;

import com.badlogic.gdx.utils.Array;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.MysteryBoxManager;
import com.quatera.moo.logic.QuestManager;
import com.quatera.moo.scene.social2.FollowExecutor;
import com.quatera.moo.scene.social2.Social2DataManager;
import com.quatera.moo.scene.social2.Social2DataManager.Social2Response;
import com.quatera.moo.scene.social2.Social2DataManager.SocialCallback;
import com.quatera.moo.scene.social2.model.Social2User;

import java.util.TimeZone;

public class FollowUnfollowExecutor implements FollowExecutor {
	private final RootStage rootStage;
	/**
	 * These listeners stay registered for the executor's lifetime and hear every follow outcome
	 * from the server. They are not told about follows refused by the daily limit.
	 */
	private final Array<SocialCallback<Social2Response>> followCallback = new Array<>();
	private final Array<SocialCallback<Social2Response>> unfollowCallback = new Array<>();

	public FollowUnfollowExecutor(RootStage rootStage) {
		this.rootStage = rootStage;
	}

	@Override
	public void follow(Social2User user, SocialCallback<Social2Response> callback) {
		// The limit is checked before any request, so a refused follow never reaches the success
		// path that raises the count.
		if (isOverFollowCountPerDay()) {
			if (callback != null) {
				callback.onFailure(Integer.MIN_VALUE, null);
			}
		} else {
			Social2DataManager.follow(rootStage, user.code, new FollowCallback(user, callback));
		}
	}

	private boolean isOverFollowCountPerDay() {
		// A count of 59 still allows one more follow; 60 or more blocks it.
		return Social2DataManager.getFollowCountPerDay(rootStage.gameData) >= 60;
	}

	@Override
	public void unfollow(Social2User user, SocialCallback<Social2Response> callback) {
		Social2DataManager.unfollow(rootStage, user.code, new UnFollowCallback(user, callback));
	}

	/**
	 * The refresh uses the current wall-clock time in milliseconds and the environment's time
	 * zone.
	 */
	private void updateMysteryBox() {
		TimeZone timeZone = rootStage.getEnvironment().getTimeZone();
		long now = System.currentTimeMillis();
		MysteryBoxManager.refresh(rootStage.gameData, timeZone, now);
	}

	public void addFollowCallback(SocialCallback<Social2Response> callback) {
		followCallback.add(callback);
	}

	public void addUnfollowCallback(SocialCallback<Social2Response> callback) {
		unfollowCallback.add(callback);
	}

	private class FollowCallback implements SocialCallback<Social2Response> {

		final Social2User user;
		final SocialCallback<Social2Response> callback;

		FollowCallback(Social2User user, SocialCallback<Social2Response> callback) {
			this.user = user;
			this.callback = callback;
		}

		@Override
		public void onSuccess(Social2Response response) {
			Logger.debug(FollowCallback.class.getSimpleName() + " onSuccess");
			// フォローレートチェック用
			Social2DataManager.addFollowCountPerDay(rootStage.gameData);
			QuestManager.progressQuestType34(rootStage.gameData);
			Social2DataManager.addFollowingUserCode(rootStage.gameData, user.code);
			updateMysteryBox();
			if (callback != null) {
				// On success, both the per-call callback and the listeners receive null instead of
				// the server response.
				callback.onSuccess(null);
			}
			for (SocialCallback<Social2Response> callback : followCallback) {
				callback.onSuccess(null);
			}
		}

		@Override
		public void onFailure(int code, Social2Response response) {
			Logger.debug(FollowCallback.class.getSimpleName() + " onFailure");
			Logger.debug("response " + response);
			if (callback != null) {
				callback.onFailure(code, response);
			}
			// Follow failures pass the server's code and response on unchanged.
			for (SocialCallback<Social2Response> callback : followCallback) {
				callback.onFailure(code, response);
			}
		}
	}

	private class UnFollowCallback implements SocialCallback<Social2Response> {

		final Social2User user;
		final SocialCallback<Social2Response> callback;

		private UnFollowCallback(Social2User user, SocialCallback<Social2Response> callback) {
			this.user = user;
			this.callback = callback;
		}

		@Override
		public void onSuccess(Social2Response response) {
			Logger.debug(UnFollowCallback.class.getSimpleName() + " onSuccess");
			Social2DataManager.removeFollowingUserCode(rootStage.gameData, user.code);
			updateMysteryBox();
			if (callback != null) {
				callback.onSuccess(null);
			}
			for (SocialCallback<Social2Response> callback : unfollowCallback) {
				callback.onSuccess(null);
			}
		}

		@Override
		public void onFailure(int code, Social2Response response) {
			Logger.debug(UnFollowCallback.class.getSimpleName() + " onFailure");
			Logger.debug("response " + response);
			if (callback != null) {
				// Unlike follow failures, unfollow failures forward the code with a null response.
				callback.onFailure(code, null);
			}
			for (SocialCallback<Social2Response> callback : unfollowCallback) {
				callback.onFailure(code, null);
			}
		}
	}
}
