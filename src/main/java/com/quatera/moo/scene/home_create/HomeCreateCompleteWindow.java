/*
 * Shows the result popup after a decoration is created: the decoration's image scaled to fit, one
 * star per rarity point, its localized name and a series of scene2d animations. init builds the
 * actors and calls showAction, which plays an optional "new" letter drop and a rare-badge pop,
 * adding their lengths to a running delay v. If the category's creation level is not 4, the window
 * hides itself after that delay and opens HomeCreateSkillUpWindow; at level 4 it calls showButton
 * directly. showButton animates the remaining-count panel, then adds the put button and, outside
 * the tutorial, a close button. Both buttons finish through close, which records the purchase,
 * deploys the model and closes this window and the deco scene.
 */
package com.quatera.moo.scene.home_create;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.ParallelAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.CloseButton;
import com.quatera.moo.component.EdgingTextObject;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.dialog.CommonWindow;
import com.quatera.moo.component.effect.KiraEffectObject;
import com.quatera.moo.component.effect.KiraKiraEffectObject;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.HomeCreateData;
import com.quatera.moo.entity.staticdata.CreateDeco;
import com.quatera.moo.entity.staticdata.Home;
import com.quatera.moo.entity.staticdata.HomeBg;
import com.quatera.moo.entity.staticdata.HomeBgHolder;
import com.quatera.moo.entity.staticdata.HomeHolder;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.CollectionManager;
import com.quatera.moo.logic.HomeDataManager;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.scene.collection.layout.Star;
import com.quatera.moo.scene.farm.home.HomeScene;
import com.quatera.moo.scene.home_create.layout.HomeCreateButton;
import com.quatera.moo.scene.home_create.layout.HomeCreateRestTime;
import com.quatera.moo.scene.home_create.model.HomeCreateCategoryModel;
import com.quatera.moo.scene.home_create.model.HomeCreateDecoModel;
import com.quatera.moo.scene.home_storage.model.HomeBgDecoModel;
import com.quatera.moo.scene.home_storage.model.HomeDecoModel;

public class HomeCreateCompleteWindow extends CommonWindow {

	/**
	 * Fixed 620x380 container for the popup art; the rare badge and its sparkle effect are placed
	 * at the same offset inside it.
	 */
	private Group baseGroup;
	private HomeCreateData.HomeCreateCategoryData data;
	private HomeCreateDecoScene decoScene;
	/**
	 * Letter images of the "new" banner; they exist only when the decoration is obtained for the
	 * first time, and showAction touches them only when newGroup is non-null.
	 */
	private AtlasImage imgW;
	private AtlasImage imgE;
	private AtlasImage imgN;
	private Group newGroup;
	/**
	 * Created only for rarity 3 or higher; it starts fully transparent and showAction reveals it.
	 */
	private Group rareGroup;
	private RootStage rootStage;
	/**
	 * Stays null until showButton's callback runs, and also on the story and tutorial paths, which
	 * makes onBack do nothing.
	 */
	private CloseButton closeButton;
	private HomeCreateButton putButton;
	private EdgingTextObject lestCountText;
	private EdgingTextObject lestText;
	/**
	 * Remaining count read in buildLestAction; the first-get animation later shows this value
	 * minus one.
	 */
	private int lestCnt;
	private Group lestGroup;

	/**
	 * Only stores references and reads the category data; no actors exist until init runs.
	 */
	public HomeCreateCompleteWindow(final RootStage rootStage, final HomeCreateDecoScene decoScene) {
		super(rootStage);
		this.rootStage = rootStage;
		this.decoScene = decoScene;
		data = HomeCreateDataManager.getCategoryData(rootStage.gameData, decoScene.model.categoryModel.createType.id);
		openSe = "se/success1.mp3";
	}

	@Override
	protected void init(final Group root) {
		super.init(root);

		baseGroup = new Group();
		baseGroup.setSize(620, 380);
		window.addActor(baseGroup);
		PositionUtil.setCenter(baseGroup, -5, 0);
		// AssetManager.get throws if an atlas is not loaded, so all three atlases must be loaded
		// before the window opens.
		TextureAtlas atlas = rootStage.assetManager.get(TextureAtlasConstants.ROULETTE, TextureAtlas.class);
		TextureAtlas create = rootStage.assetManager.get("image/home_create/home_create.txt", TextureAtlas.class);
		TextureAtlas common = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);

		AtlasImage bg = new AtlasImage(atlas.findRegion("roulette_popup_bg"));
		baseGroup.addActor(bg);
		// Non-uniform scale that stretches the background to cover baseGroup exactly, whatever the
		// size of the region.
		bg.setScale(baseGroup.getWidth() / bg.getWidth(), baseGroup
				.getHeight() / bg.getHeight());
		PositionUtil.setCenter(bg, 0, 5);

		AtlasImage base = new AtlasImage(atlas.findRegion("roulette_popup_base"));
		// The inner panel is stretched to 420x300 in the same way.
		base.setScale(420 / base.getWidth(), 300 / base.getHeight());
		baseGroup.addActor(base);
		PositionUtil.setCenter(base, 0, 5);

		final Actor image = HomeCreateScene.getDecoImage(rootStage, decoScene.model.createDeco.id);
		// The fit area is 120px shorter than baseGroup, which leaves room for the star row and the
		// name.
		image.setScale(HomeCreateLogic.getHomeFitScale(image, baseGroup.getWidth(), baseGroup
				.getHeight() - 120));
		// Enlarges very small decorations when both scaled sides are under 100px. It takes the
		// larger of the two ratios: at 50x80 the ratios are 2 and 1.25, so s = 2 and the new scale
		// is 2 * 6 / TextureAtlasConstants.SCALE.
		if (image.getWidth() * image.getScaleX() < 100 && image.getHeight() * image.getScaleY() < 100) {
			float scaleX = 100 / (image.getWidth() * image.getScaleX());
			float scaleY = 100 / (image.getHeight() * image.getScaleY());
			float s = scaleY < scaleX ? scaleX : scaleY;
			image.setScale(s * 6 / TextureAtlasConstants.SCALE);
		}
		baseGroup.addActor(image);
		PositionUtil.setAnchor(image, Align.center, -5, 0);

		KiraEffectObject kira = new KiraEffectObject(rootStage.assetManager);
		baseGroup.addActor(kira);
		PositionUtil.setAnchor(kira, Align.center, -5, 5);

		int rarity = decoScene.model.categoryModel.data.rare;
		// The badge is only built at rarity 3 or above; lower rarities get stars only.
		if (3 <= rarity) {
			rareGroup = new Group();
			// Alpha 0 keeps the badge hidden until the rare animation in showAction fades it in.
			rareGroup.setColor(rareGroup.getColor().r, rareGroup.getColor().g, rareGroup.getColor().b, 0);
			AtlasImage label = new AtlasImage(create.findRegion("create_rarity_base")) {

				@Override
				public void draw(Batch batch, float parentAlpha) {
					ShadowUtils.drawShadow(this, sprite, batch, parentAlpha,
							0.4f, 3, -3);
					super.draw(batch, parentAlpha);
				}
			};
			label.setScale(1.13f);
			rareGroup.setSize((label.getWidth()) * label.getScaleX(), (label.getHeight()) * label.getScaleY());
			baseGroup.addActor(rareGroup);
			PositionUtil.setCenter(rareGroup, -180, 100);
			rareGroup.addActor(label);
			PositionUtil.setCenter(label, 0, 0);

			AtlasImage rare = null;
			// Because this block needs rarity >= 3, one branch always assigns rare: 5 and up uses
			// the super-rare art, 3 and 4 the rare art. The region name ends in the lower-cased
			// session language name.
			if (5 <= rarity) {
				rare = new AtlasImage(atlas.findRegion("roulette_popup_superrare_" + rootStage.gameData.sessionData.lang.name().toLowerCase()));
			} else if (3 == rarity || 4 == rarity) {
				rare = new AtlasImage(atlas.findRegion("roulette_popup_rare_" + rootStage.gameData.sessionData.lang.name().toLowerCase()));
			}

			rare.setScale(0.95f);
			rareGroup.addActor(rare);
			PositionUtil.setCenter(rare, 0, 0);
		}

		Group star = new Group();
		int wait = 10;
		// Fifty pixels per star plus a 10px gap between stars, so the row can be centred. For
		// example, rarity 3 gives 150 + 20 = 170 wide, with stars at x = 0, 60 and 120.
		star.setSize((50 * rarity + wait * (rarity - 1)), 50);
		int pos = 0;
		for (int i = 0; i < rarity; i++) {
			Star yellow = Star.largeYellow(rootStage);
			star.addActor(yellow);
			yellow.setScale(0.6f);
			PositionUtil.setAnchor(yellow, Align.bottomLeft, pos, 0);
			pos += (50 + wait);
		}
		baseGroup.addActor(star);
		PositionUtil.setAnchor(star, Align.bottom, 0, 40);

		// The "new" banner is built only on the first acquisition; the same check decides whether
		// buildLestAction animates.
		if (HomeCreateDecoModel.isFirstGetDeco(rootStage.gameData, decoScene.model.createDeco)) {
			newGroup = new Group();
			baseGroup.addActor(newGroup);
			PositionUtil.setAnchor(newGroup, Align.center, 0, 0);
			// Each letter has a drop shadow and starts transparent; showAction drops them in.
			imgN = new AtlasImage(create.findRegion("create_get_new1")) {

				@Override
				public void draw(Batch batch, float parentAlpha) {
					ShadowUtils.drawShadow(this, sprite, batch, parentAlpha,
							0.4f, 3, -3);
					super.draw(batch, parentAlpha);
				}
			};
			imgN.setScale(1.3f);
			newGroup.addActor(imgN);
			PositionUtil.setAnchor(imgN, Align.center, -55, 0);
			imgN.setColor(imgN.getColor().r, imgN.getColor().g, imgN
					.getColor().b, 0);

			imgE = new AtlasImage(create.findRegion("create_get_new2")) {

				@Override
				public void draw(Batch batch, float parentAlpha) {
					ShadowUtils.drawShadow(this, sprite, batch, parentAlpha,
							0.4f, 3, -3);
					super.draw(batch, parentAlpha);
				}
			};
			imgE.setScale(1.3f);
			newGroup.addActor(imgE);
			PositionUtil.setAnchor(imgE, Align.center, 0, 0);
			imgE.setColor(imgE.getColor().r, imgE.getColor().g, imgE
					.getColor().b, 0);

			imgW = new AtlasImage(create.findRegion("create_get_new3")) {

				@Override
				public void draw(Batch batch, float parentAlpha) {
					ShadowUtils.drawShadow(this, sprite, batch, parentAlpha,
							0.4f, 3, -3);
					super.draw(batch, parentAlpha);
				}
			};
			imgW.setScale(1.3f);
			newGroup.addActor(imgW);
			PositionUtil.setAnchor(imgW, Align.center, 60, 0);
			imgW.setColor(imgW.getColor().r, imgW.getColor().g, imgW
					.getColor().b, 0);
		}

		// The ribbon is added to the window before nameText, so it draws underneath the name.
		AtlasImage newImg = new AtlasImage(common.findRegion("common_window_ribon")) {

			@Override
			public void draw(Batch batch, float parentAlpha) {
				ShadowUtils.drawShadow(this, sprite, batch, parentAlpha,
						0.4f, 3, -3);
				super.draw(batch, parentAlpha);
			}
		};
		newImg.setScale(0.6f);
		window.addActor(newImg);
		PositionUtil.setAnchor(newImg, Align.center, 0, 200);

		TextObject nameText = new TextObject(rootStage, 512, 32);
		nameText.setFont(1);
		String name = "";
		// The name is the main name plus the sub-name in the session language. Any other deco type
		// leaves it empty.
		if (decoScene.model.createDeco.deco_type == CreateDeco.DECO_TYPE_HOME) {
			Home home = HomeHolder.INSTANCE.findById(decoScene.model.createDeco.deco_id);
			name = home.getName(rootStage.gameData.sessionData.lang) + home
					.getSubName(rootStage.gameData.sessionData.lang);
		} else if (decoScene.model.createDeco.deco_type == CreateDeco.DECO_TYPE_HOME_BG) {
			HomeBg homeBg = HomeBgHolder.INSTANCE.findById(decoScene.model.createDeco.deco_id);
			name = homeBg.getName(rootStage.gameData.sessionData.lang) + homeBg
					.getSubName(rootStage.gameData.sessionData.lang);
		}
		// shrink the font until the name fits in 400px
		int fontSize = 28;
		int[] result = nameText.setText(name, fontSize, 0, Color.BLACK, -1);
		// setText returns a result whose first element is checked against 400. The size is
		// decremented before the test, so the smallest size tried is 1 and the loop stops once it
		// would reach 0.
		while (result[0] > 400 && 0 < --fontSize) {
			result = nameText.setText(name, fontSize, 0, Color.BLACK, -1);
		}
		window.addActor(nameText);
		PositionUtil.setAnchor(nameText, Align.center, 0, 205);
		autoDisposables.add(nameText);

		showAction();
	}

	private void showAction() {
		SequenceAction action = Actions.sequence();
		addAction(action);
		// Seconds that later animations must wait: 1.3 when the "new" banner plays, plus 1 more
		// when the rare badge plays.
		float v = 0;
		if (newGroup != null) {
			v = 1.3f;
			// Banner timeline: the letters start at 0.5s, and the whole group leaves 1.5s after
			// that, at 2.0s to 2.3s.
			newGroup.addAction(Actions.delay(0.5f, Actions.run(new Runnable() {
				@Override
				public void run() {
					{
						// A bottom origin makes the later scaleY squash compress towards the
						// baseline. Raising Y by 100 and then moving by -100 lands the letter back
						// at its anchored spot.
						imgN.setOrigin(Align.bottom);
						imgN.setY(imgN.getY() + 100);
						ParallelAction p = Actions.parallel();
						p.addAction(Actions.moveBy(0, -100, 0.2f));
						p.addAction(Actions.alpha(1, 0.2f));

						SequenceAction s = Actions.sequence();
						s.addAction(p);
						s.addAction(Actions.scaleBy(0, -0.2f, 0.1f));
						s.addAction(Actions.scaleBy(0, 0.2f, 0.1f));
						imgN.addAction(s);
					}
					{
						imgE.setOrigin(Align.bottom);
						imgE.setY(imgE.getY() + 100);
						ParallelAction p = Actions.parallel();
						p.addAction(Actions.moveBy(0, -100, 0.2f));
						p.addAction(Actions.alpha(1, 0.2f));

						SequenceAction s = Actions.sequence();
						// The 0.2s and 0.4s delays stagger the three letters so they fall one
						// after another.
						s.addAction(Actions.delay(0.2f));
						s.addAction(p);
						s.addAction(Actions.scaleBy(0, -0.2f, 0.1f));
						s.addAction(Actions.scaleBy(0, 0.2f, 0.1f));
						imgE.addAction(s);
					}
					{
						imgW.setOrigin(Align.bottom);
						imgW.setY(imgW.getY() + 100);
						ParallelAction p = Actions.parallel();
						p.addAction(Actions.moveBy(0, -100, 0.2f));
						p.addAction(Actions.alpha(1, 0.2f));

						SequenceAction s = Actions.sequence();
						s.addAction(Actions.delay(0.4f));
						s.addAction(p);
						s.addAction(Actions.scaleBy(0, -0.2f, 0.1f));
						s.addAction(Actions.scaleBy(0, 0.2f, 0.1f));
						imgW.addAction(s);
					}
					// Exit: a quick squash and 5px dip, then a stretch back while rising 30px and
					// fading out over 0.2s.
					SequenceAction s = Actions.sequence();
					ParallelAction pp = Actions.parallel();
					pp.addAction(Actions.scaleBy(0, -0.2f, 0.1f));
					pp.addAction(Actions.moveBy(0, -5, 0.1f));
					s.addAction(pp);
					ParallelAction p = Actions.parallel();
					p.addAction(Actions.scaleBy(0, 0.2f, 0.2f));
					p.addAction(Actions.moveBy(0, 30, 0.2f));
					p.addAction(Actions.alpha(0, 0.2f));
					s.addAction(p);
					newGroup.addAction(Actions.delay(1.5f, s));

				}
			})));
		}
		if (rareGroup != null) {

			SequenceAction rareAction = Actions.sequence();
			rareGroup.addAction(rareAction);

			// The badge waits for the banner, then jumps to scale 2 while still invisible and
			// fades to 0.3 alpha.
			rareAction.addAction(Actions.delay(v));
			rareAction.addAction(Actions.run(new Runnable() {
				@Override
				public void run() {
					rareGroup.setScale(2);
				}
			}));
			rareAction.addAction(Actions.alpha(0.3f, 0.1f));
			rareAction.addAction(Actions.delay(0.5f));
			rareAction.addAction(Actions.run(new Runnable() {
				@Override
				public void run() {
					// The sound plays just before the badge shrinks to scale 1 and becomes fully
					// opaque.
					rootStage.seManager.play("se/game_start.mp3");
				}
			}));

			ParallelAction run1 = Actions.parallel(Actions.scaleTo(1, 1, 0.3f), Actions.alpha(1, 0.2f));
			rareAction.addAction(run1);
			ParallelAction run = Actions.parallel(Actions.run(new Runnable() {
				@Override
				public void run() {
					{
						// One window shake: rotate -3 and back over 0.05s each, then a 0.1s zero
						// rotation that only holds the sequence.
						int count = 1;
						SequenceAction rotate = Actions.sequence();
						SequenceAction loop = Actions.sequence(Actions.rotateBy(-3, 0.05f), Actions.rotateBy(3, 0.05f));
						rotate.addAction(Actions.repeat(count, loop));
						rotate.addAction(Actions.rotateBy(0, 0.1f));
						window.addAction(rotate);
					}
				}
			}), Actions.run(new Runnable() {
				@Override
				public void run() {
					KiraKiraEffectObject kiraKira = new KiraKiraEffectObject(rootStage);
					baseGroup.addActor(kiraKira);
					// Same offset as rareGroup, so the sparkles appear over the badge.
					PositionUtil.setCenter(kiraKira, -180, 100);
				}
			}));
			rareAction.addAction(run);
			// A final pop to 1.2 and back to 1, 0.1s each way.
			rareAction.addAction(Actions.scaleTo(1.2f, 1.2f, 0.1f));
			rareAction.addAction(Actions.scaleTo(1, 1, 0.1f));
			action.addAction(Actions.delay(v, Actions.run(new Runnable() {

				@Override
				public void run() {
				}
			})));
			// Later steps wait one more second after the badge. With both banner and badge, v ends
			// at 2.3.
			v += 1;
		}

		// If the creation level is below the final level, the skill-up window opens after 2 + v
		// seconds (4.3s when both animations played).
		if (4 != HomeDataManager.getCreateLv(rootStage.gameData, decoScene.model.categoryModel.createType.id)) {
			addAction(Actions.sequence(Actions.delay(2 + v), Actions.run(new Runnable() {

						@Override
						public void run() {
							// The window is hidden, not closed, and handed to the skill-up window;
							// showButton calls setVisible(true) to bring it back.
							setVisible(false);
							new HomeCreateSkillUpWindow(rootStage, decoScene.model.categoryModel.createType, decoScene, HomeCreateCompleteWindow.this)
									.showScene(decoScene);
						}
					})));

		}

		// This check is the complement of the one above, so exactly one of the two paths runs.
		if (4 == HomeDataManager.getCreateLv(rootStage.gameData, decoScene.model.categoryModel.createType.id)) {
			showButton(v);
		}
	}

	/**
	 * The v delay is passed on so the count panel animation starts after the earlier effects.
	 */
	void showButton(float v) {
		setVisible(true);

		// The buttons are created only in the callback, after the count panel animation ends (or
		// at once when it does not play).
		buildLestAction(v, new Runnable() {
			@Override
			public void run() {
				putButton = new HomeCreateButton(rootStage, "home_create6") {

					@Override
					public void onClick() {
						// close() runs first, so the purchase is recorded and the model deployed
						// before any deploy mode starts.
						close();
						// After the tutorial's total count, no deploy mode is started; the create
						// scene is still closed below.
						if (!decoScene.model.isTutorialAfterTotalCount()) {
							if (decoScene.model.createDeco.deco_type == CreateDeco.DECO_TYPE_HOME) {
								// Chooses the placement mode from the decoration's type. Types not
								// listed fall to default and start nothing, but are still removed
								// from the new-decoration list.
								final HomeDecoModel.HomeDecoType type = HomeDecoModel.HomeDecoType.valueOf(HomeHolder.INSTANCE.findById(decoScene.model.createDeco.deco_id));
								switch (type) {
									case NORMAL:
									case TABLE:
									case CHAIR:
										HomeDecoModel.startDeployDecoMode(rootStage.gameData, decoScene.homeCreateScene.homeScene, decoScene.model.createDeco.deco_id);
										break;
									case DESKTOP:
										HomeDecoModel.startDeployDesktopDeco(rootStage, decoScene.homeCreateScene.homeScene, decoScene.model.createDeco.deco_id);
										break;
									case CARPET:
										HomeDecoModel.startDeployFloorMode(rootStage.gameData, decoScene.homeCreateScene.homeScene, decoScene.model.createDeco.deco_id);
										break;
									default:
										break;
								}
								// The decoration is being placed now, so it no longer needs a
								// "new" mark in storage.
								HomeDataManager.HomeDecoStrage.removeNewDeco(rootStage.gameData, decoScene.model.createDeco.deco_id);
							} else if (decoScene.model.createDeco.deco_type == CreateDeco.DECO_TYPE_HOME_BG) {
								// Background decorations choose their placement mode by their own
								// type enum in the same way.
								final HomeBgDecoModel.HomeBgDecoType type = HomeBgDecoModel.HomeBgDecoType.valueOf(HomeBgHolder.INSTANCE.findById(decoScene.model.createDeco.deco_id));
								switch (type) {
									case WALL_PAPER:
										HomeBgDecoModel.startDeployWallpaperDeco(rootStage, decoScene.homeCreateScene.homeScene, decoScene.model.createDeco.deco_id);
										break;
									case CURTAIN:
										HomeBgDecoModel.startDeployWindowDeco(rootStage, decoScene.homeCreateScene.homeScene, decoScene.model.createDeco.deco_id);
										break;
									case HANGING:
										HomeBgDecoModel.startDeployHangingDeco(rootStage, decoScene.homeCreateScene.homeScene, decoScene.model.createDeco.deco_id);
										break;
									case WALL_ORNAMENT:
										HomeBgDecoModel.startDeployBgDeco(rootStage, decoScene.homeCreateScene.homeScene, decoScene.model.createDeco.deco_id);
										break;
									default:
										break;
								}
								HomeDataManager.HomeBgStrage.removeNewDeco(rootStage.gameData, decoScene.model.createDeco.deco_id);
							}
						}
						decoScene.homeCreateScene.closeScene();
					}
				};
				window.addActor(putButton);
				PositionUtil.setAnchor(putButton, Align.center, 0, -225);
				if (decoScene.model.createDeco.deco_type == CreateDeco.DECO_TYPE_HOME) {
					final HomeDecoModel.HomeDecoType type = HomeDecoModel.HomeDecoType.valueOf(HomeHolder.INSTANCE.findById(decoScene.model.createDeco.deco_id));
					// desktop decorations need a table in the room
					if (HomeDecoModel.HomeDecoType.DESKTOP == type && !HomeDataManager.containsTableDeco(decoScene.homeCreateScene.homeScene.currentRoom)) {
						putButton.setEnabled(false);
						// Greys every child except text objects, so the label keeps its color
						// while the button shows as disabled.
						for (Actor image1 : putButton.imageGroup.getChildren()) {
							if (image1 instanceof TextObject) {
								continue;
							}
							image1.setColor(Color.GRAY);
						}
					}
				}
				// While a story runs, the story is advanced instead of adding a close button, and
				// only while the home tutorial progress is recorded and below 100.
				if (decoScene.homeCreateScene.homeScene.storyManager.isActive()) {
					Integer value = rootStage.gameData.userData.storyProgress.get(HomeScene.HOME_TUTORIAL_STORY_ID);
					if (value != null && value < 100) {
						decoScene.homeCreateScene.homeScene.storyManager.nextAction();
					}
				} else if (!decoScene.model.isTutorialCheckStoryProgress()) {
					// Closing without placing keeps the decoration in storage marked as new. It
					// then closes both windows, refreshes the create scene and restores the
					// "create" music.
					closeButton = new CloseButton(rootStage) {
						@Override
						public void onClick() {
							if (decoScene.model.createDeco.deco_type == CreateDeco.DECO_TYPE_HOME) {
								decoScene.model.addNewHomeDeco(rootStage.gameData, decoScene.model.createDeco.deco_id);
							} else if (decoScene.model.createDeco.deco_type == CreateDeco.DECO_TYPE_HOME_BG) {
								decoScene.model.addNewHomeBgDeco(rootStage.gameData, decoScene.model.createDeco.deco_id);
							}
							close();
							decoScene.homeCreateScene.refresh();
							rootStage.bgmManager.play("create");
						}
					};
					closeButton.setScale(closeButton.getScaleX() * 0.79f);
					// A null se turns off the button's click sound.
					closeButton.se = null;
					window.addActor(closeButton);
					PositionUtil.setAnchor(closeButton, Align.topRight, 5, 5);
				}
			}
		});
	}

	/**
	 * Ends the flow for both buttons. The purchase is recorded only when storage holds none of
	 * this decoration, and that count is read before decoScene.model.deploy() runs.
	 */
	private void close() {
		if (CreateDeco.DECO_TYPE_HOME == decoScene.model.createDeco.deco_type) {
			if (HomeDataManager.HomeDecoStrage.getAllCount(rootStage.gameData,
					decoScene.model.createDeco.deco_id) <= 0) {
				decoScene.homeCreateScene.homeScene.farmScene.iconLayer.showMenuBadge(true);

				CollectionManager.setHomePurchased(rootStage.gameData, HomeHolder.INSTANCE.findById(decoScene.model.createDeco.deco_id));
			}
		} else if (CreateDeco.DECO_TYPE_HOME_BG == decoScene.model.createDeco.deco_type) {
			if (HomeDataManager.HomeBgStrage.getAllCount(rootStage.gameData,
					decoScene.model.createDeco.deco_id) <= 0) {
				decoScene.homeCreateScene.homeScene.farmScene.iconLayer.showMenuBadge(true);

				CollectionManager.setHomeBgPurchased(rootStage.gameData,
						HomeBgHolder.INSTANCE.findById(decoScene.model.createDeco.deco_id));
			}
		}
		decoScene.model.deploy();
		// Turning animation off before each closeScene makes this window and the deco scene close
		// at once.
		useAnimation = false;
		closeScene();
		decoScene.useAnimation = false;
		decoScene.closeScene();
	}

	private void buildLestAction(float v, final Runnable end) {
		final TextureAtlas homeCreate = rootStage.assetManager.get("image/home_create/home_create.txt",
				TextureAtlas.class);
		// The level is computed for total_count + 1, that is, with the creation just made counted.
		// The same value is computed again below for the checks.
		lestCnt = decoScene.model.lestDecoCount(HomeCreateCategoryModel.getCreateLv(decoScene.model.categoryModel.createType, decoScene.model.categoryModel.data.total_count + 1));
		final int createLv = HomeCreateCategoryModel.getCreateLv(decoScene.model.categoryModel.createType, decoScene.model.categoryModel.data.total_count + 1);

		lestGroup = new Group();
		AtlasImage img = new AtlasImage(
				homeCreate.findRegion("create_remnant_base"));
		// The panel is sized to the base image so that the centre origin and the 1.2 scale pulse
		// around its middle.
		lestGroup.setSize(img.getWidth() * img.getScaleX(), img.getHeight() * img.getScaleY());
		window.addActor(lestGroup);
		PositionUtil.setAnchor(lestGroup, Align.bottomRight, -60, 30);
		lestGroup.setOrigin(Align.center);
		lestGroup.setScale(1.2f);
		lestGroup.addActor(img);
		PositionUtil.setAnchor(img, Align.center, 0, 10);
		// When nothing remains at the final level, a localized image replaces the count texts.
		if (lestCnt <= 0 && 4 == createLv) {
			AtlasImage text = new AtlasImage(homeCreate.findRegion("create_remnant_tex_" + rootStage.gameData.sessionData.lang.name().toLowerCase()));
			lestGroup.addActor(text);
			PositionUtil.setAnchor(text, Align.center, 0, 10);
		} else {
			String name = LocalizeHolder.INSTANCE.getText("home_create20");
			lestText = new EdgingTextObject(rootStage, 256, 32);
			lestText.setFont(1);
			lestText.setEdgeColor(Color.WHITE);
			autoDisposables.add(lestText);
			lestText.setText(name, 22, 0, HomeCreateRestTime.TIME_COLOR, -1);
			lestGroup.addActor(lestText);
			PositionUtil.setAnchor(lestText, Align.center, 0, 25);

			String text = LocalizeHolder.INSTANCE.getText("home_create21", lestCnt);
			lestCountText = new EdgingTextObject(rootStage, 256, 32);
			lestCountText.setFont(1);
			lestCountText.setEdgeColor(Color.WHITE);
			autoDisposables.add(lestCountText);
			lestCountText.setText(text, 24, 0, HomeCreateRestTime.TIME_COLOR, -1);
			lestGroup.addActor(lestCountText);
			PositionUtil.setAnchor(lestCountText, Align.center, 0, 0);

			// An extra small note is added under the count once the remaining count is zero or
			// less.
			if (lestCnt <= 0) {
				EdgingTextObject tref = new EdgingTextObject(rootStage, 256, 32);
				tref.setFont(1);
				tref.setEdgeColor(Color.WHITE);
				autoDisposables.add(tref);
				tref.setText(LocalizeHolder.INSTANCE.getText("home_create22", lestCnt), 14, 0, HomeCreateRestTime.TIME_COLOR, -1);
				lestGroup.addActor(tref);
				PositionUtil.setAnchor(tref, Align.center, 0, -23);
			}
		}
		SequenceAction lestAction = Actions.sequence();
		lestGroup.addAction(lestAction);

		// The count-down animation plays only on first acquisition; otherwise the callback runs at
		// once.
		if (HomeCreateDecoModel.isFirstGetDeco(rootStage.gameData, decoScene.model.createDeco)) {

			lestAction.addAction(Actions.delay(v));
			lestAction.addAction(Actions.delay(0.5f));
			// The panel grows to 1.4 over 0.5s after waiting v + 0.5s, then shrinks back to 1.2
			// after the update.
			lestAction.addAction(Actions.scaleTo(1.4f, 1.4f, 0.5f));
			lestAction.addAction(Actions.run(new Runnable() {

				@Override
				public void run() {
					rootStage.seManager.play("se/kira.wav");
					// The displayed count drops by one, for example from 3 to 2. With lestCnt 1 at
					// level 4, shownCnt is 0, so the texts are swapped for the image.
					int shownCnt = lestCnt - 1;
					if (shownCnt <= 0 && 4 == createLv) {
						lestCountText.remove();
						lestText.remove();
						AtlasImage text = new AtlasImage(homeCreate.findRegion("create_remnant_tex_" + rootStage.gameData.sessionData.lang.name().toLowerCase()));
						lestGroup.addActor(text);
						PositionUtil.setAnchor(text, Align.center, 0, 10);
					} else {
						String text = LocalizeHolder.INSTANCE.getText("home_create21", shownCnt);
						lestCountText.setText(text, 24, 0, HomeCreateRestTime.TIME_COLOR, -1);
						if (shownCnt <= 0) {
							EdgingTextObject tref = new EdgingTextObject(rootStage, 256, 32);
							tref.setFont(1);
							tref.setEdgeColor(Color.WHITE);
							autoDisposables.add(tref);
							// The note here is built with lestCnt, not shownCnt.
							tref.setText(LocalizeHolder.INSTANCE.getText("home_create22", lestCnt), 14, 0, HomeCreateRestTime.TIME_COLOR, -1);
							lestGroup.addActor(tref);
							PositionUtil.setAnchor(tref, Align.center, 0, -23);
						}
					}
					KiraKiraEffectObject kiraKira = new KiraKiraEffectObject(rootStage);
					window.addActor(kiraKira);
					kiraKira.setScale(0.5f);
					// The small sparkle is anchored near the bottom-right corner, where the count
					// panel sits.
					PositionUtil.setAnchor(kiraKira, Align.bottomRight, 120, -10);
				}
			}));
			lestAction.addAction(Actions.scaleTo(1.2f, 1.2f, 0.3f));
			lestAction.addAction(Actions.delay(0.5f));
			// end runs last, so the buttons appear about 0.8s after the count changes.
			lestAction.addAction(Actions.run(end));
		} else {
			// In this case end runs synchronously, inside showButton.
			end.run();
		}

	}

	/**
	 * Back acts like the close button; it does nothing when no close button exists, as during the
	 * tutorial or before the buttons are built.
	 */
	@Override
	protected void onBack() {
		if(closeButton == null) {
			return;
		}
		closeButton.onClick();
	}
}
