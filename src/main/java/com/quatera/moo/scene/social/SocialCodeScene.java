/*
 * Builds the invitation-code screen once the scene is attached. On a full-size background, init
 * places a title and a centred 800x400 group holding the reward text, instructions, code frame,
 * code label, a small button and hint texts. It then adds a row of share buttons and a close
 * button. initButtons creates one SquareButton per ButtonType and stores them in a map, which init
 * reads to fill the row. The share buttons, the small button and ButtonType currently only log on
 * click; the close button ends the scene.
 */
package com.quatera.moo.scene.social;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.CloseButton;
import com.quatera.moo.component.CommonSmallButton;
import com.quatera.moo.component.SquareButton;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.constant.ColorConstants;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.entity.staticdata.SettingHolder;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SceneObject;
import com.quatera.moo.scene.social.layout.SocialBg;

import java.util.HashMap;
import java.util.Map;

/**
 * 招待コード.<br/>
 */
public class SocialCodeScene extends SceneObject {
    private static final float FONTSIZE_M = 22f;
    private static final float FONTSIZE_L = 28f;
    private static final float FONTSIZE_S = 18f;

    private final Map<ButtonType, SquareButton> buttons = new HashMap<>();
    private TextureAtlas socialAtlas;

    public SocialCodeScene(RootStage rootStage){
        super(rootStage);
    }

    @SuppressWarnings({"Anonymous2MethodRef", "Convert2Lambda"})
    @Override
    protected void init(Group contentLayer) {
        // The scene copies its parent's size, so it must already be attached to a parent when init
        // runs.
        setSize(getParent().getWidth(), getParent().getHeight());

        // Kept in a field because each share button's anonymous init reads it to find its icon
        // region.
        socialAtlas = rootStage.assetManager.get("image/social_1.txt", TextureAtlas.class);

        //  =====================
        //  表示要素
        //  =====================
        /*
         * 背景
         */
        SocialBg bg = new SocialBg(rootStage, ColorConstants.SOCIAL_BG);
        bg.setSize(getParent().getWidth(), getParent().getHeight());
        contentLayer.addActor(bg);
        PositionUtil.setCenter(bg, 0f, 0f);

        /*
         * [招待コード]タイトルテキスト
         */
        TextObject title = new TextObject(rootStage, 512, 64);
        // Every TextObject built here is registered in autoDisposables right after creation.
        autoDisposables.add(title);
        title.setFont(1);
        title.setText("招待コード", 40f, 0, Color.WHITE, -1);
        title.setColor(Color.WHITE.r, Color.WHITE.g, Color.WHITE.b, 1);
        contentLayer.addActor(title);
        // Pins the title to the top centre, 20 units below the edge.
        PositionUtil.setAnchor(title, Align.top, 0, -20);

        // コード要素を囲う透明なグループ
        Group group = new Group();
        // Child offsets below are relative to this group's centre. Moving the group moves the
        // whole code block together.
        group.setSize(800, 400);
        contentLayer.addActor(group);
        PositionUtil.setCenter(group, 0, 0);

        /*
         * 招待報酬テキスト
         */
        int rewardRuby = SettingHolder.INSTANCE.getSetting().invitation_reward_ruby;
        TextObject rewardText = new TextObject(rootStage, 512, 64);
        autoDisposables.add(rewardText);
        rewardText.setFont(1);
        String text = LocalizeHolder.INSTANCE.getText("s_code_text1", rewardRuby);
        rewardText.setText(text, FONTSIZE_M, 0, Color.WHITE, -1);
        rewardText.setColor(Color.WHITE.r, Color.WHITE.g, Color.WHITE.b, 1);
        group.addActor(rewardText);
        // The vertical offsets 150, 100, 50, -30, -60 and -130 stack the texts from top to bottom
        // inside the group.
        PositionUtil.setCenter(rewardText, 0f, 150f);

        /*
         * やり方説明
         */
        TextObject explanationText = new TextObject(rootStage, 512,64);
        autoDisposables.add(explanationText);
        explanationText.setFont(1);
        text = LocalizeHolder.INSTANCE.getText("s_code_text2");
        explanationText.setText(text, FONTSIZE_M, 0, Color.WHITE, -1);
        explanationText.setColor(1f, 1f, 1f, 1f);
        group.addActor(explanationText);
        PositionUtil.setCenter(explanationText, 0f, 100f);

        /*
         * 招待コード表示
         */
        TextureAtlas.AtlasRegion codeFrameRegion = rootStage.assetManager.get("image/social_1.txt", TextureAtlas.class).findRegion("social_window_coad2");
        /* コード枠画像 */
        AtlasImage mycode = new AtlasImage(codeFrameRegion);
        // Multiplies the current scale rather than setting it, so any scale the image already had
        // is kept.
        mycode.setScale(0.66f * mycode.getScaleX());
        group.addActor(mycode);
        PositionUtil.setCenter(mycode, 0, 50f);
        /* コードラベル */
        TextObject codeLabel = new TextObject(rootStage, 512, 64);
        autoDisposables.add(codeLabel);
        codeLabel.setFont(1);
        text = LocalizeHolder.INSTANCE.getText("pt_invitation_code");
        codeLabel.setText(text, FONTSIZE_L, 0, Color.BLACK, -1);
        codeLabel.setColor(Color.WHITE.r, Color.WHITE.g, Color.WHITE.b, 1);
        group.addActor(codeLabel);
        // Placed almost on the frame's centre, 48 against 50, so the black label sits inside the
        // frame image.
        PositionUtil.setCenter(codeLabel, 0, 48f);

        /*
         * コード横のボタン
         */
        CommonSmallButton btn = new CommonSmallButton(rootStage) {
            @Override
            public void init() {
                // super.init() runs first so imageGroup exists before the label is added to it.
                super.init();
                TextObject object = new TextObject(rootStage, 512, 64);
                // Qualified with the scene, so the label goes into the scene's disposal list and
                // not into a like-named member of the button class.
                SocialCodeScene.this.autoDisposables.add(object);
                object.setFont(1);
                String text = LocalizeHolder.INSTANCE.getText("s_code_text3");
                object.setText(text, 35f, 0, Color.BLACK, -1);
                imageGroup.addActor(object);
                PositionUtil.setCenter(object, 0, 0);
            }

            @Override
            public void onClick() {
                // Clicking only writes a debug log.
                Logger.debug("clicked");
            }
        };
        btn.setScale(0.66f * btn.getScaleX());
        group.addActor(btn);
        PositionUtil.setCenter(btn, 170f, 50f);

        /*
         * ヒントテキスト
         */
        TextObject hintText1 = new TextObject(rootStage, 512, 64);
        autoDisposables.add(hintText1);
        hintText1.setFont(1);
        text = LocalizeHolder.INSTANCE.getText("s_code_text4");
        hintText1.setText(text, FONTSIZE_S, 0, Color.WHITE, -1);
        hintText1.setColor(Color.WHITE.r, Color.WHITE.g, Color.WHITE.b, 1);
        group.addActor(hintText1);
        PositionUtil.setCenter(hintText1, 0, -30f);

        TextObject hintText2 = new TextObject(rootStage, 512, 64);
        autoDisposables.add(hintText2);
        hintText2.setFont(1);
        text = LocalizeHolder.INSTANCE.getText("s_code_text5");
        hintText2.setText(text, FONTSIZE_S, 0, Color.WHITE, -1);
        hintText2.setColor(Color.WHITE.r, Color.WHITE.g, Color.WHITE.b, 1);
        group.addActor(hintText2);
        PositionUtil.setCenter(hintText2, 0, -60f);

        /*
         * 注意テキスト
         */
        TextObject noticeText = new TextObject(rootStage, 1024, 64);
        autoDisposables.add(noticeText);
        noticeText.setFont(1);
        text = LocalizeHolder.INSTANCE.getText("s_code_text9");
        noticeText.setText(text, FONTSIZE_M, 0, Color.WHITE, -1);
        noticeText.setColor(Color.WHITE.r, Color.WHITE.g, Color.WHITE.b, 1);
        group.addActor(noticeText);
        PositionUtil.setCenter(noticeText, 0, -130);

        //  =====================
        //  共有ボタン
        //  =====================
        HorizontalGroup hg = new HorizontalGroup();
        // Must run before the lookups below; otherwise buttons is empty and get returns null for
        // each type.
        initButtons();
        hg.addActor(buttons.get(SocialCodeScene.ButtonType.MAIL));
        hg.addActor(buttons.get(SocialCodeScene.ButtonType.FACEBOOK));
        hg.addActor(buttons.get(SocialCodeScene.ButtonType.TWITTER));
        hg.addActor(buttons.get(SocialCodeScene.ButtonType.LINE));
        // Negative spacing pulls the buttons 50 units into each other to close up their padding.
        hg.space(-50);
        // Sizing the group to its preferred size lets setCenter centre the row by its real width.
        hg.setSize(hg.getPrefWidth(), hg.getPrefHeight());
        contentLayer.addActor(hg);
        PositionUtil.setCenter(hg, 0, -210f);

        /*
         * 閉じるボタン
         */
        CloseButton btn1 = new CloseButton(rootStage) {
            @Override
            public void onClick() {
                // Closes the scene using the base-class method.
                SocialCodeScene.this.closeScene();
            }
        };
        btn1.setScale(0.79f * btn1.getScaleX());
        contentLayer.addActor(btn1);
        // Anchors the close button to the top-right corner, inset 5 units on each side.
        PositionUtil.setAnchor(btn1, Align.topRight, -5f, -5f);
    }

    @Override
    protected void dispose() {
    }

    private void initButtons() {

        // The loop variable is final so that each anonymous button captures its own type for both
        // init and onClick.
        for (final SocialCodeScene.ButtonType type : SocialCodeScene.ButtonType.values()) {
            SquareButton button = new SquareButton(rootStage) {
                @Override
                public void init() {
                    super.init();
                    // Depends on socialAtlas already being assigned in init before these buttons
                    // initialise.
                    TextureAtlas.AtlasRegion region = socialAtlas.findRegion(type.getRegionName());
                    AtlasImage img = new AtlasImage(region);
                    imageGroup.addActor(img);
                    PositionUtil.setCenter(img, 0, 0);
                }

                @Override
                public void onClick() {
                    type.onClicked();
                }
            };
            // One button per enum constant; since enum values are distinct, no entry overwrites
            // another.
            buttons.put(type, button);
        }
    }

    /**
     * Each constant supplies its icon region name in the social atlas and its click action, which
     * for now only logs.
     */
    private enum ButtonType {
        MAIL {
            @Override
            void onClicked() {
                Logger.debug("MAIL clicked");
            }

            @Override
            String getRegionName() {
                return "social_icon_mail";
            }
        },
        FACEBOOK {
            @Override
            void onClicked() {
                Logger.debug("FACEBOOK clicked");
            }

            @Override
            String getRegionName() {
                return "social_icon_facebook";
            }
        },
        TWITTER {
            @Override
            void onClicked() {
                Logger.debug("TWITTER clicked");
            }

            @Override
            String getRegionName() {
                return "social_icon_twitter";
            }
        },
        LINE {
            @Override
            void onClicked() {
                Logger.debug("LINE clicked");
            }

            @Override
            String getRegionName() {
                return "social_icon_LINE";
            }
        };

        /**
         * Called from the matching share button's onClick.
         */
        abstract void onClicked();

        /**
         * Must name a region that exists in image/social_1.txt, since init passes the atlas lookup
         * result directly to AtlasImage.
         */
        abstract String getRegionName();
    }
}
