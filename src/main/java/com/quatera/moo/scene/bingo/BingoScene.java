/*
 * Shows a bingo window over the farm scene, hiding the farm's icon buttons and main status while
 * it is open and restoring them on dispose. A single content layer holds the current-week sheet,
 * the last-week sheet and one reward page per sheet. These pages are created on first use, and
 * only the page made visible by the latest switch is shown. Each switch runs a fade sequence
 * stored in contentSwitchAction, which blocks further switches and back presses until its last
 * step clears the field and restores the window's touchability. If story 104 is below progress
 * 100, a tutorial story runs once the window is built.
 */
package com.quatera.moo.scene.bingo;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.ObjectMap;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.CommonButton;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.dialog.CommonWindow;
import com.quatera.moo.component.dialog.WindowBaseSceneObject;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.BingoData;
import com.quatera.moo.entity.BingoQuestData;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.entity.staticdata.StoryScript;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.ResourceManager;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.BingoManager;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.logic.StoryManager;
import com.quatera.moo.logic.UserDataManager;
import com.quatera.moo.scene.bingo.animation.CompleteAllAnimationScene;
import com.quatera.moo.scene.bingo.model.BingoSheetModel;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.farm.farmlayer.StoryTalkLayer;
import com.quatera.moo.scene.info.InfoScene;

public class BingoScene extends WindowBaseSceneObject {

	/**
	 * Farm scene whose icon layer, main status and story manager this window hides, restores or
	 * drives.
	 */
	final FarmScene farmScene;

	/**
	 * Window-sized group holding every sheet and reward page; the visibility of its children
	 * decides which page is on screen.
	 */
	Group bingoContentLayer;
	/**
	 * Non-null only while a fade switch is running; both switch methods and onBack treat it as a
	 * lock, and the sequence's final step sets it back to null.
	 */
	Action contentSwitchAction;
	private TextObject titleText;

	private BingoSheetContent currentWeekBingoSheetContent;
	private BingoSheetContent lastWeekBingoSheetContent;
	/**
	 * One reward page per sheet, built on first request by getBingoRewardContentOf and reused
	 * after that.
	 */
	private ObjectMap<BingoSheetContent, BingoRewardContent> bingoRewardContents;

	public BingoScene(final RootStage rootStage,
	                  final FarmScene farmScene) {
		super(rootStage, ResourceManager.TextureAtlasSet.BINGO, true);
		this.farmScene = farmScene;
		bingoRewardContents = new ObjectMap<>();
	}

	@Override
	protected void init(final Group group) {
		// The close button is brought to the front only after the background, ribbon and content
		// layer are added, so none of them cover it.
		super.init(group);
		farmScene.iconLayer.showButtons(false);
		farmScene.mainStatus.setVisible(false);

		initBaseImage();
		initTitleRibbon();
		initBingoContentLayer();
		closeButton.toFront();
		closeButton.moveBy(5, 5);

		// On this first call the current-week sheet does not exist yet, so it is created and shown
		// without a fade.
		showCurrentWeekBingoSheet();

		// The tutorial runs only while story 104 is below 100; its onComplete sets that progress
		// to 100, so later openings skip it.
		if (UserDataManager.getStoryProgress(rootStage.gameData, 104) < 100) {
			startTutorial();
		}
	}

	private void initTitleRibbon() {
		final TextureAtlas atlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
		final AtlasImage ribbon = new AtlasImage(atlas.findRegion("common_window_ribon"));
		window.addActor(ribbon);
		ribbon.setScale(0.67f, 0.4f);
		PositionUtil.setAnchor(ribbon, Align.top, 0, 10);

		titleText = new TextObject(rootStage, 512, 64);
		window.addActor(titleText);
		titleText.setFont(1);
		titleText.setText(LocalizeHolder.INSTANCE.getText("bingo_text1"),
				22, 0, Color.BLACK, -1);
		PositionUtil.setAnchor(titleText, Align.top, 0, 9);
		// Registered in autoDisposables so it is disposed with the scene; showBingoSheet keeps
		// rewriting its text.
		autoDisposables.add(titleText);
	}

	private void initBaseImage() {
		final TextureAtlas atlas = rootStage.assetManager.get(TextureAtlasConstants.EVENT_WINDOW2);
		// The draw override paints a shadow (strength 0.5, offset 3,-3) before the image itself,
		// so the shadow ends up underneath it.
		final AtlasImage baseImage = new AtlasImage(atlas.findRegion("bingo_bg_base")) {
			@Override
			public void draw(final Batch batch, final float parentAlpha) {
				ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.5f, 3, -3);
				super.draw(batch, parentAlpha);
			}
		};
		window.addActor(baseImage);
		PositionUtil.setCenter(baseImage, 0, 0);
		// Dividing by BINGO_SCALE offsets the atlas scale; for example, a scale of 0.5 would give
		// 0.96 / 0.5 = 1.92.
		baseImage.setScale(0.96f / TextureAtlasConstants.BINGO_SCALE);
	}

	private void initBingoContentLayer() {
		bingoContentLayer = new Group();
		// Sized to the window so that children centred in it line up with the window's centre.
		bingoContentLayer.setSize(window.getWidth(), window.getHeight());
		window.addActor(bingoContentLayer);
		PositionUtil.setCenter(bingoContentLayer, 0, 0);
	}

	/**
	 * 今週のビンゴシートを表示。
	 * まだ作成されていない場合は作成し、アニメーション無しで表示する。
	 */
	void showCurrentWeekBingoSheet() {

		if (currentWeekBingoSheetContent == null) {
			initCurrentWeekBingoSheetContent();
			showBingoSheet(currentWeekBingoSheetContent);
		} else {
			// Later calls come from the last-week sheet's toggle or a reward page's return button,
			// and they use the fade, which is ignored while another switch runs.
			showBingoSheetWithAnimation(currentWeekBingoSheetContent);
		}
	}

	private void initCurrentWeekBingoSheetContent() {
		final BingoSheetModel bingoSheetModel = createBingoSheetModel(true);
		// The reward button opens this sheet's own reward page and the toggle goes to last week;
		// the last-week sheet wires its toggle back, so the two sheets flip between each other.
		currentWeekBingoSheetContent = new BingoSheetContent(this, bingoSheetModel) {
			@Override
			protected void onClickedBingoRewardButton() {
				showBingoRewardContentOf(this);
			}

			@Override
			protected void onClickedToggleButton() {
				showLastWeekBingoSheet();
			}
		};
		bingoContentLayer.addActor(currentWeekBingoSheetContent);
		autoDisposables.add(currentWeekBingoSheetContent);
	}

	private BingoSheetModel createBingoSheetModel(boolean isCurrentWeek) {
		GameData gameData = rootStage.gameData;
		BingoData bingoData = gameData.userData.bingo_data;
		// Both weeks read the same user bingo_data; only the flag tells the model which week to
		// expose.
		return new BingoSheetModel(gameData, bingoData, isCurrentWeek);
	}

	/**
	 * 先週のビンゴシートを表示
	 */
	void showLastWeekBingoSheet() {
		initLastWeekBingoSheetContentIfNotYet();
		showBingoSheetWithAnimation(lastWeekBingoSheetContent);
	}

	private void initLastWeekBingoSheetContentIfNotYet() {
		if (lastWeekBingoSheetContent != null) {
			return;
		}
		final BingoSheetModel bingoSheetModel = createBingoSheetModel(false);
		lastWeekBingoSheetContent = new BingoSheetContent(this, bingoSheetModel) {
			@Override
			protected void onClickedBingoRewardButton() {
				showBingoRewardContentOf(this);
			}

			@Override
			protected void onClickedToggleButton() {
				showCurrentWeekBingoSheet();
			}
		};
		// Starts hidden so that adding it does not leave two pages visible before the fade swaps
		// visibility.
		lastWeekBingoSheetContent.setVisible(false);
		bingoContentLayer.addActor(lastWeekBingoSheetContent);
		autoDisposables.add(lastWeekBingoSheetContent);
	}

	/**
	 * ビンゴシートのフェードアウト/インをトリガーする。
	 * 切り替えアニメーションが動いている場合は何もしない。
	 *
	 * @param bingoSheetContent 表示するビンゴシート
	 */
	void showBingoSheetWithAnimation(final BingoSheetContent bingoSheetContent) {
		if (contentSwitchAction != null) {
			return;
		}

		// Saves the window's touchability and disables input so no button can start another switch
		// mid-fade; the last step restores the saved value rather than forcing it on.
		final Touchable oldTouchable = window.getTouchable();
		window.setTouchable(Touchable.disabled);

		// Fade out 0.15 s, swap visibility while invisible, wait 0.1 s, fade in 0.15 s, then
		// unlock, about 0.4 s in total.
		contentSwitchAction = Actions.sequence(
				Actions.fadeOut(0.15f),
				Actions.run(new Runnable() {
					@Override
					public void run() { showBingoSheet(bingoSheetContent); }
				}),
				Actions.delay(0.1f),
				Actions.fadeIn(0.15f),
				Actions.run(new Runnable() {
					@Override
					public void run() {
						window.setTouchable(oldTouchable);
						contentSwitchAction = null;
					}
				}));

		// ビンゴシートが表示されている状態であればwindowごとフェードする。
		// それ以外(ビンゴ報酬一覧が表示されている状態)はbingoContentLayerのみフェードする
		final Actor targetFadeActor = isShowingBingoSheet() ? window : bingoContentLayer;
		targetFadeActor.addAction(contentSwitchAction);
	}

	/**
	 * Judges by the first visible child in draw order; returns false when nothing is visible or
	 * that child is a reward page.
	 */
	private boolean isShowingBingoSheet() {
		for (Actor actor : bingoContentLayer.getChildren()) {
			if (actor.isVisible()) {
				return actor instanceof BingoSheetContent;
			}
		}
		return false;
	}

	/**
	 * Hides every other child, reward pages included, and sets the title from the sheet's week
	 * flag so the ribbon matches the page; the argument must not be null, because its model is
	 * read.
	 */
	void showBingoSheet(final BingoSheetContent bingoSheetContent) {
		for (Actor otherActor : bingoContentLayer.getChildren()) {
			otherActor.setVisible(bingoSheetContent == otherActor);
			String localizeId = "bingo_text" + (bingoSheetContent.model.isCurrentWeek() ? "1" : "11");
			titleText.setText(LocalizeHolder.INSTANCE.getText(localizeId),
					22, 0, Color.BLACK, -1);
		}
	}

	protected void showBingoRewardContentOf(final BingoSheetContent bingoSheetContent) {
		if (contentSwitchAction != null) {
			return;
		}

		final BingoRewardContent bingoRewardContent = getBingoRewardContentOf(bingoSheetContent);

		// 報酬表示をリフレッシュ
		bingoRewardContent.refreshRewardComponents();

		final Touchable oldTouchable = window.getTouchable();
		window.setTouchable(Touchable.disabled);

		contentSwitchAction = Actions.sequence(
				Actions.fadeOut(0.15f),
				Actions.run(new Runnable() {
					@Override
					public void run() {
						for (Actor actor : bingoContentLayer.getChildren()) {
							actor.setVisible(bingoRewardContent == actor);
						}
					}
				}),
				Actions.delay(0.1f),
				Actions.fadeIn(0.15f),
				Actions.run(new Runnable() {
					@Override
					public void run() {
						window.setTouchable(oldTouchable);
						contentSwitchAction = null;
					}
				}));
		// Unlike a sheet switch, this always fades only the content layer, so the ribbon and close
		// button stay visible.
		bingoContentLayer.addAction(contentSwitchAction);
	}

	private BingoRewardContent getBingoRewardContentOf(final BingoSheetContent bingoSheetContent) {
		final BingoRewardContent cachedContent = bingoRewardContents.get(bingoSheetContent);
		if (cachedContent != null) {
			return cachedContent;
		}

		// Title, return and receive are bound to the sheet the page was built for; if that sheet's
		// quest has expired, return and receive show the expiry dialog instead of acting.
		final BingoRewardContent newContent = new BingoRewardContent(this, bingoSheetContent.model.getBingoGameData()) {
			@Override
			protected String getTitleText() {
				String localizeId = "bingo_text" + (bingoSheetContent.model.isCurrentWeek() ? "1" : "11");
				return LocalizeHolder.INSTANCE.getText(localizeId);
			}

			@Override
			protected void onClickedReturnButton() {
				if (bingoSheetContent.hasExpiredThatBingoQuest()) {
					bingoSheetContent.showBingoQuestExpiredAnnouncementDialog();
					return;
				}
				showBingoSheetWithAnimation(bingoSheetContent);
			}

			@Override
			protected void onReceiveButtonClicked() {
				if (bingoSheetContent.hasExpiredThatBingoQuest()) {
					bingoSheetContent.showBingoQuestExpiredAnnouncementDialog();
					return;
				}
				super.onReceiveButtonClicked();
			}
		};
		// Hidden until showBingoRewardContentOf makes it the only visible child during its fade.
		newContent.setVisible(false);
		bingoContentLayer.addActor(newContent);
		autoDisposables.add(newContent);
		bingoRewardContents.put(bingoSheetContent, newContent);
		return newContent;
	}

	private void startTutorial() {
		final StoryTalkLayer layer = new StoryTalkLayer(rootStage, farmScene);
		contentLayer.addActor(layer);
		// Each script step just advances the story at once; while the story is active, onBack
		// ignores back presses.
		farmScene.storyManager.start(layer, 104, new StoryManager.ScriptListener() {
			@Override
			public void init() {
				Logger.debug("storyId=104 story init");
			}

			@Override
			public void onProgram(final StoryScript program) {
				farmScene.storyManager.nextAction();
			}

			@Override
			public void onComplete() {
				Logger.debug("storyId=104 story init");
				UserDataManager.setStoryProgress(rootStage.gameData, 104, 100);
			}
		});
	}

	public void closeAndShowInboxScene() {
		// The info scene is queued before this scene closes.
		new InfoScene(rootStage, farmScene).showQueue();
		closeScene();
	}

	public void showCompleteAllBingoQuestAnimation(final float delay) {
		new CompleteAllAnimationScene(rootStage, delay).showScene(this);
	}

	public void showBingoQuestExpiredAnnouncementDialog() {
		new BingoExpiredAnnouncementDialog(rootStage) {
			@Override
			protected void onClikedOkButton() {
				// OK refreshes bingo data with the current time, opens a new bingo scene, then
				// closes the dialog and this scene without animation, so the new scene replaces
				// this one with fresh data.
				BingoManager.updateBingoData(rootStage.gameData, System.currentTimeMillis());
				BingoManager.showBingoScene(rootStage, BingoScene.this.farmScene);
				useAnimation = false;
				closeScene();
				BingoScene.this.useAnimation = false;
				BingoScene.this.closeScene();
			}
		}.showScene(this);
	}

	@Override
	public void onShowAnimationComplete() {
		// Only current-week quests are passed to the completion check, not last week's.
		for (BingoQuestData bingoQuestData : rootStage.gameData.userData.bingo_data.current_week.bingo_quest_data_list) {
			BingoManager.checkAsNotifiedClearQuestIfCompleted(rootStage.gameData, bingoQuestData);
		}
	}

	@Override
	protected void onBack() {
		// Back is ignored during the tutorial and mid-switch, so the window cannot close while a
		// fade has touch disabled.
		if (farmScene.storyManager.isActive()) return;
		if (contentSwitchAction != null) { return; }
		super.onBack();
	}

	@Override
	protected void dispose() {
		super.dispose();
		farmScene.iconLayer.showButtons(true);
		farmScene.mainStatus.setVisible(true);
	}

	/**
	 * Expiry notice whose only way out is OK, because onBack is empty; the subclass decides what
	 * OK does.
	 */
	private static abstract class BingoExpiredAnnouncementDialog extends CommonWindow {

		public BingoExpiredAnnouncementDialog(final RootStage rootStage) {
			super(rootStage);
		}

		@Override
		protected void init(final Group group) {
			super.init(group);

			final TextObject message = new TextObject(rootStage, 1024, 256);
			message.setFont(1);
			message.setColor(Color.BLACK);
			// The message wraps at the window width minus 180.
			int width = (int) window.getWidth() - 180;
			message.setText(LocalizeHolder.INSTANCE.getText("bingo_text10"), 29, 0, width);
			window.addActor(message);
			autoDisposables.add(message);
			PositionUtil.setAnchor(message, Align.center, 0, 60);

			final CommonButton button = new CommonButton(rootStage) {
				@Override
				public void onClick() {
					onClikedOkButton();
				}
			};
			autoDisposables.add(button);
			window.addActor(button);
			button.setScale(0.66f);
			PositionUtil.setAnchor(button, Align.bottom, 0, 90);

			final TextureAtlas atlas = rootStage.assetManager.get("image/common.txt");
			final AtlasImage commonIconBase = new AtlasImage(atlas.findRegion("common_icon_base4")) {
				@Override
				public void draw(final Batch batch, final float parentAlpha) {
					ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.75f, 2f, -2f);
					super.draw(batch, parentAlpha);
				}
			};
			commonIconBase.setScale(1.0f);
			button.imageGroup.addActor(commonIconBase);
			PositionUtil.setCenter(commonIconBase, 0, 3);

			final TextObject buttonLabel = new TextObject(rootStage, 256, 64);
			autoDisposables.add(buttonLabel);
			buttonLabel.setFont(1);
			buttonLabel.setText(LocalizeHolder.INSTANCE.getText("button_ok"),
					26, 0, Color.BLACK, -1);
			button.imageGroup.addActor(buttonLabel);
			PositionUtil.setCenter(buttonLabel, 0, 0);
		}

		@Override
		protected void onBack() {
		}

		protected abstract void onClikedOkButton();
	}
}
