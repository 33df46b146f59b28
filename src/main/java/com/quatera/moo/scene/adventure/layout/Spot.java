/*
 * A map marker for one adventure spot that mirrors SpotModel's state in its image, its visibility
 * and its balloon. The last rendered state is cached. Unless the spot is already CLEAR at init, a
 * per-frame action polls the model and calls refresh only when the state changes. Taps on the
 * spot, or on balloon children sharing clickListener, open the pay dialog for READY or ACTIVE
 * spots and start the clear sequence for COMPLETE ones. complete moves the camera first and only
 * then plays the sparkle, the clear image and the helper's walk.
 */
package com.quatera.moo.scene.adventure.layout;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.effect.KiraKiraEffectObject;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.scene.adventure.AdventurePayDialog;
import com.quatera.moo.scene.adventure.AdventureScene;
import com.quatera.moo.scene.adventure.logic.SpotState;
import com.quatera.moo.scene.adventure.model.SpotModel;

public class Spot extends AbstractComponent {
	private final AdventureScene scene;
	private final RootStage rootStage;
	public final SpotModel model;
	public final AdventureHelpChara chara;
	public final SpotBalloon balloon;

	private final AtlasImage image = new AtlasImage(0, 0);
	private final Actor touchArea = new Actor();
	/**
	 * Last rendered state; update compares it with model.getState() so that refresh runs only on a
	 * change.
	 */
	private SpotState state;

	public Spot(AdventureScene scene, SpotModel model) {
		this.scene = scene;
		this.rootStage = scene.rootStage;
		this.model = model;
		chara = new AdventureHelpChara(scene, this);
		balloon = new SpotBalloon(scene, this);
		state = model.getState();
	}

	@Override
	public void init() {
		// The READY image is loaded first only to size the component; refresh below swaps in the
		// image for the actual state.
		updateImage(SpotState.READY);
		addActor(image);
		// Scale is divided by 0.7 and multiplied by the background's ratio; setSize below uses the
		// image's unscaled width and height.
		image.setScale(image.getScaleX() / 0.7f * scene.layer.bg.getRatio());
		setSize(image.getWidth(), image.getHeight());
		PositionUtil.setCenter(image, 0, 0);

		addActor(touchArea);
		// The hit area is 5 px larger than the component and centred on it.
		touchArea.setSize(getWidth() + 5, getHeight() + 5);
		PositionUtil.setAnchor(touchArea, Align.center, 0, 0);
		touchArea.addListener(clickListener);

		refresh();
		// A spot already CLEAR at init is not polled, so later model changes are not shown.
		if (state == SpotState.CLEAR) return;

		// Actions.run inside forever runs on every act call, that is, once per frame.
		addAction(Actions.forever(Actions.run(new Runnable() {
			@Override
			public void run() {
				Spot.this.update();
			}
		})));
	}

	private void updateImage(SpotState state) {
		String path;
		// Asset names are lowercased and stripped of ".png" to match atlas region names; ACTIVE
		// uses asset_2, CLEAR uses asset_3 and every other state uses asset_1.
		switch (state) {
			case ACTIVE:
				path = model.adventure.asset_2.toLowerCase().replace(".png", "");
				break;
			case CLEAR:
				path = model.adventure.asset_3.toLowerCase().replace(".png", "");
				break;
			default:
				path = model.adventure.asset_1.toLowerCase().replace(".png", "");
				break;
		}
		final TextureAtlas atlas = rootStage.assetManager.get("image/adventure.txt", TextureAtlas.class);
		// A missing region hides the image rather than leaving the previous region showing.
		if (atlas.findRegion(path) != null) {
			image.updateAtlasRegion(atlas.findRegion(path));
		} else {
			image.setVisible(false);
		}
	}

	private void update() {
		SpotState state = model.getState();
		if (this.state == state) return;
		this.state = state;
		refresh();
	}

	private void refresh() {
		Logger.debug("Spot state:" + state);
		updateImage(state);
		balloon.refresh(state);
		switch (state) {
			case HIDDEN:
				// HIDDEN hides the spot together with its image and touch area.
				setVisible(false);
				return;
			case READY:
				setVisible(true);
				image.setVisible(true);
				return;
			case ACTIVE:
				setVisible(true);
				image.setVisible(true);
				return;
			case COMPLETE:
				setVisible(true);
				image.setVisible(true);
				return;
			case CLEAR:
				setVisible(true);
				// A cleared spot stays visible but keeps its image only if the model says it
				// should remain.
				image.setVisible(model.shouldRemain());
				return;
		}
		// Any state not matched above hides the spot.
		setVisible(false);
	}

	private void onClick() {
		switch (model.getState()) {
			case READY:
			case ACTIVE:
				// READY and ACTIVE both open the pay dialog for this spot over the scene.
				new AdventurePayDialog(rootStage, scene, this).showScene(scene);
				break;
			case COMPLETE:
				scene.touchArea.setVisible(true);
				complete();
				break;
			default:
				Logger.debug("Spot state:" + state);
				break;
		}
	}

	private void complete() {
		// The sequence is filled below but attached to the spot only in the camera's completion
		// callback, so its steps begin after the camera move.
		final SequenceAction seq = Actions.sequence();
		final Vector2 vec = scene.layer.bg.toScreenPosition(model.adventure.move_help_position);
		// The camera targets the help position raised by half the height of scene.layer.moomin.
		final float cameraY = vec.y + scene.layer.moomin.getHeight() / 2;
		scene.layer.camera.moveTo(vec.x, cameraY, new Runnable() {
			@Override
			public void run() {
				Spot.this.addAction(seq);
			}
		});
		seq.addAction(Actions.run(new Runnable() {
			@Override
			public void run() {
				Spot.this.rootStage.seManager.play("se/kira.wav");
				Spot.this.addEffect();
				// Only the image is switched to CLEAR here; the cached state and the balloon are
				// left to refresh.
				Spot.this.updateImage(SpotState.CLEAR);
				Spot.this.balloon.hideEmo();
			}
		}));
		seq.addAction(Actions.delay(0.8f));
		seq.addAction(Actions.run(new Runnable() {
			@Override
			public void run() {
				Spot.this.chara.walk(new Runnable() {
					@Override
					public void run() {
						Spot.this.chara.showClearTalk();
					}
				});
			}
		}));
	}

	/**
	 * Package-visible so that SpotBalloon can attach the same handler to its emo and countDown;
	 * only the first pointer triggers onClick.
	 */
	final ClickListener clickListener = new ClickListener() {
		@Override
		public void clicked(InputEvent event, float x, float y) {
			if (event.getPointer() > 0) return;
			onClick();
		}
	};

	public void addEffect() {
		final KiraKiraEffectObject kiraKira = new KiraKiraEffectObject(rootStage);
		addActor(kiraKira);
		kiraKira.setScale(kiraKira.getScaleX() * 0.4f);
		PositionUtil.setAnchor(kiraKira, Align.center, 0, 0);
		// Bumps the spot to 110% and back over 0.24 s, while the sparkle, at 40% scale, sits at
		// its centre.
		addAction(Actions.sequence(Actions.scaleTo(1.1f, 1.1f, 0.12f, Interpolation.pow2), Actions.scaleTo(1, 1, 0.12f, Interpolation.pow2)));
	}

	public void setupPosition() {
		// Converts the adventure's set_position from background to screen coordinates and centres
		// the spot there.
		final Vector2 vec = scene.layer.bg.toScreenPosition(model.adventure.set_position);
		this.setPosition(vec.x, vec.y, Align.center);
	}

	void startPayAnimation(final Runnable runnable) {
		// Waits 0.5 s, then runs the balloon's count-down animation and hands it the runnable.
		addAction(Actions.delay(0.5f, Actions.run(new Runnable() {
			@Override
			public void run() {
				balloon.countDown.animate(runnable);
			}
		})));
	}
}
