/*
 * A tab listing the player's followers. init shows a prompt text when there are none, or else
 * builds a Social2UserListComponent fed with follower codes sorted by this class's compare.
 * Becoming visible snapshots the new-follower IDs, which drive the red new marks, and clears them
 * in Social2DataManager. Hiding refreshes the parent's tabs and records new helping followers once
 * the event is unlocked. Until a valley has been seen, a pulsing balloon is kept over the first
 * user component on every frame.
 */
package com.quatera.moo.scene.social2.social2tab;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.quatera.moo.component.EdgingTextObject;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.GrokeEventDataManager;
import com.quatera.moo.scene.grokeevent.GrokeEventManager;
import com.quatera.moo.scene.social2.Social2DataManager;
import com.quatera.moo.scene.social2.Social2Scene;
import com.quatera.moo.scene.social2.Social2TabContent;
import com.quatera.moo.scene.social2.Social2UserComponent;
import com.quatera.moo.scene.social2.Social2UserList;
import com.quatera.moo.scene.social2.Social2UserListComponent;
import com.quatera.moo.scene.social2.model.Social2Model;
import com.quatera.moo.scene.social2.model.Social2User;

import java.util.Comparator;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.forever;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.scaleTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

public class FollowerListTab extends Social2TabContent implements Comparator<Social2User> {

	final Social2Scene parent;
	/**
	 * When true, compare defers to the parent's helping-user ordering for new helping users.
	 */
	private final boolean showNewHelpingUserFirst;
	Social2UserListComponent social2UserListComponent;

	/**
	 * Filled in setVisible(true) and read by shouldShowRedNewMark.
	 */
	Array<String> newFollowersSnapshot;
	Array<String> KnowingHelpUserSnapshot;
	private EdgingTextObject followPromptingText;
	TapPromptingBalloon tapPromptingBalloon;

	public FollowerListTab(Social2Scene parent, boolean showNewHelpingUserFirst) {
		this.parent = parent;
		this.showNewHelpingUserFirst = showNewHelpingUserFirst;
	}

	@Override
	public void init() {
		setSize(getParent().getWidth(), getParent().getHeight());
		// Whether to show the prompt or the list is decided once, at init.
		if(getSortedFollowersCodes().size == 0) {
			followPromptingText = new EdgingTextObject(parent.rootStage, 1024, 64);
			followPromptingText.setEdgeColor(Color.WHITE);
			addActor(followPromptingText);
			followPromptingText.setFont(1);
			followPromptingText.setColor(Color.BLACK);
			followPromptingText.setText(LocalizeHolder.INSTANCE.getText("s_text23"), 24, 0, 1024);
			PositionUtil.setAnchor(followPromptingText, Align.center, 0, 0);
		} else {
			final FollowerUserComponentFactory factory = new FollowerUserComponentFactory(this);
			// Routes both the code list and the ordering back to this tab.
			social2UserListComponent = new Social2UserListComponent(this.parent.rootStage, parent, factory) {
				@Override
				protected Array<String> getTargetSocial2UsersCodes() {
					return getSortedFollowersCodes();
				}

				@Override
				public int compare(Social2User lhs, Social2User rhs) {
					return FollowerListTab.this.compare(lhs, rhs);
				}

				@Override
				protected void onSuccessInFetchingUsers(ObjectMap<String, Social2User> cache) {
					super.onSuccessInFetchingUsers(cache);
					// Copies the fetched name, level, login and cargo into the existing follower
					// objects, so lookups by code see fresh data.
					FollowerListTab.this.parent.model.updateExistingFollowersData(cache);
					if(!Social2DataManager.hasSeenSomeonesValley(FollowerListTab.this.parent.rootStage.gameData)) {
						addTapPromptingBalloon();
					}
				}
			};
			addActor(social2UserListComponent);
			social2UserListComponent.setSize(getParent().getWidth(), getParent().getHeight());

			// Adds 40 units of padding on each side when this device flag is set.
			if (RootStage.isIPhoneX) {
				social2UserListComponent.getSocial2UserList().getHorizontalGroup().padLeft(40);
				social2UserListComponent.getSocial2UserList().getHorizontalGroup().padRight(40);
			}
		}
	}
	
	protected Array<String> getSortedFollowersCodes() {
		// Works on a copy so that sorting leaves the model's order intact, since getIndexInModel
		// uses that order as the default rank.
		Array<Social2User> sortedFriends = parent.model.getFollowers(false);
		sortedFriends.sort(this);
		Array<String> sortedCodes = new Array<String>();
		for(Social2User u : sortedFriends) {
			sortedCodes.add(u.code);
		}
		return sortedCodes;
	}

	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		GameData gameData = parent.rootStage.gameData;
		if(visible) {
			// The snapshot is taken before clearing, so marks still show for this visit even
			// though the data manager's record is emptied.
			newFollowersSnapshot = Social2DataManager.getNewFollowersIdsSnapshot(gameData);
			Social2DataManager.clearNewFollowers(gameData);
			if(tapPromptingBalloon != null) {
				tapPromptingBalloon.setVisible(!Social2DataManager.hasSeenSomeonesValley(parent.rootStage.gameData));
			}
		} else {
			parent.refreshTabs();
			newFollowersSnapshot.clear();
			if(GrokeEventManager.isUnlockedGrokeEvent(gameData)) {
				parent.addNewKnownHelpingUsers(GrokeEventDataManager.getNewHelpingFollowers(gameData));
			}
			if(social2UserListComponent != null) {
				social2UserListComponent.refreshUserComponents();
			}
		}
	}

	/**
	 * Uses the first user component; with no components, no balloon is created. The scale makes
	 * the balloon 90% of the component width (a 200-wide component and a 180-wide balloon give
	 * scale 1.0), and it then pulses between scale and 1.1 times scale, 0.5 s each way, forever.
	 */
	protected void addTapPromptingBalloon() {
		Social2UserComponent user = social2UserListComponent.getSocial2UserList().getSocialUserComponents().size != 0
				? social2UserListComponent.getSocial2UserList().getSocialUserComponents().get(0) : null;
		if(tapPromptingBalloon == null && user != null) {
			tapPromptingBalloon = new TapPromptingBalloon(parent.rootStage);
			addActor(tapPromptingBalloon);
			float scale = (user.getWidth() * 0.9f) / tapPromptingBalloon.getWidth();
			tapPromptingBalloon.setScale(scale);
			tapPromptingBalloon.addAction(forever(sequence(
					scaleTo(scale * 1.1f, scale * 1.1f, 0.5f, Interpolation.pow2),
					scaleTo(scale, scale, 0.5f, Interpolation.pow2)
			)));
		}
		// Runs even when the balloon already existed, to re-anchor it.
		calcTapPromptingBalloonPosition();
	}

	private void calcTapPromptingBalloonPosition() {
		if(tapPromptingBalloon != null &&
				social2UserListComponent.getSocial2UserList().getSocialUserComponents().size != 0) {
			Social2UserComponent user = social2UserListComponent.getSocial2UserList().getSocialUserComponents().get(0);
			// The anchor is 46.125% across and 80% up the first component, converted into this
			// tab's coordinates; the balloon's bottom centre is placed there.
			Vector2 coordinates = user.localToAscendantCoordinates(this, new Vector2(user.getWidth() * 0.46125f, user.getHeight() * 0.80f));
			tapPromptingBalloon.setPosition(coordinates.x, coordinates.y, Align.bottom);
		}
	}

	@Override
	public void act(float delta) {
		// Repositions before children act, so the balloon follows the first component each frame.
		calcTapPromptingBalloonPosition();
		super.act(delta);
	}

	@Override
	public void update(Social2Scene.UpdateEvent event, Social2User user) {
		if(social2UserListComponent != null) {
			social2UserListComponent.refreshUserComponents();
		}
		if(tapPromptingBalloon != null) {
			tapPromptingBalloon.setVisible(!Social2DataManager.hasSeenSomeonesValley(parent.rootStage.gameData));
		}
	}

	@Override
	public int compare(Social2User lhs, Social2User rhs) {
		// If new helping users come first and either side is one, the parent decides. Otherwise
		// the order is the position in the model's follower list: with model [a,b,c], compare(c,a)
		// gives indices 2 and 0 and returns 1. Codes not in the model get -1 and sort first.
		if(showNewHelpingUserFirst &&
				(GrokeEventDataManager.isNewHelpingSocialUser(parent.rootStage.gameData, lhs.code) ||
						GrokeEventDataManager.isNewHelpingSocialUser(parent.rootStage.gameData, rhs.code))) {
			return parent.compareHelpingSocialUser(lhs, rhs);
		} else {
			int lhsIndexOfCache = getIndexInModel(lhs.code);
			int rhsIndexOfCache = getIndexInModel(rhs.code);
			if(lhsIndexOfCache < rhsIndexOfCache) {
				return -1;
			} else if (lhsIndexOfCache > rhsIndexOfCache) {
				return 1;
			} else {
				return 0;
			}
		}
	}

	private int getIndexInModel(String id) {
		// Reads the shared array without copying, using a linear search.
		Array<Social2User> followers = parent.model.getFollowers(true);
		for(int i = 0; i < followers.size; i++) {
			Social2User u = followers.get(i);
			if(u.code.equals(id)) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public void dispose() {
		super.dispose();
		if(social2UserListComponent != null) social2UserListComponent.dispose();
		if(followPromptingText != null) followPromptingText.dispose();
		if(tapPromptingBalloon != null) tapPromptingBalloon.dispose();
	}

	/**
	 * Each created component gets a friend list equal to the tab's sorted follower codes.
	 */
	private static final class FollowerUserComponentFactory implements Social2UserList.Social2UserComponentFactory {

		final FollowerListTab followerTab;

		public FollowerUserComponentFactory(FollowerListTab tab) {
			this.followerTab = tab;
		}

		@Override
		public Social2UserComponent create(Social2User user) {
			final Social2Scene followExecutor = followerTab.parent;
			final Social2UserComponent.FriendListFactory friendListFactory = new Social2UserComponent.FriendListFactory() {
				@Override
				public Array<String> createFriendList(Social2Model model) {

					return followerTab.getSortedFollowersCodes();
				}
			};
			return new Social2UserComponent(followerTab.parent.rootStage,
					followerTab.parent, user, followerTab.parent.model, friendListFactory, followExecutor , Social2UserComponent.Tab.FOLLOWER){
				@Override
				protected void onRequestedToShowValley() {
					// After the base handling, marks a valley as visited on the parent and hides
					// the balloon.
					super.onRequestedToShowValley();
					followerTab.parent.checkVisitedSomeonesValley();
					if(followerTab.tapPromptingBalloon != null) {
						followerTab.tapPromptingBalloon.setVisible(false);
					}
				}

				@Override
				protected void onShowValleyAnimationComplete() {
					followerTab.parent.disableFarmViewing();
				}

				@Override
				protected void onCloseValleyAnimation() {
					followerTab.parent.enableFarmViewing();
				}

				@Override
				public boolean shouldShowRedNewMark(Social2User data) {
					// Checks the snapshot taken when the tab last became visible.
					return followerTab.newFollowersSnapshot.contains(data.code, false);
				}
			};
		}
	}
}
