package com.quatera.moo.scene.farm.farmlayer;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.FillRectObject;
import com.quatera.moo.component.TalkBalloon;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.scene.farm.FarmScene;

/**
 * Full-screen layer of a story: it blocks the map, can fade the screen to black and back, and
 * shows the talk balloon over the speaking chara. A tap while a line is shown runs the line's
 * callback (next line or close). The caller adds the layer where the story plays.
 */
public class StoryTalkLayer extends Group {
	private final RootStage rootStage;
	private final FarmScene farmScene;
	private final FillRectObject black;
	private final TalkBalloon balloon;
	private Runnable onTap;

	public StoryTalkLayer(RootStage rootStage, FarmScene farmScene) {
		this.rootStage = rootStage;
		this.farmScene = farmScene;
		setSize(rootStage.getWidth(), rootStage.getHeight());
		setTouchable(Touchable.enabled);

		black = new FillRectObject(0, 0, 0, 1);
		black.setSize(getWidth(), getHeight());
		black.getColor().a = 0;
		black.setTouchable(Touchable.disabled);
		addActor(black);

		balloon = new TalkBalloon(rootStage);
		balloon.init();
		addActor(balloon);
		balloon.setVisible(false);

		addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				final Runnable r = onTap;
				onTap = null;
				if (r != null) {
					r.run();
				}
			}
		});
	}

	public void setBaloonVisible(boolean visible) {
		balloon.setVisible(visible);
	}

	/** Pops the balloon up at (x, y) (the chara's head, in this layer's coordinates) with a line. */
	public void showBaloon(Actor chara, float x, float y, boolean right, String name, final String text, final Runnable onClose) {
		placeBalloon(x, y, right);
		final String talkerName = name;
		balloon.show(new Runnable() {
			@Override
			public void run() {
				balloon.showTalkText(talkerName, text, new Runnable() {
					@Override
					public void run() {
						onTap = onClose;
					}
				});
			}
		});
	}

	/** Replaces the line of the open balloon (same chara talking on). */
	public void updateBaloonText(Actor chara, float x, float y, boolean right, String name, String text, final Runnable onClose) {
		placeBalloon(x, y, right);
		balloon.showTalkText(name, text, new Runnable() {
			@Override
			public void run() {
				onTap = onClose;
			}
		});
	}

	private void placeBalloon(float x, float y, boolean right) {
		balloon.setFlip(right);
		balloon.setPosition(x, y, right ? Align.bottomLeft : Align.bottomRight);
	}

	public void hideTalkText(Runnable onFinish) {
		balloon.hideTalkText(onFinish);
	}

	public void closeBalloon(Runnable onFinish) {
		balloon.hide(onFinish);
	}

	/** Darkens the screen, then runs onFinish. */
	public void fadeOut(Runnable onFinish) {
		black.addAction(Actions.sequence(Actions.alpha(1f, 0.5f, Interpolation.fade), Actions.run(onFinish != null ? onFinish : NOTHING)));
	}

	/** Brings the screen back from black, then runs onFinish. */
	public void fadeIn(Runnable onFinish) {
		black.addAction(Actions.sequence(Actions.alpha(0f, 0.5f, Interpolation.fade), Actions.run(onFinish != null ? onFinish : NOTHING)));
	}

	/** Ends the story layer. */
	public void close() {
		onTap = null;
		balloon.dispose();
		remove();
	}

	private static final Runnable NOTHING = new Runnable() {
		@Override
		public void run() {
		}
	};
}
