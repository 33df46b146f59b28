/*
 * Builds the title scene's confirmation dialog for clearing the download cache. It uses localized
 * title and body text and adds an OK button and a close button to the shared message-dialog
 * window. The OK button forwards to the abstract onClick that subclasses supply, while the close
 * button only closes the scene. The buttons and text objects it creates are added to
 * autoDisposables.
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
import com.quatera.moo.component.CommonButton;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.dialog.CommonMessageDialog;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.ShadowUtils;

abstract class DownloadCachClearConfirmationDialog extends CommonMessageDialog {

	public DownloadCachClearConfirmationDialog(RootStage rootStage) {
		super(rootStage, LocalizeHolder.INSTANCE.getText("cache_clear_text2"),
				LocalizeHolder.INSTANCE.getText("cache_clear_text3"));
	}

	@Override
	protected void init(Group iconLayer) {
		super.init(iconLayer);
		CommonButton okButton = new CommonButton(rootStage) {
			@Override
			public void onClick() {
				DownloadCachClearConfirmationDialog.this.onClick();
			}
		};
		window.addActor(okButton);
		autoDisposables.add(okButton);
		// Enlarges the button to 1.2 times its current scale and places it 150 units below the
		// window center.
		okButton.setScale(okButton.getScaleX() * 1.2f);
		PositionUtil.setAnchor(okButton, Align.center, 0, -150f);

		TextureAtlas commonAtlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
		// The background draws its shadow first, offset by (2, -2) with factor 0.66, and then the
		// image itself, so the shadow sits underneath.
		AtlasImage bgImage = new AtlasImage(commonAtlas.findRegion("common_icon_base1")) {
			@Override
			public void draw(Batch batch, float parentAlpha) {
				ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.66f, 2f, -2f);
				super.draw(batch, parentAlpha);
			}
		};
		okButton.imageGroup.addActor(bgImage);
		// Stretched 1.4 horizontally only, widening the plate behind the label without changing
		// its height.
		bgImage.setScale(1.4f, 1f);
		PositionUtil.setCenter(bgImage, 0f, 3f);

		TextObject okText = new TextObject(rootStage, 256, 64);
		autoDisposables.add(okText);
		okButton.imageGroup.addActor(okText);
		okText.setFont(1);
		okText.setText(LocalizeHolder.INSTANCE.getText("cache_clear_text4"), 26f, 0, 180);
		okText.setColor(Color.BLACK);
		PositionUtil.setCenter(okText, 0f, 0f);

		// Closing calls closeScene directly and never invokes onClick, so subclasses see only the
		// OK path.
		final CloseButton closeButton = new CloseButton(rootStage) {
			@Override
			public void onClick() {
				DownloadCachClearConfirmationDialog.this.closeScene();
			}
		};
		closeButton.setScale(closeButton.getScaleX() * 0.79f);
		closeButton.se = null;
		window.addActor(closeButton);
		PositionUtil.setAnchor(closeButton, Align.topRight, 5, 5);
		autoDisposables.add(closeButton);
	}

	@Override
	protected void showContent(String content) {
		// The body text starts fully transparent and fades in over 0.3 seconds, anchored 130 units
		// below the window top.
		this.content = new TextObject(rootStage, 1024, 256);
		this.content.setFont(1);
		this.content.setText(content, 21f, 1, Color.BLACK, 630);
		autoDisposables.add(this.content);
		this.content.getColor().a = 0f;
		window.addActor(this.content);
		PositionUtil.setAnchor(this.content, Align.top, 0f, -130f);
		this.content.addAction(Actions.fadeIn(0.3f, Interpolation.fade));
	}

	protected abstract void onClick();

}
