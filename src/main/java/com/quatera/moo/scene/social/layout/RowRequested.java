/*
 * Builds one friend-list row for an incoming friend request. After the base row is set up, it
 * tints the tile, adds a "new" badge when the model is flagged, and places a reject button and an
 * approve button. Each button forwards the model's code to the scene's callback. Both buttons draw
 * a base image from the common atlas with a localized label over it, and hand the label to the
 * row's disposables so the row releases it.
 */
package com.quatera.moo.scene.social.layout;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.CommonButton;
import com.quatera.moo.component.CommonSmallButton;
import com.quatera.moo.component.NewIcon;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.scene.social.SocialFriendListScene;
import com.quatera.moo.scene.social.model.FriendModel;

public class RowRequested extends RowBase {

	private final SocialFriendListScene.FriendListCallback callback;

	public RowRequested(RootStage rootStage, FriendModel model, SocialFriendListScene.FriendListCallback callback) {
		super(rootStage, model);
		this.callback = callback;
	}

	@Override
	public void init() {
		super.init();
		// Tints the row a light warm color (about 255, 242, 202 on a 0–255 scale) to set request
		// rows apart from other rows.
		tile.setColor(1f, 0.9490196f, 0.7921569f, 1.000f);

		if (model.isNew) {
			NewIcon newIcon = new NewIcon(rootStage);
			addActor(newIcon);
			newIcon.setScale(0.7f);
			// Anchor 10 is Align.top (2) combined with Align.left (8), so the badge sits at the
			// row's top-left corner, inset by 5 and 5.
			PositionUtil.setAnchor(newIcon, 10, 5, 5);
		}

		RejectButton rejectButton = new RejectButton(rootStage);
		addActor(rejectButton);
		// Anchor 8 is Align.left, so both buttons are placed by x offset from the left edge:
		// reject at 620 and approve at 770.
		PositionUtil.setAnchor(rejectButton, 8, 620, 0);

		ApproveButton approveButton = new ApproveButton(rootStage);
		addActor(approveButton);
		PositionUtil.setAnchor(approveButton, 8, 770, 0);
	}

	/**
	 * Small-button variant. Its label text is looked up by localization key.
	 */
	private class RejectButton extends CommonSmallButton {

		public RejectButton(RootStage rootStage) {
			super(rootStage);
		}

		@Override
		public void init() {
			super.init();

			setScale(0.66f);

			TextureAtlas commonAtlas = rootStage.assetManager.get("image/common_1.txt", TextureAtlas.class);
			TextureAtlas.AtlasRegion ar = commonAtlas.findRegion("common_icon_base2");
			AtlasImage base = new AtlasImage(ar);
			imageGroup.addActor(base);
			PositionUtil.setCenter(base, 0, 0);

			TextObject to = new TextObject(rootStage, 128, 64);
			// The label is registered with the enclosing row's disposables, not with the button,
			// so it is released when the row is disposed.
			RowRequested.this.disposables.add(to);
			to.setFont(1);
			String text = LocalizeHolder.INSTANCE.getText("s_friends_text8", "");
			to.setText(text, 40, 0, Color.BLACK, -1);

			imageGroup.addActor(to);
			PositionUtil.setCenter(to, 0, 0);
		}

		@Override
		public void onClick() {
			// Passes only the model's code; the scene callback decides what a rejection does.
			callback.onTapReject(model.getCode());
		}
	}

	private class ApproveButton extends CommonButton {

		public ApproveButton(RootStage rootStage) {
			super(rootStage);
		}

		@Override
		public void init() {
			super.init();

			setScale(0.66f);

			TextureAtlas commonAtlas = rootStage.assetManager.get("image/common_1.txt", TextureAtlas.class);
			TextureAtlas.AtlasRegion ar = commonAtlas.findRegion("common_icon_base4");
			AtlasImage base = new AtlasImage(ar);
			imageGroup.addActor(base);
			PositionUtil.setCenter(base, 0, 0);

			TextObject to = new TextObject(rootStage, 128, 64);
			RowRequested.this.disposables.add(to);
			to.setFont(1);
			String text = LocalizeHolder.INSTANCE.getText("s_friends_text9", "");
			to.setText(text, 40, 0, Color.BLACK, -1);

			imageGroup.addActor(to);
			PositionUtil.setCenter(to, 0, 0);
		}

		@Override
		public void onClick() {
			callback.onTapApprove(model.getCode());
		}
	}
}
