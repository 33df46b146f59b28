/*
 * Dialog that, 0.39 s after init, lays out a grid of atlas icons, each with a count drawn under
 * it, four per row, and adds a close button. Fewer than five icons select the mini window. On the
 * larger window the whole grid is scaled to 70%.
 */
package com.quatera.moo.component.dialog;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.DelayAction;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup2;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup2;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.ObjectMap;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.BitmapTextObject;
import com.quatera.moo.component.CloseButton;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.TextRenderer;
import com.quatera.moo.logic.ShadowUtils;

public class IconNumDialog extends CommonMessageDialog {

	private static final float ICON_WIDTH = 70;
	private static final float ICON_HEIGHT = 115;

	private final ObjectMap<TextureAtlas.AtlasRegion, Integer> iconMap;

	/**
	 * Kept as a field so that dispose can remove the pending action before it fires.
	 */
	private final DelayAction showIconsAction;

	public IconNumDialog(RootStage rootStage, String title, String content, ObjectMap<TextureAtlas.AtlasRegion, Integer> iconMap) {
		// With four icons everything fits in one row, so the mini window is used; five icons need
		// a second row and get the full window.
		super(rootStage, title, content, iconMap.size < 5);
		this.iconMap = iconMap;
		this.showIconsAction = Actions.delay(0.39f,
				Actions.run(new Runnable() {
					@Override
					public void run() {
						showIcons();
					}
				}));
	}

	@Override
	protected void init(Group parent) {
		super.init(parent);
		addAction(showIconsAction);
		CloseButton button = new CloseButton(rootStage) {
			@Override
			public void onClick() {
				closeScene();
			}
		};
		button.setScale(button.getScaleX() * 0.79f);
		button.se = null;
		window.addActor(button);
		PositionUtil.setAnchor(button, Align.topRight, 5, 5);
	}

	@Override
	public void dispose() {
		// Removing the delay first stops showIcons from building actors on a dialog that is
		// already disposed.
		removeAction(showIconsAction);
		super.dispose();
	}

	protected void showIcons() {
		VerticalGroup2 root = new VerticalGroup2();
		window.addActor(root);
		root.space(10f);
		HorizontalGroup2 line = null;
		int count = 0;
		// four icons per line
		for (ObjectMap.Entry<TextureAtlas.AtlasRegion, Integer> e : iconMap) {
			// xi is the column within the row, and a new row starts whenever it returns to 0. With
			// six icons, counts 0–3 fill row one, which is added at count 3, and counts 4–5 form
			// row two, which is added at count 5.
			int xi = count % 4;
			if (xi == 0) {
				line = new HorizontalGroup2();
				line.space(50f);
			}
			line.addActor(new Icon(e.key, e.value));
			// The last-entry check makes sure a partly filled final row is still added. An empty
			// map adds no rows and leaves root empty.
			if (xi == 3 || count == iconMap.size - 1) {
				line.setSize(line.getPrefWidth(), line.getPrefHeight());
				root.addActor(line);
			}
			count++;
		}
		root.setSize(root.getPrefWidth(), root.getPrefHeight());
		if (!isMiniWindow) {
			root.setScale(root.getScaleX() * 0.7f);
		}
		PositionUtil.setCenter(root, 0, 0);
	}

	private class Icon extends AbstractComponent {
		private final TextureAtlas.AtlasRegion region;
		private final int value;

		public Icon(TextureAtlas.AtlasRegion region, int value) {
			this.region = region;
			this.value = value;
		}

		@Override
		public void init() {
			setSize(ICON_WIDTH, ICON_HEIGHT);
			AtlasImage image = new AtlasImage(region) {
				@Override
				public void draw(Batch batch, float parentAlpha) {
					ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.66f, 2f, -2f);
					super.draw(batch, parentAlpha);
				}
			};
			addActor(image);
			float imageScale = 1;
			// The image is first fitted to the 70-unit width, then its height is limited to 115 -
			// 35 = 80, which keeps the bottom 35 units for the number. A 140×100 region gets 0.5
			// from the width step and is then 50 high, so the scale stays 0.5. A 50×120 region
			// keeps scale 1 for width, then gets 80 / 120 ≈ 0.667.
			if (image.getWidth() > ICON_WIDTH) {
				imageScale *= ICON_WIDTH / image.getWidth();
			}

			if (image.getHeight() * imageScale > ICON_HEIGHT - 35f) {
				imageScale *= (ICON_HEIGHT - 35f) / (image.getHeight() * imageScale);
			}
			image.setScale(image.getScaleX() * imageScale);
			PositionUtil.setAnchor(image, Align.bottom, 0, 35f);
			BitmapTextObject num = new BitmapTextObject(IconNumDialog.this.rootStage, 128, 32);
			// The number is registered with the outer dialog's autoDisposables, so it is disposed
			// together with the dialog.
			IconNumDialog.this.autoDisposables.add(num);
			num.setFont(2);
			num.setText(Integer.toString(value), 30, TextRenderer.ALIGN_BOTTOM, -1);
			num.setColor(Color.BLACK);
			addActor(num);
			PositionUtil.setAnchor(num, Align.bottom, 0, 0);
		}
	}
}
