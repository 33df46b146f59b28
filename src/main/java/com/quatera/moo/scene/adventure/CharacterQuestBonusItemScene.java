/*
 * Pop-up window that presents a character quest spot's bonus reward and then returns control to
 * that spot. init loads the result atlas, builds a decorated dialog around a CharaQuestReward made
 * from the spot's bonus model, and adds a receive button whose click closes the window. closeScene
 * shows the adventure scene's touch area, starts the reward's flying animation, and after a delay
 * either starts the spot's ticket tutorial or closes the spot. dispose unloads the atlas that init
 * loaded.
 */
package com.quatera.moo.scene.adventure;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.CommonSmallButton;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.dialog.CommonWindow;
import com.quatera.moo.component.effect.KiraEffectObject;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.ResourceManager;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.logic.UserDataManager;
import com.quatera.moo.scene.adventure.layout.CharaQuestReward;
import com.quatera.moo.scene.adventure.layout.CharaQuestSpot;
import com.quatera.moo.scene.adventure.logic.CharaQuestRewardType;

public class CharacterQuestBonusItemScene extends CommonWindow {
    private final CharaQuestSpot cqSpot;
    private Group dialog;
    /**
     * Stays null until init builds it, so closeScene relies on init having run.
     */
    private CharaQuestReward bonus = null;
    private AdventureScene scene = null;

    public CharacterQuestBonusItemScene(AdventureScene scene, RootStage rootStage, CharaQuestSpot cqSpot) {
        super(rootStage);
        this.cqSpot = cqSpot;
        this.scene = scene;
    }

    @Override
    protected void init(Group rootGroup) {
        super.init(rootGroup);

        dialog = new Group();
        // The dialog is 78% of the window wide and 75% tall; the popup background is scaled by
        // dialog size over image size, so it fills the dialog exactly.
        dialog.setSize(window.getWidth() * 0.78F, window.getHeight() * 0.75F);
        window.addActor(dialog);
        PositionUtil.setCenter(dialog, -5, 0);

        ResourceManager.INSTANCE.loadTextureAtlas(ResourceManager.TextureAtlasSet.ADVENTURE_RESULT);
        rootStage.assetManager.finishLoading();

        // Fetched by name and assumed already loaded; AssetManager.get throws if an asset is not
        // loaded.
        TextureAtlas firstcampAtlas = rootStage.assetManager.get("image/firstcamp.txt", TextureAtlas.class);
        TextureAtlas rouletteAtlas = rootStage.assetManager.get(TextureAtlasConstants.ROULETTE, TextureAtlas.class);

        AtlasImage popupBg = new AtlasImage(rouletteAtlas.findRegion("roulette_popup_bg"));
        dialog.addActor(popupBg);
        popupBg.setScale(dialog.getWidth() / popupBg.getWidth(), dialog.getHeight() / popupBg.getHeight());
        PositionUtil.setCenter(popupBg, 0, 10);

        TextureAtlas.AtlasRegion flowerR = rootStage.assetManager.get("image/common.txt", TextureAtlas.class).findRegion("LvUP_illust_flower1");
        AtlasImage flower = new AtlasImage(flowerR);
        flower.setScale(flower.getScaleX() * 0.75F);
        dialog.addActor(flower);
        // The two flowers use the same region, the second flipped, and offsets of -25 and 25 push
        // each past its top corner.
        PositionUtil.setAnchor(flower, Align.topLeft, -25, 8);
        AtlasImage flower2 = new AtlasImage(flowerR);
        flower2.setFlip(true);
        flower2.setScale(flower2.getScaleX() * 0.75F);
        dialog.addActor(flower2);
        PositionUtil.setAnchor(flower2, Align.topRight, 25, 8);

        TextureAtlas.AtlasRegion infoWindow = firstcampAtlas.findRegion("firstcamp_pop_base");
        // Draws a shadow first and the image after it, so the image covers the shadow where they
        // overlap.
        AtlasImage infoimg = new AtlasImage(infoWindow) {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.5F, 5, -4);
                super.draw(batch, parentAlpha);
            }
        };
        // Scaled unevenly, to 80% of its width and 45% of its height.
        infoimg.setScale(infoimg.getScaleX() * 0.8F, infoimg.getScaleY() * 0.45F);
        // Added to the window rather than the dialog, so this and the following anchors are
        // relative to the window.
        window.addActor(infoimg);
        PositionUtil.setAnchor(infoimg, Align.top, 0, 0);


        KiraEffectObject kira = new KiraEffectObject(rootStage.assetManager);
        kira.setScale(kira.getScaleX() * 1.2F, kira.getScaleY() * 0.9F);
        window.addActor(kira);
        autoDisposables.add(kira);
        PositionUtil.setAnchor(kira, Align.top, 0, 20);

        TextObject title = new TextObject(rootStage, 512, 32);
        autoDisposables.add(title);
        title.setFont(1);
        title.setText(LocalizeHolder.INSTANCE.getText("adventure2_text3"), 34, 0, Color.BLACK, -1);
        window.addActor(title);
        PositionUtil.setAnchor(title, Align.top, 0, -50);

        TextureAtlas.AtlasRegion decobase = firstcampAtlas.findRegion("firstcamp_pop_deco_base");
        AtlasImage decobaseimg = new AtlasImage(decobase) {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.5F, 5, -4);
                super.draw(batch, parentAlpha);
            }
        };
        decobaseimg.setScale(decobaseimg.getScaleX() * 0.5F);
        window.addActor(decobaseimg);
        PositionUtil.setAnchor(decobaseimg, Align.center, 0, 0);

        // Uses the bonus model; 400 and 230 are passed as the reward's size arguments.
        bonus = new CharaQuestReward(rootStage, cqSpot.model.bonusModel, 400, 230, scene.farmScene);
        window.addActor(bonus);
        autoDisposables.add(bonus);
        PositionUtil.setAnchor(bonus, Align.center, 0, 5);

        // The overridden init widens the image and shadow by 1.2 horizontally and re-centres them,
        // with the shadow offset 7 right and 7 down.
        CommonSmallButton ok = new CommonSmallButton(rootStage) {
            @Override
            public void init() {
                super.init();
                image.setScaleX(image.getScaleX() * 1.2F);
                shadow.setScaleX(shadow.getScaleX() * 1.2F);
                PositionUtil.setCenter(image, 0, 0);
                PositionUtil.setCenter(shadow, 7, -7);
            }

            @Override
            public void onClick() {
                CharacterQuestBonusItemScene.this.closeScene();
            }
        };
        window.addActor(ok);
        ok.setDefaultScale(0.9F);

        TextureAtlas.AtlasRegion icon = rootStage.assetManager.get("image/common.txt", TextureAtlas.class).findRegion("common_icon_base6");
        AtlasImage img = new AtlasImage(icon) {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55F, 2, -2);
                super.draw(batch, parentAlpha);
            }
        };
        ok.imageGroup.addActor(img);
        PositionUtil.setCenter(img, 00, 00);
        img.setScale(img.getScaleX() * 0.77F);

        TextObject text = new TextObject(rootStage, 256, 64);
        autoDisposables.add(text);
        text.setFont(1);
        text.setText(LocalizeHolder.INSTANCE.getText("w_receive"), 36, 0, Color.BLACK, -1);
        ok.imageGroup.addActor(text);
        PositionUtil.setCenter(text, 00, 00);

        // Placed 158 units below the window centre.
        PositionUtil.setCenter(ok, 0, -158);

        rootStage.seManager.play("se/success1.mp3");
    }

    @Override
    public void dispose() {
        ResourceManager.INSTANCE.unloadTextureAtlas(ResourceManager.TextureAtlasSet.ADVENTURE_RESULT);
    }

    @Override
    public void closeScene() {
        // The flag is cleared before super.closeScene() so the close runs with it off.
        useAnimation = false;
        super.closeScene();
        // Showing the touch area also hides the adventure scene's close button while the reward
        // flies.
        this.scene.touchArea.setVisible(true);
        bonus.flyingReward(rootStage, cqSpot.scene.farmScene);

        // No delay when the main reward is a decoration, otherwise 1.5s; the follow-up runs on
        // rootStage.fadeLayer rather than on this window, which is being closed.
        float delay = cqSpot.model.rewardModel.reward_item_type == CharaQuestRewardType.DECO ? 0.0f : 1.5f;
        rootStage.fadeLayer.addAction(Actions.sequence(Actions.delay(delay), Actions.run(new Runnable() {
            @Override
            public void run() {
                // The ticket tutorial starts when either the main reward or the bonus is a
                // roulette ticket and story 19 has not reached 100; in every other case the spot
                // just closes.
                if (
                        (cqSpot.model.rewardModel.reward_item_type == CharaQuestRewardType.ROULETTE_TICKET ||
                                cqSpot.model.bonusModel.reward_item_type == CharaQuestRewardType.ROULETTE_TICKET) &&
                                UserDataManager.getStoryProgress(rootStage.gameData, 19) != 100) {
                    cqSpot.startTicketTutorial();
                } else {
                    cqSpot.close();
                }
            }
        })));
    }
}
