/*
 * Builds the limited-event lottery screen: a title shrunk to fit, an optional period label, a
 * scrolling strip of prize items, roulette buttons centred along the bottom, a close button and a
 * full-screen layer that catches input while a draw is running. Each button callback sets
 * rouletteStarted and calls clickSingle, clickMultiple, clickTicket or clickSingleTutorial. The
 * first three pass onSuccess and onError runnables to the model. Those runnables move to the game
 * thread and hide the loading layer, then either deduct the cost and play the curtain-and-popup
 * result, or set error and open a network error dialog. closeScene then tells a parent
 * LimitedScene to close when error is set, and to refresh otherwise.
 */
package com.quatera.moo.scene.limited;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup2;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.SnapshotArray;
import com.quatera.moo.component.AbstractButton;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.CloseButton;
import com.quatera.moo.component.CommonSmallButton;
import com.quatera.moo.component.ScrollPaneH;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.WavyBorderObject;
import com.quatera.moo.component.curtain.CurtainAnimation;
import com.quatera.moo.component.dialog.NetworkErrorDialog;
import com.quatera.moo.component.effect.KiraKiraEffectObject;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.constant.TicketType;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SceneObject;
import com.quatera.moo.logic.CollectionManager;
import com.quatera.moo.logic.RouletteManager;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.logic.UserDataManager;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.limited.layout.LimitedBg;
import com.quatera.moo.scene.limited.layout.LimitedItem;
import com.quatera.moo.scene.limited.layout.LimitedTile;
import com.quatera.moo.scene.limited.layout.RouletteButtonSingle;
import com.quatera.moo.scene.limited.layout.RouletteButtonSingleFirst;
import com.quatera.moo.scene.limited.layout.RouletteButtonSix;
import com.quatera.moo.scene.limited.layout.RouletteButtonTicket;
import com.quatera.moo.scene.limited.layout.RouletteResultWindow;
import com.quatera.moo.scene.limited.model.LimitedItemModel;
import com.quatera.moo.scene.limited.model.LimitedModelInterface;

public class LimitedLotScene extends SceneObject {
	public static final float NAME_HEIGHT = 70;
	public static final float EDGE_HEIGHT = 100;
	/**
	 * ITEM_HEIGHT is the space between the two wavy edges, and MAX_DECO_HEIGHT is that space less
	 * the name strip; if GAME_HEIGHT were 640 they would be 440 and 370.
	 */
	public static final float ITEM_HEIGHT = RootStage.GAME_HEIGHT - EDGE_HEIGHT * 2;
	public static final float MAX_DECO_HEIGHT = ITEM_HEIGHT - NAME_HEIGHT;

	public final FarmScene farmScene;
	public final LimitedModelInterface model;

	private TextureAtlas limitAtlas;
	private CloseButton closeButton;
	/**
	 * Set to true only by the onError runnables of the paid and ticket draws, and read by
	 * closeScene to decide whether the parent LimitedScene closes as well.
	 */
	private boolean error = false;
	private AbstractButton singleButton;
	private AbstractButton multiButton;
	/**
	 * Set by every button callback before its draw request and cleared only by refresh; while it
	 * is true, onBack does nothing.
	 */
	private boolean rouletteStarted = false;
	/**
	 * One popup shared by all items and moved from item to item by showItemInfo; the constructor
	 * registers it for automatic disposal.
	 */
	private final InfoWindow infoWindow = new InfoWindow();
	/**
	 * Shown for the duration of a draw request so touches cannot reach the buttons; it is hidden
	 * again on error or through removeBlockLayer.
	 */
	private final Group blockLayer = new Group();
	/**
	 * Holds the roulette buttons in the order six-draw, single, ticket, and the centring loop in
	 * init lays them out by that child order.
	 */
	private final Group buttonGroup = new Group();

	/**
	 * Passed to each roulette button class and run when that button is pressed.
	 */
	public interface RouletteCallback {
		void onClick();
	}

	public interface LimitedItemCallback {
		void onClickInfo(LimitedItem item);
	}

	public LimitedLotScene(RootStage rootStage, FarmScene farmScene, LimitedModelInterface model) {
		super(rootStage);
		this.farmScene = farmScene;
		this.model = model;
		autoDisposables.add(infoWindow);
	}

	@Override
	protected void init(Group parent) {
		// The LIMIT atlas must already be loaded in the asset manager, because get does not load
		// it.
		this.limitAtlas = rootStage.assetManager.get(TextureAtlasConstants.LIMIT, TextureAtlas.class);

		//背景装飾
		final LimitedBg bg = new LimitedBg(rootStage);
		parent.addActor(bg);
		PositionUtil.setCenter(bg, 0, 0);

		// タイトル
		final TextObject title = new TextObject(rootStage, 512, 64);
		title.setScale(0.6f);
		autoDisposables.add(title);
		title.setFont(1);
		parent.addActor(title);
		final String titleText = this.model.getTitle(rootStage);
		{
			// Starts at size 45 and steps down one size at a time until the measured width
			// (size[0]) fits the 512-wide text object, giving up at 0; for example, text that
			// measures 600 at 45 keeps shrinking until it is no wider than 512.
			int fontSize = 45;
			int[] size = title.setText(titleText, fontSize, 0, Color.WHITE, -1);
			while (size[0] > title.getWidth()) {
				fontSize--;
				if (fontSize <= 0) {
					break;
				}
				size = title.setText(this.model.getTitle(rootStage), fontSize, 0, Color.WHITE, -1);
			}
		}
		PositionUtil.setAnchor(title, Align.top, 0, -15);

		// 期限
		if (!LimitedScene.isLimitedTutorial(rootStage)) {
			final TextObject period = new TextObject(rootStage, 256, 64);
			autoDisposables.add(period);
			period.setFont(1);
			{
				final String periodText = LocalizeHolder.INSTANCE.getText("w_event_period", "") + " " + this.model.getEndDateLabel(rootStage);
				period.setText(periodText, 20f, Align.left, Color.WHITE, -1);
			}
			parent.addActor(period);
			// Pulls the label in from the top-right corner by 80 plus the device corner offset, so
			// it sits to the left of the close button.
			float x = -80 - PositionUtil.IPhoneX.getCornerOffsetX();
			float y = -0 - PositionUtil.IPhoneX.getCornerOffsetY();
			PositionUtil.setAnchor(period, Align.topRight, x, y);
		}

		//スクロールエリア
		final ScrollPaneH scrollpane = makeScroll();
		parent.addActor(scrollpane);
		PositionUtil.setCenter(scrollpane, 0, 0);
		// The arrows are added to the scene parent rather than to the pane, so they stay fixed at
		// the screen edges while the content scrolls; they are inset by the sensor-housing offset.
		AtlasImage[] arrows = scrollpane.getAtlasImageArrows();
		parent.addActor(arrows[0]);
		parent.addActor(arrows[1]);
		float offsetX = PositionUtil.IPhoneX.getSensorHousingOffset();
		PositionUtil.setAnchor(arrows[0], Align.left, 8 + offsetX, 0);
		PositionUtil.setAnchor(arrows[1], Align.right, -8 - offsetX, 0);

		//波線上
		final WavyBorderObject upperBorder = new WavyBorderObject(rootStage, RootStage.GAME_WIDTH, EDGE_HEIGHT);

		// Added after the scroll pane, so it draws on top of the scrolled items' upper edge.
		parent.addActor(upperBorder);

		// キャラクター
		{
			final AtlasImage ai = new AtlasImage(limitAtlas.findRegion("limit_illust_chara1"));
			ai.setScale(ai.getScaleX() * 0.5f);
			parent.addActor(ai);
			PositionUtil.setAnchor(ai, Align.bottomLeft, 10, 0);
		}
		// When the model offers odds details, the odds button takes the bottom-right spot in place
		// of the second character image.
		if (this.model.showsOddsDetail()) {
			final AbstractButton btn = createShowOddsDetailButton();
			btn.setScale(btn.getScaleX() * 0.7f);
			autoDisposables.add(btn);
			parent.addActor(btn);
			PositionUtil.setAnchor(btn, Align.bottomRight, -10, 8);
		} else {
			final AtlasImage ai = new AtlasImage(limitAtlas.findRegion("limit_illust_chara2"));
			ai.setScale(ai.getScaleX() * 0.5f);
			parent.addActor(ai);
			PositionUtil.setAnchor(ai, Align.bottomRight, -10, 0);
		}

		//ボタン
		if (!LimitedScene.isLimitedTutorial(rootStage)) {
			multiButton = new RouletteButtonSix(rootStage, this, new RouletteCallback() {
				@Override
				public void onClick() {
					rouletteStarted = true;
					clickMultiple();
				}
			});
			autoDisposables.add(multiButton);
			buttonGroup.addActor(multiButton);
		}

		singleButton = makeSingleButton();
		autoDisposables.add(singleButton);
		buttonGroup.addActor(singleButton);

		// 抽選券
		if (isTicketAvailable()) {
			final RouletteButtonTicket ticketButton = new RouletteButtonTicket(rootStage, this, new RouletteCallback() {
				@Override
				public void onClick() {
					rouletteStarted = true;
					clickTicket();
				}
			});
			autoDisposables.add(ticketButton);
			buttonGroup.addActor(ticketButton);
		}

		// The group is sized and anchored first so that the centre anchors used in the loop below
		// are relative to a known 671×96 box.
		buttonGroup.setSize(671, 96);
		parent.addActor(buttonGroup);
		PositionUtil.setAnchor(buttonGroup, Align.bottom, 0, 0);
		{
			SnapshotArray<Actor> buttons = buttonGroup.getChildren();
			final int n = buttons.size;
			int i = 0;
			final float margin = 70;
			for (Actor a : buttons) {
				// Places the i-th of n buttons at a slot offset from the centre: n/2 is integer
				// division, and (1 - n%2)*0.5 adds half a slot when n is even. With n=3 the slots
				// are -1, 0, +1; with n=2 they are -0.5 and +0.5. Each slot is the actor's own
				// scaled width plus 70, so buttons of different widths are spaced unevenly.
				float dx = (i - n / 2 + (1 - n % 2) * 0.5f) * (a.getWidth() * a.getScaleX() + margin);
				float dy = 0;
				PositionUtil.setAnchor(a, Align.center, dx, dy);
				i++;
			}
		}

		//閉じるボタン
		closeButton = new CloseButton(rootStage) {
			@Override
			public void onClick() {
				LimitedLotScene.this.closeScene();
			}
		};
		closeButton.setScale(closeButton.getScaleX() * 0.79f);
		parent.addActor(closeButton);
		offsetX = -5 - PositionUtil.IPhoneX.getCornerOffsetX();
		float offsetY = -5 - PositionUtil.IPhoneX.getCornerOffsetY();
		PositionUtil.setAnchor(closeButton, Align.topRight, offsetX, offsetY);
		// In the tutorial the close button stays hidden until showTutorialCloseButton reveals it.
		if (LimitedScene.isLimitedTutorial(rootStage)) {
			closeButton.setVisible(false);
		}

		// 入力をブロック用
		{
			blockLayer.setVisible(false);
			// The empty listener together with the full-screen size makes this group the hit
			// target above the actors added before it, so touches are swallowed while it is
			// visible.
			blockLayer.addListener(new InputListener());
			blockLayer.setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT);
			parent.addActor(blockLayer);
			PositionUtil.setCenter(blockLayer, 0, 0);
		}
	}

	/**
	 * Offers the ticket draw only when roulette tickets are unlocked, the tutorial is not running
	 * and the current roulette has a ticket cost above zero.
	 */
	private boolean isTicketAvailable() {
		if (!UserDataManager.isTicketUnlocked(rootStage.gameData, TicketType.roulette)) {
			return false;
		}
		if (LimitedScene.isLimitedTutorial(rootStage)) {
			return false;
		}
		return this.model.getRoulette().ticket > 0;
	}

	/**
	 * The button builds its icon and label in init, and its dispose override releases the label,
	 * which is not registered in autoDisposables.
	 */
	private AbstractButton createShowOddsDetailButton() {
		return new CommonSmallButton(rootStage) {
			private TextObject label;

			@Override
			public void init() {
				super.init();
				final TextureAtlas commonTextureAtlas = rootStage.assetManager.get("image/common.txt");
				{
					final AtlasImage icon = new AtlasImage(commonTextureAtlas.findRegion("common_icon_base7")) {
						@Override
						public void draw(Batch batch, float parentAlpha) {
							ShadowUtils.drawShadow(this, this.sprite, batch, parentAlpha, 0.33f, 3, -3);
							super.draw(batch, parentAlpha);
						}
					};
					this.imageGroup.addActor(icon);
					PositionUtil.setCenter(icon, 0, 2);
				}
				{
					label = new TextObject(rootStage, 128, 64);
					label.setColor(Color.BLACK);
					label.setFont(1);
					label.setText(LocalizeHolder.INSTANCE.getText("roulette_text41"), 28f, 0, -1);
					this.imageGroup.addActor(label);
					PositionUtil.setCenter(label, 0, 0);
				}
			}

			@Override
			public void onClick() {
				// The main status bar is hidden while the odds scene is open and shown again from
				// that scene's close animation.
				farmScene.mainStatus.setVisible(false);
				final LimitedLotOddsScene scene = new LimitedLotOddsScene(rootStage, model) {
					@Override
					public void onCloseAnimation() {
						super.onCloseAnimation();
						farmScene.mainStatus.setVisible(true);
					}
				};
				scene.showScene(LimitedLotScene.this);
			}

			@Override
			public void dispose() {
				super.dispose();
				if (label != null) {
					label.dispose();
				}
			}
		};
	}

	/**
	 * 通常のクローズボタン表示。
	 */
	public void showTutorialCloseButton() {
		this.closeButton.setVisible(true);
		Group group = new Group();
		group.setTouchable(Touchable.disabled);
		group.setSize(closeButton.getWidth() * closeButton.getScaleX(), closeButton.getHeight() * closeButton.getScaleY());
		this.closeButton.addActor(group);
		group.setScale(1.5f);
		PositionUtil.setCenter(group, 0, 0);
		if (RootStage.isIPhoneX) {
			group.setRotation(90);
		} else {
			group.setRotation(180);
		}
		farmScene.storyManager.addArrow(group);
		PositionUtil.setCenter(farmScene.storyManager.currentArrow, 0, 100.0f);
	}

	/**
	 * Hides only this scene's block layer; the rootStage block layer shown in the tutorial is left
	 * as it is.
	 */
	public void removeBlockLayer() {
		blockLayer.setVisible(false);
	}

	/**
	 * Clears rouletteStarted and replaces the single button only when the first-draw variant is
	 * showing, because makeSingleButton reads model.isNormalCost again and may now build the
	 * normal one. The centring loop in init does not run again, so the new button is placed at the
	 * old button's centre. The old button stays registered in autoDisposables.
	 */
	public void refresh() {
		this.rouletteStarted = false;
		final AbstractButton oldButton = singleButton;
		if (oldButton instanceof RouletteButtonSingleFirst) {
			oldButton.remove();

			singleButton = makeSingleButton();
			autoDisposables.add(singleButton);
			buttonGroup.addActor(singleButton);
			singleButton.setPosition(oldButton.getX(Align.center), oldButton.getY(Align.center), Align.center);
		}
	}

	@Override
	public void closeScene() {
		super.closeScene();
		Group parent = this.getParent();
		if (parent instanceof LimitedScene) {
			LimitedScene scene = (LimitedScene) parent;
			if (this.error) {
				Logger.debug("error, back to farm");
				scene.closeScene();
			} else {
				scene.refresh();
			}
		}

	}

	@Override
	protected void dispose() {
	}

	private AbstractButton makeSingleButton() {
		// The tutorial check runs at click time, not when the button is built.
		RouletteCallback callback = new RouletteCallback() {
			@Override
			public void onClick() {
				rouletteStarted = true;
				if (LimitedScene.isLimitedTutorial(rootStage)) {
					clickSingleTutorial();
				} else {
					clickSingle();
				}
			}
		};
		// isNormalCost chooses between the regular single-draw button and the first-draw variant
		// that refresh later replaces.
		if (model.isNormalCost()) {
			return new RouletteButtonSingle(rootStage, this, callback);
		} else {
			return new RouletteButtonSingleFirst(rootStage, this, callback);
		}
	}

	private ScrollPaneH makeScroll() {

		// アイテムリスト
		final HorizontalGroup2 items = new HorizontalGroup2();
		items.space(20);
		if (RootStage.isIPhoneX) {
			items.padLeft(40);
			items.padRight(40);
		}

		// Each item is preceded by a divider line and one more line is added after the loop, so n
		// items give n+1 dividers.
		for (LimitedItemModel im : this.model.getItemModels()) {
			final Group line = LimitedSceneUtil.getLine(limitAtlas, ITEM_HEIGHT * 0.98f);
			items.addActor(line);
			PositionUtil.setCenter(line, 0, 0);
			final LimitedItem item = new LimitedItem(rootStage, im, new LimitedItemCallback() {
				@Override
				public void onClickInfo(LimitedItem item) {
					showItemInfo(item);
				}
			});
			items.addActor(item);
			autoDisposables.add(item);
			PositionUtil.setCenter(item, 0, 0);
		}
		// 末尾の線
		{
			final Group line = LimitedSceneUtil.getLine(limitAtlas, ITEM_HEIGHT * 0.98f);
			items.addActor(line);
			PositionUtil.setCenter(line, 0, 0);
		}

		// The strip takes its preferred width from its children and the height between the wavy
		// edges; the tile and the scroll pane size themselves from these values, so this line must
		// come before them.
		items.setSize(items.getPrefWidth(), RootStage.GAME_HEIGHT - EDGE_HEIGHT * 2);

		//背景タイル
		final Group tile = new Group();
		tile.setSize(items.getWidth(), items.getHeight());
		// The background tile is 95% of the strip height and centred, which leaves a small margin
		// above and below.
		final LimitedTile bg = new LimitedTile(rootStage, items.getWidth(), items.getHeight() * 0.95f);
		tile.addActor(bg);
		PositionUtil.setCenter(bg, 0, 0);
		tile.addActor(items);
		PositionUtil.setCenter(items, 0, 0);

		final ScrollPaneH sp = new ScrollPaneH(rootStage, tile);
		// The viewport is the full game width and 10 taller than the content; the content width
		// comes from the item count and may be wider, which is what the horizontal scrolling
		// covers.
		sp.setSize(RootStage.GAME_WIDTH, items.getHeight() + 10);
		return sp;
	}

	/**
	 * Adds a hidden result window, then a curtain above it. At the curtain's start callback the
	 * window appears at scale 0.2. At its hit callback the window grows to full size with a
	 * swingOut ease over 0.55, gains a sparkle effect and plays the hit sound. In one case out of
	 * ten, on average, the running-through curtain variant is used.
	 */
	private void curtainAndPopup(final RouletteResultWindow.ROULETTE_TYPE type, final RouletteManager.EventType eventType) {
		final KiraKiraEffectObject kira = new KiraKiraEffectObject(rootStage);

		// ポップアップ内容
		final RouletteResultWindow rouletteResultWindow = new RouletteResultWindow(this, type, eventType);
		autoDisposables.add(rouletteResultWindow);
		contentLayer.addActor(rouletteResultWindow);
		PositionUtil.setCenter(rouletteResultWindow, 0, 0);
		rouletteResultWindow.setVisible(false);
		// 開幕後のアクション
		final Runnable onStart = new Runnable() {
			@Override
			public void run() {
				rouletteResultWindow.setScale(0.2f);
				rouletteResultWindow.setVisible(true);
			}
		};
		final Runnable onHit = new Runnable() {
			@Override
			public void run() {
				final float duration = 0.55f;
				final Interpolation interp = Interpolation.swingOut;
				rouletteResultWindow.addAction(Actions.scaleTo(1.0f, 1.0f, duration, interp));
				rouletteResultWindow.addActor(kira);
				PositionUtil.setCenter(kira, 0, 0);
				rootStage.seManager.play("se/hit.wav");
			}
		};

		final CurtainAnimation curtain;
		final float duration = 1500;
		if (MathUtils.randomBoolean(0.1f)) {
			curtain = CurtainAnimation.withMyRunningThrough(rootStage, duration, onStart, onHit);
		} else {
			curtain = CurtainAnimation.withMy(rootStage, duration, onStart, onHit);
		}

		contentLayer.addActor(curtain);
		PositionUtil.setCenter(curtain, 0, 0);
	}

	/**
	 * The cost, whether the collection was already complete, and the current event are captured
	 * before the request. After a success the completion check is repeated, and the menu badge is
	 * shown only when this draw completed the collection.
	 */
	private void clickSingle() {
		this.blockLayer.setVisible(true);

		rootStage.loadingLayer.showAndInitWaitMode();
		rootStage.loadingLayer.showNoTips();

		// ルーレット実行時の処理
		final int cost = this.model.getSingleRouletteCost();
		final boolean rouletteCompleted = CollectionManager.isRouletteComplete(rootStage.gameData, model.getRoulette().id);
		final RouletteManager.EventType currentEvent = RouletteManager.getCurrentEvent(rootStage.gameData);
		final Runnable onSuccess = new Runnable() {
			@Override
			public void run() {
				// The model's callbacks are passed through runGameThread before they touch actors
				// or the loading layer.
				rootStage.environment.runGameThread(new Runnable() {
					@Override
					public void run() {
						rootStage.loadingLayer.hideWaitTime(new Runnable() {
							@Override
							public void run() {
								// Rubies are deducted from the status display only after the
								// loading layer has finished hiding, just before the result
								// animation starts.
								farmScene.mainStatus.addRuby(-cost);
								if (!rouletteCompleted
										&& CollectionManager.isRouletteComplete(rootStage.gameData, model.getRoulette().id)) {
									farmScene.iconLayer.showMenuBadge(true);
								}
								curtainAndPopup(RouletteResultWindow.ROULETTE_TYPE.SINGLE_RUBY, currentEvent);
							}
						});
					}
				});
			}
		};
		final Runnable onError = new Runnable() {
			@Override
			public void run() {
				rootStage.environment.runGameThread(new Runnable() {
					@Override
					public void run() {
						// error makes the later closeScene also close the parent LimitedScene; the
						// block layer is hidden so the error dialog can be used.
						error = true;
						blockLayer.setVisible(false);
						rootStage.loadingLayer.hideWaitTime(new Runnable() {
							@Override
							public void run() {
								NetworkErrorDialog scene = new NetworkErrorDialog(rootStage);
								scene.showScene(LimitedLotScene.this);
							}
						});
					}
				});
			}
		};
		this.model.runSingle(this.rootStage, onSuccess, onError);
	}

	/**
	 * Follows the same flow as clickSingle but with the multiple-draw cost, the runMultiple
	 * request and the MULTIPLE result type.
	 */
	private void clickMultiple() {
		this.blockLayer.setVisible(true);

		this.rootStage.loadingLayer.showAndInitWaitMode();
		this.rootStage.loadingLayer.showNoTips();

		// ルーレット実行時の処理
		final int cost = this.model.getMultipleRouletteCost();
		final boolean rouletteCompleted = CollectionManager.isRouletteComplete(rootStage.gameData, model.getRoulette().id);
		final RouletteManager.EventType currentEvent = RouletteManager.getCurrentEvent(rootStage.gameData);
		final Runnable onSuccess = new Runnable() {
			@Override
			public void run() {
				rootStage.environment.runGameThread(new Runnable() {
					@Override
					public void run() {
						rootStage.loadingLayer.hideWaitTime(new Runnable() {
							@Override
							public void run() {
								farmScene.mainStatus.addRuby(-cost);
								if (!rouletteCompleted
										&& CollectionManager.isRouletteComplete(rootStage.gameData, model.getRoulette().id)) {
									farmScene.iconLayer.showMenuBadge(true);
								}
								curtainAndPopup(RouletteResultWindow.ROULETTE_TYPE.MULTIPLE, currentEvent);
							}
						});
					}
				});
			}
		};
		final Runnable onError = new Runnable() {
			@Override
			public void run() {
				rootStage.environment.runGameThread(new Runnable() {
					@Override
					public void run() {
						error = true;
						blockLayer.setVisible(false);
						rootStage.loadingLayer.hideWaitTime(new Runnable() {
							@Override
							public void run() {
								NetworkErrorDialog scene = new NetworkErrorDialog(rootStage);
								scene.showScene(LimitedLotScene.this);
							}
						});
					}
				});
			}
		};
		this.model.runMultiple(this.rootStage, onSuccess, onError);
	}

	/**
	 * The tutorial draw shows no loading layer and passes no callbacks: the result curtain starts
	 * at once and the story moves on, with both this scene's block layer and the rootStage block
	 * layer shown and the single button hidden.
	 */
	private void clickSingleTutorial() {
		this.singleButton.setVisible(false);
		this.rootStage.blockLayer.setVisible(true);
		this.blockLayer.setVisible(true);
		// ルーレット実行
		this.model.runSingle(this.rootStage, null, null);
		final RouletteManager.EventType currentEvent = RouletteManager.getCurrentEvent(rootStage.gameData);
		curtainAndPopup(RouletteResultWindow.ROULETTE_TYPE.SINGLE_RUBY, currentEvent);

		// ストーリー次に進める
		farmScene.storyManager.nextAction();
	}

	/**
	 * Follows the paid-draw flow, but on success it removes as many roulette tickets as the
	 * roulette's ticket cost and shows the result with no event type.
	 */
	private void clickTicket() {
		this.blockLayer.setVisible(true);
		this.rootStage.loadingLayer.showAndInitWaitMode();
		this.rootStage.loadingLayer.showNoTips();
		final boolean rouletteCompleted = CollectionManager.isRouletteComplete(rootStage.gameData, model.getRoulette().id);
		final Runnable onSuccess = new Runnable() {
			@Override
			public void run() {
				rootStage.environment.runGameThread(new Runnable() {
					@Override
					public void run() {
						rootStage.loadingLayer.hideWaitTime(new Runnable() {
							@Override
							public void run() {
								farmScene.mainStatus.ticketStatus.addTicket(TicketType.roulette, -model.getRoulette().ticket);
								Logger.debug("roulette_ticket:" + rootStage.gameData.coreData.roulette_ticket);
								if (!rouletteCompleted
										&& CollectionManager.isRouletteComplete(rootStage.gameData, model.getRoulette().id)) {
									farmScene.iconLayer.showMenuBadge(true);
								}
								curtainAndPopup(RouletteResultWindow.ROULETTE_TYPE.SINGLE_TICKET, RouletteManager.EventType.None);
							}
						});
					}
				});
			}
		};
		final Runnable onError = new Runnable() {
			@Override
			public void run() {
				rootStage.environment.runGameThread(new Runnable() {
					@Override
					public void run() {
						error = true;
						blockLayer.setVisible(false);
						rootStage.loadingLayer.hideWaitTime(new Runnable() {
							@Override
							public void run() {
								NetworkErrorDialog scene = new NetworkErrorDialog(rootStage);
								scene.showScene(LimitedLotScene.this);
							}
						});
					}
				});
			}
		};
		this.model.runTicket(this.rootStage, onSuccess, onError);
	}

	/**
	 * Back presses are ignored once a draw has started and throughout the tutorial.
	 */
	@Override
	protected void onBack() {
		if (this.rouletteStarted) {
			return;
		}
		if (LimitedScene.isLimitedTutorial(this.rootStage)) {
			return;
		}
		super.onBack();
	}

	public boolean isRouletteStarted() {
		return this.rouletteStarted;
	}

	public boolean isError() {
		return this.error;
	}

	/**
	 * Closes any open popup first by giving its item's button full white colour back, which also
	 * undoes the earlier fade, and making it touchable again. Passing null only closes it.
	 * Otherwise the popup is attached to the new item and that item's button is disabled and faded
	 * out behind it.
	 */
	private void showItemInfo(LimitedItem item) {
		if (infoWindow.currentItem != null) {
			infoWindow.currentItem.button.setColor(Color.WHITE);
			infoWindow.currentItem.button.setTouchable(Touchable.enabled);
			infoWindow.remove();
		}
		if (item == null) {
			infoWindow.currentItem = null;
		} else {
			infoWindow.currentItem = item;
			item.addActor(infoWindow);
			PositionUtil.setCenter(infoWindow, 0, 0);
			item.button.setTouchable(Touchable.disabled);
			item.button.addAction(Actions.fadeOut(0.1f));
		}
	}

	public AbstractButton getSingleRunButton() {
		return this.singleButton;
	}

	public AbstractButton getMultipleRunButton() {
		return this.multiButton;
	}

	/**
	 * init reads currentItem, and showItemInfo assigns currentItem before adding the window to an
	 * item.
	 */
	private class InfoWindow extends AbstractComponent {
		private final TextObject desc;
		private LimitedItem currentItem;

		public InfoWindow() {
			desc = new TextObject(rootStage, 256, 256);

			final TextureAtlas at = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
			final AtlasImage bg = new AtlasImage(at.findRegion("common_window_info")) {
				@Override
				public void draw(Batch batch, float parentAlpha) {
					ShadowUtils.drawShadow(this, this.sprite, batch, parentAlpha, 0.66f, 5, -5);
					super.draw(batch, parentAlpha);
				}
			};
			setSize(bg.getWidth(), bg.getHeight());
			addActor(bg);
			PositionUtil.setCenter(bg, 0, 0);

			addActor(desc);
			PositionUtil.setCenter(desc, 0, 25);

			// A click anywhere on the popup closes it through showItemInfo(null).
			addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					showItemInfo(null);
				}
			});
		}

		@Override
		public void init() {
			desc.setFont(1);
			// The popup text comes from the item's shop data in the session language, at size 21
			// and wrapped to 250.
			desc.setText(currentItem.model.shop.getPopupText(rootStage.gameData.sessionData.lang), 21f, 0, Color.BLACK, 250);
		}

		@Override
		public void dispose() {
			desc.dispose();
		}
	}
}
