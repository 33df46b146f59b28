/*
 * Shows the users the player follows as a scrollable list, ordered by level from high to low and
 * then by their order in the model. When showHelpingUserFirst is set, the scene's own comparison
 * decides any pair that includes a new helping user. init builds the list with a factory whose
 * user components call the scene's valley-viewing hooks. After users are fetched it refreshes the
 * list and, until someone's valley has been seen, adds a pulsing tap balloon that act keeps over
 * the first user. With no followed users, a centred prompt text replaces the list until a FOLLOW
 * update arrives.
 */
package com.quatera.moo.scene.social2.social2tab;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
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
import com.quatera.moo.scene.social2.model.Social2User;

import java.util.Comparator;

/**
 * Implements Comparator so the tab can be passed straight to Array.sort and so the list
 * component's compare can delegate to it.
 */
public class FollowingListTab extends Social2TabContent implements Comparator<Social2User> {
	final Social2Scene parent;
	Social2UserListComponent social2UserListComponent;
	TapPromptingBalloon tapPromptingBalloon;
	private EdgingTextObject followPromptingText;
	/**
	 * When true, compare hands any pair that includes a new helping user to
	 * parent.compareHelpingSocialUser before the level rule applies.
	 */
	private final boolean showHelpingUserFirst;

	public FollowingListTab(Social2Scene parent, boolean showHelpingUserFirst) {
		this.parent = parent;
		this.showHelpingUserFirst = showHelpingUserFirst;
	}

	@Override
	public void init() {
		setSize(getParent().getWidth(), getParent().getHeight());

		// Ignores its model argument and returns the codes of the users currently showing, in
		// showing order; it reads social2UserListComponent when called, so it relies on that field
		// being assigned below before any user component uses it.
		Social2UserComponent.FriendListFactory friendListFactory = model -> {
			Array<Social2User> showingUsers = social2UserListComponent.getSocial2UserList().getShowingUsers();
			Array<String> list = new Array<>();
			for (Social2User user : showingUsers) {
				list.add(user.code);
			}
			return list;
		};

		Social2UserList.Social2UserComponentFactory factory = socialUser -> {
			final Social2Scene scene = parent;

			return new Social2UserComponent(parent.rootStage, FollowingListTab.this.parent, socialUser, parent.model, friendListFactory,
					scene, Social2UserComponent.Tab.FOLLOWING) {
				// The red "new" mark is never shown for followed users in this tab.
				@Override
				public boolean shouldShowRedNewMark(Social2User user) {
					return false;
				}

				// After the base handling, the scene records that a valley was visited and the tap
				// balloon is hidden because its prompt has been acted on.
				@Override
				protected void onRequestedToShowValley() {
					super.onRequestedToShowValley();
					FollowingListTab.this.parent.checkVisitedSomeonesValley();
					if (tapPromptingBalloon != null) {
						tapPromptingBalloon.setVisible(false);
					}
				}

				@Override
				protected void onShowValleyAnimationComplete() {
					FollowingListTab.this.parent.disableFarmViewing();
				}

				@Override
				protected void onCloseValleyAnimation() {
					FollowingListTab.this.parent.enableFarmViewing();
				}
			};
		};

		// The field is assigned inside the addActor argument, so it is already set when the
		// factory lambdas and the fetch callback run.
		addActor(social2UserListComponent = new Social2UserListComponent(parent.rootStage, parent, factory) {
			@Override
			public int compare(Social2User o1, Social2User o2) {
				return FollowingListTab.this.compare(o1, o2);
			}

			@Override
			protected Array<String> getTargetSocial2UsersCodes() {
				return getSortedFollowingUsersCodes();
			}

			@Override
			protected void onSuccessInFetchingUsers(ObjectMap<String, Social2User> success) {
				super.onSuccessInFetchingUsers(success);
				FollowingListTab.this.parent.model.updateExistingFollowingsData(success);
				social2UserListComponent.refreshScrollbarArea();
				social2UserListComponent.refreshUserComponents();

				if (!Social2DataManager.hasSeenSomeonesValley(FollowingListTab.this.parent.rootStage.gameData) && tapPromptingBalloon == null) {
					addTapPromptingBalloon();
				}
			}
		});

		social2UserListComponent.setSize(getParent().getWidth(), getParent().getHeight());

		// On iPhone X the row gets 40 units of padding on each side, which keeps the first and
		// last users clear of the screen edges.
		if (RootStage.isIPhoneX) {
			social2UserListComponent.getSocial2UserList().getHorizontalGroup().padLeft(40);
			social2UserListComponent.getSocial2UserList().getHorizontalGroup().padRight(40);
		}

		// With an empty following list the list is hidden and a 1024x64 black text with a white
		// edge is centred in its place; update shows the list again on the first FOLLOW event.
		if (getSortedFollowingUsersCodes().size == 0) {
			social2UserListComponent.setVisible(false);

			followPromptingText = new EdgingTextObject(parent.rootStage, 1024, 64);
			followPromptingText.setEdgeColor(Color.WHITE);
			addActor(followPromptingText);
			followPromptingText.setFont(1);
			followPromptingText.setColor(Color.BLACK);
			followPromptingText.setText(LocalizeHolder.INSTANCE.getText("s_text22"), 24, 0, 1024);
			PositionUtil.setAnchor(followPromptingText, Align.center, 0, 0);
		}
	}

	/**
	 * Gets the following users with the false flag, sorts them with this tab's compare and returns
	 * only their codes in that order. This is the source for both the initial fetch and the empty
	 * check in init.
	 */
	protected Array<String> getSortedFollowingUsersCodes() {
		Array<Social2User> followingUsers = parent.model.getFollowingUsers(false);
		followingUsers.sort(this);
		Array<String> codes = new Array<>();
		for (Social2User user : followingUsers) {
			codes.add(user.code);
		}
		return codes;
	}

	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		GameData gameData = parent.rootStage.gameData;

		if (visible) {
			if (tapPromptingBalloon != null) {
				tapPromptingBalloon.setVisible(!Social2DataManager.hasSeenSomeonesValley(gameData));
			}
		} else {
			if (GrokeEventManager.isUnlockedGrokeEvent(gameData)) {
				parent.addNewKnownHelpingUsers(GrokeEventDataManager.getNewHelpingFollowingUsers(gameData));
			}
		}
	}

	/**
	 * Uses the first user component, or null if the list is empty, in which case no balloon is
	 * created. The balloon is scaled to 90% of that component's width (component 200 wide, balloon
	 * 360 wide gives scale 0.5) and pulses to 1.1x that scale and back, 0.5s each way, forever.
	 */
	protected void addTapPromptingBalloon() {
		Social2UserComponent farstUserComponet = social2UserListComponent.getSocial2UserList().getSocialUserComponents().size != 0
				? social2UserListComponent.getSocial2UserList().getSocialUserComponents().get(0) : null;
		if (tapPromptingBalloon == null && farstUserComponet != null) {
			addActor(tapPromptingBalloon = new TapPromptingBalloon(parent.rootStage));
			float scale = farstUserComponet.getWidth() * 0.9f / tapPromptingBalloon.getWidth();
			tapPromptingBalloon.setScale(scale);
			float toScale = scale * 1.1f;
			tapPromptingBalloon.addAction(
					Actions.forever(Actions.sequence(Actions.scaleTo(toScale, toScale, 0.5f, Interpolation.pow2),
							Actions.scaleTo(scale, scale, 0.5f, Interpolation.pow2))));
		}
		calcTapPromptingBalloonPosition();
	}

	/**
	 * Puts the balloon's bottom centre at 46.125% across and 80% up the first user component. The
	 * point is converted into this tab's coordinates so it stays correct inside the scrolling
	 * list. Nothing moves when there is no balloon or no component.
	 */
	private void calcTapPromptingBalloonPosition() {
		if (tapPromptingBalloon != null) {
			if (social2UserListComponent.getSocial2UserList().getSocialUserComponents().size != 0) {
				Social2UserComponent farstUserComponet = social2UserListComponent.getSocial2UserList().getSocialUserComponents().get(0);
				Vector2 position = farstUserComponet
						.localToAscendantCoordinates(this, new Vector2(farstUserComponet.getWidth() * 0.46125f, farstUserComponet.getHeight() * 0.8f));
				tapPromptingBalloon.setPosition(position.x, position.y, Align.bottom);
			}
		}
	}

	@Override
	public void act(float delta) {
		calcTapPromptingBalloonPosition();
		super.act(delta);
	}

	@Override
	public void update(Social2Scene.UpdateEvent event, Social2User user) {
		if (event == Social2Scene.UpdateEvent.FOLLOW) {
			if (followPromptingText != null) {
				followPromptingText.setVisible(false);
				social2UserListComponent.setVisible(true);
			}
			boolean isExisting = social2UserListComponent.isShowing(user.code);
			if (!isExisting) {
				Array<String> arrayedUserCode = Array.with(user.code);
				social2UserListComponent.loadUsers(arrayedUserCode);
			}
		}
		social2UserListComponent.refreshUserComponents();
		if (tapPromptingBalloon != null) {
			tapPromptingBalloon.setVisible(!Social2DataManager.hasSeenSomeonesValley(parent.rootStage.gameData));
		}
	}

	@Override
	public int compare(Social2User o1, Social2User o2) {
		if (showHelpingUserFirst) {
			if (GrokeEventDataManager.isNewHelpingSocialUser(parent.rootStage.gameData, o1.code) ||
					GrokeEventDataManager.isNewHelpingSocialUser(parent.rootStage.gameData, o2.code)) {
				return parent.compareHelpingSocialUser(o1, o2);
			}
		}

		if (o1.level < o2.level) {
			return 1;
		} else if (o1.level > o2.level) {
			return -1;
		}
		int indexO1 = getIndexInModel(o1.code);
		int indexO2 = getIndexInModel(o2.code);
		if (indexO1 < indexO2) {
			return -1;
		} else if (indexO1 > indexO2) {
			return 1;
		}
		return 0;
	}

	/**
	 * Linear scan over a freshly fetched list, so each comparison costs O(n) and a full sort costs
	 * more than n log n lookups.
	 */
	private int getIndexInModel(String userCode) {
		Array<Social2User> users = parent.model.getFollowingUsers(true);
		for (int i = 0; i < users.size; i++) {
			Social2User user = users.get(i);
			if (user.code.equals(userCode)) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public void dispose() {
		super.dispose();
		social2UserListComponent.dispose();
		if (followPromptingText != null) {
			followPromptingText.dispose();
		}
		if (tapPromptingBalloon != null) {
			tapPromptingBalloon.dispose();
		}
	}
}
