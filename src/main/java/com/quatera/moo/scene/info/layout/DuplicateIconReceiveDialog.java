/*
 * Shows the result of exchanging an icon that is already owned: a title, a message naming the icon
 * found by iconId, the image and count of the reward given in its place, and an OK button. The
 * constructor only stores its arguments, and init builds the layout. Init anchors each element
 * from the window top at offsets that grow downward, and the count label's position depends on the
 * reward image's final scale. The OK button plays the effect that matches the reward type on the
 * info scene's farm scene, then closes the dialog.
 */
package com.quatera.moo.scene.info.layout;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.CommonSmallButton;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.dialog.CommonWindow;
import com.quatera.moo.constant.TicketType;
import com.quatera.moo.entity.InfoData;
import com.quatera.moo.entity.staticdata.Icon;
import com.quatera.moo.entity.staticdata.IconHolder;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.scene.info.InfoScene;

/**
 * 重複グッズ引換完了
 */
public class DuplicateIconReceiveDialog extends CommonWindow {

	private int iconId;

	final InfoData exchangedInfoData;
	final InfoScene infoScene;

	// ②既に持っているグッズとの引き換えの場合

	public DuplicateIconReceiveDialog(RootStage rootStage, int iconId, InfoData exchangedInfoData, final InfoScene infoScene) {
		super(rootStage, false);
		this.iconId = iconId;
		this.exchangedInfoData = exchangedInfoData;
		this.infoScene = infoScene;
		// Mirrors the owning scene's useAnimation setting.
		this.useAnimation = infoScene.useAnimation;
	}

	@Override
	protected void init(Group windowGroup) {
		super.init(windowGroup);

		TextObject title = new TextObject(rootStage, 1024, 128);
		autoDisposables.add(title);
		title.setFont(1);
		title.setColor(Color.BLACK);
		title.setText(LocalizeHolder.INSTANCE.getText("icon_text5"), 28, Align.center, -1);
		window.addActor(title);
		PositionUtil.setAnchor(title, Align.top, 0, -65);


		final Icon icon = IconHolder.INSTANCE.findById(iconId);
		TextObject text = new TextObject(rootStage, 1024, 256);
		autoDisposables.add(text);
		text.setFont(1);
		text.setColor(Color.BLACK);

		// The message text is filled with the icon's icon_priority and with its name in the
		// session language.
		text.setText(LocalizeHolder.INSTANCE.getText("icon_text6", icon.icon_priority, icon.getName(rootStage.gameData.sessionData.lang)), 23, Align.center, -1);
		window.addActor(text);
		PositionUtil.setAnchor(text, Align.top, 0, -120);

		float itemImageY = -200;

		// InfoModelAdapter builds and sizes the reward image; only DECO rewards are rescaled here.
		Actor infoDataItemImage = new InfoModelAdapter(rootStage, infoScene, exchangedInfoData).createInfoDataItemImage();
		{
			window.addActor(infoDataItemImage);

			if (exchangedInfoData.rewardType == InfoData.RewardType.DECO) {
				// fit the image into a 90x90 box
				float bound = 90;
				// Scales uniformly by the tighter of the two ratios, so the longer side becomes
				// 90. For example, a 180x120 image gets min(0.5, 0.75) = 0.5 and shows as 90x60.
				// An image smaller than 90 is enlarged the same way.
				float scale = Math.min(bound / infoDataItemImage.getWidth(), bound / infoDataItemImage.getHeight());
				infoDataItemImage.setScale(scale);
			}

			PositionUtil.setAnchor(infoDataItemImage, Align.top, 0, itemImageY);
		}

		{
			TextObject label = new TextObject(rootStage, 128, 128);
			autoDisposables.add(label);
			label.setFont(2);
			label.setColor(Color.BLACK);
			label.setText(String.valueOf(exchangedInfoData.rewardCount), 25, Align.center, -1);
			window.addActor(label);
			// Sits 10 below the image's scaled bottom, so it must be placed after the DECO
			// scaling. For the 90x60 example, the label's top lands at -200 - 60 - 10 = -270.
			PositionUtil.setAnchor(label, Align.top, 0, itemImageY - infoDataItemImage.getHeight() * infoDataItemImage.getScaleY() - 10);
		}

		float buttonMargin = 70;
		CommonSmallButton closeButton = new CommonSmallButton(rootStage) {
			@Override
			public void onClick() {
				// Only XP, SHELL, RUBY and ROULETTE_TICKET play a gain effect, centred on the
				// screen with the reward count; any other reward type closes without an effect.
				switch (exchangedInfoData.rewardType) {
					case InfoData.RewardType.XP:
						rootStage.effectLayer.showGetXp(
								infoScene.farmScene,
								exchangedInfoData.rewardCount,
								RootStage.GAME_WIDTH / 2, RootStage.GAME_HEIGHT / 2,
								0
						);
						break;
					case InfoData.RewardType.SHELL:
						rootStage.effectLayer.showGetShell(
								infoScene.farmScene,
								exchangedInfoData.rewardCount,
								RootStage.GAME_WIDTH / 2, RootStage.GAME_HEIGHT / 2,
								0
						);
						break;
					case InfoData.RewardType.RUBY:
						rootStage.effectLayer.showGetRuby(
								infoScene.farmScene,
								exchangedInfoData.rewardCount,
								RootStage.GAME_WIDTH / 2, RootStage.GAME_HEIGHT / 2,
								0);
						break;
					case InfoData.RewardType.ROULETTE_TICKET: // ルーレット券
						rootStage.effectLayer.showGetTicket(
								infoScene.farmScene,
								exchangedInfoData.rewardCount,
								TicketType.roulette,
								RootStage.GAME_WIDTH / 2, RootStage.GAME_HEIGHT / 2,
								0);
						break;
				}
				// Runs for every reward type, after any effect has been started.
				DuplicateIconReceiveDialog.this.closeScene();
			}
		};
		// Shrinks the button to 82% of whatever scale it already has.
		closeButton.setScale(closeButton.getScaleX() * 0.82f);
		window.addActor(closeButton);
		PositionUtil.setAnchor(closeButton, Align.bottom, 0, buttonMargin);
		autoDisposables.add(closeButton);
		{
			TextureAtlas common = rootStage.assetManager.get("image/common.txt");
			AtlasImage buttonBase = new AtlasImage(common.findRegion("common_icon_base6"));
			// The base image and the OK label both go into the button's imageGroup and are centred
			// 3 units up.
			closeButton.imageGroup.addActor(buttonBase);
			buttonBase.setScale(0.7f);
			PositionUtil.setCenter(buttonBase, 0, 3);

			TextObject label = new TextObject(rootStage, 128, 64);
			label.setFont(1);
			label.setColor(Color.BLACK);
			label.setText(LocalizeHolder.INSTANCE.getText("w_ok"), 30, 0, -1);
			closeButton.imageGroup.addActor(label);
			PositionUtil.setCenter(label, 0, 3);
			autoDisposables.add(label);
		}
	}
}
