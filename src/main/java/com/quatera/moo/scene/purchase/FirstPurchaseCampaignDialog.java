/*
 * Builds the content of an announcement dialog from the gameData-backed model and the campaign
 * atlas set. It layers a background, a title banner, a base panel with an effect, info images and
 * the decoration name, a framed preview of the model's decoration, localized ad text, a ribbon and
 * a top image onto the root group. The choice of title images and region keys depends on
 * sessionData.lang. The atlas set loaded at the start of initContent is unloaded in dispose, so
 * the two calls must stay paired.
 */
package com.quatera.moo.scene.purchase;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.BoldEdgingTextObject;
import com.quatera.moo.component.DecoImage;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.dialog.AbstractAnnouncement;
import com.quatera.moo.component.effect.KiraEffectObject;
import com.quatera.moo.constant.Lang;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.ResourceManager;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.purchase.model.FirstPurchaseCampaignModel;

public class FirstPurchaseCampaignDialog extends AbstractAnnouncement {

	/**
	 * Built from gameData in the constructor; supplies decoId for the preview images and the name
	 * shown on the base panel.
	 */
	private final FirstPurchaseCampaignModel model;

	public FirstPurchaseCampaignDialog(RootStage rootStage, FarmScene farmScene) {
		super(rootStage, 1);
		this.model = new FirstPurchaseCampaignModel(rootStage.gameData);
	}

	@Override
	protected void initContent(Group root) {
		// finishLoading blocks until everything queued, including the atlas set just requested, is
		// loaded; without it the AssetManager.get calls below would fail because the atlases would
		// not be loaded yet.
		ResourceManager.INSTANCE.loadTextureAtlas(ResourceManager.TextureAtlasSet.FIRST_PURCHASE_CAMPAIGN);
		rootStage.assetManager.finishLoading();
		TextureAtlas firstCampAtlas = rootStage.assetManager.get("image/firstcamp.txt", TextureAtlas.class);
		TextureAtlas commonAtlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);

		final TextureAtlas bannerbg = rootStage.assetManager.get("image/sale_banner_firstcamp_bg.txt");
		AtlasImage bg = new AtlasImage(bannerbg.findRegion("sale_banner_firstcamp_bg"));
		root.addActor(bg);
		PositionUtil.setAnchor(bg, Align.top, 0, -13);
		bg.setScale(0.8f);

		{//バナー
			// Japanese gets two separate title images, one shadowed and one plain; every other
			// language gets a single shadowed image.
			if (rootStage.gameData.sessionData.lang == Lang.JA) {
				AtlasRegion region = firstCampAtlas.findRegion("firstcamp_pop_title01a");
				AtlasImage banner = new AtlasImage(region) {
					@Override
					public void draw(Batch batch, float parentAlpha) {
						// The shadow is drawn before the image itself so that it appears beneath
						// it.
						ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 3f, -4f);
						super.draw(batch, parentAlpha);
					}
				};
				root.addActor(banner);
				PositionUtil.setAnchor(banner, Align.top, -64, -47);
				// Multiplies the current scale by 0.68 * 0.7 / 0.5 = 0.952; banner2 below uses
				// 0.65 * 0.7 / 0.5 = 0.91.
				banner.setScale(banner.getScaleX() * 0.68f * 0.7f / 0.5f);

				AtlasRegion region2 = firstCampAtlas.findRegion("firstcamp_pop_title01b");
				AtlasImage banner2 = new AtlasImage(region2);
				root.addActor(banner2);
				PositionUtil.setAnchor(banner2, Align.top, 110, -57);
				banner2.setScale(banner2.getScaleX() * 0.65f * 0.7f / 0.5f);
			} else {
				String bannerKey;
				if (rootStage.gameData.sessionData.lang == Lang.EN) {
					bannerKey = "firstcamp_pop_title02";
				} else {
					// Non-English keys carry the lower-cased enum name, so a constant ZH_TW would
					// give firstcamp_pop_title02_zh_tw.
					bannerKey = "firstcamp_pop_title02_" + rootStage.gameData.sessionData.lang.name().toLowerCase();
				}
				AtlasRegion region = firstCampAtlas.findRegion(bannerKey);
				AtlasImage banner = new AtlasImage(region) {
					@Override
					public void draw(Batch batch, float parentAlpha) {
						ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 2f, -2f);
						super.draw(batch, parentAlpha);
					}
				};
				root.addActor(banner);
				PositionUtil.setAnchor(banner, Align.top, 20, -26);
				banner.setScale(banner.getScaleX() * 0.68f * 0.7f / 0.5f);
			}
		}

		{//ベース画像
			// Holds the base panel and everything layered on it, so that they are positioned
			// together.
			Group group = new Group();
			root.addActor(group);

			AtlasRegion region = firstCampAtlas.findRegion("firstcamp_pop_base");
			AtlasImage base = new AtlasImage(region) {
				@Override
				public void draw(Batch batch, float parentAlpha) {
					ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.5f, 5f, -4f);
					super.draw(batch, parentAlpha);
				}
			};
			// X and Y are scaled differently: 0.98 * 0.88 = 0.8624 horizontally and 0.86 * 0.88 =
			// 0.7568 vertically.
			base.setScale(base.getScaleX() * 0.98f * 0.88f, base.getScaleY() * 0.86f * 0.88f);
			group.addActor(base);
			// Sizes the group to the scaled base, so its bounds match the panel that the children
			// are centered on, before the group itself is centered at offset (105, 10).
			group.setSize(base.getWidth() * base.getScaleX(), base.getHeight() * base.getScaleY());

			PositionUtil.setCenter(base, 0, 0);
			PositionUtil.setCenter(group, 105, 10);
			{//キラ
				// Added after the base, so scene2d draws it on top of the panel.
				KiraEffectObject kira = new KiraEffectObject(rootStage.assetManager);
				group.addActor(kira);
				kira.setScale(kira.getScaleX() * 0.9f);
				PositionUtil.setCenter(kira, 0, 0);
			}

			{
				// Goes through findLangRegion, so the region name always carries a language
				// suffix, Japanese and English included.
				AtlasRegion info = findLangRegion(firstCampAtlas, "sale_banner_firstcamp_info01");
				AtlasImage infoImg = new AtlasImage(info);
				infoImg.setScale(0.75f);
				infoImg.setOrigin(Align.center);
				group.addActor(infoImg);
				PositionUtil.setCenter(infoImg, 0, 55);
			}
			{//装飾品名固定
				TextObject text = new TextObject(rootStage, 256, 32);
				autoDisposables.add(text);
				group.addActor(text);
				text.setFont(1);
				text.setText(model.getDecoName(), 26, 0, -1);
				text.setColor(0.85f, 0.0f, 0.0f, 1f);
				// The red decoration name sits between the two info images, which are placed at y
				// 55 and -55.
				PositionUtil.setCenter(text, 0, -5);
			}
			{
				AtlasRegion info = findLangRegion(firstCampAtlas, "sale_banner_firstcamp_info02");
				AtlasImage infoImg = new AtlasImage(info);
				infoImg.setScale(0.75f);
				infoImg.setOrigin(Align.center);
				group.addActor(infoImg);
				PositionUtil.setCenter(infoImg, 0, -55);
			}
		}

		{//常時表示の装飾品
			// Panel on the left that shows the model's decoration, scaled to fit.
			Group group = new Group();
			root.addActor(group);

			AtlasRegion region = firstCampAtlas.findRegion("firstcamp_pop_deco_base");
			AtlasImage base = new AtlasImage(region) {
				@Override
				public void draw(Batch batch, float parentAlpha) {
					ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.5f, 5f, -4f);
					super.draw(batch, parentAlpha);
				}
			};
			base.setScale(base.getScaleX() * 0.85f);
			group.addActor(base);
			group.setSize(base.getWidth() * base.getScaleX(), base.getHeight() * base.getScaleY());

			PositionUtil.setCenter(base, 0, 0);
			PositionUtil.setCenter(group, -195, -40);
			{
				// Two images of the same decoration: this one is tinted black at half alpha and
				// added first, so it is drawn behind the real one as a drop shadow.
				DecoImage shadow = DecoImage.create(rootStage.assetManager, model.decoId);
				shadow.setColor(new Color(0, 0, 0, 0.5f));
				group.addActor(shadow);

				DecoImage deco = DecoImage.create(rootStage.assetManager, model.decoId);
				group.addActor(deco);

				// ratio limits the height to 300 and ratio2 limits the width to 300; each stays 1
				// when that side is already 300 or less, so small decorations are never enlarged.
				float ratio = 1f;
				if (deco.getHeight() > 300) {
					ratio = 300.0f / deco.getHeight();
				}

				float ratio2 = 1f;
				if (deco.getWidth() > 300) {
					ratio2 = 300.0f / deco.getWidth();
				}

				// use the smaller ratio so both sides fit within 300
				ratio = ratio2 > ratio ? ratio : ratio2;

				// Both images get the same factor: a 400x600 decoration gives ratio 0.5 and ratio2
				// 0.75, so 0.5 is applied and it ends up 200x300.
				shadow.setScale(deco.getScaleX() * ratio);
				deco.setScale(deco.getScaleX() * ratio);
				// The shadow offset scales with the factor: with ratio 0.5 it is anchored at (1.5,
				// 27.5) against the decoration's (0, 30).
				PositionUtil.setAnchor(shadow, Align.bottom, (0 + 3) * ratio, 30 - 5 * ratio);
				PositionUtil.setAnchor(deco, Align.bottom, 0, 30);
			}

		}
		{
			AtlasRegion region = firstCampAtlas.findRegion("firstcamp_pop_point");
			AtlasImage banner = new AtlasImage(region);
			banner.setScale(0.65f);
			root.addActor(banner);
			PositionUtil.setAnchor(banner, Align.bottomRight, -440, 85);
		}
		{
			BoldEdgingTextObject text = new BoldEdgingTextObject(rootStage, 512, 128);
			text.setEdgeColor(new Color(90f / 255f, 139f / 255f, 28f / 255f, 1));
			autoDisposables.add(text);
			root.addActor(text);
			text.setFont(1);
			// Localized ad_text3 in white with a green edge, positioned by its bottom-left corner
			// 439 in from the content's right edge.
			text.setText(LocalizeHolder.INSTANCE.getText("ad_text3"), 18, 4, -1);
			text.setColor(Color.WHITE);
			text.setPosition(content.getWidth() - 439, 35, Align.bottomLeft);
			text.setScale(0.86f);
			// With the origin at the bottom-left corner, the 0.86 scale keeps the positioned
			// corner fixed.
			text.setOrigin(Align.bottomLeft);
		}
		{
			// The ribbon and the top image are added last, so they draw above everything else in
			// root.
			AtlasRegion region = firstCampAtlas.findRegion("sale_banner_firstcamp_ribon");
			AtlasImage banner = new AtlasImage(region) {
				@Override
				public void draw(Batch batch, float parentAlpha) {
					ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 2f, -4f);
					super.draw(batch, parentAlpha);
				}
			};
			root.addActor(banner);
			PositionUtil.setAnchor(banner, Align.top, 0, -20);
			banner.setScale(banner.getScaleX() * 0.9f);
		}
		{
			AtlasRegion top = findLangRegion(firstCampAtlas, "sale_banner_firstcamp_top");
			AtlasImage topImg = new AtlasImage(top);
			root.addActor(topImg);
			PositionUtil.setAnchor(topImg, Align.top, 0, -32);
			topImg.setScale(topImg.getScaleX() * 0.85f);
		}
	}

	@Override
	public void dispose() {
		super.dispose();
		// Releases the atlas set loaded at the start of initContent.
		ResourceManager.INSTANCE.unloadTextureAtlas(ResourceManager.TextureAtlasSet.FIRST_PURCHASE_CAMPAIGN);
	}

	private AtlasRegion findLangRegion(TextureAtlas atlas, String key) {
		// The suffix comes from the enum constant's name: JA turns sale_banner_firstcamp_top into
		// sale_banner_firstcamp_top_ja.
		String lang = "_" + rootStage.gameData.sessionData.lang.name().toLowerCase();
		return atlas.findRegion(key + lang);
	}
}
