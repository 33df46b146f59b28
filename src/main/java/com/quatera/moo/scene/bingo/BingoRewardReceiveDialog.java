/*
 * Popup that shows the rewards just claimed, building all of its content on the overlay passed to
 * init. init loads the bingo reward receive atlas set synchronously and draws a background and
 * frame from the roulette atlas. It then lays the rewards out in one row of up to six, or in two
 * rows when there are more, and adds a title, a go-to-inbox button and a close button. The inbox
 * action is left to the subclass, and dispose unloads the atlas set that init loaded.
 */
package com.quatera.moo.scene.bingo;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.BoldEdgingTextObject;
import com.quatera.moo.component.CloseButton;
import com.quatera.moo.component.CommonButton;
import com.quatera.moo.component.GeneralRewardComponent;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.dialog.CommonWindow;
import com.quatera.moo.constant.Lang;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.ResourceManager;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.GeneralRewardManager;
import com.quatera.moo.logic.ShadowUtils;

public abstract class BingoRewardReceiveDialog extends CommonWindow {
    /**
     * Rewards received from the caller, in the order they are laid out; indexes 0 to 5 fill the
     * first row.
     */
    private final Array<GeneralRewardManager.GeneralRewardModel> receivedRewards;

    public BingoRewardReceiveDialog(RootStage rootStage, Array<GeneralRewardManager.GeneralRewardModel> receivedRewards) {
        super(rootStage);
        this.receivedRewards = receivedRewards;
    }

    @Override
    protected void init(Group rootOverlay) {
        super.init(rootOverlay);

        // finishLoading blocks until the queued atlases are loaded, so the get calls that follow
        // can succeed.
        ResourceManager.INSTANCE.loadTextureAtlas(ResourceManager.TextureAtlasSet.BINGO_REWARD_RECEIVE);
        rootStage.assetManager.finishLoading();

        final TextureAtlas rouletteTextureAtlas = rootStage.assetManager.get(TextureAtlasConstants.ROULETTE, TextureAtlas.class);

        // 報酬を囲む背景
        final AtlasImage rouletteBase = new AtlasImage(rouletteTextureAtlas.findRegion("roulette_popup_bg"));
        rootOverlay.addActor(rouletteBase);
        rouletteBase.setScale(0.76f);
        PositionUtil.setCenter(rouletteBase, -3, -25);

        // 報酬を囲む枠
        final AtlasImage rouletteBaseHeart = new AtlasImage(rouletteTextureAtlas.findRegion("roulette_popup_base"));
        rootOverlay.addActor(rouletteBaseHeart);
        rouletteBaseHeart.setScale(0.9f);
        PositionUtil.setCenter(rouletteBaseHeart, 0, -20);

        // Seven or more rewards are split into rows: indexes 0 to 5 on top, raised by 20, and the
        // rest below at -80. With 9 rewards the rows hold 0 to 5 and 6 to 8.
        if (receivedRewards.size > 6) {
            final HorizontalGroup firstHorizontalGroup = createRewardImageGroup(0, 5);
            final HorizontalGroup secondHorizontalGroup = createRewardImageGroup(6, receivedRewards.size - 1);

            rootOverlay.addActor(firstHorizontalGroup);
            rootOverlay.addActor(secondHorizontalGroup);
            PositionUtil.setCenter(firstHorizontalGroup, 0, 20);
            PositionUtil.setCenter(secondHorizontalGroup, 0, -80);
        } else {
            // With six or fewer rewards, the end index of 5 is clamped inside
            // createRewardImageGroup. Four rewards, for example, give indexes 0 to 3.
            final HorizontalGroup horizontalGroup = createRewardImageGroup(0, 5);
            rootOverlay.addActor(horizontalGroup);
            PositionUtil.setCenter(horizontalGroup, 0, 0);
        }

        final BoldEdgingTextObject titleText = new BoldEdgingTextObject(rootStage, 1024, 64);
        titleText.setColor(Color.BLACK);
        titleText.setEdgeColor(Color.WHITE);
        autoDisposables.add(titleText);
        titleText.setFont(1);
        // The final 550 is passed to setText together with the 27 size; its meaning lies in
        // BoldEdgingTextObject.
        titleText.setText(LocalizeHolder.INSTANCE.getText("bingo_reward_text7"), 27, 0, 550);
        rootOverlay.addActor(titleText);
        PositionUtil.setAnchor(titleText, Align.center, 0, 130);

        final CommonButton okButton = new CommonButton(rootStage) {
            @Override
            public void onClick() {
                // The OK button does not close the dialog itself; it only calls the abstract
                // handler, which does the closing and navigation.
                onGotoInboxButtonClicked();
            }
        };
        rootOverlay.addActor(okButton);
        PositionUtil.setCenter(okButton, 0, -210);
        autoDisposables.add(okButton);

        final TextureAtlas commonTextureAtlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
        final AtlasImage greenButton2 = new AtlasImage(commonTextureAtlas.findRegion("common_icon_base6")) {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                // The shadow is drawn before the sprite so that it sits beneath the green base.
                ShadowUtils.drawShadow(this,
                        sprite,
                        batch,
                        parentAlpha,
                        0.55f,
                        2f,
                        -2f);
                super.draw(batch, parentAlpha);
            }
        };
        okButton.imageGroup.addActor(greenButton2);
        PositionUtil.setCenter(greenButton2, 0, 4);
        greenButton2.setScale(greenButton2.getScaleX() * 1.1f, greenButton2.getScaleX() * 0.77f);

        final TextObject buttonText = new TextObject(rootStage, 256, 64);
        autoDisposables.add(buttonText);
        buttonText.setFont(1);
        int fontSize = 36;
        // Thai uses 28 instead of 36 for this label.
        if (rootStage.gameData.sessionData.lang == Lang.TH) {
            fontSize = 28;
        }
        buttonText.setText(LocalizeHolder.INSTANCE.getText("bingo_reward_text8"), fontSize, 0, Color.BLACK, -1);
        okButton.imageGroup.addActor(buttonText);
        PositionUtil.setCenter(buttonText, 0, 0);

        final CloseButton closeButton = new CloseButton(rootStage) {
            @Override
            public void onClick() {
                closeScene();
            }
        };
        autoDisposables.add(closeButton);
        // Added to window rather than to rootOverlay, so it is anchored to the window's top-right
        // corner.
        window.addActor(closeButton);
        closeButton.setScale(0.4f);
        PositionUtil.setAnchor(closeButton, Align.topRight, 5, 5);
    }

    /**
     * @param startRewardIndex 報酬リストの始まりのインデックス
     * @param endRewardIndex 報酬リストの終わりのインデックス
     * @return {@link #receivedRewards} の中のstartRewardIndexからendRewardIndexを対応する {@link GeneralRewardComponent} を配置した {@link HorizontalGroup}
     */
    private HorizontalGroup createRewardImageGroup(int startRewardIndex, int endRewardIndex) {
        HorizontalGroup group = new HorizontalGroup();
        group.setScale(0.9f);
        group.space(20);

        // The end index is clamped to the last valid index, so callers can pass a fixed 5. A start
        // past the end yields an empty group.
        for (int i = startRewardIndex; i <= Math.min(endRewardIndex, receivedRewards.size - 1); ++i) {
            final GeneralRewardManager.GeneralRewardModel reward = receivedRewards.get(i);

            // Each reward is shown in a 90 by 105 cell and registered in autoDisposables with the
            // window's other children.
            GeneralRewardComponent generalRewardComponent = new GeneralRewardComponent(rootStage, reward, 90.0f, 105.0f);
            autoDisposables.add(generalRewardComponent);

            group.addActor(generalRewardComponent);
        }

        // pack sizes the group to its children, so the centering done by the caller uses the real
        // row width.
        group.pack();
        return group;
    }

    /** 「インボックスへ」ボタンを押した時に実行される */
    protected abstract void onGotoInboxButtonClicked();

    @Override
    public void dispose() {
        // Unloads the atlas set loaded in init; any image that still uses it must not be drawn
        // after this.
        super.dispose();
        ResourceManager.INSTANCE.unloadTextureAtlas(ResourceManager.TextureAtlasSet.BINGO_REWARD_RECEIVE);
    }
}
