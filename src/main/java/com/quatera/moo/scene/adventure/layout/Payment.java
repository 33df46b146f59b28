/*
 * A numeric stepper for choosing an amount to pay: a scaled frame holds a right-aligned total and
 * two arrow buttons that add or subtract the model's unit. Both buttons go through add, which
 * changes the model first and then redraws the label from model.getTotal(). A repeating 0.1 s
 * action switches the total to SHORT_COLOR whenever the model reports it cannot pay. init must run
 * before use, since it clears the model and builds every child.
 */
package com.quatera.moo.scene.adventure.layout;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.AbstractButton;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.BitmapTextObject;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.scene.adventure.model.PaymentModel;

public class Payment extends AbstractComponent {
	private final RootStage rootStage;
	public final PaymentModel model;
	private final BitmapTextObject text;
	public final AtlasImage icon;
	/**
	 * Colour of the total while model.canPay() is false; otherwise the total is drawn black.
	 */
	private static final Color SHORT_COLOR = new Color(192f / 255f, 39f / 255f, 36f / 255f, 1f);

	public Payment(RootStage rootStage, PaymentModel model) {
		this.rootStage = rootStage;
		this.model = model;
		text = new BitmapTextObject(rootStage, 256, 32);
		// The icon draws a drop shadow at 0.6 alpha, offset by (2, -2), before the sprite itself,
		// and only once a sprite has been set.
		icon = new AtlasImage(0, 0) {
			@Override
			public void draw(Batch batch, float parentAlpha) {
				if (sprite != null) ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.6f, 2, -2);
				super.draw(batch, parentAlpha);
			}
		};
	}

	@Override
	public void init() {
		// The model is reset on every init, and the label below starts at "0".
		model.clear();
		final TextureAtlas atlas = rootStage.assetManager.get("image/adventure.txt", TextureAtlas.class);
		final AtlasImage frame = new AtlasImage(atlas.findRegion("adventure_pay_frame"));
		addActor(frame);
		// The frame is shrunk to 67% and the component takes that scaled size, so the text and
		// button anchors are relative to the visible frame.
		frame.setScale(frame.getScaleX() * 0.67f);
		setSize(frame.getWidth() * frame.getScaleX(), frame.getHeight() * frame.getScaleY());
		PositionUtil.setCenter(frame, 0, 0);

		addActor(icon);
		addActor(text);
		text.setText("0", 32, 8, -1);
		text.setColor(Color.BLACK);
		PositionUtil.setAnchor(text, Align.right, -55, 0);

		{
			AbstractButton btn = new SelectButton() {
				@Override
				protected boolean isLimit() {
					// The up arrow stops once the total equals the maximum the model allows at the
					// current time.
					return Payment.this.model.getTotal() == Payment.this.model.max(System.currentTimeMillis());
				}

				@Override
				protected void update() {
					Payment.this.add(Payment.this.model.unit);
				}
			};
			addActor(btn);
			PositionUtil.setAnchor(btn, Align.right, -12, 22);
		}
		{
			AbstractButton btn = new SelectButton() {
				@Override
				protected boolean isLimit() {
					// The down arrow stops at zero.
					return Payment.this.model.getTotal() == 0;
				}

				@Override
				protected void update() {
					Payment.this.add(-Payment.this.model.unit);
				}
			};
			addActor(btn);
			// Both buttons use the same arrow region; flipping image and shadow vertically turns
			// this one into the down arrow.
			btn.image.setVFlip(true);
			btn.shadow.setVFlip(true);
			PositionUtil.setAnchor(btn, Align.right, -12, -22);
		}

		addAction(Actions.forever(Actions.delay(0.1f, Actions.run(new Runnable() {
			@Override
			public void run() {
				final Color color = Payment.this.model.canPay() ? Color.BLACK : SHORT_COLOR;
				// Skips setColor when the colour is already right, since this check runs every 0.1
				// s.
				if (Payment.this.text.getColor().equals(color)) return;
				Payment.this.text.setColor(color);
			}
		}))));
	}

	/**
	 * The label is redrawn from getTotal() after the model changes, not from val.
	 */
	private void add(int val) {
		model.add(val);
		text.setText(Integer.toString(model.getTotal()), 32, 8, -1);
	}

	private abstract class SelectButton extends AbstractButton {
		/**
		 * Gesture settings are a 20 px tap square, 0.4 s tap interval, 0.4 s long-press duration
		 * and 0.15 s maximum fling delay; the long-press flag drives the repeat loop in init.
		 */
		private final ActorGestureListener listener = new ActorGestureListener(20, 0.4f, 0.4f, 0.15f) {
			@Override
			public void touchDown(InputEvent event, float x, float y, int pointer, int button) {
				super.touchDown(event, x, y, pointer, button);
				if (event.getPointer() > 0) return;
				input();
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				super.touchUp(event, x, y, pointer, button);
				if (event.getPointer() > 0) return;
				// Touch is disabled for 0.02 s after each release.
				addAction(Actions.sequence(
						Actions.touchable(Touchable.disabled),
						Actions.delay(0.02f),
						Actions.touchable(Touchable.enabled)
				));
			}
		};
		public SelectButton() {
			super(Payment.this.rootStage, Payment.this.rootStage.assetManager.get("image/adventure.txt", TextureAtlas.class).findRegion("adventure_pay_arrow"));
			se = "";
		}

		@Override
		public void init() {
			super.init();
			this.setScale(this.getScaleX() * 1.25f);
			shadow.moveBy(-2, 4);
			// The hit area is enlarged by 40 by 22 and recentred 5 px to the right of the arrow.
			touchArea.sizeBy(40, 22);
			PositionUtil.setCenter(touchArea, 5, 0);
			touchArea.addListener(listener);

			// repeats the input while the button is held down
			final GestureDetector detector = listener.getGestureDetector();
			// Every 0.15 s, while a long press is active and the finger is not panning, steps once
			// more; with the 0.4 s long-press delay, holding for 1 s gives the first step plus
			// roughly four repeats.
			addAction(Actions.forever(Actions.delay(0.15f, Actions.run(new Runnable() {
				@Override
				public void run() {
					if (!detector.isLongPressed()) return;
					if (detector.isPanning()) return;
					input();
				}
			}))));
		}

		@Override
		public final void onClick() {}

		private void input() {
			// At the limit the total is left unchanged and no sound plays.
			if (isLimit()) return;
			update();
			rootStage.seManager.play("se/ok.wav");
		}

		protected abstract boolean isLimit();
		protected abstract void update();
	}
}
