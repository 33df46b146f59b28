/*
 * Builds a small ribbon that shows the current campaign's title and its end-time line, and ignores
 * touches. It shows only while the purchase model's campaign is a sale or a bonus. `init` creates
 * both text objects and registers them for disposal before it checks `shouldShow`, so `dispose`
 * releases them even when the ribbon stays empty. `showAsNoSale` strips the children and makes
 * every later `shouldShow` call return false. The text comes from localized strings or the
 * session's bonus data, with end dates formatted in the environment's time zone.
 */
package com.quatera.moo.scene.purchase.layout;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.scene.purchase.model.PurchaseModel;

/**
 * セールバナー
 */
public class PurchaseSaleRibbon extends AbstractComponent {

    private final RootStage rootStage;
    private final PurchaseModel model;

    /**
     * Text objects owned by this ribbon, released in `dispose`.
     */
    private final Array<Disposable> disposes = new Array<>();

    /**
     * Starts true, and once `showAsNoSale` sets it false nothing in this class sets it back.
     */
    private boolean isAllowedToShow;

    public PurchaseSaleRibbon(RootStage rootStage, PurchaseModel model) {
        this.rootStage = rootStage;
        this.model = model;
        this.isAllowedToShow = true;
    }

    @Override
    public void init() {
        TextObject titleText = new TextObject(this.rootStage, 512, 32);
        TextObject termText = new TextObject(this.rootStage, 256, 32);
        // Registered before the early return, so they are disposed even when nothing is added to
        // the ribbon.
        disposes.add(titleText);
        disposes.add(termText);

        if (shouldShow() == false) return;

        TextureAtlas commonAtlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
        AtlasImage ribbonImage = new AtlasImage(commonAtlas.findRegion("common_window_ribon"));
        this.addActor(ribbonImage);

        ribbonImage.setScale(0.445F);
        // The component takes the scaled image's size, so the center anchors below line up with
        // the visible ribbon.
        this.setSize(ribbonImage.getWidth() * ribbonImage.getScaleX(),
                ribbonImage.getHeight() * ribbonImage.getScaleY());
        PositionUtil.setAnchor(ribbonImage, Align.center, 0, 0);

        this.addActor(titleText);
        titleText.setFont(1);
        // The first element returned by `setText` is used as the rendered title width.
        float titleWidth = titleText.setText(getTitle(), 21, 0, -1)[0];
        titleText.setColor(Color.BLACK);
        // Wide titles shrink to 290: a width of 580 at scale 1 becomes scale 0.5. The title sits
        // 16 above center and the term 8 below.
        if( titleWidth > 290 ){
            titleText.setScale(titleText.getScaleX()*290/titleWidth);
        }
        PositionUtil.setAnchor(titleText, Align.center, 0, 16);

        this.addActor(termText);
        termText.setFont(1);
        termText.setText(getTerm(), 21, 0, -1);
        termText.setColor(Color.BLACK);
        PositionUtil.setAnchor(termText, Align.center, 0, -8);

        this.setTouchable(Touchable.disabled);
    }

    public void showAsNoSale() {
        // Only detaches the actors; the text objects stay in `disposes` and are still released in
        // `dispose`.
        this.clearChildren();
        isAllowedToShow = false;
    }

    private String getTerm() {
        // Sale and bonus read different end dates but share the "w_time_2" template; any other
        // campaign gives an empty string.
        switch (model.campaign) {
            case sale: {
                String endDate = model.formatSaleEndDate(rootStage.environment.getTimeZone());
                return LocalizeHolder.INSTANCE.getText("w_time_2", endDate);
            }
            case bonus: {
                String endDate = model.formatBonusEndDate(rootStage.environment.getTimeZone());
                return LocalizeHolder.INSTANCE.getText("w_time_2", endDate);
            }
            default:
                return "";
        }
    }

    private String getTitle() {
        switch (model.campaign) {
            case sale:
                return LocalizeHolder.INSTANCE.getText("sale_text4", "");
            case bonus:
                // The bonus title comes from session data in the session language, not from a
                // localization key.
                return rootStage.gameData.sessionData.purchaseBonus
                        .getTitle(rootStage.gameData.sessionData.lang);
            default:
                return "";
        }
    }

    @Override
    public void dispose() {
        super.dispose();
        for (Disposable disposable : disposes) {
            disposable.dispose();
        }
    }

    /**
     * Accepts the same two campaigns that `getTitle` and `getTerm` handle, unless `showAsNoSale`
     * has vetoed it.
     */
    public boolean shouldShow() {
        if (isAllowedToShow == false) return false;
        switch (model.campaign) {
            case sale:
            case bonus:
                return true;
            default:
                return false;
        }
    }
}
