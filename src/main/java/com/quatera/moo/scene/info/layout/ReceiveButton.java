/*
 * Small button showing an icon with a localized receive label on it; a click runs a callback
 * supplied through a two-step builder. builder() first takes the delegate that will own the label,
 * then the callback, and only then creates the button. init() adds the icon and the label to
 * imageGroup and hands the label to the delegate's autoDispose.
 */
package com.quatera.moo.scene.info.layout;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.quatera.moo.component.CommonSmallButton;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.scene.info.AutoDisposableDelegation;

public class ReceiveButton extends CommonSmallButton {
	private static final String TEXTURE = "image/common_1.txt";
	private static final String REGION = "common_icon_base1";
	private final Runnable callback;
	private final AutoDisposableDelegation delegate;

	@Override
	public void onClick() {
		callback.run();
	}

	private ReceiveButton(final RootStage rootStage, final Runnable callback, final AutoDisposableDelegation delegate) {
		super(rootStage);
		this.callback = callback;
		this.delegate = delegate;
	}

	@Override
	public void init() {
		// The base init runs first; the icon below is sized from the button's width and height as
		// they stand after it.
		super.init();

		setScale(0.59375f);
		final TextureRegion imageRegion = rootStage.assetManager.get(TEXTURE, TextureAtlas.class).findRegion(REGION);
		final Image image = new Image(imageRegion);
		image.setSize(getWidth(), getHeight());
		image.setScale(0.875f);
		// Touches are not taken by the icon, so they go to the actors beneath it.
		image.setTouchable(Touchable.disabled);
		imageGroup.addActor(image);
		PositionUtil.setCenter(image, 0, 0);

		final TextObject saleOfTextObject = new TextObject(rootStage, 256, 64);
		// The label's disposal is handed to the delegate chosen in the builder's first step.
		delegate.autoDispose(saleOfTextObject);
		saleOfTextObject.setFont(1);
		saleOfTextObject.setText(LocalizeHolder.INSTANCE.getText("w_receive"),
				28, 0, Color.BLACK, -1);
		saleOfTextObject.setColor(0, 0, 0, 1);
		imageGroup.addActor(saleOfTextObject);
		PositionUtil.setCenter(saleOfTextObject, 0, 0);
	}

	public static Disposer builder(final RootStage stg) {
		return new ReceiveButtonBuilder(stg);
	}

	public static interface Disposer {
		CallbackAssign textDisposedBy(AutoDisposableDelegation delegate);
	}

	public static interface CallbackAssign {
		ReceiveButton onClick(Runnable callback);
	}

	private static class ReceiveButtonBuilder implements Disposer, CallbackAssign {
		private AutoDisposableDelegation ad;
		private final RootStage stg;

		private ReceiveButtonBuilder(final RootStage stg) {
			this.stg = stg;
		}

		@Override
		public ReceiveButton onClick(final Runnable cb) {
			// Reads the delegate stored by textDisposedBy, which the stage interfaces require to
			// be called before this.
			return new ReceiveButton(stg, cb, this.ad);
		}

		@Override
		public CallbackAssign textDisposedBy(final AutoDisposableDelegation ad) {
			this.ad = ad;
			return this;
		}
	}
}
