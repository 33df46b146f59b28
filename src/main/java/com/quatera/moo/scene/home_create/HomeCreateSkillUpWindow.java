/*
 * Shows the popup that follows one finished creation in a category. It plays a sound, builds a
 * window that shrinks to fit the screen, and fills it with a title ribbon, the character image,
 * the current creation level and a progress bar. The bar animates from the progress before this
 * creation to the progress that counts one more creation. The constructor loads the window's atlas
 * synchronously and dispose unloads it. The OK button, which the back key also triggers, closes
 * the window and then opens a level-up window, a character unlock window, or the complete window's
 * button, checked in that order.
 */
package com.quatera.moo.scene.home_create;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.BitmapTextObject;
import com.quatera.moo.component.EdgingTextObject;
import com.quatera.moo.component.ProgressBar;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.entity.HomeCreateData;
import com.quatera.moo.entity.staticdata.CreateType;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.ResourceManager;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SceneObject;
import com.quatera.moo.logic.HomeDataManager;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.scene.collection.layout.Star;
import com.quatera.moo.scene.home_create.layout.CreateLvIcon;
import com.quatera.moo.scene.home_create.layout.HomeCreateButton;
import com.quatera.moo.scene.home_create.layout.HomeCreateRestTime;
import com.quatera.moo.scene.home_create.model.HomeCreateCategoryModel;

public class HomeCreateSkillUpWindow extends SceneObject {
    /**
     * Category data for createType; its total_count drives the progress bar and the level-up
     * check, always plus one for the creation this window reports.
     */
    private final HomeCreateData.HomeCreateCategoryData data;
    private final HomeCreateCompleteWindow completeWindow;
    private final CreateType createType;
    private HomeCreateButton okButton;
    private HomeCreateDecoScene decoScene;
    /**
     * Step counter for the bar animation. It starts at 0 and only the animation runnable advances
     * it, one per tick, so it is added to the start percent.
     */
    private int cnt;

    public HomeCreateSkillUpWindow(RootStage rootStage, CreateType createType, HomeCreateDecoScene decoScene, HomeCreateCompleteWindow completeWindow) {
        super(rootStage);
        this.createType = createType;
        this.data = HomeCreateDataManager.getCategoryData(rootStage.gameData, createType.id);
        this.decoScene = decoScene;
        this.completeWindow = completeWindow;

        // finishLoading blocks until the queued atlas is loaded, so init can fetch atlases from
        // the asset manager without waiting.
        ResourceManager.INSTANCE.loadTextureAtlas(ResourceManager.TextureAtlasSet.HOME_CREATE_SKILL_UP);
        rootStage.assetManager.finishLoading();
    }

    @Override
    protected void init(Group root) {
        rootStage.seManager.play("se/production_end.wav");

        Group windowGroup = new Group();
        root.addActor(windowGroup);
        // initBg has to run before the height check, because it gives windowGroup its size.
        initBg(windowGroup);
        float vHeight = RootStage.GAME_HEIGHT - 120;
        // Scales the window down only when it is taller than the screen minus a 120-unit margin,
        // for example a 600 limit and an 800 window give a scale of 0.75. Smaller windows keep
        // scale 1.
        if (vHeight < windowGroup.getHeight()) {
            float rate = vHeight / windowGroup.getHeight();
            windowGroup.setScale(rate);
        }
        {
            Group titleBg = new Group();
            windowGroup.addActor(titleBg);
            AtlasImage obj = new AtlasImage(rootStage.assetManager.get("image/common.txt", TextureAtlas.class).findRegion("common_window_ribon")) {
                @Override
                public void draw(Batch batch, float parentAlpha) {
                    ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.4f, 3.0f, -3.0f);
                    super.draw(batch, parentAlpha);
                }
            };
            obj.setScale(0.45f);
            // The ribbon group takes the ribbon's scaled size, so the anchors inside it and the
            // title-width check below measure against the visible ribbon.
            titleBg.setSize(obj.getWidth() * obj.getScaleX(), obj.getHeight() * obj.getScaleX());
            windowGroup.addActor(titleBg);
            PositionUtil.setAnchor(titleBg, Align.top, 0, 35);

            {
                titleBg.addActor(obj);
                PositionUtil.setAnchor(obj, Align.center, 0, 0);
            }
            // The title key depends on HomeCreateCategoryModel.isSnufkin for this category.
            String title = HomeCreateCategoryModel.isSnufkin(createType) ? LocalizeHolder.INSTANCE.getText("home_create18") : LocalizeHolder.INSTANCE.getText("home_create7");
            TextObject textObject = new TextObject(rootStage, 256, 32);
            textObject.setFont(1);
            autoDisposables.add(textObject);
            int[] size = textObject.setText(title, 26, 0, Color.BLACK, -1);
            int fontSize = 26;
            // shrink the title until it fits inside the ribbon
            while (titleBg.getWidth() - 140 < size[0]) {
                fontSize--;
                if (fontSize <= 0) {
                    break;
                }
                size = textObject.setText(title, fontSize, 0, Color.BLACK, -1);
            }
            titleBg.addActor(textObject);
            PositionUtil.setAnchor(textObject, Align.center, 0, 3);
        }
        TextureAtlas atlas = rootStage.assetManager.get("image/home_create/home_create.txt", TextureAtlas.class);
        {
            // The character image name loses its extension and splits into a region name and an
            // index. Integer.parseInt throws NumberFormatException if the second part is not
            // numeric.
            String imageName = HomeCreateLogic.cutPng(createType.chara_img);
            String[] split = HomeCreateLogic.getFileNameAndIndex(imageName);
            AtlasImage obj = new AtlasImage(atlas.findRegion(split[0], Integer.parseInt(split[1])));
            obj.setScale(1.2f);
            windowGroup.addActor(obj);
            PositionUtil.setAnchor(obj, Align.center, 0, 20);
        }
        {
            TextObject textObject = new TextObject(rootStage, 256, 32);
            textObject.setFont(1);
            autoDisposables.add(textObject);
            textObject.setText(LocalizeHolder.INSTANCE.getText("home_create11"), 26f, 0, Color.WHITE, -1);
            windowGroup.addActor(textObject);
            PositionUtil.setAnchor(textObject, Align.center, 260, -60);
        }

        {
            Group lvGroup = new Group();
            {
                Star obj = Star.largePink(rootStage);
                // The level group takes the star's size, so the star, the level number and the
                // icon are all centred on the star.
                lvGroup.setSize(obj.getWidth(), obj.getHeight());
                windowGroup.addActor(lvGroup);
                PositionUtil.setAnchor(lvGroup, Align.bottom, 260, 90);
                lvGroup.addActor(obj);
                PositionUtil.setAnchor(obj, Align.center, 0, 0);
                obj.setScale(obj.getScaleX() * 1.3f);
            }
            String text = String.valueOf(HomeDataManager.getCreateLv(rootStage.gameData, createType.id));
            EdgingTextObject textObject = new EdgingTextObject(rootStage, 128, 32);
            textObject.setFont(2);
            textObject.setEdgeColor(HomeCreateRestTime.TIME_COLOR);
            autoDisposables.add(textObject);
            textObject.setText(text, 32f, 0, Color.WHITE, -1);
            textObject.setScale(textObject.getScaleX() * 1.3f);
            lvGroup.addActor(textObject);
            PositionUtil.setAnchor(textObject, Align.center, 5, -5);

            final float TARGET_SIZE = 33;
            CreateLvIcon obj = new CreateLvIcon(rootStage);
            // Scales the icon to 33 units wide, for example 0.5 for a 66-wide icon.
            float rate = TARGET_SIZE / obj.getWidth();
            obj.setScale(rate);
            lvGroup.addActor(obj);
            PositionUtil.setAnchor(obj, Align.center, -20, 0);
        }

        {
            Group barGroup = new Group();
            {
                int currentLv = HomeCreateCategoryModel.getCreateLv(createType, data.total_count);
                // The value from getNextCount is treated as the part still missing from
                // totalCount, so the fill is (totalCount - count) / totalCount. For example,
                // totalCount 10 and count 4 give a start of 0.6, and any count of 0 or less gives
                // a full bar.
                float totalCount = HomeCreateCategoryModel.getNextTotalCount(createType, currentLv);
                float count = HomeCreateCategoryModel.getNextCount(createType, currentLv, data.total_count);
                final Float start;
                if (count <= 0) {
                    start = 1f;
                } else {
                    count = totalCount - count;
                    if(count == 0){
                        start = 0f;
                    }else {
                        start = (count) / totalCount;
                    }
                }
                // The same formula is run with one more creation counted, giving the fill the bar
                // should end at. For example, count 3 of 10 gives a stop of 0.7.
                count = HomeCreateCategoryModel.getNextCount(createType, currentLv, data.total_count + 1);
                final Float stop;
                if (count <= 0) {
                    stop = 1f;
                } else {
                    count = totalCount - count;
                    if(count == 0){
                        stop = 0f;
                    }else {
                        stop = (count) / totalCount;
                    }
                }
                // The bar starts drawn at the old fill, so the animation only shows the gain from
                // this creation.
                ProgressBar bar = new ProgressBar(rootStage, start);
                bar.setScale(0.65f);
                bar.setBarColor(new Color(0xe8648bff));
                barGroup.setSize(bar.getWidth() * bar.getScaleX(), bar.getHeight() * bar.getScaleX());
                windowGroup.addActor(barGroup);
                PositionUtil.setAnchor(barGroup, Align.bottom, -15, 70);
                barGroup.addActor(bar);
                PositionUtil.setAnchor(bar, Align.center, 15, 0);

                final BitmapTextObject percentText = new BitmapTextObject(rootStage, 128, 32);
                percentText.setFont(2);
                percentText.setColor(Color.WHITE);
                barGroup.addActor(percentText);
                PositionUtil.setCenter(percentText, 15, 0);

                // After 0.5 s, the bar steps one percent every 0.01 s through the shared cnt. With
                // start 0.6 and stop 0.7 it shows 60 to 70 over eleven ticks. Once the percent
                // passes stop, clearActions ends the forever loop. If start and stop are equal,
                // the bar shows that single value once and then stops.
                bar.addAction(Actions.sequence(Actions.delay(0.5f), Actions.forever(Actions.sequence(Actions.delay(0.01f), Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        int startPercent = (int) (start * 100);
                        int stopPercent = (int) (stop * 100);
                        int percent = startPercent + cnt;
                        if (percent <= stopPercent) {
                            bar.update(percent / 100f);
                            // The double %% prints a literal percent sign, giving text like
                            // "(65/100%)".
                            String text = String.format("(%d/100%%)", percent);
                            percentText.setText(text, 18, 0, -1);
                            cnt++;
                        } else {
                            bar.clearActions();
                        }
                    }
                })))));
            }
        }
        windowGroup.addActor(okButton = new HomeCreateButton(rootStage, "button_ok") {

            @Override
            public void onClick() {
                // The window closes before the next window is built. Each branch opens exactly one
                // follow-up.
                HomeCreateSkillUpWindow.this.closeScene();
                // The unlock lookup adds one to the all-category total so that it includes the
                // creation just finished.
                final CreateType newChara = HomeCreateCategoryModel.unlockChara(HomeCreateDataManager.getAllTotalCount(rootStage.gameData) + 1);
                // A level-up takes priority. The candidate character is passed on to the level-up
                // window and the unlock check here is skipped.
                if (HomeCreateCategoryModel.isLevelUp(createType, HomeDataManager.getCreateLv(rootStage.gameData, createType.id), data.total_count + 1)) {
                    new HomeCreateLevelUpWindow(rootStage, createType, decoScene, completeWindow, newChara).showScene(decoScene);
                    return;
                }

                // A new character is shown only if one was returned and both the status check and
                // the tutorial check accept it. Otherwise the complete window just shows its
                // button.
                if (newChara != null && HomeCreateCategoryModel.checkCreateCharaStatus(rootStage.gameData, newChara) && HomeCreateCategoryModel.checkTutorialFinish(rootStage.gameData, newChara)) {
                    new HomeCreateCharaUnlockWindow(rootStage, newChara, completeWindow).showScene(decoScene);
                } else {
                    completeWindow.showButton(0f);
                }
            }
        });
        PositionUtil.setAnchor(okButton, Align.bottom, 0, -33);
    }

    private void initBg(Group windowGroup) {
        // This frame image draws a drop shadow before itself. Its scaled size sets the size of the
        // whole window.
        AtlasImage windowBg = new AtlasImage(rootStage.assetManager.get("image/collection_window_detail4.txt", TextureAtlas.class).findRegion("collection_window_detail4")) {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 10.0f, -10.0f);
                super.draw(batch, parentAlpha);
            }
        };
        windowBg.setScale(windowBg.getScaleX() * 0.7f);
        // windowGroup is sized from the scaled frame and then centred 26 units below the middle.
        // init's scale-to-fit check reads this height.
        windowGroup.setSize(windowBg.getWidth() * windowBg.getScaleX(), windowBg.getHeight() * windowBg.getScaleY());
        PositionUtil.setCenter(windowGroup, 0, -26);
        windowGroup.addActor(windowBg);
        PositionUtil.setCenter(windowBg, 0, 0);

        {
            TextureAtlas.AtlasRegion region = rootStage.assetManager.get("image/store_illust_background.txt", TextureAtlas.class).findRegion("store_illust_background");
            // Cuts a window-sized rectangle from the illustration texture, starting at half the
            // region's x plus 100 and at y 140, so only part of the illustration shows.
            TextureAtlas.AtlasRegion bg_region = new TextureAtlas.AtlasRegion(region.getTexture(), region.getRegionX() / 2 + 100, 140, (int) windowGroup.getWidth(), (int) windowGroup.getHeight());
            Image bg = new Image(bg_region);
            Color color = getColor();
            // The background takes this object's color with alpha lowered by 0.5. It is added
            // after the frame, so it is drawn over it.
            bg.setColor(color.r, color.g, color.b, color.a - 0.5f);
            windowGroup.addActor(bg);
            PositionUtil.setAnchor(bg, Align.center, 5, -5);
        }
    }

    @Override
    public void dispose() {
        // Releases the atlas that the constructor loaded.
        ResourceManager.INSTANCE.unloadTextureAtlas(ResourceManager.TextureAtlasSet.HOME_CREATE_SKILL_UP);
    }

    @Override
    protected void onBack() {
        // Back runs the same path as OK. This needs init to have already created okButton.
        okButton.onClick();
    }
}
