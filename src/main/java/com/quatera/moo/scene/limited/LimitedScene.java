/*
 * Builds the limited-time roulette list screen shown over the farm scene: a horizontally scrolling
 * row of roulette cells plus a ribbon listing titles and end dates. The constructor turns session
 * roulettes, or a single tutorial model, into the shared models array and notes which ones are
 * new. init loads the LIMITED atlas and lays out fixed decoration, then builds the cell group
 * after a short delay. RouletteGroup and Ribbon both read models and the scene-level helpers, and
 * refresh() rebuilds both from fresh models. While story 6 is in progress the screen runs a guided
 * mode that drives farmScene.storyManager.
 */
package com.quatera.moo.scene.limited;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup2;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup2;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.moo.api.deco.model.Roulette;
import com.quatera.moo.component.AbstractButton;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.BitmapTextObject;
import com.quatera.moo.component.CloseButton;
import com.quatera.moo.component.CommonButton;
import com.quatera.moo.component.DecoImage;
import com.quatera.moo.component.NewIcon;
import com.quatera.moo.component.ScrollPaneH;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.WavyBorderObject;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.constant.TicketType;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.entity.staticdata.StoryScript;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.ResourceManager;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SceneObject;
import com.quatera.moo.logic.RouletteManager;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.logic.StoryManager;
import com.quatera.moo.logic.UserDataManager;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.farm.farmlayer.StoryTalkLayer;
import com.quatera.moo.scene.limited.layout.LimitedBg;
import com.quatera.moo.scene.limited.layout.LimitedChara;
import com.quatera.moo.scene.limited.model.LimitedModel;
import com.quatera.moo.scene.limited.model.LimitedModelInterface;
import com.quatera.moo.scene.limited.model.LimitedTutorialModel;

import java.util.HashSet;

/**
 * Screen listing the current roulettes; each cell opens a LimitedLotScene for its model, and
 * closing returns control to farmScene.
 */
public class LimitedScene extends SceneObject {

	/**
	 * Scale for a cell is GAME_HEIGHT * 0.66 / BASE_HEIGHT, so a 576-high screen draws cells at
	 * 0.66.
	 */
	private static final int BASE_HEIGHT = 576; // 画像アセットの基準サイズ
	private static final int OFFSET_DECO = 35;  // 画像の見映えの都合の微調整値

	private TextureAtlas limitAtlas;

	private AbstractComponent cellGroup;
	/**
	 * Rebuilt by initModel(); RouletteGroup and Ribbon both iterate it, so it must be filled
	 * before either is built.
	 */
	private final Array<LimitedModelInterface> models = new Array<>();
	private CloseButton closeButton;
	private Ribbon ribbon;
	/** 新着マークのついたID */
	private final HashSet<String> newRoulettes = new HashSet<>();

	/**
	 * Used for story arrows, ticket status, the shop badge and as the parent scene for the story
	 * talk layer.
	 */
	private final FarmScene farmScene;

	public LimitedScene(RootStage rootStage, FarmScene farmScene) {
		super(rootStage);

		this.farmScene = farmScene;

		// Models must exist before the new-mark check below can query them.
		initModel();
		// チュートリアル中でなければ新着をチェック
		if(isLimitedTutorial(rootStage) == false) {
			// Ids are recorded once per scene instance, so a roulette keeps its new mark across
			// refresh() even after updateDisplayedRoulettes runs.
			for(LimitedModelInterface model : models) {
				if(model.isNew(rootStage.gameData)) {
					newRoulettes.add(model.getRoulette().id);
				}
			}
		}
	}

	@Override
	protected void init(Group group) {
		// Loading is finished synchronously so the get on the next lines finds the atlas; every
		// cell builder below reads limitAtlas.
		ResourceManager.INSTANCE.loadTextureAtlas(ResourceManager.TextureAtlasSet.LIMITED);
		rootStage.assetManager.finishLoading();
		limitAtlas = rootStage.assetManager.get(TextureAtlasConstants.LIMIT, TextureAtlas.class);

		LimitedBg bg = new LimitedBg(rootStage);
		group.addActor(bg);
		PositionUtil.setCenter(bg, 0, 0);

		WavyBorderObject wavy = new WavyBorderObject(rootStage, RootStage.GAME_WIDTH, 79f);
		group.addActor(wavy);

		AtlasImage under02Image = new AtlasImage(limitAtlas.findRegion("limit_under02"));
		// Halves whatever scale the image already has rather than setting an absolute value.
		under02Image.setScale(under02Image.getScaleX() * 0.5f);
		group.addActor(under02Image);
		PositionUtil.setAnchor(under02Image, Align.bottomLeft, 10, 0);

		AtlasImage under01Image = new AtlasImage(limitAtlas.findRegion("limit_under01"));
		under01Image.setScale(under01Image.getScaleX() * 0.5f);
		group.addActor(under01Image);
		PositionUtil.setAnchor(under01Image, Align.bottomRight, -10, 0);

		// The ribbon is built now, using the models from the constructor; later changes reach it
		// only through Ribbon.update().
		initRebbon();

		// The cells are built 0.2 seconds later, so cellGroup stays null until this action runs;
		// dispose() checks for that.
		addAction(Actions.delay(0.2f, Actions.run(new Runnable() {
			@Override
			public void run() {
				initCellGroup();
			}
		})));

		TextObject title = new TextObject(rootStage, 512, 64);
		// Registered for automatic disposal with the scene.
		autoDisposables.add(title);
		title.setFont(1);
		title.setText(LocalizeHolder.INSTANCE.getText("roulette_text1"), 29f, 0, Color.WHITE, -1);
		group.addActor(title);
		PositionUtil.setAnchor(title, Align.top, 0, 0);

		closeButton = new CloseButton(rootStage) {
			@Override
			public void onClick() {
				LimitedScene.this.closeScene();
			}
		};
		closeButton.setScale(closeButton.getScaleX() * 0.79f);
		group.addActor(closeButton);
		// Pulls the button 5 units in from the top-right corner, plus the device corner offset.
		float x = -5 - PositionUtil.IPhoneX.getCornerOffsetX();
		float y = -5 - PositionUtil.IPhoneX.getCornerOffsetY();
		PositionUtil.setAnchor(closeButton, Align.topRight, x, y);

		// In guided mode the story advances and the close button stays hidden until refresh()
		// shows it again.
		if (isLimitedTutorial(rootStage)) {
			farmScene.storyManager.nextAction();
			closeButton.setVisible(false);
		}

		// チケット解放済みならチケットのステータスを表示
		if(UserDataManager.isTicketUnlocked(rootStage.gameData, TicketType.roulette)) {
			farmScene.mainStatus.showTicketStatus(TicketType.roulette);
		}

		// Story 20 runs only outside guided mode, when at least one roulette is affordable and
		// story 20 is not marked complete; its completion sets progress to 100, which stops it
		// from starting again.
		if (!isLimitedTutorial(rootStage) && isTicketEnough()) {
			if (UserDataManager.getStoryProgress(rootStage.gameData, 20) != 100) {
				startRouletteTutorial();
			}
		}
	}

	/**
	 * Called both from the delayed action in init and from refresh(), so it must build a complete
	 * group from the current models each time.
	 */
	private void initCellGroup() {
		cellGroup = new RouletteGroup();
		// Inserting before closeButton keeps the close button drawn above, and so on top of, the
		// cells.
		contentLayer.addActorBefore(closeButton, cellGroup);
		PositionUtil.setCenter(cellGroup, 0, 30);
		// Starts fully transparent and fades to opaque over 0.3 seconds.
		cellGroup.setColor(new Color(1f, 1f, 1f, 0f));
		cellGroup.addAction(Actions.fadeIn(0.3f, Interpolation.fade));

		// 表示したルーレットの情報を更新
		if(isLimitedTutorial(rootStage) == false) {
			RouletteManager.updateDisplayedRoulettes(rootStage);
		}
	}

	private void initRebbon() {
		ribbon = new Ribbon();
		contentLayer.addActor(ribbon);
		PositionUtil.setAnchor(ribbon, Align.bottom, 0, -10);
	}

	@Override
	protected void dispose() {
		// Null when the scene closes before the delayed build has run; pending actions are cleared
		// first so the fade does not continue on a disposed group.
		if(cellGroup != null) {
			cellGroup.clearActions();
			cellGroup.dispose();
		}
		ribbon.dispose();

		ResourceManager.INSTANCE.unloadTextureAtlas(ResourceManager.TextureAtlasSet.LIMITED);
	}

	@Override
	public void closeScene() {
		// The farm UI is restored after the base close; in guided mode the story is also moved to
		// its next step.
		super.closeScene();
		farmScene.iconLayer.showShopBadge();
		if(isLimitedTutorial(rootStage)) {
			farmScene.storyManager.nextAction();
		}
		// チケットのステータス非表示
		farmScene.mainStatus.hideTicketStatus();
	}

	@Override protected void onBack() {
		// Back is ignored in guided mode, so the close button, which refresh() reveals, is the
		// only way out.
		if(isLimitedTutorial(rootStage)) return;
		super.onBack();
	}

	//	---------------------------------------------
	//	Model
	//	---------------------------------------------

	private void initModel() {
		// Guided mode always yields exactly one model; otherwise each roulette gets its position
		// in the session list as its index.
		if (isLimitedTutorial(rootStage)) {
			LimitedTutorialModel model = new LimitedTutorialModel();
			models.add(model);
		} else {
			// リストのルーレットを全部モデルに追加
			int index = 0;
			for (Roulette roulette : rootStage.gameData.sessionData.rouletteList) {
				LimitedModel model = new LimitedModel(roulette, index);
				models.add(model);
				index++;
			}
		}
	}

	// リフレッシュ処理
	void refresh() {
		Logger.debug("Refresh roulettes");
		models.clear();
		initModel();

		// リフレッシュ
		cellGroup.remove();
		cellGroup.dispose();
		initCellGroup();
		ribbon.update();

		if (isLimitedTutorial(rootStage)) {
			closeButton.setVisible(true);
			// An invisible, non-touchable child sized to the scaled close button serves as the
			// arrow target, so the arrow points at the button without blocking its touches.
			Group group = new Group();
			group.setTouchable(Touchable.disabled);
			group.setSize(closeButton.getWidth() * closeButton.getScaleX(), closeButton.getHeight() * closeButton.getScaleY());
			closeButton.addActor(group);
			// The target is scaled by 1.5 and rotated 90 or 180 degrees depending on
			// RootStage.isIPhoneX before the arrow is attached.
			group.setScale(1.5f);
			PositionUtil.setCenter(group, 0, 0);
			if (RootStage.isIPhoneX) {
				group.setRotation(90f);
			} else {
				group.setRotation(180f);
			}
			farmScene.storyManager.addArrow(group);
			PositionUtil.setCenter(farmScene.storyManager.currentArrow, 0, 100);
		}
	}


	//	---------------------------------------------
	//	シナリオ
	//	---------------------------------------------

	public static boolean isLimitedTutorial(RootStage rootStage) {
		final int TARGET_SCENARIO_ID = 6;
		int progress = UserDataManager.getStoryProgress(rootStage.gameData, TARGET_SCENARIO_ID);
		return 0 < progress && progress < 100;
	}

	private void startRouletteTutorial() {
		// The talk layer is added to the farm scene's content layer rather than to this scene's
		// layers.
		StoryTalkLayer layer = new StoryTalkLayer(rootStage, farmScene);
		farmScene.contentLayer.addActor(layer);

		farmScene.storyManager.start(layer, 20, new StoryManager.ScriptListener() {
			@Override
			public void init() {
				Logger.debug("storyId=20 story init");
			}

			@Override
			public void onProgram(StoryScript storyScript) {

			}

			@Override
			public void onComplete() {
				Logger.debug("storyId=20 story init");
				// Marks story 20 complete so init will not start it again.
				UserDataManager.setStoryProgress(rootStage.gameData, 20, 100);
			}
		});
	}

	/** ルーレットを回せるだけのチケットがあるか */
	private boolean isTicketEnough() {
		int ticket = UserDataManager.getTicket(rootStage.gameData, TicketType.roulette);

		boolean enough = false;

		for(LimitedModelInterface model : models) {
			if(model.getRoulette().ticket > 0 && model.getRoulette().ticket <= ticket) {
				return true;
			}
		}

		return enough;
	}

	//	---------------------------------------------
	//	Inner class : ルーレットグループ
	//	---------------------------------------------
	private class RouletteGroup extends AbstractComponent {

		/**
		 * Text objects created for the cells, disposed together in dispose().
		 */
		protected Array<Disposable> autoDisposables = new Array<>();

		public RouletteGroup() {
			setTouchable(Touchable.childrenOnly);
		}

		@Override
		public void init() {
			// The row always gets at least one child: the tutorial cell, one placeholder when
			// there are no models, or one cell per model with a placeholder for any whose period
			// is over.
			HorizontalGroup2 hg = new HorizontalGroup2();
			if (isLimitedTutorial(rootStage)) {
				Group group = getTutorialCell(models.first());
				hg.addActor(group);
			} else {
				if(models.size ==  0) {
					hg.addActor(getNotHeldCell());
				} else {
					for(LimitedModelInterface model : models) {
						if (model.isRoulettePeriodOver()) {
							hg.addActor(getNotHeldCell());
						} else {
							hg.addActor(getRouletteCell(model));
						}
					}
				}
			}

			// Spacing uses the first child's width, which assumes every cell has the same frame
			// width.
			float cellWidth = hg.getChildren().get(0).getWidth();
			if(models.size <= 1) {
				// With one or no model the cell is centered: a 1000-wide screen and a 300-wide
				// cell give a left pad of 350.
				hg.padLeft(RootStage.GAME_WIDTH / 2 - cellWidth / 2f);
			} else {
				if(models.size == 2) {
					// Two cells split the leftover width into three equal gaps: (1000 - 600) / 3
					// gives about 133 for the left pad and the gap.
					float space = (RootStage.GAME_WIDTH - cellWidth * 2) / 3f;
					hg.padLeft(space);
					hg.space(space);
				} else {
					// Three or more cells use a fixed pad and gap and rely on scrolling.
					hg.padLeft(80f);
					hg.space(50f);
				}
			}

			// iPhoneXのセンサーハウジング対策
			if (RootStage.isIPhoneX) {
				hg.padRight(50f);
			}

			// The row is sized to its preferred size so the scroll pane below can compare it with
			// its own width.
			hg.setSize(hg.getPrefWidth(), hg.getPrefHeight());
			ScrollPaneH scrollPaneH = new ScrollPaneH(rootStage, hg);
			scrollPaneH.setSize(RootStage.GAME_WIDTH, hg.getPrefHeight() + 70f);
			PositionUtil.setCenter(scrollPaneH, 0, 30);

			setSize(scrollPaneH.getWidth(), scrollPaneH.getWidth());
			addActor(scrollPaneH);
			PositionUtil.setCenter(scrollPaneH, 0, 0);

			// スクロールできる場合のみ矢印を表示
			if(scrollPaneH.getWidth() < hg.getWidth()) {
				AtlasImage[] arrows = scrollPaneH.getAtlasImageArrows();
				addActor(arrows[0]);
				addActor(arrows[1]);

				float x = PositionUtil.IPhoneX.getSensorHousingOffset();
				PositionUtil.setAnchor(arrows[0], Align.left, 5 + x, 0);
				PositionUtil.setAnchor(arrows[1], Align.right, -5 - x, 0);
			}
		}

		/**
		 * Builds a cell whose group is sized to the scaled frame, so every anchor below is
		 * relative to the visible frame.
		 */
		private Group getRouletteCell(LimitedModelInterface model) {
			Group group = new Group();
			{
				TextureAtlas atlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
				AtlasImage cell = new AtlasImage(atlas.findRegion("limit_cel"));
				float scale = RootStage.GAME_HEIGHT * 0.66f / BASE_HEIGHT;
				cell.setScale(scale);
				group.addActor(cell);
				group.setSize(cell.getWidth() * cell.getScaleX(), cell.getHeight() * cell.getScaleY());
				PositionUtil.setCenter(cell, 0, 0);

				// Two images of the first item's shop decoration; the second is tinted 50% black
				// and drawn first as a drop shadow.
				DecoImage deco = DecoImage.create(rootStage.assetManager, model.getItemModels().get(0).shop.id);
				DecoImage decoShadow = DecoImage.create(rootStage.assetManager, model.getItemModels().get(0).shop.id);
				decoShadow.setColor(0, 0, 0, 0.5f);
				// Fits the decoration to the frame height and, when it is wider than the frame,
				// takes the smaller width fit: a 400-high frame and 200-high decoration give 2.0,
				// and a 300-wide frame with a 400-wide decoration gives 0.75, which wins.
				float scaleForDeco = (cell.getHeight() * cell.getScaleY()) / deco.getHeight();
				if(group.getWidth() < deco.getWidth()) {
					float desired = (cell.getWidth() * cell.getScaleX()) / deco.getWidth();
					if(desired < scaleForDeco) {
						scaleForDeco = desired;
					}
				}

				// The fitted scale is then multiplied by 6 / TextureAtlasConstants.SCALE.
				scaleForDeco = scaleForDeco * (6f / TextureAtlasConstants.SCALE);
				decoShadow.setScale(scaleForDeco);
				group.addActor(decoShadow);
				// The shadow sits 7 units right of and 7 units below the decoration, which is
				// anchored 35 up.
				PositionUtil.setAnchor(decoShadow, Align.bottom, 7, 28);
				deco.setScale(scaleForDeco);
				group.addActor(deco);
				PositionUtil.setAnchor(deco, Align.bottom, 0, OFFSET_DECO);

				Group timeGroup = makeLimitTimeIcon(model);
				group.addActor(timeGroup);
				PositionUtil.setAnchor(timeGroup, Align.left, -40, 15);

				LimitedChara chara = new LimitedChara(rootStage, model);
				group.addActor(chara);
				PositionUtil.setAnchor(chara, Align.bottomLeft, 0, 30);

				AbstractButton button = makeCellButton(model);
				button.setScale(button.getScaleX() * 1.2f);
				group.addActor(button);
				PositionUtil.setAnchor(button, Align.bottom, 0, -20);

				// 新着チェック
				if(newRoulettes.contains(model.getRoulette().id)) {
					NewIcon newIcon = new NewIcon(rootStage);
					newIcon.setScale(0.7f);
					group.addActor(newIcon);
					PositionUtil.setAnchor(newIcon, Align.bottom, 0, 25);
				}
			}

			return group;
		}

		/**
		 * Builds the remaining-time badge: a label, the red remaining value and its unit text on a
		 * base scaled to 0.66.
		 */
		private Group makeLimitTimeIcon(LimitedModelInterface model) {
			Group group = new Group();
			{
				AtlasImage base = new AtlasImage(limitAtlas.findRegion("limit_time_base01"));
				base.setScale(0.66f);
				group.setSize(base.getWidth() * base.getScaleX(), base.getHeight() * base.getScaleY());
				group.addActor(base);
				PositionUtil.setAnchor(base, Align.left, 0, 0);

				TextObject label = new TextObject(rootStage, 64, 32);
				autoDisposables.add(label);
				label.setFont(1);
				label.setText(LocalizeHolder.INSTANCE.getText("w_remaining"), 13f, Align.bottom, Color.BLACK, -1);
				group.addActor(label);
				PositionUtil.setAnchor(label, Align.topLeft, 18, -10);

				BitmapTextObject remaining = new BitmapTextObject(rootStage, 32, 32);
				autoDisposables.add(remaining);
				remaining.setFont(2);
				// setText returns measurements whose first entry is the rendered width, used below
				// to place the unit.
				int width = remaining.setText(model.getRemainingTime(), 20, 0, Color.RED, -1)[0];
				group.addActor(remaining);
				PositionUtil.setAnchor(remaining, Align.left, 18, -6);

				TextObject label2 = new TextObject(rootStage, 64, 32);
				autoDisposables.add(label2);
				label2.setFont(1);
				label2.setText(model.getRemainingTimeUnit(), 15f, Align.bottom, Color.BLACK, -1);
				group.addActor(label2);
				// The unit starts 4 units past the value's right edge: a center at 40 and a width
				// of 30 put it at 59.
				PositionUtil.setAnchor(label2, Align.left, remaining.getX(Align.center) + width / 2f + 4, -8);
			}

			return group;
		}

		private AbstractButton makeCellButton(LimitedModelInterface model) {
			CommonButton button = new CommonButton(rootStage) {
				@Override
				public void onClick() {
					// Each click opens a new lot scene for this model on top of this screen.
					LimitedLotScene scene = new LimitedLotScene(rootStage, farmScene, model);
					scene.showScene(LimitedScene.this);
				}

				@Override public void init() {
					super.init();
					TextureAtlas atlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
					TextureAtlas.AtlasRegion region = atlas.findRegion("common_icon_base3");
					AtlasImage bg = new AtlasImage(region) {
						@Override
						public void draw(Batch batch, float parentAlpha) {
							ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.33f, 5, -5);
							super.draw(batch, parentAlpha);
						}
					};
					imageGroup.addActor(bg);
					PositionUtil.setCenter(bg, 0, 0);

					TextObject label = new TextObject(rootStage, 256, 64);
					// Added to the enclosing group's list, so the label is disposed when the cell
					// group is disposed.
					RouletteGroup.this.autoDisposables.add(label);
					label.setFont(1);
					imageGroup.addActor(label);

					String title = model.getTitle(rootStage);
					int initialFontSize = 36;
					int width  = label.setText(title, initialFontSize, 0, Color.BLACK, -1)[0];

					// Shrinks the title one point at a time from 36 until it fits the label width,
					// stopping at 0 so a title too long for any size cannot loop forever.
					while(width > label.getWidth()) {
						initialFontSize--;
						if(initialFontSize <= 0) {
							break;
						}
						width = label.setText(model.getTitle(rootStage), initialFontSize, 0, Color.BLACK, -1)[0];
					}
					PositionUtil.setCenter(label, 0, 0);
				}
			};
			// The touch area grows to 1.5 times its width and 4 times its height and is anchored
			// at the bottom, so it extends upward over the cell.
			button.touchArea.setSize(button.touchArea.getWidth() * 1.5f, button.touchArea.getHeight() * 4.0f);
			PositionUtil.setAnchor(button.touchArea, Align.bottom, 0, 0);
			return button;
		}

		/**
		 * Placeholder cell used when there are no roulettes or a period is over.
		 */
		private Group getNotHeldCell() {
			Group group = new Group();
			{
				TextureAtlas atlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
				AtlasImage cell = new AtlasImage(atlas.findRegion("limit_cel"));
				float scale = RootStage.GAME_HEIGHT * 0.66f / BASE_HEIGHT;
				cell.setScale(scale);
				group.addActor(cell);
				group.setSize(cell.getWidth() * cell.getScaleX(), cell.getHeight() * cell.getScaleY());
				PositionUtil.setCenter(cell, 0, 0);

				AtlasImage box = new AtlasImage(limitAtlas.findRegion("limit_cel_next"));
				group.addActor(box);
				PositionUtil.setCenter(box, 0, 0);

				TextObject shadow = new TextObject(rootStage, 256, 64);
				autoDisposables.add(shadow);
				shadow.setFont(1);
				// The same text is drawn twice, once as a 55% black copy offset by (2, -2) behind
				// the white label, to give it a shadow.
				shadow.setText(LocalizeHolder.INSTANCE.getText("roulette_text6"), 22f, 0, new Color(0, 0, 0, 0.55f), -1);
				group.addActor(shadow);
				PositionUtil.setCenter(shadow, 2, -2);

				TextObject label = new TextObject(rootStage, 256, 64);
				autoDisposables.add(label);
				label.setFont(1);
				label.setText(LocalizeHolder.INSTANCE.getText("roulette_text6"), 22f, 0, Color.WHITE, -1);
				group.addActor(label);
				PositionUtil.setCenter(label, 0, 0);
			}

			return group;
		}

		/**
		 * Cell for guided mode, built like a roulette cell but with a fixed decoration and no time
		 * badge.
		 */
		private Group getTutorialCell(LimitedModelInterface model) {
			Group group = new Group();
			{
				TextureAtlas atlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
				AtlasImage cell = new AtlasImage(atlas.findRegion("limit_cel"));
				float scale = RootStage.GAME_HEIGHT * 0.66f / BASE_HEIGHT;
				cell.setScale(scale);
				group.addActor(cell);
				group.setSize(cell.getWidth() * cell.getScaleX(), cell.getHeight() * cell.getScaleY());
				PositionUtil.setCenter(cell, 0, 0);

				DecoImage deco = DecoImage.create(rootStage.assetManager, 1001);
				DecoImage decoShadow = DecoImage.create(rootStage.assetManager, 1001);
				decoShadow.setColor(0, 0, 0, 0.5f);
				float scaleForDeco = (cell.getHeight() * cell.getScaleY()) / deco.getHeight();
				if(group.getWidth() < deco.getWidth()) {
					float desired = (cell.getWidth() * cell.getScaleX()) / deco.getWidth();
					if(desired < scaleForDeco) {
						scaleForDeco = desired;
					}
				}

				scaleForDeco = scaleForDeco * (6f / TextureAtlasConstants.SCALE);
				decoShadow.setScale(scaleForDeco);
				group.addActor(decoShadow);
				PositionUtil.setAnchor(decoShadow, Align.bottom, 7, 28);
				deco.setScale(scaleForDeco);
				group.addActor(deco);
				PositionUtil.setAnchor(deco, Align.bottom, 0, OFFSET_DECO);

				LimitedChara chara = new LimitedChara(rootStage, model);
				group.addActor(chara);
				PositionUtil.setAnchor(chara, Align.bottomLeft, 0, 30);

				AbstractButton button = makeCellButton(model);
				button.setScale(button.getScaleX() * 1.2f);
				group.addActor(button);
				PositionUtil.setAnchor(button, Align.bottom, 0, -20);

				// Story 6 progress from 10 to 29 puts the arrow on the button, 30 to 99 disables
				// the button, and below 10 does neither.
				int storyId = UserDataManager.getStoryProgress(rootStage.gameData, 6);
				if (10 <= storyId && storyId < 30) {
					farmScene.storyManager.addArrow(button);
					PositionUtil.setAnchor(farmScene.storyManager.currentArrow, Align.center, 0, 100);
				} else if (30 <= storyId && storyId < 100) {
					button.setTouchable(Touchable.disabled);
				}

				// The new mark is always shown here, whatever newRoulettes holds.
				NewIcon newIcon = new NewIcon(rootStage);
				newIcon.setScale(0.7f);
				group.addActor(newIcon);
				PositionUtil.setAnchor(newIcon, Align.bottom, 0, 25);
			}

			return group;
		}

		@Override
		public void dispose() {
			// Text objects registered by the cell builders are disposed after the base disposal.
			super.dispose();
			for(Disposable disposable : autoDisposables) {
				disposable.dispose();
			}
		}
	}

	//	---------------------------------------------
	//	Inner class : Ribbon
	//	---------------------------------------------

	private class Ribbon extends AbstractComponent {

		protected Array<Disposable> autoDisposables = new Array<>();
		/**
		 * One label per model that exists at construction. After refresh() these same labels are
		 * reused, and setTexts adds more when the model count has grown.
		 */
		private final Array<TextObject> labels = new Array<>(3);
		private final VerticalGroup2 labelGroup = new VerticalGroup2();

		private Ribbon() {
			// Creates one label per model present when the ribbon is built during init.
			for(int i = 0; i < models.size; i++) {
				TextObject label = new TextObject(rootStage, 512, 32);
				autoDisposables.add(label);
				label.setFont(1);
				labels.add(label);
			}
		}

		@Override public void init() {
			TextureAtlas atlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
			TextureAtlas.AtlasRegion region = atlas.findRegion("common_window_ribon");
			AtlasImage bg = new AtlasImage(region) {
				@Override
				public void draw(Batch batch, float parentAlpha) {
					ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 5, -5);
					super.draw(batch, parentAlpha);
				}
			};
			bg.setScale(0.625f);
			setSize(bg.getWidth() * bg.getScaleX(), bg.getHeight() * bg.getScaleY());
			addActor(bg);
			PositionUtil.setAnchor(bg, Align.bottom, 0, 20);

			// Negative spacing makes the stacked lines overlap by 6 units.
			labelGroup.space(-6);
			addActor(labelGroup);
			PositionUtil.setCenter(labelGroup, 0, 25);

			setTexts();
		}

		/**
		 * Rebuilds the ribbon text from the current models and is used both on first layout and by
		 * update().
		 */
		private void setTexts() {
			if(labelGroup != null) {
				// Old labels are detached before the group is refilled so a shorter model list
				// leaves no stale lines.
				labelGroup.clear();
				labelGroup.remove();
			}

			int i = 0;
			for(LimitedModelInterface model : models) {
				// Only the first three models, indices 0 to 2, are listed.
				if(i > 2) break;

				StringBuilder sb = new StringBuilder(model.getTitle(rootStage));
				if (!isLimitedTutorial(rootStage)) {
					sb.append(" ").append(LocalizeHolder.INSTANCE.getText("w_event_period", "")).append(" ").append(model.getEndDateLabel(rootStage));
				}
				// Adds a label when refresh() has produced more models than existed at
				// construction.
				if(i >= labels.size) {
					TextObject extra = new TextObject(rootStage, 512, 32);
					autoDisposables.add(extra);
					extra.setFont(1);
					labels.add(extra);
				}
				TextObject label = labels.get(i);
				labelGroup.addActor(label);

				int initialFontSize = 20;
				int width  = label.setText(sb.toString(), initialFontSize, 0, Color.BLACK, -1)[0];

				// タイトルが長い場合は小さくする
				while(width > label.getWidth() * 0.7f) {
					initialFontSize--;
					if(initialFontSize <= 0) {
						break;
					}
					width = label.setText(sb.toString(), initialFontSize, 0, Color.BLACK, -1)[0];
				}
				++i;
			}

			// The group is resized to its new content before it is re-added and centered.
			labelGroup.setSize(labelGroup.getPrefWidth(), labelGroup.getPrefHeight());
			addActor(labelGroup);
			PositionUtil.setCenter(labelGroup, 0, 25);
		}

		/**
		 * Called by refresh() after models have been rebuilt, so the text follows the new list.
		 */
		public void update() {
			setTexts();
		}

		/**
		 * Disposes both the constructor labels and any added later in setTexts.
		 */
		@Override public void dispose() {
			super.dispose();
			for(Disposable disposable : autoDisposables) {
				disposable.dispose();
			}
		}
	}
}
