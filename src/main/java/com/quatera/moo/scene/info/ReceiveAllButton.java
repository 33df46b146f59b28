/*
 * Button that, on init, stacks a base icon and a localized text label centred in imageGroup, and
 * passes each click to the ClickHandler it was given. The text object is handed to the
 * AutoDisposableDelegation for disposal. Both children are set untouchable, so touches are not
 * taken by them.
 */
package com.quatera.moo.scene.info;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.quatera.moo.component.CommonButton;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.scene.info.layout.ClickHandler;

public class ReceiveAllButton extends CommonButton {

	private final AutoDisposableDelegation delegate;
	private final ClickHandler handler;

	public ReceiveAllButton(final RootStage rootStage, AutoDisposableDelegation delegate, ClickHandler handler) {
		super(rootStage);
		this.delegate = delegate;
		this.handler = handler;
	}

	@Override
	public void init() {
		super.init();

		// The common_1 atlas must already be loaded in the asset manager; the icon is squashed to
		// 87.5% of its height.
		TextureAtlas atlas = rootStage.assetManager.get("image/common_1.txt", TextureAtlas.class);
		TextureRegion region = atlas.findRegion("common_icon_base6");
		Image image = new Image(region);
		image.setScale(1f, 0.875f);
		image.setTouchable(Touchable.disabled);
		imageGroup.addActor(image);
		PositionUtil.setCenter(image, 0f, 0f);

		final TextObject text = new TextObject(rootStage, 256, 64);
		// Registered with the delegate as soon as it is created, so the delegate takes over
		// disposing it.
		delegate.autoDispose(text);
		text.setFont(1);
		text.setText(localizedText("in_text3"), 28, 0, Color.BLACK, -1);
		text.setColor(0f, 0f, 0f, 1f);
		text.setTouchable(Touchable.disabled);
		imageGroup.addActor(text);
		PositionUtil.setCenter(text, 0, 0);
	}
	
	private String localizedText(String id) {
		return LocalizeHolder.INSTANCE.getText(id);
	}

	@Override
	public void onClick() {
		// Clicks have no behaviour of their own here; the handler decides what happens.
		handler.handle();
	}
}
