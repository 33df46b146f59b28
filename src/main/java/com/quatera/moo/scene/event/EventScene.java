/*
 * Builds the event window: it synchronously loads the event atlas, marks the event as displayed,
 * and lays out a banner, description, end date and either heart-event widgets or a points label
 * with a meter. Depending on model.status, init queues a SequenceAction that starts 0.2 seconds
 * later. The action either just fades in, or grows the meter by model.point, or also lifts meter
 * parts onto a dimmed overlay, plays reward effects and opens a ReceiveDialog. While a progress or
 * reward sequence runs, back is ignored and the close button is disabled. dispose unloads the
 * atlases loaded here.
 */
package com.quatera.moo.scene.event;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.api.event.model.Goal;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.BoldEdgingTextObject;
import com.quatera.moo.component.CloseButton;
import com.quatera.moo.component.DecoImage;
import com.quatera.moo.component.EdgingTextObject;
import com.quatera.moo.component.FillRectObject;
import com.quatera.moo.component.GeneralIcon;
import com.quatera.moo.component.effect.KiraKiraEffectObject;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.ResourceManager;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SceneObject;
import com.quatera.moo.logic.EventManager;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.logic.TextureManager;
import com.quatera.moo.scene.event.layout.CharaComponent;
import com.quatera.moo.scene.event.layout.EventMeter;
import com.quatera.moo.scene.event.model.EventModel;
import com.quatera.moo.scene.farm.FarmScene;

/**
 * イベントメインのシーンクラス
 */
public class EventScene extends SceneObject {
	/**
	 * Used both when placing the meter and when foregroundTarget re-scales meter parts moved to
	 * the effect layer, so they keep the same size.
	 */
	private static final float METER_SCALE = 0.7f;

	public static final Color EVENT_BLUE_TEXT = new Color(0.0f, 0.46666667f, 0.7019608f, 1);

	/**
	 * point is the amount that increaseMeterAction adds to the current progress.
	 */
	public final EventModel model;
	public final FarmScene farmScene; // クローズの際に参照
	private final Group window = new Group();
	private EarnedPoints earnedPoints;
	private CloseButton closeButton;
	private EventMeter meter;
	private Group effectLayer;
	private FillRectObject fillLayer;
	/**
	 * Holds either the remaining-text label or the EarnedPoints component; setupLayerAction lifts
	 * it above the dim layer.
	 */
	private Actor eventName;
	/**
	 * Set for ONLY_PROGRESS and REWARD; only afterAction clears it, and only the ONLY_PROGRESS
	 * sequence contains afterAction.
	 */
	private boolean killBack = false;

	/**
	 * Uses a callback that does nothing and a point of 0, so the meter's start and end scales are
	 * equal.
	 */
	public EventScene(RootStage rootStage, FarmScene farmScene) {
		super(rootStage);
		model = new EventModel(rootStage.gameData, new EventManager.EventCallback() {
			@Override
			public void onFinish() {
			}
		}, 0);
		this.farmScene = farmScene;
		useAnimation = false;
	}

	public EventScene(RootStage rootStage, FarmScene farmScene, EventManager.EventCallback callback, int point) {
		super(rootStage);
		model = new EventModel(rootStage.gameData, callback, point);
		this.farmScene = farmScene;
		useAnimation = false;
	}

	@Override
	public void onShowAnimationComplete() {
		fill.getColor().a = 1;
	}

	@Override
	protected void init(Group root) {
		ResourceManager.INSTANCE.loadTextureAtlas(ResourceManager.TextureAtlasSet.EVENT);
		// finishLoading blocks until queued assets are loaded, so the assetManager.get calls below
		// succeed.
		rootStage.assetManager.finishLoading();

		// 表示時処理ルーチン
		EventManager.setEventDisplayed(rootStage.gameData);

		TextureAtlas atlas = rootStage.assetManager.get("image/event_window.txt", TextureAtlas.class);
		AtlasImage image = new AtlasImage(atlas.findRegion("event_window")) {
			@Override
			public void draw(Batch batch, float parentAlpha) {
				ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 3, -3f);
				super.draw(batch, parentAlpha);
			}
		};
		// The combined factor is about 0.888; the window is sized to the scaled image so children
		// anchor to the visible frame.
		image.setScale(image.getScaleX() * 0.75f * 0.58f / 0.49f);
		window.setSize(image.getWidth() * image.getScaleX(), image.getHeight() * image.getScaleY());
		root.addActor(window);
		PositionUtil.setCenter(window, 0, -26);
		window.addActor(image);
		PositionUtil.setCenter(image, 0, 0);

		// base画像
		atlas = rootStage.assetManager.get("image/lvup.txt", TextureAtlas.class);
		image = new AtlasImage(atlas.findRegion("LvUP_window_base"));
		image.setScale(window.getWidth() / image.getWidth());
		window.addActor(image);
		PositionUtil.setAnchor(image, Align.bottom, 1, -2);

		final Group base = new Group();
		// The banner area is 95% of the window width and 55% of its height, 20 units below the
		// top.
		base.setSize(window.getWidth() * 0.95f, window.getHeight() * 0.55f);
		window.addActor(base);
		PositionUtil.setAnchor(base, Align.top, 0, -20);

		// バナーセット
		image = new AtlasImage(0, 0);
		// A texture built from the session's event image bytes is owned by autoDisposables;
		// without one, eventImage is cleared and the default banner atlas is loaded synchronously.
		Texture texture = TextureManager.loadBytes(rootStage.gameData.sessionData.eventImage);
		if (texture != null) {
			autoDisposables.add(texture);
			TextureAtlas.AtlasRegion region = new TextureAtlas.AtlasRegion(texture, 0, 0, texture.getWidth(), texture.getHeight());
			image.updateAtlasRegion(region);
		} else {
			rootStage.gameData.sessionData.eventImage = null;
			rootStage.assetManager.load("image/event_banner_default.txt", TextureAtlas.class);
			rootStage.assetManager.finishLoading();
			atlas = rootStage.assetManager.get("image/event_banner_default.txt", TextureAtlas.class);
			String regionName;
			// JA uses the unsuffixed region; any other language appends its lowercased enum name,
			// so a value XX gives "event_banner_default_xx".
			switch (rootStage.gameData.sessionData.lang) {
				case JA:
					regionName = "event_banner_default";
					break;
				default:
					regionName = "event_banner_default_" + rootStage.gameData.sessionData.lang.name().toLowerCase();
					break;
			}
			image.updateAtlasRegion(atlas.findRegion(regionName));
		}
		// Fits the banner width first, then shrinks it if too tall: a 600x400 image in a 300x165
		// area gets scale 0.5, height 200, then factor 0.825, giving scale 0.4125 and height 165.
		image.setScale(base.getWidth() / image.getWidth());
		// 縦方向にはみ出る場合は縦に詰める
		if (image.getHeight() * image.getScaleY() > base.getHeight()) {
			float scale = base.getHeight() / (image.getHeight() * image.getScaleY());
			image.setScale(image.getScaleY() * scale);
		}
		base.addActor(image);
		PositionUtil.setAnchor(image, Align.center, 0, 0);

		// イベント説明文
		BoldEdgingTextObject to = new BoldEdgingTextObject(rootStage, 1024, 128);
		autoDisposables.add(to);
		to.setFont(1);
		to.setEdgeColor(Color.WHITE);
		// Wraps to 95% of the banner's displayed width.
		to.setText(model.getEventDescription(), 21, Align.center, Color.BLACK, (int) (image.getWidth() * image.getScaleX() * 0.95f));
		base.addActor(to);
		PositionUtil.setAnchor(to, Align.top, 0, -base.getHeight() / 2 - 35);

		// イベント終了日時
		to = new BoldEdgingTextObject(rootStage, 256, 64);
		autoDisposables.add(to);
		to.setFont(1);
		to.setEdgeColor(Color.WHITE);
		to.setText(model.getEventEndDate(rootStage.environment.getTimeZone()), 20, 0, EVENT_BLUE_TEXT, -1);
		window.addActor(to);
		PositionUtil.setCenter(to, 0, -65);

		// 残り注文 or 点数
		if (model.isHeartEvent()) {
			to = new BoldEdgingTextObject(rootStage, 256, 64);
			autoDisposables.add(to);
			eventName = to;
			to.setFont(1);
			to.setEdgeColor(Color.WHITE);
			to.setText(model.getLeftText(), 18, 0, Color.BLACK, -1);
			window.addActor(to);
			PositionUtil.setAnchor(to, Align.bottomLeft, -40, 25);

			if (model.isHeartEvent()) {
				to = new BoldEdgingTextObject(rootStage, 128, 32);
				autoDisposables.add(to);
				to.setFont(1);
				to.setEdgeColor(Color.WHITE);
				to.setText(model.getHeartUpEventText(), 15, 0, Color.BLACK, -1);
				window.addActor(to);
				PositionUtil.setAnchor(to, Align.bottomLeft, 20, 5);
			}
		} else {
			earnedPoints = new EarnedPoints();
			window.addActor(earnedPoints);
			eventName = earnedPoints;
			PositionUtil.setAnchor(earnedPoints, Align.bottomLeft, 30, 15);
		}

		// メーター
		if (model.isHeartEvent()) {
			CharaComponent charaComponent = new CharaComponent(rootStage, model);
			autoDisposables.add(charaComponent);
			window.addActor(charaComponent);
			PositionUtil.setAnchor(charaComponent, Align.bottomRight, -15, 10);
		} else {
			// The meter exists only for non-heart events, and increaseMeterAction,
			// setupLayerAction and the REWARD loop all read it.
			meter = new EventMeter(rootStage, this);
			autoDisposables.add(meter);
			meter.setScale(METER_SCALE);
			window.addActor(meter);
			PositionUtil.setAnchor(meter, Align.bottom, 60, 30);
		}
		// 閉じるボタン
		closeButton = new CloseButton(rootStage) {
			@Override
			public void onClick() {
				EventScene.this.closeScene();
			}
		};
		closeButton.setScale(closeButton.getScaleX() * 0.79f);
		window.addActor(closeButton);
		PositionUtil.setAnchor(closeButton, Align.topRight, 5, 5);

		// Must run before the overlay is built, because fillLayer inverts the scene scale set
		// here.
		adjustScaleToGameHeight();

		if (model.status == EventModel.Status.REWARD) {
			// The overlay is sized to the parent and counter-scaled by the scene scale so it
			// covers the parent at any scene scale; it stays hidden until setupLayerAction.
			fillLayer = new FillRectObject(0, 0, 0, 0.5f);
			fillLayer.setSize(getParent().getWidth(), getParent().getHeight());
			root.addActor(fillLayer);
			fillLayer.setScale(1f / getScaleX(), 1f / getScaleY());
			PositionUtil.setCenter(fillLayer, 0, 0);
			fillLayer.setVisible(false);

			// Added after fillLayer so actors moved here draw above the dimming.
			effectLayer = new Group();
			effectLayer.setSize(getParent().getWidth(), getParent().getHeight());
			root.addActor(effectLayer);
			PositionUtil.setCenter(effectLayer, 0, 0);
		}

		SequenceAction sequenceAction = new SequenceAction();
		switch (model.status) {
			case NONE:
				sequenceAction.addAction(fadeInAction());
				break;
			case ONLY_PROGRESS:
				// Input is locked for the whole sequence; the REWARD branch below never re-enables
				// it, leaving its sequence to end with the dialog.
				closeButton.setTouchable(Touchable.disabled);
				killBack = true;
				sequenceAction.addAction(fadeInAction());
				sequenceAction.addAction(Actions.delay(1.5f));
				sequenceAction.addAction(increaseMeterAction());
				sequenceAction.addAction(updateMeterAction());
				sequenceAction.addAction(afterAction());
				break;
			case REWARD:
				closeButton.setTouchable(Touchable.disabled);
				killBack = true;
				sequenceAction.addAction(fadeInAction());
				sequenceAction.addAction(setupLayerAction());
				sequenceAction.addAction(increaseMeterAction());
				sequenceAction.addAction(updateMeterAction());
				// One reward action per target bubble, spaced 0.1 seconds apart.
				for (final Group group : meter.getTargetBubbles()) {
					sequenceAction.addAction(getRewardAction(group));
					sequenceAction.addAction(Actions.delay(0.1f));
				}
				sequenceAction.addAction(showDialogAction());
				break;
		}
		// The window starts transparent so fadeInAction fades it in from zero.
		window.setColor(new Color(1, 1, 1, 0));
		addAction(Actions.delay(0.2f, Actions.run(new Runnable() {
			@Override
			public void run() {
				addAction(sequenceAction);
			}
		})));
	}

	/**
	 * Scales the scene down when its content, 500 units tall at the parent scale, exceeds the game
	 * height minus 70. For example, a parent scale of 1.5 and GAME_HEIGHT 640 give 750 against
	 * 570, so the scale becomes 0.76. Listeners on the inherited fill are cleared only in that
	 * case.
	 */
	private void adjustScaleToGameHeight() {
		float totalHeight = calcParentTotalScale() * 500;
		float gameHeight = RootStage.GAME_HEIGHT - 70;
		if (totalHeight > gameHeight) {
			final float gameScale = gameHeight / totalHeight;
			setScale(gameScale);
			setOrigin(Align.center);
			fill.clearListeners();
			Logger.debug("ワイド画面のためにイベント画面のスケール調整 scale = " + gameScale);
		}
	}

	private Action fadeInAction() {
		return Actions.addAction(Actions.fadeIn(0.3f, Interpolation.fade), window);
	}

	/**
	 * After 1.5 seconds it shows the dim layer and moves the meter, its bubbles and eventName onto
	 * the effect layer.
	 */
	private Action setupLayerAction() {
		return Actions.delay(1.5f, Actions.run(new Runnable() {
			@Override
			public void run() {
				fillLayer.setVisible(true);
				foregroundTarget(meter.getMeter(), METER_SCALE);
				for (final Group group : meter.getTargetBubbles()) {
					foregroundTarget(group, METER_SCALE);
				}
				foregroundTarget(eventName, 1);
			}
		}));
	}

	/**
	 * Start and end scales are fixed when init builds the sequence. Each time the repeat runs, the
	 * scale grows by 0.05 and is clamped to the end value: from 0.2 to 0.35 this takes three runs.
	 * The sound plays only on the first run.
	 */
	private Action increaseMeterAction() {
		final float startScale = meter.calcMeterScale(model.getCurrentProgress());
		final float endScale = meter.calcMeterScale(model.getCurrentProgress() + model.point);
		final RepeatAction repeat = new RepeatAction();
		repeat.setCount(RepeatAction.FOREVER);
		repeat.setAction(Actions.run(new Runnable() {
			float scale = startScale;
			boolean sePlayed = false;
			@Override
			public void run() {
				if (!sePlayed) {
					rootStage.seManager.play("se/heart.mp3");
					sePlayed = true;
				}
				scale += 0.05f;
				meter.setMeterScale(Math.min(endScale, scale));
				if (scale >= endScale) {
					repeat.finish();
				}
			}
		}));
		return repeat;
	}

	/**
	 * Half a second later it refreshes the meter and the points label to the model's current
	 * progress.
	 */
	private Action updateMeterAction() {
		return Actions.delay(0.5f, Actions.run(new Runnable() {
			@Override
			public void run() {
				meter.updateMeter();
				earnedPoints.update();
			}
		}));
	}

	/**
	 * The bubble moves 10 units right and scales to 1.01 over 0.5 seconds, while the hit sound
	 * plays and a sparkle effect is attached at its center. The effect is created when the
	 * sequence is built.
	 */
	private Action getRewardAction(final Group bubble) {
		final KiraKiraEffectObject kira = new KiraKiraEffectObject(rootStage);
		kira.setScale(0.3f);
		return Actions.parallel(
			Actions.addAction(Actions.moveBy(10, 0, 0.5f, Interpolation.fade), bubble),
			Actions.addAction(Actions.scaleTo(1.01f, 1.01f, 0.5f, Interpolation.fade), bubble),
			Actions.run(new Runnable() {
				@Override
				public void run() {
					rootStage.seManager.play("se/hit.wav");
					bubble.addActor(kira);
					PositionUtil.setAnchor(kira, Align.center, 0, 0);
				}
			})
		);
	}

	/**
	 * After 1.8 seconds it opens a ReceiveDialog with the model's achieved goals over this scene.
	 */
	private Action showDialogAction() {
		return Actions.delay(1.8f, Actions.run(new Runnable() {
			@Override
			public void run() {
				final Array<Goal> goals = model.achievedGoals;
				new ReceiveDialog(rootStage, EventScene.this, goals).showScene(EventScene.this);
			}
		}));
	}

	private Action afterAction() {
		return Actions.delay(0.3f, Actions.run(new Runnable() {
			@Override
			public void run() {
				closeButton.setTouchable(Touchable.enabled);
				killBack = false;
			}
		}));
	}

	/**
	 * Converts the target's bottom-center to effect-layer coordinates before reparenting, then
	 * places it by its bottom edge so it keeps its on-screen spot. The given scale restores its
	 * size, and the bottom origin makes later scaling grow upward.
	 */
	private void foregroundTarget(final Actor target, final float scale) {
		Vector2 pos = target.localToStageCoordinates(new Vector2(target.getWidth() / 2, 0));
		effectLayer.stageToLocalCoordinates(pos);
		target.setScale(scale);
		effectLayer.addActor(target);
		target.setPosition(pos.x, pos.y, Align.bottom);
		target.setOrigin(Align.bottom);
	}

	@Override
	public void dispose() {
		// The default banner atlas is unloaded only if the fallback path loaded it.
		ResourceManager.INSTANCE.unloadTextureAtlas(ResourceManager.TextureAtlasSet.EVENT);
		if (rootStage.assetManager.isLoaded("image/event_banner_default.txt")) {
			rootStage.assetManager.unload("image/event_banner_default.txt");
		}
	}

	@Override
	public void onBack() {
		if (killBack) return;
		super.onBack();
	}

	@Override
	public void closeScene() {
		super.closeScene();
		// After closing, the farm scene's icon layer shows the shop badge.
		farmScene.iconLayer.showShopBadge();
	}

	/**
	 * A deco reward becomes a group with a half-transparent black copy offset by 5 units behind
	 * it. An icon reward becomes a GeneralIcon, and any other reward becomes a shadowed atlas
	 * image named by the model. Any exception yields an empty Actor, so callers never get null.
	 */
	public Actor getRewardIcon(final Goal goal) {
		try {
			if (goal.rewardType == EventModel.REWARD_TYPE_DECO) {
				Group group = new Group();
				final Actor avatar = DecoImage.create(rootStage.assetManager, model.getItemId(goal));
				group.setSize(avatar.getWidth() * avatar.getScaleX(), avatar.getHeight() * avatar.getScaleY());
				group.addActor(avatar);
				group.setScale(6f / TextureAtlasConstants.SCALE_DL1);
				PositionUtil.setCenter(avatar, 0, 0);

				final Actor shadowImage = DecoImage.create(rootStage.assetManager, model.getItemId(goal));
				shadowImage.setColor(0, 0, 0, 0.5f);
				group.addActorBefore(avatar, shadowImage);
				PositionUtil.setCenter(shadowImage, 5, -5);
				return group;
			} else if (goal.rewardType == EventModel.REWARD_TYPE_ICON) {
				return new GeneralIcon(rootStage, GeneralIcon.IconType.ICON, model.getItemId(goal), 1.1f, true);
			} else {
				TextureAtlas atlas = rootStage.assetManager.get(model.getAtlasName(goal), TextureAtlas.class);
				final AtlasImage actor = new AtlasImage(atlas.findRegion(model.getRegionName(goal))) {
					@Override
					public void draw(Batch batch, float parentAlpha) {
						ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 3, -3);
						super.draw(batch, parentAlpha);
					}
				};
				return actor;
			}
		} catch (Exception e) {
			return new Actor();
		}
	}

	/**
	 * Points label with its decorations; init builds them once, guarded by inited, and update
	 * rewrites only the number.
	 */
	private class EarnedPoints extends AbstractComponent {
		private final EdgingTextObject points;
		private boolean inited;

		public EarnedPoints() {
			// Created in the constructor so update can reach it; it is registered for disposal in
			// init.
			points = new BoldEdgingTextObject(EventScene.this.rootStage, 256, 32);
		}

		@Override
		public void init() {
			if (inited) return;
			final float temporaryHeartWidth = 154;
			final float temporaryHeartHeight = 84;
			// Fixed size that the decorations anchor against.
			setSize(temporaryHeartWidth, temporaryHeartHeight);

			TextureAtlas atlas = EventScene.this.rootStage.assetManager.get("image/event.txt", TextureAtlas.class);
			String lang = EventScene.this.rootStage.gameData.sessionData.lang.name().toLowerCase();
			AtlasImage icon = new AtlasImage(atlas.findRegion("event_pt_tex_" + lang)) {
				@Override
				public void draw(Batch batch, float parentAlpha) {
					ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 2f, -2f);
					super.draw(batch, parentAlpha);
				}
			};
			addActor(icon);
			icon.setScale(icon.getScaleX() * 0.85f);
			PositionUtil.setAnchor(icon, Align.top, 0, 0);

			AtlasImage body = new AtlasImage(atlas.findRegion("event_pt_base")) {
				@Override
				public void draw(Batch batch, float parentAlpha) {
					ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 2, -2);
					super.draw(batch, parentAlpha);
				}
			};
			addActor(body);
			body.setScale(body.getScaleX() * 0.8f);
			PositionUtil.setAnchor(body, Align.bottom, 15, 0);


			atlas = EventScene.this.rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
			AtlasImage atlasImage = new AtlasImage(atlas.findRegion("top_button_event")) {
				@Override
				public void draw(Batch batch, float parentAlpha) {
					ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 1, -1);
					super.draw(batch, parentAlpha);
				}
			};
			addActor(atlasImage);
			atlasImage.setScale(atlasImage.getScaleX() * 0.45f);
			PositionUtil.setAnchor(atlasImage, Align.bottomLeft, 0, 3);

			EventScene.this.autoDisposables.add(points);
			addActor(points);
			points.setFont(2);
			points.setColor(new Color(0.67843137254f, 0.07450980392f, 0.12156862745f, 1));
			points.setEdgeColor(Color.WHITE);
			// Shows the model's current progress; update rewrites it after the meter has grown.
			String text = Integer.toString(model.getCurrentProgress());
			points.setText(text, 24, 0, -1);
			PositionUtil.setAnchor(points, Align.bottomLeft, -30, 7);

			inited = true;
		}

		public void update() {
			String text = Integer.toString(model.getCurrentProgress());
			points.setText(text, 24, 0, -1);
		}
	}
}
