/*
 * Runs the social overlay on top of the farm scene. On init it refreshes mystery box state, lays
 * down a full-screen tap area that closes the scene, and slides a tab component up from below the
 * screen. When the mystery box tutorial is pending, it also starts story 32 in the popup layer.
 * Follow and unfollow requests go to Social2DataManager, and their results run on the game thread:
 * the model is updated, mystery box state is refreshed and each created tab content is notified
 * before the caller's callback runs. Helping users met during the scene are collected and written
 * back, with badge flags, only in dispose.
 */
package com.quatera.moo.scene.social2;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.component.dialog.NetworkErrorDialog;
import com.quatera.moo.entity.staticdata.StoryScript;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SceneObject;
import com.quatera.moo.logic.GrokeEventDataManager;
import com.quatera.moo.logic.MysteryBoxManager;
import com.quatera.moo.logic.QuestManager;
import com.quatera.moo.logic.StoryManager;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.farm.farmlayer.StoryTalkLayer;
import com.quatera.moo.scene.social2.model.Social2Model;
import com.quatera.moo.scene.social2.model.Social2User;

import java.util.TimeZone;

public class Social2Scene extends SceneObject implements FollowExecutor {
	public enum UpdateEvent {
		FOLLOW, UNFOLLOW, MYSTERY_BOX
	}
	public final Social2Model model;
	public final FarmScene farmScene;
	/**
	 * Built once per scene by Social2TabManager; the array reference stays fixed while its
	 * elements can still be changed.
	 */
	public final boolean[] showNewHelpingUserFirst;
	private Social2TabComponent tabComponent;
	private Actor closeArea;
	/** このscene中で新規に取得したhelping user. scene破棄時に、これを最終反映する */
	private Array<String> newKnownHelpingUsers = new Array<>();

	public Social2Scene(RootStage rootStage, FarmScene farmScene) {
		super(rootStage);
		// The tab component runs its own slide-in animation in init, so the SceneObject animation
		// flag is turned off.
		useAnimation = false;
		this.farmScene = farmScene;
		this.model = new Social2Model(rootStage.gameData);
		this.showNewHelpingUserFirst = Social2TabManager.createShowHelpingUserFirstArray(rootStage);
	}

	@Override
	protected void init(Group baseGroup) {
		this.setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT);
		final TimeZone timeZone = rootStage.getEnvironment().getTimeZone();
		final long currentTimeMillis = System.currentTimeMillis();
		// Refreshed before the tab component is built, so the badge numbers it computes from
		// MysteryBoxManager use the current time and time zone.
		MysteryBoxManager.refresh(rootStage.gameData, timeZone, currentTimeMillis);

		// Added first, so it lies below the tab component in both drawing and hit order; only taps
		// that miss the tabs reach it and close the scene.
		baseGroup.addActor(closeArea = new Actor());
		closeArea.setSize(getWidth(), getHeight());
		closeArea.addListener(new ActorGestureListener() {
			@Override
			public void tap(InputEvent event, float x, float y, int pointer, int button) {
				closeScene();
			}
		});

		tabComponent = new Social2TabComponent(rootStage, farmScene, this, model);
		autoDisposables.add(tabComponent);
		baseGroup.addActor(tabComponent);
		// With its top-left at (0,0) the component starts entirely below the screen; moving it up
		// by its own height over 0.5 s leaves its bottom edge at y=0.
		tabComponent.setPosition(0, 0, Align.topLeft);
		tabComponent.addAction(Actions.moveBy(0, tabComponent.getHeight(), 0.5f, Interpolation.exp10Out));

		// Every program step of story 32 just advances to the next action, and completion marks
		// the tutorial done so the check here fails next time.
		if (MysteryBoxManager.hasMboxTutorial(rootStage.gameData)) {
			StoryTalkLayer storyTalkLayer = new StoryTalkLayer(rootStage, farmScene);
			rootStage.popupLayer.addActor(storyTalkLayer);
			farmScene.storyManager.start(storyTalkLayer, 32, new StoryManager.ScriptListener() {
				@Override
				public void init() {
					Logger.debug("storyId=32 story init");
				}

				@Override
				public void onProgram(StoryScript script) {
					farmScene.storyManager.nextAction();
				}

				@Override
				public void onComplete() {
					Logger.debug("storyId=32 story complete");
					MysteryBoxManager.completeTutorial(rootStage.gameData);
				}
			});
		}
	}

	/**
	 * このscene中に対面でhelping userと会った場合に、そのinfoを保持しておく
	 * scene破棄時に、ここに保持した情報を反映する
	 */
	public void addNewKnownHelpingUsers(Array<String> newKnown) {
		// contains with identity false compares by equals, so a code already collected, in this or
		// an earlier call, is not added twice.
		for (String code : newKnown) {
			if (!newKnownHelpingUsers.contains(code, false)) {
				newKnownHelpingUsers.add(code);
			}
		}
	}

	public void enableFarmViewing() { farmScene.setVisible(true); }
	public void disableFarmViewing() {
		farmScene.setVisible(false);
	}

	@Override
	public void follow(final Social2User user, final Social2DataManager.SocialCallback<Social2DataManager.Social2Response> callback) {
		int followCount = Social2DataManager.getFollowCountPerDay(rootStage.gameData);
		// At 60 or more follows today no request is sent; the failure is still posted to the game
		// thread with status Integer.MIN_VALUE and a null error.
		if (followCount >= 60) {
			rootStage.environment.runGameThread(new Runnable() {
				@Override
				public void run() {
					callback.onFailure(Integer.MIN_VALUE, null);
				}
			});
			return;
		}

		// The response is handled through runGameThread so model and actor changes happen on the
		// game thread; on success the daily count and quest progress are bumped before tabs are
		// notified and the callback gets null data.
		Social2DataManager.follow(rootStage, user.code, new Social2DataManager.SocialCallback<Social2DataManager.Social2Response>() {
			@Override
			public void onSuccess(Social2DataManager.Social2Response data) {
				rootStage.environment.runGameThread(new Runnable() {
					@Override
					public void run() {
						Logger.debug("Social2Scene onSuccess");
						model.addFollowingUser(user);
						Social2DataManager.addFollowCountPerDay(rootStage.gameData);
						QuestManager.progressQuestType34(rootStage.gameData);
						final TimeZone timeZone = rootStage.getEnvironment().getTimeZone();
						final long currentTimeMillis = System.currentTimeMillis();
						// Refreshed after the model change so mystery box state sees the new
						// following list.
						MysteryBoxManager.refresh(rootStage.gameData, timeZone, currentTimeMillis);
						nofityTabComponents(UpdateEvent.FOLLOW, user);
						if (callback != null) {
							callback.onSuccess(null);
						}
					}
				});
			}

			@Override
			public void onFailure(final int status, final Social2DataManager.Social2Response error) {
				rootStage.environment.runGameThread(new Runnable() {
					@Override
					public void run() {
						Logger.debug("Social2Scene onFailure");
						if (callback != null) {
							Logger.debug("callback response");
							Logger.debug("response" + error);
							// The server error is passed on here, while unfollow passes null
							// instead.
							callback.onFailure(status, error);
						}
					}
				});
			}
		});
	}

	@Override
	public void unfollow(final Social2User user, final Social2DataManager.SocialCallback<Social2DataManager.Social2Response> callback) {
		// Unfollow has no daily limit and does not lower the daily follow count.
		Social2DataManager.unfollow(rootStage, user.code, new Social2DataManager.SocialCallback<Social2DataManager.Social2Response>() {
			@Override
			public void onSuccess(Social2DataManager.Social2Response data) {
				rootStage.environment.runGameThread(new Runnable() {
					@Override
					public void run() {
						model.removeFollowingUser(user);
						final TimeZone timeZone = rootStage.getEnvironment().getTimeZone();
						final long currentTimeMillis = System.currentTimeMillis();
						MysteryBoxManager.refresh(rootStage.gameData, timeZone, currentTimeMillis);
						nofityTabComponents(UpdateEvent.UNFOLLOW, user);
						if (callback != null) {
							callback.onSuccess(null);
						}
					}
				});
			}

			@Override
			public void onFailure(final int status, final Social2DataManager.Social2Response error) {
				rootStage.environment.runGameThread(new Runnable() {
					@Override
					public void run() {
						if (callback != null) {
							callback.onFailure(status, null);
						}
					}
				});
			}
		});
	}

	/** tabのbadge用のnum更新を呼ぶ */
	public void refreshTabs() {
		// Recomputes the badge numbers of all five tabs.
		tabComponent.refreshTabBadges();
	}

	/** tab内のcontentsにもupdateを通知し、その変化に応じた見た目変化を起こさせる */
	public void nofityTabComponents(UpdateEvent event, Social2User user) {
		// Only tab contents created so far receive the event, because contents are built lazily on
		// first show.
		tabComponent.updateContents(event, user);
	}

	public void checkVisitedSomeonesValley() {
		Social2DataManager.checkVisitedSomeonesValley(rootStage.gameData);
	}

	/**
	 * helping user用に、userをsort. 新規のuserを先に、次にdisplayPriorityの小さい順に並べる
	 */
	public int compareHelpingSocialUser(Social2User userI, Social2User userJ) {
		// Example: a new user with priority 5 sorts before a known user with priority 1 (returns
		// -1); two known users with priorities 3 and 7 return -1; equal status and priority return
		// 0.
		final boolean isNewI = GrokeEventDataManager.isNewHelpingSocialUser(rootStage.gameData, userI.code);
		final boolean isNewJ = GrokeEventDataManager.isNewHelpingSocialUser(rootStage.gameData, userJ.code);
		if (isNewI && !isNewJ) {
			return -1;
		}
		if (!isNewI && isNewJ) {
			return 1;
		}

		final int displayPriorityI = GrokeEventDataManager.getHelpingUserDisplayPriority(rootStage.gameData, userI.code);
		final int displayPriorityJ = GrokeEventDataManager.getHelpingUserDisplayPriority(rootStage.gameData, userJ.code);
		if (displayPriorityI < displayPriorityJ) {
			return -1;
		}
		if (displayPriorityI > displayPriorityJ) {
			return 1;
		}
		return 0;
	}

	@Override
	protected void dispose() {
		// The visible content is hidden first, then the helping users collected during the scene
		// are stored, then badge flags are set, and the farm menu badge is refreshed last so it
		// reads the flags just set.
		tabComponent.hideShowingTabContent();

		GrokeEventDataManager.addKnownHelping(rootStage.gameData, newKnownHelpingUsers);

		MysteryBoxManager.mboxAllShowFlag(rootStage.gameData);
		farmScene.iconLayer.refreshMenuBadge();
	}


	/**
	 * Runs on the game thread; the dialog is opened from the runnable passed to hideWaitTime, so
	 * it is created through the loading layer's hide call rather than beside it.
	 */
	public void showNetworkErrorDialog() {
		rootStage.environment.runGameThread(new Runnable() {
			@Override
			public void run() {
				rootStage.loadingLayer.hideWaitTime(new Runnable() {
					@Override
					public void run() {
						new NetworkErrorDialog(rootStage).showScene(rootStage.popupLayer);
					}
				});
			}
		});
	}
}
