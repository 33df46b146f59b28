/*
 * Plays the party reward animation: each selected character not yet at max progress gets flying
 * hearts, and the model sorts it as a progress-only character or one that will become a resident.
 * One of four sequences is then chosen from those two counts. Progress-only characters fly and
 * heart-up together; status-changing characters are taken from a queue one at a time, brought
 * forward over a dark backdrop, and each waits for a tap before the next. After the last one a
 * PartyResultScene opens, and closing it chains optional event, ranking and collection scenes,
 * where each scene's close shows the next. The callbacks share currentTarget, prevTarget,
 * prevMovePosition and the stack of pre-made heart icons.
 */
package com.quatera.moo.scene.party;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.Queue;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.FillRectObject;
import com.quatera.moo.component.action.ItemMoveAction;
import com.quatera.moo.entity.staticdata.Chara;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SceneObject;
import com.quatera.moo.logic.CollectionManager;
import com.quatera.moo.logic.EventManager;
import com.quatera.moo.logic.RankingEventManager;
import com.quatera.moo.scene.collection.CollectionScene;
import com.quatera.moo.scene.event.EventScene;
import com.quatera.moo.scene.party.model.HeartUpEffectModel;
import com.quatera.moo.scene.party.model.PartyModel;
import com.quatera.moo.scene.party.table.SelectedChara;
import com.quatera.moo.scene.ranking.RankingEventScene;

public class HeartUpEffect extends AbstractComponent {
	private final PartyScene parent;
	private final HeartUpEffectModel model;
	private final Array<SelectedChara> charas = new Array<>();
	private final Array<SelectedChara> progressIncreaseOnlyCharas = new Array<>();
	private final Queue<SelectedChara> changeStatusCharas = new Queue<>(3);
	private final Group charaLayer = new Group();
	private final FillRectObject backGround = new FillRectObject(0, 0, 0, 0.8156863f);
	/**
	 * Heart icons made ahead of time in init, one per flight; flyHeart pops one from the end for
	 * each character it flies to. Event targets get two because jumpAndHeartUp flies them a second
	 * heart.
	 */
	private final Array<Actor> flyingHeartIcons = new Array<>();
	/**
	 * Characters that will become residents; handed to the collection scene at the end.
	 */
	private final Array<Chara> residentCharasTmp = new Array<>();
	private SelectedChara currentTarget;
	/**
	 * The last character brought forward, and the bottom-centre point it came from, so the next
	 * round can move it back there.
	 */
	private SelectedChara prevTarget;
	private Vector2 prevMovePosition;
	/**
	 * A tap ends the current talk, then either dequeues the next status-changing character or
	 * opens the result. It removes itself so each character needs exactly one tap;
	 * effectGetChangeStatusChara adds it again only once the heart-up has finished.
	 */
	private final ActorGestureListener goToCollectionOrNextEffect = new ActorGestureListener() {
		@Override
		public void tap(InputEvent event, float x, float y, int count, int button) {
			currentTarget.endTalk();
			if (changeStatusCharas.size > 0) {
				// currentTarget must be set before effectGetChangeStatusChara runs, because that
				// method builds Array.with(currentTarget) at build time.
				currentTarget = changeStatusCharas.removeFirst();
				addAction(effectGetChangeStatusChara());
			} else {
				currentTarget = null;
				showResultAndGoToCollection.run();
			}
			removeListener(goToCollectionOrNextEffect);
		}

	};

	/**
	 * Copies the caller's array and registers each character, with its event flag, in the model.
	 */
	public HeartUpEffect(Array<SelectedChara> charas, PartyScene parent) {
		this.model = new HeartUpEffectModel(parent.rootStage.gameData);
		for (SelectedChara chara : charas) {
			this.charas.add(chara);
			this.model.addCharaData(chara.chara, chara.eventTarget);
		}
		this.parent = parent;
	}

	@Override
	public void init() {
		setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT);
		for (SelectedChara chara : charas) {
			// The base reward for each character is stored in the model and read back by
			// jumpAndHeartUp.
			int rewardProgress = PartyLogic.calcRewardCharaProgress(parent.rootStage.gameData, chara.chara);
			this.model.putBaseRewardProgress(chara.chara, rewardProgress);
		}

		// 背景画像
		backGround.setVisible(false);
		backGround.setSize(getWidth(), getHeight());
		addActor(backGround);
		PositionUtil.setCenter(backGround, 0, 0);

		// キャライメージ
		charaLayer.setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT);
		addActor(charaLayer);
		PositionUtil.setCenter(charaLayer, 0, 0);

		// 女子力アップ先登録
		for (SelectedChara chara : charas) {
			// Characters already at max progress get no heart and join neither list, but they are
			// still in charas, so they still show and hide the small heart.
			if (CollectionManager.isMaxCharaProgress(parent.rootStage.gameData, chara.chara.id)) {
				continue;
			}
			addFlyingHeart();
			if (chara.eventTarget) {
				addFlyingHeart();
			}
			if (this.model.willBecomeResident(chara.chara, chara.eventTarget)) {
				changeStatusCharas.addLast(chara);
				residentCharasTmp.add(chara.chara);
			} else {
				progressIncreaseOnlyCharas.add(chara);
			}
		}
		// The model picks the effect type from the number of progress-only characters and the
		// number of status-changing characters.
		switch (this.model.getEffectType(progressIncreaseOnlyCharas.size, changeStatusCharas.size)) {
			case NO_PROGRESS_CHANGE:
				addAction(effectNoProgressChange());
				break;
			case PROGRESS_INCREASE_ONLY:
				addAction(effectProgressIncreaseOnly(showResultAndCloseParty));
				break;
			case CHANGE_STATUS_ONLY:
				addAction(effectChangeStatusOnly());
				break;
			case BOTH:
				addAction(effectBoth());
				break;
			default:
				break;
		}

	}

	private Action effectNoProgressChange() {
		return Actions.sequence(
				allCharaShowHeart(),
				Actions.delay(1.0f),
				Actions.run(showResultAndCloseParty)
		);
	}

	/**
	 * Timeline: all small hearts appear, the hearts fly 0.5s later, and the heart-up starts 1.2s
	 * after that; onFinish runs when the chosen character's heart-up ends.
	 */
	private Action effectProgressIncreaseOnly(final Runnable onFinish) {
		return Actions.sequence(
				allCharaShowHeart(),
				Actions.delay(0.5f, flyHeart(progressIncreaseOnlyCharas)),
				Actions.delay(1.2f, heartUpAction(progressIncreaseOnlyCharas, onFinish))
		);
	}

	/**
	 * The progress-only part runs first; its finish callback starts the status-change part, so the
	 * two never overlap.
	 */
	private Action effectBoth() {
		return Actions.sequence(
				effectProgressIncreaseOnly(new Runnable() {
					@Override
					public void run() {
						addAction(effectChangeStatusOnly());
					}
				})
		);
	}

	/**
	 * Dequeues the first status-changing character when the action is built, not when it runs,
	 * because effectGetChangeStatusChara captures currentTarget right away.
	 */
	private Action effectChangeStatusOnly() {
		currentTarget = changeStatusCharas.size > 0 ? changeStatusCharas.removeFirst() : null;
		return Actions.sequence(
				Actions.delay(1.0f, hiddenHeartAndShowBackground()),
				effectGetChangeStatusChara()
		);
	}

	/**
	 * If a resident was shown before, the sequence waits 1.0s while it moves back to its saved
	 * spot (0.5s delay, 0.5s move). The next resident is brought forward only after that.
	 */
	private Action effectGetChangeStatusChara() {
		SequenceAction action = Actions.sequence();
		if (prevTarget != null && prevMovePosition != null) {
			action.addAction(Actions.delay(1.0f));
			prevTarget.addAction(Actions.delay(0.5f, Actions.moveToAligned(prevMovePosition.x, prevMovePosition.y, Align.bottom, 0.5f, Interpolation.pow3)));
		}
		action.addAction(showLargeHeartAndForegroundChara());
		action.addAction(Actions.delay(0.5f, Actions.run(new Runnable() {
			@Override
			public void run() {
				prevTarget = currentTarget;
				// Stores the bottom-centre point before the move, matching the Align.bottom used
				// when the character is moved back.
				prevMovePosition = new Vector2(prevTarget.getX() + prevTarget.getWidth() / 2, prevTarget.getY());
				// Moves the character, aligned by its bottom, to 20 left of and 100 below the
				// screen centre over 0.5s.
				currentTarget.addAction(Actions.moveToAligned(RootStage.GAME_WIDTH / 2 - 20, RootStage.GAME_HEIGHT / 2 - 100, Align.bottom, 0.5f, Interpolation.pow3));
			}
		})));
		// The flight and the heart-up are bound to the character that is current when this
		// sequence is built.
		action.addAction(Actions.delay(1.5f, flyHeart(Array.with(currentTarget))));
		action.addAction(Actions.delay(1.2f, heartUpAction(Array.with(currentTarget), new Runnable() {
			@Override
			public void run() {
				currentTarget.hideHeart();
				currentTarget.startTalk();
				addListener(goToCollectionOrNextEffect);
			}
		})));
		return action;
	}

	private Action showLargeHeartAndForegroundChara() {
		return Actions.run(new Runnable() {
			@Override
			public void run() {
				currentTarget.showLargeHeart();
				foregroundCurrentChara();
			}
		});
	}

	private Action hiddenHeartAndShowBackground() {
		return Actions.run(new Runnable() {
			@Override
			public void run() {
				for (SelectedChara chara : charas) {
					chara.hideHeart();
				}
				backGround.setVisible(true);
			}
		});
	}

	/**
	 * Starts every target's jump and heart-up at the same moment, but only the target chosen by
	 * getLastIndexOfHeartUpAction gets onFinish; the others get null.
	 */
	private Action heartUpAction(final Array<SelectedChara> targets, final Runnable onFinish) {
		return Actions.run(new Runnable() {
			@Override
			public void run() {
				final int lastIndex = getLastIndexOfHeartUpAction(targets);
				for (int i = 0; i < targets.size; i++) {
					final SelectedChara chara = targets.get(i);
					chara.addAction(Actions.sequence(jumpAndHeartUp(chara, lastIndex == i ? onFinish : null)));
				}
			}
		});
	}

	/**
	 * A normal character jumps and plays the base reward. An event target plays two values, the
	 * base and EventManager's event bonus. The first callback flies its second heart and jumps
	 * again 1.2s later; the second callback passes on onFinish if it is not null.
	 */
	private Action jumpAndHeartUp(final SelectedChara chara, final Runnable onFinish) {
		// イベント対象キャラかどうかで演出を切り替える。ここで判断する
		if (!chara.eventTarget) {
			return Actions.run(new Runnable() {
				@Override
				public void run() {
					chara.jump();
					int rewardProgress = model.getBaseRewardProgress(chara.chara);
					chara.startHeartUpEffect(rewardProgress, onFinish);
				}
			});
		}
		return Actions.run(new Runnable() {
			@Override
			public void run() {
				int baseRewardProgress = model.getBaseRewardProgress(chara.chara);
				IntArray rewardProgressValues = IntArray.with(baseRewardProgress, EventManager.getEventReward(parent.rootStage.gameData, baseRewardProgress));
				chara.jump();
				chara.startEventEffect(rewardProgressValues, new Runnable() {
					@Override
					public void run() {
						addAction(Actions.sequence(
								flyHeart(Array.with(chara)),
								Actions.delay(1.2f, Actions.run(new Runnable() {
									@Override
									public void run() {
										chara.jump();
									}
								}))
						));
					}
				}, new Runnable() {
					@Override
					public void run() {
						if (onFinish == null)
							return;
						onFinish.run();
					}
				});
			}
		});
	}

	/**
	 * Example: for [A(event), B, C(event), D] it returns 2; for [A, B, C] with no event targets it
	 * returns 2, the last index; for a single target it returns 0.
	 */
	private int getLastIndexOfHeartUpAction(Array<SelectedChara> flyTargets) {
		// 演出終了時のアクション登録先を決定
		// 対象キャラが1人のときはインデックス0
		// イベント対象キャラではないキャラばかりのときは最後のインデックス
		if (flyTargets.size == 1) {
			return 0;
		}
		// イベント対象キャラがあるときは最後のイベント対象を優先する
		int lastEventTargetIndex = flyTargets.size - 1;
		for (int i = 0; i < flyTargets.size; i++) {
			SelectedChara flyTarget = flyTargets.get(i);
			if (flyTarget.eventTarget) {
				lastEventTargetIndex = i;
			}

		}
		return lastEventTargetIndex;
	}

	/**
	 * The heart position is read when the outer run executes. Each flight is queued as its own
	 * action on this component and sends one pre-made icon there.
	 */
	private Action flyHeart(final Array<SelectedChara> flyHeartChara) {

		return Actions.run(new Runnable() {
			@Override
			public void run() {
				for (SelectedChara chara : flyHeartChara) {
					final Vector2 stageXY = chara.getHeartStagePosition();
					addAction(Actions.run(new Runnable() {
						@Override
						public void run() {
							Action action = deleteAfterMovingAction(stageXY.x, stageXY.y);
							flyingHeartIcons.pop().addAction(action);

						}
					}));
				}
			}
		});
	}

	private Action allCharaShowHeart() {
		return Actions.run(new Runnable() {
			@Override
			public void run() {
				for (SelectedChara chara : charas) {
					chara.showSmallHeart();
				}
			}
		});
	}

	/**
	 * Moves the icon so that its centre reaches the point, then removes it from its parent.
	 */
	private Action deleteAfterMovingAction(float x, float y) {
		ItemMoveAction itemMoveActor = new ItemMoveAction(x, y);
		itemMoveActor.setAlignment(Align.center);
		return new SequenceAction(itemMoveActor, Actions.removeActor());
	}


	/**
	 * Finds the character's bottom centre in stage coordinates before moving it into charaLayer,
	 * so it stays in place on screen. Setting the origin to bottom makes the scale and later moves
	 * work around its feet.
	 */
	private void foregroundCurrentChara() {
		Vector2 localXY = new Vector2(currentTarget.getWidth() / 2, 0);
		Vector2 point = currentTarget.localToStageCoordinates(localXY);

		currentTarget.setScale(0.81675005f);
		charaLayer.addActor(currentTarget);
		currentTarget.setPosition(point.x, point.y, Align.bottom);
		currentTarget.setOrigin(Align.bottom);
	}

	/**
	 * Commits the party rewards through the model, using the event state, the time zone and the
	 * platform service manager, then sends the tracking event. Runs either straight from
	 * showFollowingScenes or from the event scene's finish callback.
	 */
	private void updateUserData() {
		PartyModel partyModel = parent.getModel();
		this.model.updateUserData(
				partyModel.createRewardData(),
				partyModel.eventState,
				parent.rootStage.environment.getTimeZone(),
				parent.rootStage.getEnvironment().getPlatformServiceManager()
		);
		trackAppsFlyerPartyAchievedEvent();
	}

	private void trackAppsFlyerPartyAchievedEvent() {
		// No tracking event is sent during the tutorial.
		if (PartyManager.isTutorial(parent.rootStage.gameData)) {
			return;
		}
		parent.rootStage.environment.getAppsFlyerManager().trackPartyAchieved();
	}

	/**
	 * Opens the result 1.5s later. Closing it runs the following scenes with the collection step
	 * off, then closes the party scene.
	 */
	private final Runnable showResultAndCloseParty = new Runnable() {
		@Override
		public void run() {
			parent.addAction(Actions.sequence(
					Actions.delay(1.5f),
					Actions.run(new Runnable() {
						@Override
						public void run() {
							PartyResultScene scene = new PartyResultScene(parent.rootStage, parent.getModel(), parent.farmScene) {
								@Override
								public void closeScene() {
									super.closeScene();
									showFollowingScenes(false);
									parent.closeScene();
								}
							};
							scene.useAnimation = parent.useAnimation;
							scene.showScene(parent);
						}
					})
			));
		}
	};

	/**
	 * Same as showResultAndCloseParty, but it hides this effect's dark backdrop once the result is
	 * built, and it allows the collection step.
	 */
	private final Runnable showResultAndGoToCollection = new Runnable() {
		@Override
		public void run() {
			parent.addAction(
					Actions.sequence(
							Actions.delay(1.5f),
							Actions.run(new Runnable() {
								@Override
								public void run() {
									PartyResultScene scene = new PartyResultScene(parent.rootStage, parent.getModel(), parent.farmScene) {
										@Override
										protected void init(Group layer) {
											super.init(layer);
											backGround.setVisible(false);
										}

										@Override
										public void closeScene() {
											super.closeScene();
											showFollowingScenes(true);
											parent.closeScene();
										}
									};
									scene.useAnimation = parent.useAnimation;
									scene.showScene(parent);
								}
							})
					)
			);
		}
	};

	private void addFlyingHeart() {
		final Group heartIcon = createHeartIcon();
		addActor(heartIcon);
		// Each icon starts 50 right of and 10 below the centre, and waits there until flyHeart
		// sends it off.
		PositionUtil.setCenter(heartIcon, 50, -10);
		flyingHeartIcons.add(heartIcon);
	}

	private Group createHeartIcon() {
		Group group = new Group();
		final TextureAtlas common = parent.rootStage.assetManager.get("image/common.txt");
		final AtlasImage heartImage = new AtlasImage(common.findRegion("common_icon_smallheart"));
		heartImage.setScale(0.7f);
		group.addActor(heartImage);
		PositionUtil.setCenter(heartImage, 0, 0);
		return group;
	}

	/**
	 * Queue order is event (only if the model reports an achievement), then ranking, then
	 * collection. Each scene's closeScene calls showNextScene, so they show one at a time.
	 */
	private void showFollowingScenes(final boolean statusChanging) {
		final OptionalSceneQueue queue = new OptionalSceneQueue();

		if (model.hasEventAchievement(parent.getModel().eventState)) {
			final EventScene eventScene = createEventScene(queue);
			queue.addLast(new OptionalScene(eventScene));
		} else {
			updateUserData();
		}

		final RankingEventScene rankingEventScene = createRankingEventScene(queue);
		queue.addLast(new OptionalScene(rankingEventScene) {
			@Override
			boolean shouldShow() {
				// This is checked only when the ranking scene is dequeued, after any event scene
				// has closed.
				final long nowTs = System.currentTimeMillis();
				return RankingEventManager.isCompleteMilestone(parent.rootStage.gameData, nowTs);
			}
		});

		final CollectionScene collectionScene = createCollectionScene(queue);
		queue.addLast(new OptionalScene(collectionScene) {
			@Override
			boolean shouldShow() {
				return statusChanging;
			}
		});

		queue.showNextScene();
	}

	private CollectionScene createCollectionScene(final OptionalSceneQueue following) {
		// While open, this plays the farm music and hides the farm's main status. Closing it
		// brings the status back, moves the tutorial story on during tutorial 2, and then shows
		// the next queued scene.
		final CollectionScene collectionScene = new CollectionScene(parent.rootStage, residentCharasTmp, parent.farmScene, true) {
			@Override
			protected void init(Group layer) {
				parent.farmScene.playFarmBgm(rootStage.gameData);
				parent.farmScene.mainStatus.setVisible(false);
				super.init(layer);
			}

			@Override
			public void closeScene() {
				if (parent.farmScene.isTutorial_2()) {
					parent.farmScene.storyManager.next();
				}
				parent.farmScene.mainStatus.setVisible(true);
				super.closeScene();
				following.showNextScene();
			}
		};
		collectionScene.useAnimation = false;
		return collectionScene;
	}

	private EventScene createEventScene(final OptionalSceneQueue following) {
		final EventManager.EventCallback callback = new EventManager.EventCallback() {
			@Override
			public void onFinish() {
				updateUserData();
			}
		};
		// The event point is worked out from the party's event state and the number of characters
		// in the party.
		final int eventPoint = PartyLogic.getEventPoint(parent.getModel().eventState, parent.getModel().getCharas().size);
		return new EventScene(parent.rootStage, parent.farmScene, callback, eventPoint) {
			@Override
			public void closeScene() {
				super.closeScene();
				following.showNextScene();
			}
		};
	}

	private RankingEventScene createRankingEventScene(final OptionalSceneQueue following) {
		final RankingEventManager.RankingEventStatus status = RankingEventManager.RankingEventStatus.EVENT;
		return new RankingEventScene(parent.rootStage, parent.farmScene, status) {
			@Override
			public void closeScene() {
				super.closeScene();
				following.showNextScene();
			}
		};
	}

	private class OptionalSceneQueue extends Queue<OptionalScene> {
		/**
		 * Removes entries until one reports shouldShow, shows it and stops. Skipped entries are
		 * dropped for good, and an empty queue does nothing.
		 */
		void showNextScene() {
			if (this.size == 0) {
				return;
			}

			while (this.size > 0) {
				final OptionalScene nextScene = this.removeFirst();
				if (nextScene.shouldShow()) {
					nextScene.scene.showQueue();
					break;
				}
			}
		}
	}

	private class OptionalScene {
		final SceneObject scene;

		public OptionalScene(SceneObject scene) {
			this.scene = scene;
		}

		/**
		 * By default an entry is always shown; the ranking and collection entries override this.
		 */
		boolean shouldShow() {
			return true;
		}
	}


}
