package com.quatera.moo.component;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.framework.RootStage;

/**
 * A button drawn from one atlas region. imageGroup holds the shadow (offset 7, -7) and the image,
 * and whatever subclasses add; touchArea lies above it and takes the touches. A press shrinks
 * imageGroup to pressScale of its default scale, a click plays se and calls onClick.
 */
public abstract class AbstractButton extends AbstractComponent {
	private static final Color SELECTED_COLOR = new Color(180 / 255f, 234 / 255f, 1f, 1f);
	protected final RootStage rootStage;
	public final Group imageGroup = new Group();
	public final Actor touchArea = new Actor();
	public AtlasImage image;
	public AtlasImage shadow;
	public String se = "se/ok.wav";
	private float defaultScale = 1f;
	private float pressScale = 0.85f;
	private boolean enabled = true;

	public AbstractButton(RootStage rootStage, TextureAtlas.AtlasRegion region) {
		this.rootStage = rootStage;
		image = new AtlasImage(region);
		shadow = new AtlasImage(region);
		shadow.setColor(0f, 0f, 0f, 0.5f);
		setSize(image.getWidth(), image.getHeight());
		setOrigin(Align.center);
		imageGroup.setSize(getWidth(), getHeight());
		imageGroup.setOrigin(Align.center);
		touchArea.setSize(getWidth(), getHeight());
		touchArea.setOrigin(Align.center);
		touchArea.addListener(new ClickListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				if (!super.touchDown(event, x, y, pointer, button)) return false;
				if (enabled) {
					imageGroup.addAction(Actions.scaleTo(defaultScale * pressScale, defaultScale * pressScale, 0.05f));
				}
				return true;
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				super.touchUp(event, x, y, pointer, button);
				imageGroup.addAction(Actions.scaleTo(defaultScale, defaultScale, 0.15f, Interpolation.swingOut));
			}

			@Override
			public void clicked(InputEvent event, float x, float y) {
				if (!enabled) return;
				rootStage.seManager.play(se);
				onClick();
			}
		});
	}

	/**
	 * Puts the parts together on the first call; later calls leave them as they are.
	 */
	@Override
	public void init() {
		if (imageGroup.getParent() == this) return;
		addActor(imageGroup);
		imageGroup.addActor(shadow);
		shadow.setPosition(imageGroup.getWidth() / 2 + 7, imageGroup.getHeight() / 2 - 7, Align.center);
		imageGroup.addActor(image);
		image.setPosition(imageGroup.getWidth() / 2, imageGroup.getHeight() / 2, Align.center);
		addActor(touchArea);
	}

	public abstract void onClick();

	/**
	 * A disabled button neither reacts to presses nor clicks.
	 */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * Marks the button as the chosen tab: the image is tinted light blue and clicks are ignored
	 * until unselect().
	 */
	public void select() {
		image.setColor(SELECTED_COLOR);
		setEnabled(false);
	}

	public void unselect() {
		image.setColor(Color.WHITE);
		setEnabled(true);
	}

	/**
	 * Scale of imageGroup at rest; a press scales it from there.
	 */
	public void setDefaultScale(float defaultScale) {
		this.defaultScale = defaultScale;
		imageGroup.setScale(defaultScale);
	}

	/**
	 * Resizes the touch area and centers it on the button.
	 */
	public void setTouchSize(float width, float height) {
		touchArea.setSize(width, height);
		touchArea.setOrigin(Align.center);
		touchArea.setPosition(getWidth() / 2, getHeight() / 2, Align.center);
	}

	public void setPressScale(float pressScale) {
		this.pressScale = pressScale;
	}
}
