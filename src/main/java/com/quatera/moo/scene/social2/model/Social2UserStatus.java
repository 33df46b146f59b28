/*
 * Four relationship states built from two flags by valueOf, each giving a localization key for a
 * confirmation prompt. The states where the other user is followed (FOLLOWING and FRIEND) return
 * the unfollow key, and the others return the follow key.
 */
package com.quatera.moo.scene.social2.model;

public enum Social2UserStatus {

	NONE {
		@Override
		public String getLocalizedMessageKey() {
			return LOCALIZE_TEXT_CONFIRM_FOLLOW;
		}
	},
	/**
	 * 「自分」がフォローしている
	 */
	FOLLOWING {
		@Override
		public String getLocalizedMessageKey() {
			return LOCALIZE_TEXT_CONFIRM_UNFOLLOW;
		}
	},
	/**
	 * 相手に「自分」がフォローされている
	 */
	FOLLOWER {
		@Override
		public String getLocalizedMessageKey() {
			return LOCALIZE_TEXT_CONFIRM_FOLLOW;
		}
	},
	FRIEND {
		@Override
		public String getLocalizedMessageKey() {
			return LOCALIZE_TEXT_CONFIRM_UNFOLLOW;
		}
	};

	static final String LOCALIZE_TEXT_CONFIRM_FOLLOW = "s_text18";
	static final String LOCALIZE_TEXT_CONFIRM_UNFOLLOW = "s_text19";

	/**
	 * Both flags give FRIEND; otherwise following is checked before follower, and neither flag
	 * gives NONE.
	 */
	public static Social2UserStatus valueOf(boolean following, boolean follower) {
		if (following && follower) {
			return FRIEND;
		}
		if (following) {
			return FOLLOWING;
		}
		if (follower) {
			return FOLLOWER;
		}
		return NONE;
	}

	public abstract String getLocalizedMessageKey();
}
