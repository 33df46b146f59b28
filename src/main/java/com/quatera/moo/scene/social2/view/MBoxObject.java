/*
 * A 150x150 tappable group holding an MBoxImage scaled to 0.6 and centred. Taps go to the abstract
 * onTap. jump plays a hop on the image and then runs a callback.
 */
package com.quatera.moo.scene.social2.view;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.scene.social2.MBoxImage;

public abstract class MBoxObject extends Group {
	private final RootStage rootStage;
	private MBoxImage image;
	public MBoxObject(RootStage rootStage, MBoxImage.MBoxMode mode) {
		this.rootStage = rootStage;
		setSize(150, 150);
		image = new MBoxImage(rootStage, mode);
		addActor(image);
		image.setScale(0.6f);
		PositionUtil.setCenter(image, 0, 0);

		addListener(new ActorGestureListener() {
			@Override
			public void tap(InputEvent event, float x, float y, int count, int button) {
				onTap();
			}
		});
	}

	public abstract void onTap();

	/**
	 * The image rises 100 and falls 100, so it ends where it started. postAction runs after 0.5 +
	 * 0.2 + 0.2 + 0.5 = 1.4 seconds.
	 */
	public void jump(Runnable postAction) {
		image.addAction(Actions.sequence(
				Actions.delay(0.5f),
				Actions.moveBy(0, 100, 0.2f, Interpolation.circleOut),
				Actions.moveBy(0, -100, 0.2f, Interpolation.circleIn),
				Actions.delay(0.5f),
				Actions.run(postAction)
				));
	}
}
