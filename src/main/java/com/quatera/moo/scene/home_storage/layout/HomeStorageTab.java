/*
 * Builds one tab button of the home storage screen and the horizontal list of decoration cards
 * behind it. init picks the icon atlas by tab type, greys the desktop tab when the current room
 * has no table decoration, and shows a badge. The badge's count is refreshed on every frame, and
 * the badge removes itself once newCount falls to zero. A tap goes to the tab callback except at
 * one tutorial step. getDecoScroll builds the card list once, making the first five cards at once
 * and the rest in batches of five through delayed actions. A last action shows all cards and
 * restores the saved scroll position, and dispose releases the badge and all cards.
 */
package com.quatera.moo.scene.home_storage.layout;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.BadgeObject;
import com.quatera.moo.component.CommonSmallButton;
import com.quatera.moo.component.ScrollPaneH;
import com.quatera.moo.constant.HomeConstants;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.HomeDataManager;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.scene.farm.home.HomeScene;
import com.quatera.moo.scene.home_storage.HomeStorageTabCallback;
import com.quatera.moo.scene.home_storage.model.HomeDecoModel;
import com.quatera.moo.scene.home_storage.model.HomeStorageTabModel;

public class HomeStorageTab extends CommonSmallButton {
	public final HomeStorageTabModel model;
	private final HomeScene homeScene;
	private final HomeStorageTabCallback homeStorageCallback;
	/**
	 * Ordered array with room for 1024 cards at the start; it holds every card so dispose and the
	 * final reveal can reach them.
	 */
	private final Array<HomeStorageDeco> decoList = new Array<>(true, 1024, HomeStorageDeco.class);

	private BadgeObject badge;
	private ScrollPaneH decoScroll;

	public HomeStorageTab(final RootStage rootStage, final HomeScene homeScene,
						  final HomeStorageTabModel model, final HomeStorageTabCallback homeStorageCallback) {
		super(rootStage);
		this.homeScene = homeScene;
		this.model = model;
		this.homeStorageCallback = homeStorageCallback;
		se = "se/select.wav";
	}

	@Override
	public void init() {
		super.init();

		// The debug tab takes its icon from the common atlas; every other tab uses home_ui.
		final TextureAtlas atlas = model.type == HomeStorageTabModel.HomeStorageTabType.debug ?
				rootStage.assetManager.get("image/common.txt", TextureAtlas.class)
				: rootStage.assetManager.get("image/home_ui.txt", TextureAtlas.class);

		final AtlasImage icon = new AtlasImage(atlas.findRegion(model.type.getIconKey())) {
			@Override
			public void draw(Batch batch, float parentAlpha) {
				ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 2, -3);
				super.draw(batch, parentAlpha);
			}
		};
		imageGroup.addActor(icon);
		PositionUtil.setAnchor(icon, Align.center, 0, 2);

		// 机モードの場合、現在の部屋に机が配置してない場合、アイコンをグレーにする
		if (model.type == HomeStorageTabModel.HomeStorageTabType.DESKTOP) {
			if (!HomeDataManager.containsTableDeco(model.currentRoom)) {
				for (Actor actor : imageGroup.getChildren()) {
					actor.setColor(Color.GRAY);
				}
			}
		}

		if (model.newCount > 0) {
			badge = new BadgeObject(rootStage) {
				@Override
				public void act(float delta) {
					super.act(delta);
					if (model.newCount > 0) {
						return;
					}
					remove();
				}
			};
			imageGroup.addActor(badge);
			badge.setScale(badge.getScaleX() * 0.4f);
			updateBadgeCount();
			// The forever action runs on each act, so the number follows changes to
			// model.newCount.
			addAction(Actions.forever(Actions.run(new Runnable() {
				@Override
				public void run() {
					updateBadgeCount();
				}
			})));
		}
	}

	/**
	 * Needs badge to exist, which init ensures only when newCount was above zero.
	 */
	public void updateBadgeCount() {
		badge.updateText(Integer.toString(model.newCount));
	}

	@Override
	public void dispose() {
		if (badge != null) {
			badge.dispose();
		}
		for (HomeStorageDeco deco : decoList) {
			deco.dispose();
		}
		decoList.clear();
	}

	@Override
	public final void onClick() {
		// A missing story step counts as 0. Taps are ignored only while the story runs at step 15.
		if (homeScene.storyManager.isActive()) {
			final Integer step = rootStage.gameData.userData.storyProgress.get(HomeScene.HOME_TUTORIAL_STORY_ID);
			if ((step == null ? 0 : step) == 15) {
				return;
			}
		}
		Logger.debug("switchTab=" + this);
		homeStorageCallback.onTabSwitch(this);
	}

	public ScrollPaneH getDecoScroll() {
		// Built once; later calls return the same pane and schedule nothing.
		if (decoScroll != null) {
			return decoScroll;
		}
		Array<Action> deleyActions = new Array<>(true, model.items.size, Action.class);
		Group content = new Group();
		content.setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT - 158 - 25);
		decoScroll = new ScrollPaneH(rootStage, content);
		decoScroll.setSize(content.getWidth(), content.getHeight());
		// A holder object lets the local Runnables share and change the running x offset. It
		// starts at 40, the left margin.
		class WidthAccumulator {
			private float width = 40;
		}
		final WidthAccumulator acc = new WidthAccumulator();

		// creates up to 5 items starting at the given index
		class ItemInitializer implements Runnable {
			private final int start;

			public ItemInitializer(int start) {
				this.start = start;
			}

			@Override
			public void run() {
				for (int i = start; i < start + 5 && i < model.items.size; i++) {
					HomeStorageDeco deco = new HomeStorageDeco(rootStage, model.type, model.items.get(i));
					deco.setVisible(false);
					decoList.add(deco);
					content.addActor(deco);
					// For example, the first card 300 wide moves acc from 40 to 340, is placed at
					// x 40, and then acc becomes 420, so the next card starts 80 to the right.
					acc.width += deco.getWidth();
					deco.setX(acc.width - deco.getWidth());
					acc.width += 80;

					if (homeScene.storyManager.isActive()) {
						final Integer step = rootStage.gameData.userData.storyProgress.get(HomeScene.HOME_TUTORIAL_STORY_ID);
						// A missing step counts as 0; any step below 100 still points the arrow at
						// the tutorial item.
						if ((step == null ? 0 : step) < 100) {
							/* ホーム家具保存チュートリアルの対象家具を矢印で指す */
							if (deco.model instanceof HomeDecoModel && deco.model.getId() == HomeConstants.TUTORIAL_DECO_ID_HOME_STORAGE) {
								homeScene.storyManager.addArrow(deco);
								PositionUtil.setAnchor(homeScene.storyManager.currentArrow, Align.center, 0, 50);
								homeScene.storyManager.currentArrow.setVisible(false);
							}
						}
					}
				}
			}
		}

		new ItemInitializer(0).run();

		// Batches start at index 5. With 12 items, five cards are made now and actions are queued
		// for 5–9 and 10–11.
		for (int i = 1 * 5; i < model.items.size; i += 5) {
			// Inside the sequence each batch waits 0.002 seconds first, so batches run on later
			// frames, not all at once.
			deleyActions.add(Actions.delay(0.002f, Actions.run(new ItemInitializer(i))));
		}

		deleyActions.add(Actions.run(new Runnable() {
			@Override
			public void run() {
				for (HomeStorageDeco deco : decoList) {
					deco.setVisible(true);
				}
				// Removes half of the last 80 gap, leaving a 40 margin on the right. One 300-wide
				// card gives 40+300+80−40 = 380.
				acc.width -= 40;
				content.setWidth(acc.width);
				decoScroll.layout();
				// Restores the position saved for this tab's index, or 0 if none is saved.
				float x = rootStage.gameData.sessionData.homeStorageScroll.get(model.type.index, 0f);
				decoScroll.setScrollX(x);
				decoScroll.updateVisualScroll();
			}
		}));

		// The actions belong to this tab, so cards after the first five appear only as the tab is
		// acted on the stage.
		addAction(Actions.sequence(deleyActions.toArray()));
		return decoScroll;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "{title=" + model.title + "}";
	}
}
