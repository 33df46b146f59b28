package com.quatera.moo.component;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.staticdata.Item;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.ShadowUtils;

/**
 * Draws a 120x50 row for one required item: its icon with a shadow at the left, then the owned
 * count and "/required" at the bottom right. The owned count turns red when it is below the
 * requirement. The two text objects are collected in disposables, which dispose releases.
 */
public class InfomationItem extends AbstractComponent {
	private final RootStage rootStage;
	private final Item data;
	private final int nOwn;
	private final int nRequire;
	private TextureAtlas itemAtlas;
	private final Array<Disposable> disposables = new Array<>();

	public InfomationItem(RootStage rootStage, Item data, int nOwn, int nRequire) {
		this.rootStage = rootStage;
		this.data = data;
		this.nOwn = nOwn;
		this.nRequire = nRequire;
	}

	@Override
	public void init() {
		itemAtlas = rootStage.assetManager.get(TextureAtlasConstants.ITEM, TextureAtlas.class);
		setSize(120, 50);

		final String iconKey = "item" + data.id;
		AtlasImage image = new AtlasImage(itemAtlas.findRegion(iconKey)) {
			@Override
			public void draw(Batch batch, float parentAlpha) {
				// The shadow is drawn at 0.55 alpha, 2 pixels right and 2 pixels down, before the
				// icon itself.
				ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 2f, -2f);
				super.draw(batch, parentAlpha);
			}
		};
		// Only shrinks the icon. An icon 100 pixels tall in this 50-pixel row gets 0.5, while an
		// icon of 50 pixels or less keeps scale 1.
		image.setScale(getFitScale(image.getHeight()));
		addActor(image);
		PositionUtil.setAnchor(image, Align.left, 0,0);

		// An owned count equal to the requirement stays black, and only a shortfall turns it red.
		final Color ownColor = nOwn < nRequire ? Color.RED : Color.BLACK;
		BitmapTextObject ownText = new BitmapTextObject(rootStage, 64, 32);
		ownText.setFont(2);
		ownText.setText(String.valueOf(nOwn), 22, Align.left, ownColor, -1);
		addActor(ownText);
		// Moves the owned count left of the "/required" text by an amount that depends on how many
		// digits the requirement has.
		PositionUtil.setAnchor(ownText, Align.bottomRight, getPositionX(), -6);
		disposables.add(ownText);

		final String requireText = "/" + String.valueOf(nRequire);
		BitmapTextObject requireText2 = new BitmapTextObject(rootStage, 64, 32);
		requireText2.setFont(2);
		requireText2.setText(requireText, 22, Align.left, Color.BLACK, -1);
		addActor(requireText2);
		PositionUtil.setAnchor(requireText2, Align.bottomRight, 0, -6);
		disposables.add(requireText2);
	}

	private int getPositionX() {
		final int figureCount = String.valueOf(nRequire).length();
		// Each digit beyond the first moves the count another 12 pixels left. A one-digit
		// requirement gives -28, and a requirement of 10 gives -(1*12)-28 = -40.
		return -((figureCount - 1) * 12) + -28;
	}

	private float getFitScale(float height) {
		if(height <= getHeight()) {
			return 1f;
		}

		return getHeight() / height;
	}

	@Override
	public void dispose() {
		for(Disposable disposable : disposables) {
			disposable.dispose();
		}
	}
}
