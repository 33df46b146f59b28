/*
 * Shows, inside a scaled speech-bubble frame, the panel for the category currently selected in
 * HomeCreateScene, and rebuilds that panel whenever the category's status changes. refresh clears
 * contentsGroup, draws the shared header (name, info icon, level badge) and then branches on
 * status: READY lists required items with a start button, MAKING shows the pending result, a live
 * countdown and a speed-up button, COMPLETE shows a collect button. Starting a creation may first
 * buy missing items with rubies, then sets homeCreateScene.isDirecting, saves to the server for
 * non-deco types, and runs the deco scene's production before refreshing again. init must run
 * before show or refresh, because it creates contentsGroup; dispose releases every text object and
 * item collected in autoDisposables plus the current countdown.
 */
package com.quatera.moo.scene.home_create.layout;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.IntIntMap;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.BubbleObject;
import com.quatera.moo.component.CommonSmallButton;
import com.quatera.moo.component.EdgingTextObject;
import com.quatera.moo.component.EventBalloon;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.dialog.ShortItemDialog;
import com.quatera.moo.component.dialog.ShortRubyDialog;
import com.quatera.moo.component.effect.KiraEffectObject;
import com.quatera.moo.constant.HomeConstants;
import com.quatera.moo.constant.Lang;
import com.quatera.moo.entity.staticdata.CreateType;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.entity.staticdata.SettingHolder;
import com.quatera.moo.framework.ApiCause;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SaveDataManager;
import com.quatera.moo.logic.HomeDataManager;
import com.quatera.moo.logic.RankingEventManager;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.logic.UserDataManager;
import com.quatera.moo.logic.WarehouseManager;
import com.quatera.moo.scene.adventure.layout.RestTime;
import com.quatera.moo.scene.collection.layout.Star;
import com.quatera.moo.scene.farm.home.HomeScene;
import com.quatera.moo.scene.home_create.HomeCreateDataManager;
import com.quatera.moo.scene.home_create.HomeCreateLogic;
import com.quatera.moo.scene.home_create.HomeCreateScene;
import com.quatera.moo.scene.home_create.ShortCreateHomeConfirmDialog;
import com.quatera.moo.scene.home_create.model.HomeCreateCategoryModel;
import com.quatera.moo.scene.home_create.model.HomeCreateItemModel;
import com.quatera.moo.scene.purchase.PurchaseScene;

import java.util.concurrent.TimeUnit;

/**
 * Every state branch replaces the public button field, so outside code and the tutorial arrow
 * always see the button built by the last refresh.
 */
public class HomeCreateBalloon extends AbstractComponent {
	private final RootStage rootStage;
	private final HomeCreateScene homeCreateScene;
	/**
	 * Rebuilt by categoryInfo with one HomeCreateItem per requested material, in request order.
	 */
	public Array<HomeCreateItem> items = new Array<>();
	/**
	 * Holds everything that depends on category state; refresh clears it first, while the bubble
	 * frame stays outside it.
	 */
	private Group contentsGroup;
	public CommonSmallButton button;
	/**
	 * Countdown actor for MAKING and COMPLETE; categoryStatus disposes the previous one before
	 * creating a new one.
	 */
	private HomeCreateRestTime restTime;
	/**
	 * Collects text objects, items and event balloons as they are built, so that dispose can
	 * release them all together.
	 */
	private Array<Disposable> autoDisposables = new Array<>();

	/**
	 * Only stores references; no actors exist until init runs.
	 */
	public HomeCreateBalloon(RootStage rootStage, HomeCreateScene homeCreateScene) {

		this.rootStage = rootStage;
		this.homeCreateScene = homeCreateScene;
	}

	@Override
	public void init() {

		// Width 500 and height 425; the bubble and contentsGroup below read these back with height
		// and width in that order.
		setSize(500, 425);

		final BubbleObject balloon = new BubbleObject(rootStage);
		balloon.removePointer();
		// Multiplies the bubble's current scale by 0.65, and the size on the next lines is divided
		// by 0.65 to cancel it.
		balloon.setScale(balloon.getScaleX() * 0.65f);
		balloon.setShadowOffset(5, -5);
		// For example, 425/0.65 ≈ 654 wide and 500/0.65 ≈ 769 tall before the 0.65 scale, so the
		// drawn bubble is about 425 by 500.
		balloon.setSize(getHeight() / 0.65f, getWidth() / 0.65f);
		addActor(balloon);
		PositionUtil.setCenter(balloon, 0, 0);

		// A 20-unit margin is kept against the game height; the whole component is scaled down so
		// the scaled bubble fits, e.g. a 500-tall bubble in 480 of space gives 0.96.
		final float spaceHeight = RootStage.GAME_HEIGHT - 20;
		if (spaceHeight < balloon.getHeight() * balloon.getScaleY()) {
			setScale(spaceHeight / (balloon.getHeight() * balloon.getScaleY()));
		}

		contentsGroup = new Group();
		// Sized 425 wide by 500 tall, matching the drawn bubble, so the anchors used in the
		// branches are relative to the visible frame.
		contentsGroup.setSize(getHeight(), getWidth());
		addActor(contentsGroup);
		PositionUtil.setCenter(contentsGroup, 0, 0);

		// Stays hidden until show, which makes it visible and builds the content.
		this.setVisible(false);
	}

	public void show() {
		this.setVisible(true);
		refresh();
	}

	/**
	 * Number of free speed-ups for CREATE_TYPE_MOOMIN_PAPA; making compares it with
	 * fast_free_count to choose a price of zero and to compute how many free uses remain.
	 */
	public static final int FAST_FREE = 3;

	public void refresh() {

		// Marks the model complete before the switch below reads the status, so a creation that
		// finished while the scene was open lands in the COMPLETE branch.
		if (HomeCreateDataManager.isMade(rootStage.gameData, homeCreateScene.currentCategory.model.createType)) {
			homeCreateScene.currentCategory.model.toStatusComplete();
		}

		contentsGroup.clear();

		// With a 425-wide group this leaves 300 units for the category name.
		final float contentsWidth = contentsGroup.getWidth() - 125;

		{
			final TextObject categoryName = new TextObject(rootStage, 512, 32);
			categoryName.setFont(1);
			final int[] nameSize = categoryName.setText(homeCreateScene.currentCategory.model.createType.getName(rootStage.gameData.sessionData.lang), 32, 0, Color.BLACK,
				-1);
			contentsGroup.addActor(categoryName);
			final int nameWidth = nameSize[0];
			// shift a long name right by up to 20
			final float maxCateWidth = nameWidth / 2 - 126;
			if (0 < maxCateWidth) {
				if (20 < maxCateWidth) {
					if (contentsWidth < nameWidth) {
						categoryName.setScale(contentsWidth / nameWidth);
					}
					PositionUtil.setAnchor(categoryName, Align.top, 0 + 20, -20);
				} else {
					PositionUtil.setAnchor(categoryName, Align.top, maxCateWidth, -20);
				}
			} else {
				PositionUtil.setAnchor(categoryName, Align.top, 0, -20);
			}
			autoDisposables.add(categoryName);
		}

		{
			final TextureAtlas atlas = rootStage.assetManager.get("image/product.txt");
			final AtlasImage icon = new AtlasImage(atlas.findRegion("product_window_infomation3"));
			contentsGroup.addActor(icon);

			PositionUtil.setAnchor(icon, Align.topLeft, 10, -60);
		}
		{
			final Group group = new Group();
			{
				final Star starBase = Star.largePink(rootStage);
				group.setSize(starBase.getWidth(), starBase.getHeight());

				contentsGroup.addActor(group);
				PositionUtil.setAnchor(group, Align.top, -180, -35);
				group.setScale(.9f);

				group.addActor(starBase);
				PositionUtil.setAnchor(starBase, Align.center, 0, 0);
				starBase.setScale(starBase.getScaleX() * 1.3f);

			}
			{
				// The level shown is the stored create level for this category's createType id.
				final String lv = String.valueOf(HomeDataManager.getCreateLv(rootStage.gameData, homeCreateScene.currentCategory.model.createType.id));
				final EdgingTextObject lvText = new EdgingTextObject(rootStage, 128, 32);
				lvText.setFont(2);
				lvText.setEdgeColor(HomeCreateRestTime.TIME_COLOR);
				autoDisposables.add(lvText);
				lvText.setText(lv, 32, 0, Color.WHITE, -1);
				lvText.setScale(lvText.getScaleX() * 1.3f);
				group.addActor(lvText);
				PositionUtil.setAnchor(lvText, Align.center, 5, -5);
			}
			{
				final CreateLvIcon lvIcon = new CreateLvIcon(rootStage);
				// Scales the icon so its drawn width is 33 units, whatever the size of its region.
				lvIcon.setScale(33 / lvIcon.getWidth());
				group.addActor(lvIcon);
				PositionUtil.setAnchor(lvIcon, Align.center, -20, 0);
			}
		}
		// Each branch builds its own button, which the tutorial block below points the arrow at.
		switch (HomeCreateCategoryModel.HomeCreateCategoryStatus.valueOf(homeCreateScene.currentCategory.model.data.status)) {
			case READY:
				ready();
				break;
			case MAKING:
				making();
				break;
			case COMPLETE:
				made();
				break;
			default:
				break;
		}
		// While the home tutorial story is active and its progress is recorded but below 100, an
		// arrow is attached to the new button 100 units above its center and left hidden.
		if (homeCreateScene.homeScene.storyManager.isActive()) {
			final Integer progress = rootStage.gameData.userData.storyProgress.get(HomeScene.HOME_TUTORIAL_STORY_ID);
			if (progress != null && progress < 100) {
				homeCreateScene.homeScene.storyManager.addArrow(button);
				PositionUtil.setAnchor(homeCreateScene.homeScene.storyManager.currentArrow, Align.center, 0, 100);
				homeCreateScene.homeScene.storyManager.currentArrow.setVisible(false);
			}
		}
	}

	private void ready() {
		categoryInfo();

		// Picks one of two button keys depending on isSnufkin for this createType.
		final String buttonType = HomeCreateCategoryModel.isSnufkin(homeCreateScene.currentCategory.model.createType) ? "home_create17" : "home_create2";
		button = new HomeCreateButton(rootStage, buttonType) {
			@Override
			public void onClick() {
				// Any request whose checkEnough returns a positive count goes into the map as
				// itemId to missing count; when none are short, creation starts at once.
				final IntIntMap shortMap = new IntIntMap(5);

				for (HomeCreateItemModel m : homeCreateScene.currentCategory.model.request) {
					final int shortCount = m.checkEnough();
					if (0 < shortCount) {
						shortMap.put(m.itemId, shortCount);
					}
				}
				if (shortMap.size != 0) {
					final ApiCause apiCause = new ApiCause(ApiCause.CauseType.HOME_CREATE,
						"homeCreate short item createType=" + homeCreateScene.currentCategory.model.createType.id);
					new ShortItemDialog(rootStage, homeCreateScene.homeScene.farmScene, "", shortMap, apiCause) {
						// Total ruby price of all shortages, summed in init and used both by
						// canPay and by the deduction in onClick.
						private int ruby = 0;

						@Override
						protected void init(Group root) {
							super.init(root);

							final TextObject title = new TextObject(rootStage, 256, 32);
							autoDisposables.add(title);
							title.setFont(1);
							title.setText(LocalizeHolder.INSTANCE.getText("function_text14"), 20, 0, Color.BLACK, -1);
							button.imageGroup.addActor(title);
							title.setScale(title.getScaleX() * 1.3f);
							PositionUtil.setCenter(title, 0, -13);

							// For example, two short materials costing 10 and 5 rubies give a ruby
							// value of 15, shown as the dialog price.
							for (IntIntMap.Entry entry : shortMap) {
								ruby += homeCreateScene.decoScene.model.getBuyMaterialItemCost(entry.key, entry.value);
							}
							setRubyText(Integer.toString(ruby));
						}

						@Override
						protected void showTitle(String s) {
							// Whatever title is passed in, the fixed localized key home_create10
							// is shown.
							super.showTitle(LocalizeHolder.INSTANCE.getText("home_create10"));
						}

						@Override
						protected void onClick() {

							// Without enough rubies the purchase scene opens and nothing changes;
							// otherwise items are granted and rubies deducted before
							// callStartCreate runs.
							if (!canPay()) {
								new PurchaseScene(rootStage, farmScene).showScene(this);
							} else {
								for (IntIntMap.Entry entry : itemMap) {
									WarehouseManager.addWarehouse(rootStage.gameData, entry.key, entry.value, ApiCause.CauseType.HOME_CREATE);
								}
								// The stored ruby total and the on-screen counter are updated
								// separately, so both calls are needed to keep the display in
								// step.
								UserDataManager.addRuby(rootStage.gameData, -ruby, apiCause);
								farmScene.mainStatus.addRuby(-ruby);
								afterPaid();
								closeScene();
								HomeCreateBalloon.this.callStartCreate();
							}
						}

						@Override
						protected void afterPaid() {
							HomeCreateBalloon.this.refresh();
						}

						@Override
						protected boolean canPay() {
							return rootStage.gameData.coreData.ruby >= ruby;
						}
					}.showScene(homeCreateScene.decoScene);
				} else {
					callStartCreate();
				}
			}
		};
		// Added only while a ranking event is running; the forever action checks every frame and
		// removes the balloon when the event ends, and touch is disabled so taps still reach the
		// button.
		if (canGetRankingEventPoint()) {
			final EventBalloon eventBalloon = new EventBalloon(rootStage, HomeCreateDataManager.getEarnableRankingEventPointAtTime(), true);
			autoDisposables.add(eventBalloon);
			eventBalloon.setTouchable(Touchable.disabled);
			button.addActor(eventBalloon);
			// The offset (80, 20) matches the aim point used later for the flying event-point
			// effect.
			PositionUtil.setAnchor(eventBalloon, Align.topRight, 80, 20);
			eventBalloon.addAction(Actions.forever(Actions.run(new Runnable() {
				@Override
				public void run() {
					if (!canGetRankingEventPoint()) {
						eventBalloon.remove();
					}
				}
			})));
		}

		contentsGroup.addActor(button);
		PositionUtil.setAnchor(button, Align.bottom, 0, 20);
	}

	/**
	 * Compares the event status at the current system time with EVENT.
	 */
	boolean canGetRankingEventPoint() {
		return RankingEventManager.getEventStatus(rootStage.gameData, System.currentTimeMillis()) == RankingEventManager.RankingEventStatus.EVENT;
	}

	private void callStartCreate() {
		// Set before startCreate and cleared on the early return or at the end of the production
		// callback.
		homeCreateScene.isDirecting = true;
		homeCreateScene.decoScene.model.startCreate();
		// No deco could be drawn, so nothing was started.
		if (homeCreateScene.decoScene.model.createDeco == null) {
			homeCreateScene.isDirecting = false;
			return;
		}
		// Captured before any save round trip, so the flying point effect follows the event status
		// at the moment creation started.
		final boolean earnedRankingPoints = RankingEventManager.getEventStatus(rootStage.gameData,
			System.currentTimeMillis()) == RankingEventManager.RankingEventStatus.EVENT;
		// Deco types and the tutorial go straight to production; other types first show the
		// loading layer and save to the server.
		if (homeCreateScene.currentCategory.model.createType.type == CreateType.TYPE_DECO || homeCreateScene.decoScene.model.isTutorial()) {
			callStartCreateProduction(earnedRankingPoints);
		} else {
			rootStage.loadingLayer.showAndInitWaitMode();
			rootStage.loadingLayer.showNoTips();
			rootStage.saveDataManager.sendSaveData(rootStage, new SaveDataManager.SaveDataCallback() {
				@Override
				public void onSuccess() {
					// The save callback's UI work is posted to the game thread, and production
					// starts only after the wait overlay has hidden.
					rootStage.getEnvironment().runGameThread(new Runnable() {
						@Override
						public void run() {
							rootStage.loadingLayer.hideWaitTime(new Runnable() {
								@Override
								public void run() {
									callStartCreateProduction(earnedRankingPoints);
								}
							});
						}
					});
				}

				@Override
				public void onFailure(int reason) {
					rootStage.environment.runGameThread(new Runnable() {
						@Override
						public void run() {
							rootStage.loadingLayer.hideWaitTime(new Runnable() {
								@Override
								public void run() {
									homeCreateScene.decoScene.closeScene();
									homeCreateScene.closeScene();
								}
							});
						}
					});
				}
			});
		}
	}

	/**
	 * The callback runs after the deco scene's start sequence; with time left it refreshes to show
	 * the MAKING state and advances the tutorial step, and with none it completes at once.
	 */
	private void callStartCreateProduction(boolean showFlyingRankingEventPoint) {
		homeCreateScene.decoScene.startCreate(new Runnable() {
			@Override
			public void run() {

				final long restTime = HomeCreateDataManager.getRestTime(rootStage.gameData, homeCreateScene.currentCategory.model.createType,
					System.currentTimeMillis());
				if (0 < restTime) {
					refresh();
					if (homeCreateScene.homeScene.storyManager.isActive()) {
						final Integer progress = rootStage.gameData.userData.storyProgress.get(HomeScene.HOME_TUTORIAL_STORY_ID);
						if (progress != null && progress < 100) {
							homeCreateScene.homeScene.storyManager.nextAction();
						}
					}
				} else {
					homeCreateScene.decoScene.complete();
				}
				// Cleared only after the branch above, so the refresh or completion happens while
				// the scene is still flagged as directing.
				homeCreateScene.isDirecting = false;

				if (showFlyingRankingEventPoint) {
					final int eventPoints = HomeCreateDataManager.getEarnableRankingEventPointAtTime();
					// By now button is whichever one the last refresh built; its position plus
					// (80, 20) is converted from contentsGroup space to stage space as the
					// effect's target.
					final Vector2 aimPos = contentsGroup.localToStageCoordinates(new Vector2(button.getX() + 80, button.getY() + 20));
					rootStage.effectLayer.showGetEventPoint(homeCreateScene.homeScene.farmScene, eventPoints, (int)aimPos.x, (int)aimPos.y, 0.3f);
				}
			}
		});
	}

	private void making() {
		categoryStatus();

		final TextureAtlas atlas = rootStage.assetManager.get("image/home_create/home_create.txt", TextureAtlas.class);
		{
			// The region name ends in the lowercase language name, e.g. Lang.JA selects
			// create_making_ja.
			final AtlasImage panel = new AtlasImage(atlas.findRegion("create_making_" + rootStage.gameData.sessionData.lang.name().toLowerCase())) {
				@Override
				public void draw(Batch batch, float parentAlpha) {
					// The shadow is drawn first, at alpha 0.4 and offset (3, -3), so the image is
					// drawn over it.
					ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 4f / 10f, 3f, -3f);
					super.draw(batch, parentAlpha);
				}
			};
			panel.setScale(1.5f);
			base2Group.addActor(panel);
			PositionUtil.setAnchor(panel, Align.center, 0, -65);
		}

		// Free for CREATE_TYPE_MOOMIN_PAPA while fast_free_count is below 3, e.g. a count of 1
		// gives 0; at 3 or for other types the setting's create_next_price applies.
		final int finalReqRuby = homeCreateScene.currentCategory.model.createType.id == HomeConstants.CREATE_TYPE_MOOMIN_PAPA
			&& rootStage.gameData.homeData.home_create_data.fast_free_count < FAST_FREE ? 0
				: SettingHolder.INSTANCE.getSetting().create_next_price;
		button = new HomeCreateButton(rootStage, "") {
			// Used by onClick to build the roulette preview image.
			TextureAtlas atlas = rootStage.assetManager.get("image/home_create/home_create.txt", TextureAtlas.class);

			@Override
			public void init() {
				super.init();

				{
					final TextureAtlas atlas = rootStage.assetManager.get("image/common.txt");
					final AtlasImage icon = new AtlasImage(atlas.findRegion("common_icon_money2"));
					imageGroup.addActor(icon);
					icon.setScale(0.35f);
					PositionUtil.setCenter(icon, -25, 10);

					final String amountStr;
					final TextObject amount = new TextObject(rootStage, 128, 64);
					// A positive price shows the number in font 2; a free speed-up shows the
					// localized rw_text1 in font 1.
					if (finalReqRuby > 0) {
						amountStr = String.valueOf(finalReqRuby);
						amount.setFont(2);
					} else {
						amountStr = LocalizeHolder.INSTANCE.getText("rw_text1");
						amount.setFont(1);
					}
					autoDisposables.add(amount);
					amount.setText(amountStr, 26, 0, Color.BLACK, -1);
					imageGroup.addActor(amount);
					PositionUtil.setCenter(amount, 13, 10);

					if (finalReqRuby <= 0) {
						// show how many free speed-ups are left
						final String freeText;
						final TextObject freeLabel = new TextObject(rootStage, 128, 64);
						freeLabel.setFont(1);
						// Remaining free uses are FAST_FREE minus the used count, e.g. 3 - 1 = 2.
						freeText = LocalizeHolder.INSTANCE.getText("home_create24",
							FAST_FREE - rootStage.gameData.homeData.home_create_data.fast_free_count);
						autoDisposables.add(freeLabel);
						freeLabel.setText(freeText, 14, 0, Color.BLACK, -1);
						imageGroup.addActor(freeLabel);

						// Each language gets its own offsets so the icon, amount and free-count
						// label do not overlap.
						if (rootStage.gameData.sessionData.lang == Lang.JA) {
							amount.setScale(amount.getScaleX() * 0.9f);
							PositionUtil.setCenter(amount, -17, 10);
							PositionUtil.setCenter(icon, -55, 10);
							PositionUtil.setCenter(freeLabel, 37, 8);
						} else if (rootStage.gameData.sessionData.lang == Lang.TH) {
							amount.setScale(amount.getScaleX() * 0.9f);
							PositionUtil.setCenter(amount, 0, 20);
							PositionUtil.setCenter(icon, -62, 10);
							PositionUtil.setCenter(freeLabel, 0, 1);
						} else {
							amount.setScale(amount.getScaleX() * 0.9f);
							PositionUtil.setCenter(amount, -25, 10);
							PositionUtil.setCenter(icon, -62, 10);
							PositionUtil.setCenter(freeLabel, 35, 8);
						}
					}
				}
				final String text = LocalizeHolder.INSTANCE.getText("home_create3");
				final TextObject speedUpText = new TextObject(rootStage, 128, 64);
				{
					speedUpText.setFont(1);
					speedUpText.setText(text, 22, 0, Color.BLACK, -1);
					imageGroup.addActor(speedUpText);
					PositionUtil.setCenter(speedUpText, 0, -13);
				}
				autoDisposables.add(speedUpText);
			}

			@Override
			public void onClick() {
				// The preview is an atlas image for roulette, the stored deco for deco types, and
				// null for any other type.
				final Actor deco;
				if (homeCreateScene.currentCategory.model.createType.type == CreateType.TYPE_ROULETTE) {
					deco = new AtlasImage(atlas.findRegion(HomeCreateLogic.cutPng(homeCreateScene.currentCategory.model.createType.img))) {
						@Override
						public void draw(Batch batch, float parentAlpha) {
							ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 4f / 10f, 3f, -3f);
							super.draw(batch, parentAlpha);
						}
					};
				} else if (homeCreateScene.currentCategory.model.createType.type == CreateType.TYPE_DECO) {
					deco = HomeCreateScene.getDecoImage(rootStage, homeCreateScene.currentCategory.model.data.create_deco_id);
				} else {
					deco = null;
				}

				if (finalReqRuby > 0) {
					new ShortCreateHomeConfirmDialog(rootStage, deco, finalReqRuby) {
						@Override
						public void onOK() {
							// A positive shortfall opens the ruby shortage dialog with just the
							// missing amount; otherwise the price is paid and the creation is
							// finished now.
							final int shortRuby = finalReqRuby - rootStage.gameData.coreData.ruby;

							if (shortRuby > 0) {
								new ShortRubyDialog(rootStage, homeCreateScene.homeScene.farmScene, shortRuby).showScene(homeCreateScene.decoScene);
							} else {
								homeCreateScene.decoScene.model.payNextPrice(finalReqRuby);
								homeCreateScene.homeScene.farmScene.mainStatus.addRuby(-finalReqRuby);
								rootStage.seManager.play("se/ruby.wav");
								homeCreateScene.decoScene.model.makeNow();
								homeCreateScene.decoScene.complete();
							}
						}
					}.showScene(homeCreateScene.decoScene);
				} else {
					// On the free branch no confirmation is shown, and payNextPrice and addRuby
					// receive 0; updateFastFreeCount runs only here, so paid speed-ups leave the
					// counter alone.
					homeCreateScene.decoScene.model.payNextPrice(finalReqRuby);
					homeCreateScene.homeScene.farmScene.mainStatus.addRuby(-finalReqRuby);
					rootStage.seManager.play("se/ruby.wav");
					//無料カウント更新
					HomeCreateDataManager.updateFastFreeCount(rootStage.gameData);
					homeCreateScene.decoScene.model.makeNow();
					homeCreateScene.decoScene.complete();
				}
			}
		};
		contentsGroup.addActor(button);
		PositionUtil.setAnchor(button, Align.bottom, 0, 20);
	}

	private void made() {
		categoryStatus();

		final TextureAtlas atlas = rootStage.assetManager.get("image/home_create/home_create.txt", TextureAtlas.class);
		{
			// Same region naming rule as MAKING, with the create_complete2_ prefix and scale 1
			// instead of 1.5.
			final AtlasImage panel = new AtlasImage(atlas.findRegion("create_complete2_" + rootStage.gameData.sessionData.lang.name().toLowerCase())) {
				@Override
				public void draw(Batch batch, float parentAlpha) {
					ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 4f / 10f, 3f, -3f);
					super.draw(batch, parentAlpha);
				}
			};
			panel.setScale(1f);
			base2Group.addActor(panel);
			PositionUtil.setAnchor(panel, Align.center, 0, -65);
		}
		button = new HomeCreateButton(rootStage, "home_create4") {
			@Override
			public void onClick() {
				// Collecting simply hands over to the deco scene's completion.
				homeCreateScene.decoScene.complete();
			}
		};
		contentsGroup.addActor(button);
		PositionUtil.setAnchor(button, Align.bottom, 0, 20);
	}

	private void categoryInfo() {

		final int contentsWidth = (int)contentsGroup.getWidth();

		{
			final TextObject info = new TextObject(rootStage, 512, 128);
			info.setFont(1);
			// Wrapped to the group width minus 20 on each side, 425 - 40 = 385 units.
			info.setText(homeCreateScene.currentCategory.model.createType.getSentence(rootStage.gameData.sessionData.lang), 24, 0, Color.BLACK,
				contentsWidth - 20 * 2);
			contentsGroup.addActor(info);
			PositionUtil.setAnchor(info, Align.top, 0, -80);
			autoDisposables.add(info);
		}

		{
			final TextureAtlas atlas = rootStage.assetManager.get("image/product.txt");
			final AtlasImage nt = new AtlasImage(atlas.findRegion("product_window_infomation3"));
			contentsGroup.addActor(nt);
			PositionUtil.setAnchor(nt, Align.topLeft, 10, -220);
		}
		{
			final TextObject ne = new TextObject(rootStage, 256, 32);
			ne.setFont(1);
			ne.setText(LocalizeHolder.INSTANCE.getText("ep_text10"), 22, 0, Color.BLACK, -1);
			contentsGroup.addActor(ne);
			PositionUtil.setAnchor(ne, Align.center, 0, 0);
			autoDisposables.add(ne);
		}

		final Group itemGroup = new Group();
		{
			itemGroup.setWidth(400);
			itemGroup.setHeight(220);
			contentsGroup.addActor(itemGroup);
			PositionUtil.setAnchor(itemGroup, Align.bottom, 0, 15);
		}

		// Items are laid left to right; left is an int, so each sum is truncated, e.g. widths
		// 100.5 and 100.5 give positions 0 and 100.
		int left = 0;
		{
			items.clear();
			for (HomeCreateItemModel model : homeCreateScene.currentCategory.model.request) {
				final HomeCreateItem item = new HomeCreateItem(rootStage, model);
				itemGroup.addActor(item);
				PositionUtil.setAnchor(item, Align.left, left, 0);
				items.add(item);
				autoDisposables.add(item);
				left += item.getWidth();
			}
		}
	}

	private void categoryStatus() {
		final TextureAtlas atlas = rootStage.assetManager.get("image/home_create/home_create.txt", TextureAtlas.class);
		// The old group is detached before a new one is built, so only one panel group is attached
		// at a time.
		if (base2Group != null) {
			base2Group.remove();
		}

		base2Group = new Group();
		// Base and deco are fitted to this 250 by 250 box; the final 0.9 scale below makes it 225
		// units on screen.
		base2Group.setSize(250, 250);
		contentsGroup.addActor(base2Group);
		PositionUtil.setAnchor(base2Group, Align.center, 0, 50);

		final AtlasImage base;
		final Actor deco;
		if (CreateType.TYPE_ROULETTE == homeCreateScene.currentCategory.model.createType.type) {
			base = new AtlasImage(atlas.findRegion("create_base")) {
				@Override
				public void draw(Batch batch, float parentAlpha) {
					ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 4f / 10f, 3f, -3f);
					super.draw(batch, parentAlpha);
				}
			};
			deco = new AtlasImage(atlas.findRegion(HomeCreateLogic.cutPng(homeCreateScene.currentCategory.model.createType.img))) {
				@Override
				public void draw(Batch batch, float parentAlpha) {
					ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 4f / 10f, 3f, -3f);
					super.draw(batch, parentAlpha);
				}
			};
			// The deco is fitted to 150 by 150 and then enlarged by 1.3, so its longest side can
			// reach about 195.
			deco.setScale(HomeCreateLogic.getFitScale(deco, 150, 150) * 1.3f);
		} else if (CreateType.TYPE_DECO == homeCreateScene.currentCategory.model.createType.type) {
			base = new AtlasImage(atlas.findRegion("create_base_confirm")) {
				@Override
				public void draw(Batch batch, float parentAlpha) {
					ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 4f / 10f, 3f, -3f);
					super.draw(batch, parentAlpha);
				}
			};
			deco = HomeCreateScene.getDecoImage(rootStage, homeCreateScene.currentCategory.model.data.create_deco_id);
			deco.setScale(HomeCreateLogic.getHomeFitScale(deco, 150, 150) * 1.3f);
		} else {
			base = null;
			deco = null;
		}

		base2Group.addActor(base);
		// Stretches the base separately on each axis to fill the group exactly.
		base.setScale(base2Group.getWidth() / base.getWidth(), base2Group.getHeight() / base.getHeight());
		PositionUtil.setAnchor(base, Align.center, 0, 0);
		base.setOrigin(Align.center);
		// The starting scale is saved so the pulse grows 15% over 0.6 s and returns to this exact
		// size, instead of growing from whatever scale it had reached.
		final Vector2 baseScale = new Vector2(base.getScaleX(), base.getScaleY());
		base.addAction(Actions.forever(Actions.sequence( //
			Actions.scaleTo(baseScale.x * 1.15f, baseScale.y * 1.15f, 0.6f, Interpolation.pow2), //
			Actions.scaleTo(baseScale.x, baseScale.y, 0.6f, Interpolation.pow2) //
		)));

		base2Group.addActor(deco);
		PositionUtil.setAnchor(deco, Align.center, 0, 0);

		// The sparkle effect is added only for deco types.
		if (CreateType.TYPE_DECO == homeCreateScene.currentCategory.model.createType.type) {
			final KiraEffectObject kira = new KiraEffectObject(rootStage.assetManager);
			kira.setScale(0.9f);
			base2Group.addActor(kira);
			PositionUtil.setAnchor(kira, Align.center, 0, 0);
		}
		base2Group.setScale(base2Group.getScaleX() * 0.9f);

		final String remainingText = LocalizeHolder.INSTANCE.getText("w_remaining");
		final TextObject remainingLabel = new TextObject(rootStage, 128, 32);
		{
			remainingLabel.setFont(1);
			remainingLabel.setText(remainingText, 28, 8, RestTime.TIME_COLOR, -1);
			contentsGroup.addActor(remainingLabel);
			PositionUtil.setAnchor(remainingLabel, Align.center, -90, -100);
			autoDisposables.add(remainingLabel);
		}

		{
			// The previous countdown is disposed here before the new one is created.
			if (restTime != null) {
				restTime.dispose();
			}
			restTime = new HomeCreateRestTime(rootStage);
			contentsGroup.addActor(restTime);
			PositionUtil.setAnchor(restTime, Align.center, 70, -100);
		}

		// Remaining time is taken at build time; the tutorial rule below measures elapsed time
		// against this value.
		firstRestTime = HomeCreateDataManager.getRestTime(rootStage.gameData, homeCreateScene.currentCategory.model.createType,
			System.currentTimeMillis());
		restTime.refresh(firstRestTime);
		// Repeats once per second for as long as the component exists, recomputing remaining time
		// from the current clock.
		addAction(Actions.forever(Actions.delay(1, Actions.run(new Runnable() {
			@Override
			public void run() {
				final long restTimeMillis = HomeCreateDataManager.getRestTime(rootStage.gameData, homeCreateScene.currentCategory.model.createType,
					System.currentTimeMillis());
				// Applies only during the active story, for CREATE_TYPE_MOOMIN_PAPA, before that
				// category has ever been completed.
				if (homeCreateScene.homeScene.storyManager.isActive()
					&& homeCreateScene.currentCategory.model.createType.id == HomeConstants.CREATE_TYPE_MOOMIN_PAPA
					&& homeCreateScene.currentCategory.model.data.total_count == 0) {
					// After 60 s or more, complete_millis is moved later by the elapsed amount;
					// e.g. firstRestTime 300000 and a reading of 240000 add 60000.
					if (TimeUnit.SECONDS.toMillis(60) <= firstRestTime - restTimeMillis) {
						HomeCreateDataManager.updateCompleteMillis(rootStage.gameData, homeCreateScene.currentCategory.model.createType,
							homeCreateScene.currentCategory.model.data.complete_millis + (firstRestTime - restTimeMillis));
						restTime.refresh(restTimeMillis);
					} else {
						restTime.refresh(restTimeMillis);
					}
				} else {
					restTime.refresh(restTimeMillis);
				}
			}
		}))));
	}

	/**
	 * Set by categoryStatus and read by its per-second action.
	 */
	private long firstRestTime;

	@Override
	public void dispose() {

		// Releases everything collected in autoDisposables over this component's lifetime, then
		// the current countdown.
		for (Disposable disposable : autoDisposables) {
			disposable.dispose();
		}

		if (restTime != null) {
			restTime.dispose();
		}
	}

	/**
	 * Rebuilt by categoryStatus; making and made add their status panel to it after that call, so
	 * it must exist first.
	 */
	private Group base2Group;
}
