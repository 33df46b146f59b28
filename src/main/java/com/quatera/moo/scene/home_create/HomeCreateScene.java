/*
 * Builds the home-creation screen: a background, a title, an owned/max home counter, and a
 * horizontally scrolling row of category cards. refresh() rebuilds the whole category layer from a
 * fresh HomeCreateModel. It disposes the old cards and balloon, restores the saved scroll position
 * from session data, and starts a once-per-second action that updates each card's remaining time.
 * Touching a card saves the scroll position, clears the layer and opens a HomeCreateDecoScene. A
 * weekly bonus panel cycles through its bonus decos every four seconds when it has two or more.
 * Home tutorial story progress below 100 advances story actions on open and close, and it replaces
 * the close button with a hidden guide arrow.
 */
package com.quatera.moo.scene.home_create;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.CloseButton;
import com.quatera.moo.component.FillRectObject;
import com.quatera.moo.component.ScrollPaneH;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.WavyBorderObject;
import com.quatera.moo.component.home.HomeBgDecoImage;
import com.quatera.moo.component.home.HomeDecoImage;
import com.quatera.moo.constant.ColorConstants;
import com.quatera.moo.constant.HomeConstants;
import com.quatera.moo.entity.staticdata.CreateDeco;
import com.quatera.moo.entity.staticdata.CreateDecoHolder;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.ResourceManager;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SceneObject;
import com.quatera.moo.logic.HomeDataManager;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.scene.farm.home.HomeScene;
import com.quatera.moo.scene.home_create.layout.HomeCreateBalloon;
import com.quatera.moo.scene.home_create.layout.HomeCreateCategory;
import com.quatera.moo.scene.home_create.layout.HomeCreateRestTime;
import com.quatera.moo.scene.home_create.model.HomeCreateCategoryModel;
import com.quatera.moo.scene.home_create.model.HomeCreateDecoModel;
import com.quatera.moo.scene.home_create.model.HomeCreateModel;

public class HomeCreateScene extends SceneObject {
	/**
	 * Drop shadows drawn through ShadowUtils for the pencil icon, bonus ribbon and status balloon
	 * are shifted by this amount, +x and -y, so they fall right and down.
	 */
	public static final float SHADOW_OFFSET = 3;
	public static final float SHADOW_ALPHA = 0.4f;

	/**
	 * Replaced on every refresh(); buildWeekBonus() reads it, so it must be assigned before that
	 * call.
	 */
	HomeCreateModel model;
	private Group categorySelectLayer;
	public HomeCreateDecoScene decoScene;
	public HomeScene homeScene;
	public HomeCreateCategory currentCategory;
	private AtlasImage[] arrows;
	private ScrollPaneH scroll;
	public HomeCreateBalloon balloon;
	private TextObject created;
	private StatusBalloon window;
	private Group weekBonusGroup;
	public HomeCreateCategoryModel bonusCategoryModel;
	/**
	 * Position in the bonus deco list that the cycling action shows next; it wraps to 0 once it
	 * reaches the list size.
	 */
	private int bonusIndex;

	/**
	 * Cards currently shown. refresh() disposes them and removes them from autoDisposables before
	 * rebuilding, so no card is disposed twice.
	 */
	private Array<HomeCreateCategory> categories = new Array<>();

	// 演出中は戻る操作を受け付けない
	public boolean isDirecting = false;

	/**
	 * Requests the HOME_CREATE atlas, which dispose() unloads. If the home tutorial story is
	 * active with recorded progress below 100, it advances the story one step.
	 */
	public HomeCreateScene(final RootStage rootStage, final HomeScene homeScene) {
		super(rootStage);
		homeScene.farmScene.iconLayer.homeIconLayer.diyButton.setBlink(false);
		ResourceManager.INSTANCE.loadTextureAtlas(ResourceManager.TextureAtlasSet.HOME_CREATE);
		this.homeScene = homeScene;

		if (homeScene.storyManager.isActive()) {
			Integer progress = rootStage.gameData.userData.storyProgress.get(HomeScene.HOME_TUTORIAL_STORY_ID);
			if (progress != null && progress < 100) {
				homeScene.storyManager.nextAction();
			}
		}
	}

	@Override
	protected void init(final Group group) {
		// Blocks until queued assets are loaded, including the atlas requested in the constructor,
		// so the assetManager.get calls below find them.
		rootStage.assetManager.finishLoading();

		initBg(group);

		TextObject title = new TextObject(rootStage, 256, 32);
		title.setFont(1);
		title.setText(LocalizeHolder.INSTANCE.getText("home_create1"), 30, 0, Color.WHITE, -1);
		group.addActor(title);
		PositionUtil.setAnchor(title, Align.top, 0, -20);
		autoDisposables.add(title);

		// Holds the pencil icon, the owned-home count and the "/max" limit, placed 200 units right
		// of top centre.
		Group countGroup = new Group();
		countGroup.setSize(200, 32);
		group.addActor(countGroup);
		PositionUtil.setAnchor(countGroup, Align.top, 200, -20);

		TextureAtlas atlas = rootStage.assetManager.get("image/home_create/home_create.txt", TextureAtlas.class);
		AtlasImage pencil = new AtlasImage(atlas.findRegion("create_lv_icon")) {
			@Override
			public void draw(final Batch batch, final float parentAlpha) {
				ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, SHADOW_ALPHA, SHADOW_OFFSET, -SHADOW_OFFSET);
				super.draw(batch, parentAlpha);
			}
		};
		// Scales the icon to 30 units wide whatever the region size; for example, a 60-wide region
		// gets scale 0.5.
		pencil.setScale(30 / pencil.getWidth());
		countGroup.addActor(pencil);
		PositionUtil.setAnchor(pencil, Align.center, -80, 0);

		// Kept in a field because refresh() rewrites this count after homes are created.
		created = new TextObject(rootStage, 64, 32);
		created.setFont(2);
		String text = String.valueOf(HomeDataManager.getOwnHomeCount(rootStage.gameData));
		created.setText(text, 30, 8, Color.WHITE, -1);
		countGroup.addActor(created);
		PositionUtil.setAnchor(created, Align.center, -50, -3);
		autoDisposables.add(created);

		TextObject limit = new TextObject(rootStage, 64, 32);
		limit.setFont(2);
		limit.setText("/" + String.valueOf(HomeDataManager.getMaxHomeCount(rootStage.gameData)), 30, 4, Color.WHITE, -1);
		countGroup.addActor(limit);
		PositionUtil.setAnchor(limit, Align.center, 17, -3);
		autoDisposables.add(limit);

		// カテゴリ選択が入るレイヤ
		categorySelectLayer = new Group();
		// Full-screen size, so anchors used inside the layer place children relative to the whole
		// scene.
		categorySelectLayer.setSize(group.getWidth(), group.getHeight());
		group.addActor(categorySelectLayer);

		// Must run last, because refresh() uses categorySelectLayer and created.
		refresh();
	}

	void refresh() {
		// Drops the per-second timer and the bonus cycling action left by a previous refresh, so
		// repeated refreshes don't stack timers.
		clearActions();
		categorySelectLayer.clear();
		model = new HomeCreateModel(rootStage.gameData, rootStage.environment.getTimeZone());
		rootStage.bgmManager.play("create");

		buildWeekBonus();
		String text = String.valueOf(HomeDataManager.getOwnHomeCount(rootStage.gameData));
		created.setText(text, 30, 8, Color.WHITE, -1);

		// カテゴリは横スクロールで並べる
		Group group = new Group();
		// Running x position across the row, starting with 20 units of left padding.
		class WidthAccumulator {
			private float width = 0;
		}
		WidthAccumulator widthAccumulator = new WidthAccumulator();
		widthAccumulator.width = 20;
		group.setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT - 175);
		scroll = new ScrollPaneH(rootStage, group);
		scroll.setSize(group.getWidth(), group.getHeight());

		for (HomeCreateCategory current : categories) {
			current.dispose();
			autoDisposables.removeValue(current, true);
		}
		categories.clear();

		for (HomeCreateCategoryModel categoryModel : model.categoryModels) {
			HomeCreateCategory category = new HomeCreateCategory(rootStage, this, categoryModel);
			categories.add(category);
			// A locked category opens an unlock window once its chara status and tutorial checks
			// pass and its unlock_number is at most the total creation count. Each qualifying
			// category shows its own window.
			if (!categoryModel.data.unlocked
					&& HomeCreateCategoryModel.checkCreateCharaStatus(rootStage.gameData, categoryModel.createType)
					&& HomeCreateCategoryModel.checkTutorialFinish(rootStage.gameData, categoryModel.createType)
					&& categoryModel.createType.unlock_number <= HomeCreateDataManager.getAllTotalCount(rootStage.gameData)) {
				new HomeCreateCharaUnlockWindow(rootStage, categoryModel.createType, null).showScene(this);
			}

			group.addActor(category);
			// Each card's right edge lands on the running width, then a 10-unit gap is added. With
			// cards 200 wide: first x=20 and running width 230, second x=230 and running width
			// 440.
			widthAccumulator.width += category.getWidth();
			category.setY(group.getHeight() / 2 - category.getHeight() / 2);
			category.setX(widthAccumulator.width - category.getWidth());
			widthAccumulator.width += 10;
			autoDisposables.add(category);
		}
		// Content width is 20 + sum of card widths + 10 per card, including the trailing gap. It
		// is set before layout() so the scroll pane knows its extent.
		group.setWidth(widthAccumulator.width);

		scroll.layout();
		categorySelectLayer.addActor(scroll);
		PositionUtil.setAnchor(scroll, Align.center, 0, 10);

		addArrows(categorySelectLayer);
		// Restores the offset saved by touchCategory() or closeScene().
		float scrollX = rootStage.gameData.sessionData.homeCreateScroll;
		scroll.setScrollX(scrollX);
		scroll.updateVisualScroll();

		// The previous balloon is disposed and deregistered before being replaced, matching how
		// the cards are handled.
		if (balloon != null) {
			balloon.dispose();
			autoDisposables.removeValue(balloon, true);
		}
		balloon = new HomeCreateBalloon(rootStage, this);
		categorySelectLayer.addActor(balloon);
		PositionUtil.setAnchor(balloon, Align.right, 0, 0);
		autoDisposables.add(balloon);

		// During the tutorial (missing progress counts as 0), a guide arrow is attached to the
		// CREATE_TYPE_MOOMIN_PAPA card, 80 units above centre, and starts hidden. No close button
		// is added in this branch.
		if (homeScene.storyManager.isActive()) {
			Integer progress = rootStage.gameData.userData.storyProgress.get(HomeScene.HOME_TUTORIAL_STORY_ID);
			if ((progress != null ? progress : 0) < 100) {
				for (HomeCreateCategory category : categories) {
					if (HomeConstants.CREATE_TYPE_MOOMIN_PAPA == category.model.createType.id) {
						homeScene.storyManager.addArrow(category);
						PositionUtil.setAnchor(homeScene.storyManager.currentArrow, Align.center, 0, 80);
						homeScene.storyManager.currentArrow.setVisible(false);
					}
				}
			}
		} else {
			// 閉じるボタン
			CloseButton close = new CloseButton(rootStage) {
				@Override
				public void onClick() {
					HomeCreateScene.this.closeScene();
				}
			};
			// Shrinks the standard close button to 79% of its current scale.
			close.setScale(close.getScaleX() * 0.79f);
			categorySelectLayer.addActor(close);
			PositionUtil.setAnchor(close, Align.topRight,
					-5 - PositionUtil.IPhoneX.getCornerOffsetX(), -5 - PositionUtil.IPhoneX.getCornerOffsetY());
		}
		// When the deco type window flag is set, the restored scroll is overridden to the leftmost
		// position. The flag is then cleared so this happens only once.
		if (HomeCreateModel.isShowDecoTypeWindow(rootStage.gameData)) {
			scroll.setScrollX(0);
			scroll.updateVisualScroll();
			rootStage.gameData.sessionData.isShowDecoTypeWindow = false;
		}
		// Each second, every card's remaining time is recomputed from the current clock. Made
		// categories refresh their card, and the balloon too when the card is the selected one and
		// no directing is running.
		this.addAction(Actions.forever(Actions.delay(1, Actions.run(new Runnable() {
			@Override
			public void run() {
				for (HomeCreateCategory category : categories) {
					category.restTime.refresh(HomeCreateDataManager.getRestTime(rootStage.gameData, category.model.createType, System.currentTimeMillis()));
					if (HomeCreateDataManager.isMade(rootStage.gameData, category.model.createType)) {
						category.refresh();
						if (category == currentCategory && !isDirecting) {
							balloon.refresh();
						}
					}
				}
			}
		}))));

	}

	private void initBg(final Group group) {
		TextureAtlas atlas = rootStage.assetManager.get("image/home_create/home_create.txt", TextureAtlas.class);

		Color bgColor = ColorConstants.HOME_STORAGE_BG;
		FillRectObject bg = new FillRectObject(bgColor.r, bgColor.g, bgColor.b, 1);
		// Sized from the parent, so the scene must already be attached when init runs.
		bg.setSize(getParent().getWidth(), getParent().getHeight());
		group.addActor(bg);

		TextureAtlas bgAtlas = rootStage.assetManager.get("image/store_illust_background.txt", TextureAtlas.class);
		AtlasImage image = new AtlasImage(bgAtlas.findRegion("store_illust_background"));
		// 背景画像をゲーム画面の幅に合わせる
		float scale = RootStage.GAME_WIDTH * image.getScaleX() / image.getWidth();
		Color imageColor = image.getColor();
		// Keeps 40% of the image's existing alpha so it reads as a faint backdrop.
		image.setColor(imageColor.r, imageColor.g, imageColor.b, imageColor.a * 0.4f);
		image.setScale(scale);
		group.addActor(image);
		PositionUtil.setCenter(image, 0, 0);

		// 紙
		WavyBorderObject border = new WavyBorderObject(rootStage, RootStage.GAME_WIDTH, 79);
		border.setColor(0, 0, 0, 0.2f);
		border.setFlip(false, true);
		group.addActor(border);
		PositionUtil.setAnchor(border, Align.top, 0, 0);

		WavyBorderObject border2 = new WavyBorderObject(rootStage, RootStage.GAME_WIDTH, 79);
		group.addActor(border2);

		AtlasImage chara1 = new AtlasImage(atlas.findRegion("create_illust_chara1"));
		chara1.setOrigin(Align.bottomLeft);
		chara1.setScale(chara1.getScaleX() * 0.88f);
		group.addActor(chara1);
		PositionUtil.setAnchor(chara1, Align.bottomLeft, 20, 0);

		AtlasImage chara2 = new AtlasImage(atlas.findRegion("create_illust_chara2"));
		chara2.setOrigin(Align.bottomRight);
		chara2.setScale(chara2.getScaleX() * 0.88f);
		group.addActor(chara2);
		PositionUtil.setAnchor(chara2, Align.bottomRight, -20, 0);
	}

	private void buildWeekBonus() {
		TextureAtlas atlas = rootStage.assetManager.get("image/home_create/home_create.txt", TextureAtlas.class);
		// The old panel is removed before the early returns, so it disappears when there is no
		// bonus category or the list is empty.
		if (weekBonusGroup != null) {
			weekBonusGroup.remove();
		}
		bonusCategoryModel = model.getBonusCategory();
		if (bonusCategoryModel == null) {
			return;
		}
		final Array<CreateDeco> bonusDecoList = bonusCategoryModel.getBonusDecoList();
		if (bonusDecoList.size <= 0) {
			return;
		}

		weekBonusGroup = new Group();
		AtlasImage window = new AtlasImage(atlas.findRegion("create_window_ribon")) {
			@Override
			public void draw(final Batch batch, final float parentAlpha) {
				ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, SHADOW_ALPHA, SHADOW_OFFSET, -SHADOW_OFFSET);
				super.draw(batch, parentAlpha);
			}
		};
		window.setScale(1.2f, 0.95f);
		// Group size ignores child scale, so the ribbon's scaled dimensions are used to size it.
		weekBonusGroup.setSize(window.getWidth() * window.getScaleX(), window.getHeight() * window.getScaleY());
		categorySelectLayer.addActor(weekBonusGroup);
		PositionUtil.setAnchor(weekBonusGroup, Align.bottom, 0, 0);

		weekBonusGroup.addActor(window);
		PositionUtil.setAnchor(window, Align.center, 0, 0);

		String title = String.valueOf(bonusCategoryModel.createType.getBonusName(rootStage.gameData.sessionData.lang));
		TextObject name = new TextObject(rootStage, 512, 32);
		name.setFont(1);
		autoDisposables.add(name);
		name.setText(title, 20, 0, HomeCreateRestTime.TIME_COLOR, -1);
		weekBonusGroup.addActor(name);
		PositionUtil.setAnchor(name, Align.center, 60, 10);

		// Text is set per deco by buildWeekBonusDeco(), which also fits its width.
		final TextObject sentence = new TextObject(rootStage, 1024, 32);
		sentence.setFont(1);
		autoDisposables.add(sentence);
		weekBonusGroup.addActor(sentence);
		PositionUtil.setAnchor(sentence, Align.center, 60, -15);

		// 家デコ
		final Group decoGroup = new Group();
		decoGroup.setSize(90, 90);
		decoGroup.setOrigin(Align.center);
		weekBonusGroup.addActor(decoGroup);
		PositionUtil.setAnchor(decoGroup, Align.center, 260, 0);
		final CreateDeco firstDeco = bonusDecoList.get(0);
		buildWeekBonusDeco(decoGroup, firstDeco, sentence, bonusCategoryModel);

		// Each cycle runs for 4 seconds. With two decos: at t=0 deco 0 is rebuilt and the index
		// becomes 1. At t=3 the group squashes. At t=4 deco 1 appears and the index wraps to 0.
		if (2 <= bonusDecoList.size) {
			this.addAction(Actions.forever(Actions.sequence(
					Actions.run(new Runnable() {
						@Override
						public void run() {
							decoGroup.clear();
							CreateDeco deco = bonusDecoList.get(bonusIndex);
							bonusIndex++;
							if (bonusDecoList.size <= bonusIndex) {
								bonusIndex = 0;
							}
							buildWeekBonusDeco(decoGroup, deco, sentence, bonusCategoryModel);
						}
					}),
					Actions.delay(3),
					Actions.run(new Runnable() {
						@Override
						public void run() {
							// Collapses only the x scale over 0.5s; the next buildWeekBonusDeco()
							// scales back to 1,1, giving a flip effect.
							decoGroup.addAction(Actions.scaleTo(0, decoGroup.getScaleY(), 0.5f, Interpolation.swing));
						}
					}),
					Actions.delay(1))));
		}
	}

	private void buildWeekBonusDeco(final Group parent, final CreateDeco deco, final TextObject sentence, final HomeCreateCategoryModel category) {
		Actor actor = HomeCreateScene.getDecoImage(rootStage, deco.id);
		// Fits the image inside the parent group (90x90 for the bonus panel).
		actor.setScale(HomeCreateLogic.getHomeFitScale(actor, parent.getWidth(), parent.getHeight()));
		parent.addActor(actor);
		PositionUtil.setAnchor(actor, Align.center, 0, 0);
		parent.addAction(Actions.scaleTo(1, 1, 0.5f, Interpolation.swing));

		final float infoWindowWidth = 400;
		// flap is how far half the text may extend beyond half the deco area: 400/2 - 90/2 = 155
		// for the bonus panel.
		float flap = infoWindowWidth / 2 - parent.getWidth() / 2;
		String sentenceText = String.valueOf(category.createType.getBonusSentence(rootStage.gameData.sessionData.lang, deco));
		int[] size = sentence.setText(sentenceText, 18, 0, Color.BLACK, -1);
		// The sentence object is reused across decos, so scale and anchor are reset before fitting
		// new text.
		sentence.setScale(1);
		PositionUtil.setAnchor(sentence, Align.center, 60, -15);
		if (size[0] <= 0) {
			return;
		}

		// size[0] / 2 is integer division. A width of 340 gives half 170 and remain 15, shifting
		// the text left to x=45. A width of 500 gives remain 95, so the text is anchored at 30 and
		// scaled 360/500=0.72. Widths up to 311 keep the default.
		float remain = size[0] / 2 - flap;
		if (size[0] / 2 > flap) {
			if (remain < 30) {
				PositionUtil.setAnchor(sentence, Align.center, 60 - remain, -15);
			} else {
				PositionUtil.setAnchor(sentence, Align.center, 30, -15);
				sentence.setScale(360 / (float) size[0]);
			}
		}
	}

	public void touchCategory(final HomeCreateCategory c) {
		// Saved so refresh() and later openings restore this position.
		rootStage.gameData.sessionData.homeCreateScroll = scroll.getScrollX();
		this.currentCategory = c;
		// Removes the category UI while the deco scene is shown; only refresh() rebuilds the
		// layer's contents.
		categorySelectLayer.clear();

		decoScene = new HomeCreateDecoScene(rootStage, this, new HomeCreateDecoModel(rootStage.gameData, c.model));
		decoScene.showScene(this);
	}

	private void addArrows(final Group categorySelectLayer) {
		// Arrow 0 goes on the left edge and arrow 1 on the right, each inset by 8 units plus the
		// sensor-housing offset.
		arrows = scroll.getAtlasImageArrows();
		categorySelectLayer.addActor(arrows[0]);
		categorySelectLayer.addActor(arrows[1]);

		float offset = PositionUtil.IPhoneX.getSensorHousingOffset();
		PositionUtil.setAnchor(arrows[0], Align.left, 8 + offset, 0);
		PositionUtil.setAnchor(arrows[1], Align.right, -8 - offset, 0);
	}

	/**
	 * Keeps at most one status balloon: any previous one is removed, disposed and deregistered.
	 * The new one is attached to the target card, 30 units above its centre.
	 */
	public void showStatusWindow(final HomeCreateCategory target, final String message) {
		if (window != null) {
			window.remove();
			window.dispose();
			autoDisposables.removeValue(window, true);
		}

		rootStage.seManager.play("se/ok_mes.wav");
		target.addActor(window = new StatusBalloon(message));
		PositionUtil.setCenter(this.window, 0, 30);
		autoDisposables.add(window);
	}

	/**
	 * Resolves a deco id to a home or home-background image, and returns null for any other deco
	 * type.
	 */
	public static Actor getDecoImage(final RootStage stage, final int decoId) {
		CreateDeco deco = CreateDecoHolder.INSTANCE.findById(decoId);
		if (deco.deco_type == CreateDeco.DECO_TYPE_HOME) {
			return HomeDecoImage.createHomeDecoImage(stage.assetManager, deco.deco_id);
		} else if (deco.deco_type == CreateDeco.DECO_TYPE_HOME_BG) {
			return HomeBgDecoImage.createHomeDecoImage(stage.assetManager, deco.deco_id);
		}
		return null;
	}

	@Override
	public void closeScene() {
		super.closeScene();
		// Saved after super.closeScene(), while the scroll pane field is still available.
		rootStage.gameData.sessionData.homeCreateScroll = scroll.getScrollX();

		homeScene.farmScene.iconLayer.showHomeStorageBadge(HomeDataManager.getNewDecoSize(rootStage.gameData));
		rootStage.bgmManager.play("home2");
		// Mirrors the constructor: an unfinished tutorial advances the story; otherwise HomeScene
		// checks its own tutorials.
		if (homeScene.storyManager.isActive()) {
			Integer progress = rootStage.gameData.userData.storyProgress.get(HomeScene.HOME_TUTORIAL_STORY_ID);
			if (progress != null && progress < 100) {
				homeScene.storyManager.nextAction();
			}
		} else {
			homeScene.checkTutorial();
		}
	}

	@Override
	protected void dispose() {
		// Releases the atlas loaded in the constructor and refreshes the status window on the farm
		// icon layer.
		ResourceManager.INSTANCE.unloadTextureAtlas(ResourceManager.TextureAtlasSet.HOME_CREATE);
		homeScene.farmScene.iconLayer.refreshStatusWindow();
	}

	@Override
	protected void onBack() {
		// Back is ignored during directing and whenever any story is active.
		if (!isDirecting && !homeScene.storyManager.isActive()) {
			super.onBack();
		}
	}

	/**
	 * Info window shown over a category card. Clicking it detaches it without disposing; disposal
	 * happens when it is replaced or through autoDisposables.
	 */
	private class StatusBalloon extends AbstractComponent {
		public final TextObject desc;
		private String text;

		public StatusBalloon(final String text) {
			desc = new TextObject(rootStage, 256, 256);
			this.text = text;
			TextureAtlas commonAtlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
			AtlasImage image = new AtlasImage(commonAtlas.findRegion("common_window_info")) {
				@Override
				public void draw(final Batch batch, final float parentAlpha) {
					ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, SHADOW_ALPHA, SHADOW_OFFSET, -SHADOW_OFFSET);
					super.draw(batch, parentAlpha);
				}
			};
			setSize(image.getWidth(), image.getHeight());
			addActor(image);
			PositionUtil.setCenter(image, 0, 0);
			this.addActor(desc);
			PositionUtil.setCenter(desc, 0, 25);

			addListener(new ClickListener() {
				@Override
				public void clicked(final InputEvent event, final float x, final float y) {
					StatusBalloon.this.remove();
				}
			});
		}

		@Override
		public void init() {
			// Text is rendered here rather than in the constructor, with a wrap width of 250.
			desc.setFont(1);
			desc.setText(text, 21, 0, Color.BLACK, 250);
		}

		@Override
		public void dispose() {
			desc.dispose();
		}
	}
}
