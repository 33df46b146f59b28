/*
 * Builds the title scene's confirmation dialog shown before a download. It has a localized title
 * and a body that includes the total download size in megabytes. The OK button forwards to
 * onClick, while both the close button and the back action go to onCancel, so subclasses must
 * supply both. The body text fades in once it is positioned in the window.
 */
package com.quatera.moo.scene.title;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.CloseButton;
import com.quatera.moo.component.CommonSmallButton;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.dialog.CommonMessageDialog;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.ShadowUtils;

abstract class DownloadConfirmDialog extends CommonMessageDialog {

	public DownloadConfirmDialog(RootStage rootStage, long totalSize) {
		super(rootStage, getTitle(), getContent(totalSize));
	}

	private static String getTitle() {
		return LocalizeHolder.INSTANCE.getText("system_11");
	}

	/**
	 * Integer division truncates: 5,500,000 bytes gives 5,371 and then 5, and any size under
	 * 1,048,576 bytes shows as 0.
	 */
	private static String getContent(long totalSize) {
		// バイト数をMB単位で表示する
		return LocalizeHolder.INSTANCE.getText("system_12", totalSize / 1024 / 1024);
	}

	@Override
	protected void init(Group iconLayer) {
		super.init(iconLayer);
		CommonSmallButton okButton = new CommonSmallButton(rootStage) {
			@Override
			public void onClick() {
				DownloadConfirmDialog.this.onClick();
			}
		};
		window.addActor(okButton);
		// The button shrinks to 0.7 of its scale; okText is later scaled by 1/0.7 to offset this,
		// so the label ends up near its unscaled size inside the button.
		okButton.setScale(okButton.getScaleX() * 0.7f);
		PositionUtil.setAnchor(okButton, Align.center, 0f, -150f);

		TextureAtlas commonAtlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
		AtlasImage bgImage = new AtlasImage(commonAtlas.findRegion("common_icon_base1")) {
			@Override
			public void draw(Batch batch, float parentAlpha) {
				ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.66f, 2f, -2f);
				super.draw(batch, parentAlpha);
			}
		};
		okButton.imageGroup.addActor(bgImage);
		PositionUtil.setCenter(bgImage, 0f, 2f);
		TextObject okText = new TextObject(rootStage, 128, 32);
		autoDisposables.add(okText);
		okButton.imageGroup.addActor(okText);
		okText.setFont(1);
		okText.setText(LocalizeHolder.INSTANCE.getText("w_next", ""), 24.8f, 0, -1);
		okText.setColor(Color.BLACK);
		okText.setScale(okText.getScaleX() / 0.7f);
		PositionUtil.setCenter(okText, 0f, 0f);

		// Closing goes to onCancel instead of closing the scene directly, leaving the subclass to
		// decide what cancelling does.
		final CloseButton closeButton = new CloseButton(rootStage) {
			@Override
			public void onClick() {
				DownloadConfirmDialog.this.onCancel();
			}
		};
		closeButton.setScale(closeButton.getScaleX() * 0.79f);
		closeButton.se = null;
		window.addActor(closeButton);
		PositionUtil.setAnchor(closeButton, Align.topRight, 5, 5);
	}

	@Override
	protected void showContent(String content) {
		this.content = new TextObject(rootStage, 1024, 256);
		this.content.setFont(1);
		this.content.setText(content, 25f, 5, Color.BLACK, 630);
		autoDisposables.add(this.content);
		this.content.getColor().a = 0f;
		window.addActor(this.content);
		// The body is anchored 200 units right of the top center and 110 units below it.
		PositionUtil.setAnchor(this.content, Align.top, 200f, -110f);
		this.content.addAction(Actions.fadeIn(0.3f, Interpolation.fade));
	}

	@Override
	protected void onBack() {
		onCancel();
	}

	protected abstract void onClick();

	protected abstract void onCancel();
}
