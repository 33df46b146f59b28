package com.quatera.moo.component.action;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;
import com.badlogic.gdx.utils.Align;

/**
 * Moves the actor's aligned point (bottom-left unless setAlignment is called) to the end point.
 * The start is read when the action begins, not at construction.
 */
public class ItemMoveAction extends TemporalAction {
	private static final float DURATION = 0.8f;
	private float startX;
	private float startY;
	private final float endX;
	private final float endY;
	private int alignment = Align.bottomLeft;

	public ItemMoveAction(float endX, float endY) {
		super(DURATION, Interpolation.pow2);
		this.endX = endX;
		this.endY = endY;
	}

	public void setAlignment(int alignment) {
		this.alignment = alignment;
	}

	@Override
	protected void begin() {
		startX = target.getX(alignment);
		startY = target.getY(alignment);
	}

	@Override
	protected void update(float percent) {
		target.setPosition(startX + (endX - startX) * percent, startY + (endY - startY) * percent, alignment);
	}
}
