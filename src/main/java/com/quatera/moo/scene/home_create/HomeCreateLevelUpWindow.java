/*
 * Tells the player that a creation has gained a level, in a shadowed window with the creation's
 * name, its image on the left and the new level on the right. The HOME_CREATE_LEVEL_UP atlas set
 * is loaded in the constructor and unloaded in dispose. OK, or the back key, closes the window and
 * then either opens a HomeCreateCharaUnlockWindow for newChara on decoScene or shows the complete
 * window's button. The unlock window is given the same completeWindow, and its own OK shows that
 * button, so the button appears on both paths.
 */
package com.quatera.moo.scene.home_create;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.EdgingTextObject;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.entity.staticdata.CreateType;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.ResourceManager;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SceneObject;
import com.quatera.moo.logic.HomeDataManager;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.scene.home_create.layout.HomeCreateButton;
import com.quatera.moo.scene.home_create.layout.HomeCreateRestTime;
import com.quatera.moo.scene.home_create.model.HomeCreateCategoryModel;

/**
 * クリエイトのレベルが上がったことを知らせるウィンドウ。OK のあと、このクリエイトで
 * 解放されたキャラがいれば解放ウィンドウを、いなければ完成ウィンドウのボタンを出す。
 */
public class HomeCreateLevelUpWindow extends SceneObject {
    private final CreateType createType;
    private final HomeCreateDecoScene decoScene;
    private final HomeCreateCompleteWindow completeWindow;
    private final CreateType newChara;
    /**
     * Set in init and used by onBack.
     */
    private HomeCreateButton okButton;

    /**
     * @param newChara character unlocked by this creation, or null
     */
    public HomeCreateLevelUpWindow(RootStage rootStage, CreateType createType, HomeCreateDecoScene decoScene, HomeCreateCompleteWindow completeWindow, CreateType newChara) {
        super(rootStage);
        this.createType = createType;
        this.decoScene = decoScene;
        this.completeWindow = completeWindow;
        this.newChara = newChara;
        // Loaded before init runs; finishLoading blocks until the set is ready.
        ResourceManager.INSTANCE.loadTextureAtlas(ResourceManager.TextureAtlasSet.HOME_CREATE_LEVEL_UP);
        rootStage.assetManager.finishLoading();
    }

    @Override
    protected void init(Group root) {
        rootStage.seManager.play("se/kira.wav");

        final Group windowGroup = new Group();
        root.addActor(windowGroup);
        final AtlasImage windowBg = new AtlasImage(rootStage.assetManager.get("image/collection_window_detail4.txt", TextureAtlas.class).findRegion("collection_window_detail4")) {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 10.0f, -10.0f);
                super.draw(batch, parentAlpha);
            }
        };
        windowBg.setScale(windowBg.getScaleX() * 0.7f);
        windowGroup.setSize(windowBg.getWidth() * windowBg.getScaleX(), windowBg.getHeight() * windowBg.getScaleY());
        PositionUtil.setCenter(windowGroup, 0, -26);
        windowGroup.addActor(windowBg);
        PositionUtil.setCenter(windowBg, 0, 0);
        // This only shrinks the group when it is taller than GAME_HEIGHT - 120, as in the unlock
        // window.
        final float vHeight = RootStage.GAME_HEIGHT - 120;
        if (vHeight < windowGroup.getHeight()) {
            windowGroup.setScale(vHeight / windowGroup.getHeight());
        }

        final TextObject name = new TextObject(rootStage, 512, 64);
        name.setFont(1);
        autoDisposables.add(name);
        name.setText(createType.getName(rootStage.gameData.sessionData.lang), 30, 0, Color.BLACK, -1);
        windowGroup.addActor(name);
        PositionUtil.setAnchor(name, Align.top, 0, -40);

        final TextureAtlas atlas = rootStage.assetManager.get("image/home_create/home_create.txt", TextureAtlas.class);
        final String[] split = HomeCreateLogic.getFileNameAndIndex(HomeCreateLogic.cutPng(createType.chara_img));
        final AtlasImage chara = new AtlasImage(atlas.findRegion(split[0], Integer.parseInt(split[1])));
        chara.setScale(1.2f);
        windowGroup.addActor(chara);
        PositionUtil.setAnchor(chara, Align.center, -120, 10);

        // The new level: the stored level counts up once this creation is recorded.
        final int newLv = HomeDataManager.getCreateLv(rootStage.gameData, createType.id) + 1;
        final EdgingTextObject lvText = new EdgingTextObject(rootStage, 256, 64);
        lvText.setFont(2);
        lvText.setEdgeColor(HomeCreateRestTime.TIME_COLOR);
        autoDisposables.add(lvText);
        // With a stored level of 3, the text is the w_lv string followed by 4.
        lvText.setText(LocalizeHolder.INSTANCE.getText("w_lv") + newLv, 48f, 0, Color.WHITE, -1);
        windowGroup.addActor(lvText);
        PositionUtil.setAnchor(lvText, Align.center, 150, 10);

        windowGroup.addActor(okButton = new HomeCreateButton(rootStage, "button_ok") {
            @Override
            public void onClick() {
                HomeCreateLevelUpWindow.this.closeScene();
                // All three conditions must hold to open the unlock window: newChara is non-null,
                // checkCreateCharaStatus is true and checkTutorialFinish is true. If either check
                // fails, the unlock window is skipped even though newChara is set.
                if (newChara != null && HomeCreateCategoryModel.checkCreateCharaStatus(rootStage.gameData, newChara) && HomeCreateCategoryModel.checkTutorialFinish(rootStage.gameData, newChara)) {
                    new HomeCreateCharaUnlockWindow(rootStage, newChara, completeWindow).showScene(decoScene);
                } else {
                    // completeWindow is used here without a null check, so this window needs a
                    // non-null one whenever the unlock window is not opened.
                    completeWindow.showButton(0f);
                }
            }
        });
        PositionUtil.setAnchor(okButton, Align.bottom, 0, -33);
    }

    @Override
    public void dispose() {
        ResourceManager.INSTANCE.unloadTextureAtlas(ResourceManager.TextureAtlasSet.HOME_CREATE_LEVEL_UP);
    }

    @Override
    protected void onBack() {
        // Back behaves as OK, so the window cannot be dismissed without moving on to the unlock
        // window or the complete window's button.
        okButton.onClick();
    }
}
