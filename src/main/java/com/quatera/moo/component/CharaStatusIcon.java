/*
 * Shows a small badge with a localized status word over a common-atlas icon. The text is resolved
 * in the constructor, the child actors are built in init, and dispose releases the TextObject that
 * init created, so dispose has nothing to free unless init has run.
 */
package com.quatera.moo.component;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.CollectionManager;

public class CharaStatusIcon extends AbstractComponent {

	private final RootStage rootStage;
	private final Array<Disposable> disposeItems = new Array<>();
	private final String text;
	private final boolean isTranslucent;

	public CharaStatusIcon(RootStage rootStage, CollectionManager.CharaStatus status) {
		this(rootStage, status, false);
	}

	public CharaStatusIcon(RootStage rootStage, CollectionManager.CharaStatus status, boolean isTranslucent) {
		this.rootStage = rootStage;
		// Looked up once here; a later change in status needs a new icon.
		this.text = getText(status);
		this.isTranslucent = isTranslucent;
	}

	@Override
	public void init() {
		TextureAtlas atlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
		TextureAtlas.AtlasRegion r = atlas.findRegion("collection_icon_status");
		AtlasImage img = new AtlasImage(r);
		// The group takes the scaled size of the icon image.
		setSize(img.getWidth() * img.getScaleX(), img.getHeight() * img.getScaleY());
		addActor(img);
		PositionUtil.setCenter(img, 0, 0);
		TextObject text = new TextObject(rootStage, 256, 64);
		text.setFont(1);
		text.setColor(Color.BLACK);
		text.setText(this.text, 21, 0, Color.BLACK, -1);
		addActor(text);
		PositionUtil.setCenter(text, -2, -1);
		// Tracked so dispose can release the text object.
		disposeItems.add(text);
		if (isTranslucent) {
			// The translucent flag dims the whole icon and text to about 39% alpha.
			getColor().a = 0.39215687f;
		}
	}

	private String getText(CollectionManager.CharaStatus status) {
		switch (status) {
			case RESIDENT:
				return LocalizeHolder.INSTANCE.getText("w_resident2");
			case VISITOR:
				return LocalizeHolder.INSTANCE.getText("w_guest2");
			default:
				// Any status other than RESIDENT or VISITOR shows the friend label.
				return LocalizeHolder.INSTANCE.getText("w_friend2");
		}
	}

	@Override
	public void dispose() {
		for (Disposable disposable : disposeItems) {
			disposable.dispose();
		}
	}
}
