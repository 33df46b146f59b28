/*
 * Builds a popup announcing one BoxReward. The popup has two roulette-atlas backgrounds, a
 * localized message naming the reward, the reward icon, a quantity label for amounts of two or
 * more, and an OK button that closes the window. reward_type picks the name source, icon type and
 * icon scale. reward_code serves both as the lookup id for named rewards and as the icon id. Text
 * objects are registered in autoDisposables so they are released with the window.
 */
package com.quatera.moo.scene.social2.view;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.BoldEdgingTextObject;
import com.quatera.moo.component.CommonButton;
import com.quatera.moo.component.GeneralIcon;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.dialog.CommonWindow;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.staticdata.BoxReward;
import com.quatera.moo.entity.staticdata.HomeBgHolder;
import com.quatera.moo.entity.staticdata.HomeHolder;
import com.quatera.moo.entity.staticdata.ItemHolder;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.entity.staticdata.ShopHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.ShadowUtils;

public class MBoxReceiveDialog extends CommonWindow {
	private final BoxReward boxReward;

	public MBoxReceiveDialog(RootStage rootStage, BoxReward boxReward) {
		super(rootStage);
		this.boxReward = boxReward;
	}

	@Override
	protected void init(Group rootGroup) {
		super.init(rootGroup);
		TextureAtlas textureAtlas = rootStage.assetManager.get(TextureAtlasConstants.ROULETTE, TextureAtlas.class);
		AtlasImage rImage = new AtlasImage(textureAtlas.findRegion("roulette_popup_bg"));
		rootGroup.addActor(rImage);
		rImage.setScale(0.76f);
		PositionUtil.setCenter(rImage, -3, -25);

		AtlasImage bImage = new AtlasImage(textureAtlas.findRegion("roulette_popup_base"));
		rootGroup.addActor(bImage);
		bImage.setScale(0.72f);
		PositionUtil.setCenter(bImage, 0, -20);

		// SHELL is the starting value, and it is kept for unknown reward types, which also get an
		// empty name and scale 1.25.
		GeneralIcon.IconType iconType = GeneralIcon.IconType.SHELL;
		float scale;
		String rewardName;
		int code = boxReward.reward_code;
		// Types 2, 3, 4 and 11 use fixed localized names at scale 1.25. Types 6, 13 and 14 and
		// item types 5, 7, 8, 12 and 15 look their name up by code in the session language, at
		// scale 2.
		switch (boxReward.reward_type) {
		case 2:	// XP
			rewardName = LocalizeHolder.INSTANCE.getText("in_xp");
			scale = 1.25f;
			iconType = GeneralIcon.IconType.XP;
			break;
		case 3: // Shell
			rewardName = LocalizeHolder.INSTANCE.getText("in_shell");
			iconType = GeneralIcon.IconType.SHELL;
			scale = 1.25f;
			break;
		case 4: // Ruby
			rewardName = LocalizeHolder.INSTANCE.getText("in_ruby");
			iconType = GeneralIcon.IconType.RUBY;
			scale = 1.25f;
			break;
		case 11: // チケット
			rewardName = LocalizeHolder.INSTANCE.getText("in_ticket");
			iconType = GeneralIcon.IconType.TICKET;
			scale = 1.25f;
			break;
		case 6: // Deco
			rewardName = ShopHolder.INSTANCE.findById(code).getName(rootStage.gameData.sessionData.lang);
			iconType = GeneralIcon.IconType.DECO;
			scale = 2.f;
			break;
		case 13: // HomeDeco
			rewardName = HomeHolder.INSTANCE.findById(code).getName(rootStage.gameData.sessionData.lang);
			iconType = GeneralIcon.IconType.HOME_DECO;
			scale = 2.f;
			break;
		case 14: { // HomeBg
			rewardName = HomeBgHolder.INSTANCE.findById(code).getName(rootStage.gameData.sessionData.lang);
			iconType = GeneralIcon.IconType.HOME_BG;
			scale = 2.f;
			break;
		}
		case 5: // Item
		case 7:
		case 8:
		case 12:
		case 15:
			iconType = GeneralIcon.IconType.ITEM;
			rewardName = ItemHolder.INSTANCE.findById(code).getName(rootStage.gameData.sessionData.lang);
			scale = 2.f;
			break;
		default:
			rewardName = "";
			scale = 1.25f;
			break;
		}

		// テキスト表示
		String text = LocalizeHolder.INSTANCE.getText("s_text24", rewardName);
		BoldEdgingTextObject text1 = new BoldEdgingTextObject(rootStage, 1024, 64);
		text1.setColor(Color.BLACK);
		text1.setEdgeColor(Color.WHITE);
		autoDisposables.add(text1);
		text1.setFont(1);
		text1.setText(text, 27, 0, 550);
		rootGroup.addActor(text1);
		PositionUtil.setAnchor(text1, Align.center, 0, 150);

		// アイコン表示
		GeneralIcon generalIcon = new GeneralIcon(rootStage, iconType, code, scale, true);
		rootGroup.addActor(generalIcon);
		PositionUtil.setAnchor(generalIcon, Align.center, 0, -20f);

		// Quantities of one or less show no label. For example, reward_value 3 shows "x3" to the
		// lower right of the icon.
		if (boxReward.reward_value >= 2) {
			String cp = "x" + boxReward.reward_value;
			BoldEdgingTextObject text2 = new BoldEdgingTextObject(rootStage, 256, 64);
			text2.setColor(Color.BLACK);
			text2.setEdgeColor(Color.WHITE);
			autoDisposables.add(text2);
			text2.setFont(2);
			text2.setText(cp, 24, 0, -1);
			rootGroup.addActor(text2);
			PositionUtil.setAnchor(text2, Align.center, 100, -90f);
		}

		// ボタン表示
		CommonButton ok = new CommonButton(rootStage) {
			@Override
			public void onClick() {
				MBoxReceiveDialog.this.closeScene();
			}
		};
		rootGroup.addActor(ok);
		PositionUtil.setCenter(ok, 0, -210);

		// The button base comes from the common atlas, not from the roulette atlas used for the
		// backgrounds.
		TextureAtlas textureAtlas2 = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
		AtlasImage commonBaseImage = new AtlasImage(textureAtlas2.findRegion("common_icon_base6")) {
			@Override
			public void draw(Batch batch, float parentAlpha) {
				ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 2, -2);
				super.draw(batch, parentAlpha);
			}
		};
		// The base and text are added to the button's imageGroup so they become part of the button
		// itself.
		ok.imageGroup.addActor(commonBaseImage);
		PositionUtil.setCenter(commonBaseImage, 0, 4);
		// The Y scale is set to 0.77 of the X scale, flattening the base. At scale 1 it is drawn
		// 0.77 as tall.
		commonBaseImage.setScale(commonBaseImage.getScaleX(), commonBaseImage.getScaleX() * 0.77f);

		// ボタンテキスト表示
		TextObject okText = new TextObject(rootStage, 256, 64);
		autoDisposables.add(okText);
		okText.setFont(1);
		okText.setText(LocalizeHolder.INSTANCE.getText("button_ok", ""), 36, 0, Color.BLACK, -1);
		ok.imageGroup.addActor(okText);
		PositionUtil.setCenter(okText, 0, 0);
	}
}
