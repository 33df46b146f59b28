/*
 * Builds the body of a sale announcement and lays it out inside the given content group. It loads
 * the sale texture atlases, then places decorated images, localized banners, an explanatory text
 * and a countdown. The atlases are unloaded again on dispose. The left-hand artwork (base plate,
 * sparkle effect, ruby and three pins) shares one offset group so it moves as a unit, while the
 * banners and text are placed directly on the content. Language-specific banner regions are found
 * by adding the session language as a suffix to the region name.
 */
package com.quatera.moo.scene.purchase;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.CountDown;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.dialog.AbstractAnnouncement;
import com.quatera.moo.component.effect.KiraEffectObject;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.ResourceManager;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.ShadowUtils;

public class SaleDialog extends AbstractAnnouncement {

    public SaleDialog(final RootStage rootStage) {
        super(rootStage, 4);
    }

    @Override
    protected void initContent(final Group content) {
        ResourceManager.INSTANCE.loadTextureAtlas(ResourceManager.TextureAtlasSet.SALE);
        // Blocks until the queued atlases are loaded, since the asset manager's get calls below
        // throw for assets that are not loaded yet.
        rootStage.assetManager.finishLoading();
        final TextureAtlas ta = rootStage.assetManager.get("image/firstcamp.txt", TextureAtlas.class);

        final TextureAtlas saleTa = rootStage.assetManager.get("image/sale_banner_ruby_bg.txt");
        final AtlasImage labelBg = new AtlasImage(saleTa.findRegion("sale_banner_ruby_bg"));
        content.addActor(labelBg);
        PositionUtil.setAnchor(labelBg, Align.top, 0,-13 );
        labelBg.setScale(0.8f);

        final Group tempG = new Group();
        content.addActor(tempG);

        AtlasRegion baseReg = ta.findRegion("firstcamp_pop_base");
        final AtlasImage baseAI = new AtlasImage(baseReg) {
            @Override
            public void draw(final Batch batch, final float parentAlpha) {
                ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.5f, 5, -4);
                super.draw(batch, parentAlpha);
            }
        };
        baseAI.setScale(baseAI.getScaleX() * 0.8f);
        tempG.addActor(baseAI);
        // The group takes the scaled size of the base plate, so centring calls on the group and on
        // its children work from the plate's footprint.
        tempG.setSize(baseAI.getWidth() * baseAI.getScaleX(), baseAI.getHeight() * baseAI.getScaleY());
        PositionUtil.setCenter(baseAI, 20, -10);
        // Shifts the whole artwork group 100 units left of the content centre.
        PositionUtil.setCenter(tempG, -100, 0);

        final KiraEffectObject kira = new KiraEffectObject(rootStage.assetManager);
        tempG.addActor(kira);
        kira.setScale(kira.getScaleX() * 0.9f);
        PositionUtil.setCenter(kira, 0, 0);

        final TextureAtlas moneyTa = rootStage.assetManager.get("image/money.txt", TextureAtlas.class);
        final AtlasImage ruby = new AtlasImage(moneyTa.findRegion("ruby-6")) {
            @Override
            public void draw(final Batch batch, final float parentAlpha) {
                ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 4, -8);
                super.draw(batch, parentAlpha);
            }
        };
        tempG.addActor(ruby);
        ruby.setScale(ruby.getScaleX() * 0.6f);
        ruby.setRotation(12);

        // The ruby is rotated 12 degrees first and then anchored by its bottom at 30, 10 within
        // the group.
        PositionUtil.setAnchor(ruby, Align.bottom, 30, 10);

        final AtlasImage salePintImg1 = new AtlasImage(ta.findRegion("firstcamp_pop_title_pint")) {
            @Override
            public void draw(final Batch batch, final float parentAlpha) {
                ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 2, -2);
                super.draw(batch, parentAlpha);
            }
        };
        tempG.addActor(salePintImg1);
        PositionUtil.setAnchor(salePintImg1, Align.bottom, -80, 145);
        salePintImg1.setScale(salePintImg1.getScaleX() * 0.9f);

        final AtlasImage salePintImg2 = new AtlasImage(ta.findRegion("sale20_pop_pint2")) {
            @Override
            public void draw(final Batch batch, final float parentAlpha) {
                ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 2, -2);
                super.draw(batch, parentAlpha);
            }
        };
        tempG.addActor(salePintImg2);
        PositionUtil.setAnchor(salePintImg2, Align.bottom, -15, 118);
        salePintImg2.setScale(salePintImg2.getScaleX() * 0.9f);

        final AtlasImage salePintImg3 = new AtlasImage(ta.findRegion("sale20_pop_pint1")) {
            @Override
            public void draw(final Batch batch, final float parentAlpha) {
                ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 2, -2);
                super.draw(batch, parentAlpha);
            }
        };
        tempG.addActor(salePintImg3);
        PositionUtil.setAnchor(salePintImg3, Align.bottom, 45, 148);
        salePintImg3.setScale(salePintImg3.getScaleX() * 0.9f);

        final AtlasImage saleTexImg = new AtlasImage(ta.findRegion("sale20_pop_tex")) {
            @Override
            public void draw(final Batch batch, final float parentAlpha) {
                ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 2, -5);
                super.draw(batch, parentAlpha);
            }
        };
        saleTexImg.setScale(0.9f);
        // Added to content rather than to the group, so the sale text keeps its own position at
        // 165, -30 when the artwork group is moved.
        content.addActor(saleTexImg);
        PositionUtil.setAnchor(saleTexImg, Align.center, 130 + 35, -30);

        final TextureAtlas.AtlasRegion ribonRegion = ta.findRegion("sale_banner_firstcamp_ribon");
        final AtlasImage ribonAI = new AtlasImage(ribonRegion) {
            @Override
            public void draw(final Batch batch, final float parentAlpha) {
                ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 1, -4);
                super.draw(batch, parentAlpha);
            }
        };
        // Actors draw in the order they are added, so the pack base and then the localized title
        // are drawn over the ribbon.
        content.addActor(ribonAI);
        PositionUtil.setAnchor(ribonAI, Align.top, 0, -20);
        ribonAI.setScale(ribonAI.getScaleX() * 0.9f);

        final TextureAtlas.AtlasRegion packBaseRegion = ta.findRegion("sale_banner_coordinatepack_base");
        final AtlasImage packBaseAI = new AtlasImage(packBaseRegion);
        content.addActor(packBaseAI);
        PositionUtil.setAnchor(packBaseAI, Align.top, 0, -20);
        // Scales non-uniformly. The width factor works out to 0.53 × 0.95 ≈ 0.50 and the height
        // factor to 0.82 × 0.95 ≈ 0.78 of the current scale.
        packBaseAI.setScale(packBaseAI.getScaleX() * 0.53f * 0.95f, packBaseAI.getScaleY() * 0.82f * 0.95f);

        final TextureAtlas.AtlasRegion tittleRegion = findLangRegion(ta, "sale_banner_ruby_top");
        final AtlasImage tittleAI = new AtlasImage(tittleRegion);
        content.addActor(tittleAI);
        PositionUtil.setAnchor(tittleAI, Align.top, 0, -27);
        tittleAI.setScale(tittleAI.getScaleX() * 0.9f);

        final TextureAtlas.AtlasRegion infoRegion = findLangRegion(ta, "sale_banner_ruby_info");
        final AtlasImage infoAI = new AtlasImage(infoRegion);
        content.addActor(infoAI);
        PositionUtil.setAnchor(infoAI, Align.center, 180, 70);
        infoAI.setScale(infoAI.getScaleX() * 0.9f);

        final TextureAtlas.AtlasRegion pointRegion = ta.findRegion("firstcamp_pop_point");
        final AtlasImage pointAI = new AtlasImage(pointRegion);
        pointAI.setScale(0.65f);
        content.addActor(pointAI);
        PositionUtil.setAnchor(pointAI, Align.bottomRight, -270, 70);

        final TextObject tempTex = new TextObject(rootStage, 256, 64);
        this.autoDisposables.add(tempTex);
        content.addActor(tempTex);
        final String text = LocalizeHolder.INSTANCE.getText("ad_text5", "");
        tempTex.setFont(1);
        tempTex.setText(text, 15f, Align.center | Align.bottom, 550);
        tempTex.setColor(Color.BLACK);
        // The text's top-left corner is placed 270 units in from the content's right edge, at
        // height 95.
        tempTex.setPosition(content.getWidth() - 270, 95, Align.topLeft);

		// The sale end date is multiplied by 1000 as a seconds-to-milliseconds conversion, and one
		// extra minute is added. The L suffixes keep the arithmetic in long. For an endDate of
		// 1,000 the countdown target is 1,000,000 + 60,000 = 1,060,000.
		long endTime = (rootStage.gameData.sessionData.sale.endDate * 1000L) + 60000L;
		CountDown countDown = new CountDown(rootStage, endTime);
		content.addActor(countDown);
		// The countdown sits horizontally centred, its bottom 60 units above the content's base.
		countDown.setPosition(content.getWidth() / 2f, 60, Align.bottom);

    }

    @Override
    public void dispose() {
        super.dispose();
        // Unloading the SALE atlas set mirrors the load at the start of initContent, so the sale
        // textures do not stay resident after the dialog is gone.
        ResourceManager.INSTANCE.unloadTextureAtlas(ResourceManager.TextureAtlasSet.SALE);
    }

    private AtlasRegion findLangRegion(final TextureAtlas ta, String regionName) {
        // Builds a suffix from the session language's enum constant name in lower case. A constant
        // named JA would turn sale_banner_ruby_top into sale_banner_ruby_top_ja.
        final String lang = "_" + this.rootStage.gameData.sessionData.lang.name().toLowerCase();
        regionName += lang;
        return ta.findRegion(regionName);
    }
}
