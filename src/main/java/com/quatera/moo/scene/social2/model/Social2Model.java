/*
 * Builds three lists of social users (following, followers and recommended) from ID lists in the
 * session data. Each ID is looked up in a snapshot of Social2DataManager's cache, and a
 * placeholder holding only the code is used when no entry exists. Later fetches copy new data into
 * the existing objects through the update methods, so the arrays handed out with shared=true keep
 * pointing at current data. Following changes are written to both the model list and
 * sessionData.followingCodeArray, keeping the two in step.
 */
package com.quatera.moo.scene.social2.model;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.scene.social2.Social2DataManager;

public class Social2Model {
	/**
	 * Ordered as Social2DataManager.getRecommendedUsersIds returns the IDs.
	 */
	private final Array<Social2User> recommendedUsers = new Array<Social2User>(Social2User.class);
	private final Array<Social2User> followingUsers = new Array<Social2User>(Social2User.class);
	private final Array<Social2User> followerUsers = new Array<Social2User>(Social2User.class);
	private GameData gameData;
	
	public Social2Model(GameData gameData) {
		this.gameData = gameData;
		initSocialUsersByUsingSessionData();
	}

	private void initSocialUsersByUsingSessionData() {
		// The snapshot is read once, here. IDs missing from it get a placeholder with a null name
		// and a level, login and icon of 0, which the updateExisting methods fill in later.
		ObjectMap<String, Social2User> cache = Social2DataManager.getSnapshotOfDBProxyCache(gameData);

		// init followingUsers
		for(String id : gameData.sessionData.followingCodeArray) {
			Social2User user = cache.get(id);
			if(user != null) {
				followingUsers.add(user);
			} else {
				// create dummy
				followingUsers.add(new Social2User(id, null, 0, 0, 0));
			}
		}

		// init followerUsers
		final Array<String> mergeArray = new Array<String>();
		// Merges the two session follower arrays. All of followerCodeArray is kept in order,
		// including any duplicates within it, and each ID from followerCodeArray2 is appended only
		// if not already present; for example [a,b] and [b,c] give [a,b,c].
		mergeArray.addAll(gameData.sessionData.followerCodeArray);
		for(String id2 : gameData.sessionData.followerCodeArray2) {
			boolean exist = false;
			for(String id3 : mergeArray) {
				if(id2.equals(id3)) {
					exist = true;
					break;
				}
			}
			if(!exist) {
				mergeArray.add(id2);
			}
		}
		
		for(String id : mergeArray) {
			Social2User user = cache.get(id);
			if(user != null) {
				followerUsers.add(user);
			} else {
				// create dummy
				followerUsers.add(new Social2User(id, null, 0, 0, 0));
			}
		}

		// init recommendedUsers
		for(String id : Social2DataManager.getRecommendedUsersIds(gameData)) {
			Social2User user = cache.get(id);
			if(user != null) {
				recommendedUsers.add(user);
			} else {
				// create dummy
				recommendedUsers.add(new Social2User(id, null, 0, 0, 0));
			}
		}
	}

	/**
	 * With shared=true the live internal array is returned, so sorting it reorders the model. With
	 * false, a new Array holding the same user objects is returned, so reordering it is harmless
	 * but edits to user fields still reach the model.
	 */
	public Array<Social2User> getFollowers(boolean shared) {
		return shared ? followerUsers : new Array<Social2User>(followerUsers);
	}
	
	public Array<Social2User> getFollowingUsers(boolean shared) {
		return shared ? followingUsers : new Array<Social2User>(followingUsers);
	}
	
	public Array<Social2User> getRecommendedUsers(boolean shared) {
		return shared ? recommendedUsers : new Array<Social2User>(recommendedUsers);
	}
	
	/**
	 * Matches by code, so placeholder entries count too.
	 */
	public boolean isFollower(String guid) {
		for(Social2User user : followerUsers) {
			if(user.code.equals(guid)) {
				return true;
			}
		}
		return false;
	}
	
	public boolean isFollowingUser(String guid) {
		for(Social2User user : followingUsers) {
			if(user.code.equals(guid)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * For each cache entry, the first follower with the same code gets name, level, login and
	 * cargo overwritten in place; code and iconId are kept. Cache entries with no matching
	 * follower are ignored.
	 */
	public void updateExistingFollowersData(ObjectMap<String, Social2User> cache) {
		for(ObjectMap.Entry<String, Social2User> entry: cache.iterator()) {
			for(Social2User user : followerUsers) {
				if(user.code.equals(entry.key)) {
					// 既存のusersのデータを更新する
					Social2User updateData = entry.value;
					user.name = updateData.name;
					user.level = updateData.level;
					user.login = updateData.login;
					user.cargo = updateData.cargo;
					break;
				}
			}
		}
	}
	
	public void updateExistingFollowingsData(ObjectMap<String, Social2User> cache) {
		for(ObjectMap.Entry<String, Social2User> entry : cache.iterator()) {
			for(Social2User user : followingUsers) {
				if(user.code.equals(entry.key)) {
					// 既存のusersのデータを更新する
					Social2User updateData = entry.value;
					user.name = updateData.name;
					user.level = updateData.level;
					user.login = updateData.login;
					user.cargo = updateData.cargo;
					break;
				}
			}
		}
	}
	
	public void updateExistingRecommendedUsersData(ObjectMap<String, Social2User> cache) {
		for(ObjectMap.Entry<String, Social2User> entry : cache.iterator()) {
			for(Social2User user : recommendedUsers) {
				if(user.code.equals(entry.key)) {
					// 既存のusersのデータを更新する
					final Social2User updateData = entry.value;
					user.name = updateData.name;
					user.level = updateData.level;
					user.login = updateData.login;
					user.cargo = updateData.cargo;
					break;
				}
			}
		}
	}

	/**
	 * Each store is checked for the code separately, so adding the same user twice leaves one
	 * entry in the list and one in the session array.
	 */
	public void addFollowingUser(Social2User user) {
		addFollowingUserToModelData(user);
		addFollowingUserToSessionData(user);
	}

	private void addFollowingUserToModelData(Social2User user) {
		for(Social2User u : followingUsers) {
			if(u.code.equals(user.code)) {
				return;	// already exists.
			}
		}
		followingUsers.add(user);
	}

	private void addFollowingUserToSessionData(Social2User user) {
		for(String id : gameData.sessionData.followingCodeArray) {
			if(id.equals(user.code)) {
				return;
			}
		}
		gameData.sessionData.followingCodeArray.add(user.code);
	}

	/**
	 * Matches by code rather than by reference, so a different object with the same code still
	 * removes the stored one.
	 */
	public void removeFollowingUser(Social2User user) {
		for(Social2User u : followingUsers) {
			if(u.code.equals(user.code)) {
				followingUsers.removeValue(u, false);
			}
		}
		gameData.sessionData.followingCodeArray.removeValue(user.code, false);
	}
	
	
	/**
	 * The status comes from Social2DataManager and gameData, not from these lists.
	 */
	public Social2UserStatus getStatusOf(String guid) {
		return Social2DataManager.getSocial2UserStatus(gameData, guid);
	}
	
}
