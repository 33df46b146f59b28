/*
 * One cell of the icon grid: a round button showing the icon, plus a check mark when it is the
 * icon in use and a blinking new mark when it is newly obtained. Its children are built in init,
 * and a click is forwarded to the abstract onClicked, which the list implements. The gray
 * background used for checkerboard shading is created on the first request and afterwards only
 * shown or hidden.
 */
package com.quatera.moo.scene.icon.component;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.GeneralIcon;
import com.quatera.moo.component.RoundButton;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.scene.icon.IconModel;

public abstract class AvailableIconComponent extends AbstractComponent {
	private final RootStage rootStage;
	/**
	 * Guard that lets init build the children only once, even if it is called again.
	 */
	private boolean inited = false;
	private AtlasImage backgroundGray;
	/**
	 * Cell size in stage units, which the list also uses for its empty filler cells so rows line
	 * up; it is public and non-final, so changing it affects every cell and filler.
	 */
	public static float WIDTH = 182f;
	public static float HEIGHT = 186.5f;

	protected final IconModel iconModel;

	public AvailableIconComponent(RootStage rootStage, IconModel iconModel) {
		this.rootStage = rootStage;
		this.iconModel = iconModel;
	}

	@Override
	public void init() {
		if (inited) return;

		this.setSize(WIDTH, HEIGHT);
		final RoundButton button = new RoundButton(rootStage) {
			@Override
			public void onClick() {
				AvailableIconComponent.this.onClicked();
			}
		};
		button.setScale(button.getScaleX() * 1.95f);
		button.shadow.setVisible(false);
		addActor(button);
		PositionUtil.setAnchor(button, Align.center, 0, 0);

		int iconId = iconModel.mainInfo.id;
		final GeneralIcon generalIcon = new GeneralIcon(rootStage, GeneralIcon.IconType.ICON, iconId, 2.3f, true);
		button.imageGroup.addActor(generalIcon);
		PositionUtil.setCenter(generalIcon, 0, 3f);

		final TextureAtlas common = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
		if (iconModel.isUsingIcon) {
			//使用中はチェックMarkを付ける
			AtlasImage check = new AtlasImage(common.findRegion("common_icon_ok")) {
				@Override
				public void draw(Batch batch, float parentAlpha) {
					ShadowUtils.drawShadow(this, this.sprite, batch, parentAlpha, 0.75f, 2, -2);
					super.draw(batch, parentAlpha);
				}
			};
			button.imageGroup.addActor(check);
			check.setScale(0.97f);
			PositionUtil.setAnchor(check, Align.bottomRight, 7, -11);
		}

		if (iconModel.isNew) {
			final AtlasImage newMark = new AtlasImage(common.findRegion("shop_icon_new1"));
			addActor(newMark);
			newMark.setScale(0.94f);
			// Loops forever: a 0.2 s fade out, 0.5 s hidden, a 0.2 s fade in, then 1.4 s shown,
			// for a 2.3 s cycle.
			newMark.addAction(Actions.forever(Actions.sequence(
				Actions.fadeOut(0.2f), Actions.delay(0.5f),
				Actions.fadeIn(0.2f), Actions.delay(1.4f))));
			PositionUtil.setAnchor(newMark, Align.topRight, -5f, -7f);
		}

		inited = true;
	}

	public void showBackgroundGray() {
		if (backgroundGray == null) {
			TextureAtlas collection = rootStage.assetManager.get("image/collection.txt", TextureAtlas.class);
			backgroundGray = new AtlasImage(collection.findRegion("collection_window_box"));
			// Stretches the atlas box to exactly WIDTH by HEIGHT; for example, a 91-wide region
			// gets an x scale of 182 / 91 = 2.
			backgroundGray.setScale(WIDTH / backgroundGray.getWidth(), HEIGHT / backgroundGray.getHeight());
			// Inserted at index 0 so it draws beneath the button and the marks.
			this.addActorAt(0, backgroundGray);
			PositionUtil.setCenter(backgroundGray, 0, 0);
		}

		backgroundGray.setVisible(true);
	}

	public void hideBackgroundGray() {
		// Nothing to hide when the background was never created.
		if (backgroundGray == null) {
			return;
		}
		backgroundGray.setVisible(false);
	}

	protected abstract void onClicked();

}
