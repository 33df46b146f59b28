/*
 * Shows the decoration step of home creation and plays its animations. init builds a tinted
 * backdrop, a panel with the remaining decoration count, the category's character image, the
 * shared balloon and, outside the story, a close button. startCreate flies each balloon item into
 * the character and then rebuilds the character image. complete plays the finishing sequence and
 * then opens HomeCreateCompleteWindow. HomeCreateScene's isDirecting flag is set while these
 * animations run, and onBack reads it.
 */
package com.quatera.moo.scene.home_create;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.CloseButton;
import com.quatera.moo.component.EdgingTextObject;
import com.quatera.moo.component.FillRectObject;
import com.quatera.moo.component.WavyBorderObject;
import com.quatera.moo.component.effect.KiraEffectObject;
import com.quatera.moo.component.effect.KiraKiraEffectObject;
import com.quatera.moo.constant.ColorConstants;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SceneObject;
import com.quatera.moo.logic.HomeDataManager;
import com.quatera.moo.scene.farm.home.HomeScene;
import com.quatera.moo.scene.home_create.layout.HomeCreateCharaImage;
import com.quatera.moo.scene.home_create.layout.HomeCreateItem;
import com.quatera.moo.scene.home_create.layout.HomeCreateRestTime;
import com.quatera.moo.scene.home_create.model.HomeCreateDecoModel;

public class HomeCreateDecoScene extends SceneObject {
    public final HomeCreateDecoModel model;
    /**
     * Parent scene whose currentCategory, balloon, homeScene and isDirecting flag this scene reads
     * and changes; closeScene clears its currentCategory.
     */
    HomeCreateScene homeCreateScene;
    private CloseButton closeButton;
    /**
     * Panel for the remaining decoration count, built in init and hidden when complete starts.
     */
    private Group lestGroup;
    /**
     * Resting scale of the character image; the pop in init and the rebuild at the end of
     * startCreate both return to it.
     */
    private final float charaImageScale = 1.425f;
    /**
     * Created only by settingTogetherChara, so it stays null when the category has no together
     * characters; complete checks for null before hiding it.
     */
    private Group together;
    /**
     * Full-screen fill made in initBg; complete darkens it and later tints it to white.
     */
    private FillRectObject bg;

    public HomeCreateDecoScene(final RootStage rootStage, final HomeCreateScene homeCreateScene, HomeCreateDecoModel model) {
        super(rootStage);
        this.homeCreateScene = homeCreateScene;
        this.model = model;
        // Turns off the scene's built-in animation flag, so the scene relies on the actions set up
        // in init.
        useAnimation = false;
        // During an active story, the home tutorial story advances one action only when a progress
        // entry exists and is below 100; a missing entry or 100 and above leaves the story where
        // it is.
        if (homeCreateScene.homeScene.storyManager.isActive()) {
            Integer progress = rootStage.gameData.userData.storyProgress.get(HomeScene.HOME_TUTORIAL_STORY_ID);
            //ストーリー23が未完了なら次のアクションへ進める
            if (progress != null && progress < 100) {
                homeCreateScene.homeScene.storyManager.nextAction();
            }
        }
    }

    @Override
    protected void init(Group parent) {
        // Blocks until every queued asset has loaded, so the atlas lookups below cannot find an
        // asset still loading.
        rootStage.assetManager.finishLoading();

        // Added before anything else so the backdrop is drawn behind every later actor.
        initBg(parent);

        TextureAtlas atlas = this.rootStage.assetManager.get("image/home_create/home_create.txt", TextureAtlas.class);
        lestGroup = new Group();
        AtlasImage bg = new AtlasImage(atlas.findRegion("create_remnant_base"));
        // The group takes the base image's scaled size, so the text anchored inside it is centred
        // on the visible base.
        lestGroup.setSize(bg.getWidth() * bg.getScaleX(), bg.getHeight() * bg.getScaleY());
        parent.addActor(lestGroup);
        PositionUtil.setAnchor(lestGroup, Align.topLeft, 40, -100);
        lestGroup.addActor(bg);
        PositionUtil.setAnchor(bg, Align.center, 0, 10);

        // The remaining count depends on the create level for this category's type; the same level
        // is read again below for the level-4 check.
        final int lestDecoCount = model.lestDecoCount(HomeDataManager.getCreateLv(rootStage.gameData, model.categoryModel.createType.id));
        final int lv = HomeDataManager.getCreateLv(rootStage.gameData, model.categoryModel.createType.id);
        // A fully used level 4 shows a ready-made image whose region name ends in the lowercased
        // name of the session language. Any other level shows the title and the count, plus a
        // third line when the count is zero or less.
        if (lestDecoCount <= 0 && 4 == lv) {
            AtlasImage lestImage = new AtlasImage(atlas.findRegion("create_remnant_tex_" + rootStage.gameData.sessionData.lang.name().toLowerCase()));
            lestGroup.addActor(lestImage);
            PositionUtil.setAnchor(lestImage, Align.center, 0, 10);
        } else {
            String decoCountTitle = LocalizeHolder.INSTANCE.getText("home_create20");
            EdgingTextObject decoCountTitleField = new EdgingTextObject(rootStage, 256, 32);
            decoCountTitleField.setFont(1);
            decoCountTitleField.setEdgeColor(Color.WHITE);
            // Registered with autoDisposables like the other text fields here, which is why
            // dispose has no body.
            autoDisposables.add(decoCountTitleField);
            decoCountTitleField.setText(decoCountTitle, 20, 0, HomeCreateRestTime.TIME_COLOR, -1);
            lestGroup.addActor(decoCountTitleField);
            PositionUtil.setAnchor(decoCountTitleField, Align.center, 0, 25);

            String decoCount = LocalizeHolder.INSTANCE.getText("home_create21", lestDecoCount);
            EdgingTextObject decoCountField = new EdgingTextObject(rootStage, 256, 32);
            decoCountField.setFont(1);
            decoCountField.setEdgeColor(Color.WHITE);
            autoDisposables.add(decoCountField);
            decoCountField.setText(decoCount, 24, 0, HomeCreateRestTime.TIME_COLOR, -1);
            lestGroup.addActor(decoCountField);
            PositionUtil.setAnchor(decoCountField, Align.center, 0, 0);

            // Reached only when the level is not 4, so a zero count here adds the extra line under
            // the count.
            if (lestDecoCount <= 0) {
                String nextLvs = LocalizeHolder.INSTANCE.getText("home_create22", lestDecoCount);
                EdgingTextObject nextLvsField = new EdgingTextObject(rootStage, 256, 32);
                nextLvsField.setFont(1);
                nextLvsField.setEdgeColor(Color.WHITE);
                autoDisposables.add(nextLvsField);
                nextLvsField.setText(nextLvs, 14, 0, HomeCreateRestTime.TIME_COLOR, -1);
                lestGroup.addActor(nextLvsField);
                PositionUtil.setAnchor(nextLvsField, Align.center, 0, -20);
            }
        }

        // The character image belongs to HomeCreateScene's current category. It is re-parented
        // into this scene and pops from 1.425 to 1.5675 (1.425 × 1.1) and back, over 0.1 s each
        // way.
        homeCreateScene.currentCategory.charaImage.setScale(charaImageScale);
        parent.addActor(homeCreateScene.currentCategory.charaImage);
        PositionUtil.setAnchor(homeCreateScene.currentCategory.charaImage, Align.center, -180, 0);
        homeCreateScene.currentCategory.charaImage.addAction(Actions.sequence(
                Actions.scaleTo(charaImageScale * 1.1f, charaImageScale * 1.1f, 0.1f, Interpolation.circle),
                Actions.scaleTo(charaImageScale, charaImageScale, 0.1f, Interpolation.circle)));
        rootStage.seManager.play("se/dialog2.wav");
        parent.addActor(homeCreateScene.balloon);
        // Anchored to the right edge and pulled in by the sensor-housing offset so the balloon
        // stays clear of a notch.
        PositionUtil.setAnchor(homeCreateScene.balloon, Align.right, -PositionUtil.IPhoneX.getSensorHousingOffset(), 0);
        homeCreateScene.balloon.show();
        // No close button during the story, so the player cannot leave the tutorial; onBack is
        // also blocked then.
        if (!homeCreateScene.homeScene.storyManager.isActive()) {
            closeButton = new CloseButton(rootStage) {
                @Override
                public void onClick() {
                    // The parent is refreshed before this scene closes, the reverse of onBack,
                    // which closes first and then refreshes.
                    HomeCreateDecoScene.this.homeCreateScene.refresh();
                    HomeCreateDecoScene.this.closeScene();
                }
            };
            closeButton.setScale(closeButton.getScaleX() * 0.79f);
            parent.addActor(closeButton);
            // Each offset is 5 px in from the top-right corner, plus the device's corner inset.
            float cornerOffsetX = -5 - PositionUtil.IPhoneX.getCornerOffsetX();
            float cornerOffsetY = -5 - PositionUtil.IPhoneX.getCornerOffsetY();
            PositionUtil.setAnchor(closeButton, Align.topRight, cornerOffsetX, cornerOffsetY);
        }
    }

    private void initBg(final Group parent) {
        final Color bgColor = ColorConstants.HOME_STORAGE_BG;
        this.bg = new FillRectObject(bgColor.r, bgColor.g, bgColor.b, 1f);
        // Sized from the scene's own parent, not from the group passed in, so the fill covers that
        // parent's full size.
        this.bg.setSize(getParent().getWidth(), getParent().getHeight());
        parent.addActor(this.bg);

        final TextureAtlas atlas = this.rootStage.assetManager.get("image/store_illust_background.txt", TextureAtlas.class);
        final AtlasImage backIllust = new AtlasImage(atlas.findRegion("store_illust_background"));
        // Width ratio times the image's current scale. For example, a 1000-wide region at scale 2
        // on a 1500-wide game gives 1.5 × 2 = 3.
        float bgScale = RootStage.GAME_WIDTH / backIllust.getWidth();
        bgScale *= backIllust.getScaleX();
        Color imageColor = backIllust.getColor();
        // Keeps the image's own colour but drops it to 40 % of its current alpha so it reads as a
        // faint pattern.
        backIllust.setColor(imageColor.r, imageColor.g, imageColor.b, imageColor.a * 0.4f);
        backIllust.setScale(bgScale);
        parent.addActor(backIllust);
        PositionUtil.setCenter(backIllust, 0, 0);

        final WavyBorderObject wavyBorderObject = new WavyBorderObject(rootStage, RootStage.GAME_WIDTH, 79);
        wavyBorderObject.setColor(0, 0, 0, 0.2f);
        // Flipped vertically and anchored to the top, so the 79 px wavy band hangs down from the
        // top edge in 20 % black.
        wavyBorderObject.setFlip(false, true);
        parent.addActor(wavyBorderObject);
        PositionUtil.setAnchor(wavyBorderObject, Align.top, 0, 0);
    }


    /**
     * Animates every balloon item into the character, one after another. The callback runs only
     * from the last item's sequence, after the UI is restored and just before isDirecting is
     * cleared.
     */
    public void startCreate(Runnable runnable) {
        homeCreateScene.homeScene.storyManager.removeArrow();
        // Set first so onBack is ignored while items are flying; the close button and balloon
        // button are disabled for the same span.
        homeCreateScene.isDirecting = true;
        if (closeButton != null) closeButton.setVisible(false);
        homeCreateScene.balloon.button.setEnabled(false);
        for (int i = 0, imax = homeCreateScene.balloon.items.size; i < imax; i++) {
            final HomeCreateItem item = homeCreateScene.balloon.items.get(i);
            item.itemImage.setOrigin(Align.center);
            SequenceAction seq = Actions.sequence();
            item.itemImage.addAction(seq);
            // Staggers items by 0.7 s: item 0 starts at once, item 1 after 0.7 s, item 2 after 1.4
            // s.
            seq.addAction(Actions.delay((0.7f * i)));
            // The base scale is read before any action runs, so the 1.2× pop (0.2 s up, 0.2 s
            // down) returns exactly to it.
            final Vector2 baseScale = new Vector2(item.itemImage.getScaleX(), item.itemImage.getScaleY());
            seq.addAction(Actions.sequence(
                    Actions.scaleTo(baseScale.x * 1.2f, baseScale.y * 1.2f, 0.2f, Interpolation.circle),
                    Actions.scaleTo(baseScale.x, baseScale.y, 0.2f, Interpolation.circle)
            ));

            // The character's centre is taken in its parent's space, lifted to stage coordinates,
            // then brought into the item's parent space, so the move action gets a target in the
            // item's own frame. It is computed once, now, so later moves of the character are not
            // followed.
            Vector2 targetPos = new Vector2(homeCreateScene.currentCategory.charaImage.getX(Align.center), homeCreateScene.currentCategory.charaImage.getY(Align.center));
            homeCreateScene.currentCategory.charaImage.getParent().localToStageCoordinates(targetPos);
            item.itemImage.getParent().stageToLocalCoordinates(targetPos);
            seq.addAction(new MaterialItemMoveAction(targetPos.x, targetPos.y));
            seq.addAction(Actions.run(new Runnable() {
                @Override
                public void run() {
                    rootStage.seManager.play("se/production_end.wav");
                    KiraKiraEffectObject kira = new KiraKiraEffectObject(rootStage);
                    // The sparkle is placed at a fixed point in contentLayer, not at the item's
                    // position.
                    kira.setPosition(-50, 50, Align.center);
                    kira.setScale(0.5f);
                    contentLayer.addActor(kira);
                }
            }));

            // Both axes use scaleX, read when this line runs, so the item grows to 1.3× its
            // starting width while fading over 0.5 s.
            seq.addAction(Actions.parallel(
                    Actions.scaleTo(item.itemImage.getScaleX() * 1.3f, item.itemImage.getScaleX() * 1.3f, 0.5f, Interpolation.pow2),
                    Actions.fadeOut(0.5f, Interpolation.fade)
            ));
            seq.addAction(Actions.run(new Runnable() {
                @Override
                public void run() {
                    rootStage.seManager.play("se/nature_deco.wav");
                }
            }));

            // Only the last item, which has the largest start delay, gets the closing step.
            if (i + 1 == homeCreateScene.balloon.items.size) {
                seq.addAction(Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        // The old character image is dropped and a fresh one for the same create
                        // type is placed at the same scale and anchor. The new instance replaces
                        // the one stored on the current category.
                        homeCreateScene.currentCategory.charaImage.remove();
                        homeCreateScene.currentCategory.charaImage = new HomeCreateCharaImage(rootStage.assetManager, homeCreateScene.currentCategory.model.createType);
                        homeCreateScene.currentCategory.charaImage.setScale(charaImageScale);
                        contentLayer.addActor(homeCreateScene.currentCategory.charaImage);
                        PositionUtil.setAnchor(homeCreateScene.currentCategory.charaImage, Align.center, -180, 0);
                        if (closeButton != null) closeButton.setVisible(true);
                        homeCreateScene.balloon.button.setEnabled(true);
                        runnable.run();
                        homeCreateScene.isDirecting = false;
                    }
                }));
            }
        }
    }

    /**
     * Marks the scene as directing, fades the balloon and hides the panel and close button. It
     * then chains the finale on the scene and the character, and only the last step clears
     * isDirecting.
     */
    public void complete() {
        rootStage.bgmManager.play("create_end");
        homeCreateScene.isDirecting = true;
        homeCreateScene.balloon.addAction(Actions.alpha(0, 0.3f));
        homeCreateScene.balloon.button.setTouchable(Touchable.disabled);
        lestGroup.setVisible(false);
        if (closeButton != null) closeButton.setVisible(false);
        SequenceAction seq = Actions.sequence();
        addAction(seq);
        seq.addAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                final Color color = bg.getColor();
                // Each channel drops by 0.4 over 1 s, for example 0.9 becomes 0.5. The Color
                // constructor clamps, so channels below 0.4 end at 0.
                final float r = color.r - 0.4f;
                final float g = color.g - 0.4f;
                final float b = color.b - 0.4f;
                final Color c = new Color(r, g, b, color.a);
                bg.addAction(Actions.color(c, 1));
            }
        }));
        seq.addAction(Actions.delay(0.5f));
        seq.addAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                SequenceAction seq = Actions.sequence();
                // Moves the character's bottom-left corner so its unscaled size is centred in the
                // game area over 1 s, then waits 1 s before the next stage.
                seq.addAction(Actions.moveTo(RootStage.GAME_WIDTH / 2 - homeCreateScene.currentCategory.charaImage.getWidth() / 2,
                        RootStage.GAME_HEIGHT / 2 - homeCreateScene.currentCategory.charaImage.getHeight() / 2, 1));
                seq.addAction(Actions.delay(1));
                seq.addAction(Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        SequenceAction seq = Actions.sequence();

                        // Together characters are shown only when the model returns a non-empty
                        // array for this create type; otherwise the 2 s pause follows directly.
                        final HomeCreateDecoModel.TogetherChara[] togetherChara = model.togetherChara(homeCreateScene.currentCategory.model.createType);
                        if (togetherChara != null && togetherChara.length > 0) {
                            seq.addAction(Actions.run(new Runnable() {
                                @Override
                                public void run() {
                                    settingTogetherChara(togetherChara);
                                }
                            }));
                        }
                        seq.addAction(Actions.delay(2));

                        // Both sparkles are created as the sequence is built but enter
                        // contentLayer only when the shine step runs.
                        final KiraEffectObject kiraLeftObject = new KiraEffectObject(rootStage.assetManager);
                        final KiraEffectObject kiraRightObject = new KiraEffectObject(rootStage.assetManager);
                        seq.addAction(Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                rootStage.seManager.play("se/shine.mp3");
                                kiraLeftObject.setScale(0.4f);
                                contentLayer.addActor(kiraLeftObject);
                                PositionUtil.setAnchor(kiraLeftObject, Align.center, -30, 0);
                                // Each sparkle starts 30 px off centre and moves 100 px further
                                // outward over 1 s while growing, to 2× on the left and 2.5× on
                                // the right, over 1.2 s.
                                kiraLeftObject.addAction(Actions.moveBy(-100, 0, 1));
                                kiraLeftObject.addAction(Actions.scaleTo(2, 2, 1.2f, Interpolation.fade));
                                kiraRightObject.setScale(0.4f);
                                contentLayer.addActor(kiraRightObject);
                                PositionUtil.setAnchor(kiraRightObject, Align.center, 30, 0);
                                kiraRightObject.addAction(Actions.moveBy(100, 0, 1));
                                kiraRightObject.addAction(Actions.scaleTo(2.5f, 2.5f, 1.2f, Interpolation.fade));
                            }
                        }));
                        seq.addAction(Actions.delay(1.2f));
                        seq.addAction(Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                bg.addAction(Actions.color(Color.WHITE, 1));
                                // The backdrop turns white while the fade layer fades out. The 4 s
                                // pause that follows leaves time before the sparkles and
                                // characters are hidden.
                                rootStage.fadeLayer.fadeOut(null);
                            }
                        }));
                        seq.addAction(Actions.delay(4));
                        seq.addAction(Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                kiraLeftObject.setVisible(false);
                                kiraRightObject.setVisible(false);
                                if (together != null) {
                                    together.setVisible(false);
                                }
                                rootStage.fadeLayer.fadeIn(null);
                            }
                        }));
                        seq.addAction(Actions.delay(0.2f));
                        seq.addAction(Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                // The completion window opens only 0.2 s after fadeIn starts, and
                                // isDirecting is cleared after showScene is called.
                                final HomeCreateCompleteWindow window = new HomeCreateCompleteWindow(rootStage, HomeCreateDecoScene.this);
                                window.showScene(HomeCreateDecoScene.this);
                                homeCreateScene.isDirecting = false;
                            }
                        }));
                        // Chained onto the character image, so the whole finale runs on its
                        // actions.
                        homeCreateScene.currentCategory.charaImage.addAction(seq);
                    }
                }));
                homeCreateScene.currentCategory.charaImage.addAction(seq);
            }
        }));
    }

    /**
     * Builds a full-size group over contentLayer and adds one image per together character. Each
     * image runs two action chains at once: a move from the start point to the target, and a
     * four-frame sprite change.
     */
    private void settingTogetherChara(HomeCreateDecoModel.TogetherChara[] togetherChara) {
        together = new Group();
        together.setSize(contentLayer.getWidth(), contentLayer.getHeight());
        contentLayer.addActor(together);

        final TextureAtlas atlas = rootStage.assetManager.get(TextureAtlasConstants.CHARA, TextureAtlas.class);
        for (final HomeCreateDecoModel.TogetherChara chara : togetherChara) {
            // Frame names are built from the character id; the first frame is the "-1-1" region.
            TextureAtlas.AtlasRegion texture = atlas.findRegion(chara.chara_id + "-1-1");
            final AtlasImage image = new AtlasImage(texture);
            // Position 8 shows the first three frames mirrored. The last frame is mirrored for
            // position 16 instead.
            image.setFlip(chara.position == 8);
            // Scaled from the atlas scale constant and the scene's own scaleX.
            image.setScale(10f / TextureAtlasConstants.SCALE * getScaleX());
            together.addActor(image);
            PositionUtil.setAnchor(image, Align.center, chara.initPositionX, chara.initPositionY);
            float time = 0;
            // A late character starts both chains 1 s later than the others.
            if (chara.late) time = 1;
            image.addAction(Actions.delay(time, Actions.sequence(
                    Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            rootStage.seManager.play("se/heart.mp3");
                            final KiraKiraEffectObject kira = new KiraKiraEffectObject(rootStage);
                            kira.setScale(0.4f);
                            together.addActor(kira);

                            // The heart sparkle is set 40 px toward the centre and 80 px below the
                            // start point. For initPositionX = 120 it sits at x = 80; for -120 it
                            // sits at x = -80.
                            int rotationSize = chara.initPositionX > 0 ? -40 : 40;
                            PositionUtil.setAnchor(kira, Align.center, chara.initPositionX + rotationSize, chara.initPositionY - 80);
                        }
                    }),
                    Actions.moveBy(chara.targetPositionX - chara.initPositionX, chara.targetPositionY - chara.initPositionY, 0.4f))));

            // Runs next to the move chain on the same image and steps the frames every 0.1 s after
            // the shared delay.
            final SequenceAction seq = Actions.sequence();
            seq.addAction(Actions.delay(time));
            seq.addAction(Actions.sequence(Actions.delay(0.1f), Actions.run(new Runnable() {
                @Override
                public void run() {
                    // 画像更新
                    final TextureAtlas.AtlasRegion nextRegion = atlas.findRegion(chara.chara_id + "-1-2");
                    // Changing the region can reset the flip, so the flip is set again after each
                    // region change.
                    image.updateAtlasRegion(nextRegion);
                    image.setFlip(chara.position == 8);
                }
            })));
            seq.addAction(Actions.sequence(Actions.delay(0.1f), Actions.run(new Runnable() {
                @Override
                public void run() {
                    // 画像更新
                    final TextureAtlas.AtlasRegion nextRegion = atlas.findRegion(chara.chara_id + "-1-3");
                    image.updateAtlasRegion(nextRegion);
                    image.setFlip(chara.position == 8);
                }
            })));
            seq.addAction(Actions.sequence(Actions.delay(0.1f), Actions.run(new Runnable() {
                @Override
                public void run() {
                    // 画像更新
                    final TextureAtlas.AtlasRegion nextRegion = atlas.findRegion(chara.chara_id + "-9-1");
                    image.updateAtlasRegion(nextRegion);
                    image.setFlip(chara.position == 16);
                }
            })));
            image.addAction(seq);
        }
    }

    @Override
    protected void dispose() {

    }

    @Override
    public void closeScene() {
        // Clears the parent's current category before the base close runs.
        homeCreateScene.currentCategory = null;
        super.closeScene();
    }

    @Override
    protected void onBack() {
        // Back input is ignored while an animation is directing or the story is active. Otherwise
        // the scene closes, then the parent refreshes.
        if (homeCreateScene.isDirecting) return;
        if (homeCreateScene.homeScene.storyManager.isActive()) return;
        super.onBack();
        homeCreateScene.refresh();
    }
}
