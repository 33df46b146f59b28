/*
 * A balloon overlay for a Spot that shows an exclamation emo in READY and COMPLETE states and a
 * count-down balloon in ACTIVE. The choice is made in refresh, which Spot calls with its current
 * state. Taps on either child go to the spot's own clickListener, so they act the same as tapping
 * the spot.
 */
package com.quatera.moo.scene.adventure.layout;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.EmoObject;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.scene.adventure.AdventureScene;
import com.quatera.moo.scene.adventure.logic.SpotState;

public class SpotBalloon extends AbstractComponent {
	private final AdventureScene scene;
	private final Spot spot;
	private final EmoObject emo;
	public final CountDownBalloon countDown;

	public SpotBalloon(AdventureScene scene, Spot spot) {
		this.scene = scene;
		this.spot = spot;
		emo = new EmoObject(scene.rootStage, EmoObject.EmoType.EXCLAMATION);
		countDown = new CountDownBalloon(scene.rootStage, spot);
	}

	@Override
	public void init() {
		setSize(spot.getWidth(), spot.getHeight());
		// childrenOnly means the balloon's empty area takes no touches; only the emo and countDown
		// do.
		setTouchable(Touchable.childrenOnly);
		addActor(emo);
		emo.setScale(emo.getScaleX() * 0.6f);
		PositionUtil.setCenter(emo, 30, 45);
		// The emo bobs 5 px up and down forever, taking 0.8 s each way.
		emo.addAction(Actions.forever(Actions.sequence(
				Actions.moveBy(0, 5, 0.8f, Interpolation.pow2),
				Actions.moveBy(0,-5, 0.8f, Interpolation.pow2)
		)));
		emo.setTouchable(Touchable.enabled);
		emo.addListener(spot.clickListener);

		addActor(countDown);
		PositionUtil.setAnchor(countDown, Align.bottom, 0, 50);
		countDown.addListener(spot.clickListener);
	}

	@Override
	public void dispose() {
		super.dispose();
		countDown.dispose();
	}

	public void setupPosition() {
		// Uses the same set_position as Spot.setupPosition, so the balloon and the spot share a
		// centre.
		final Vector2 vec = scene.layer.bg.toScreenPosition(spot.model.adventure.set_position);
		this.setPosition(vec.x, vec.y, Align.center);
	}

	/**
	 * Each case matches Spot.refresh's visibility for that state; any state not listed hides the
	 * balloon.
	 */
	void refresh(SpotState state) {
		switch (state) {
			case HIDDEN:
				setVisible(false);
				return;
			case READY:
				setVisible(true);
				emo.setVisible(true);
				countDown.setVisible(false);
				return;
			case ACTIVE:
				setVisible(true);
				emo.setVisible(false);
				countDown.setVisible(true);
				return;
			case COMPLETE:
				setVisible(true);
				emo.setVisible(true);
				countDown.setVisible(false);
				return;
			case CLEAR:
				setVisible(true);
				emo.setVisible(false);
				countDown.setVisible(false);
				return;
		}
		setVisible(false);
	}

	/**
	 * Spot.complete calls this to drop the exclamation mark at once, without waiting for a
	 * refresh.
	 */
	public void hideEmo() {
		emo.setVisible(false);
	}
}
