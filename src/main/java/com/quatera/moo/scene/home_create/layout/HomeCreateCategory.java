/*
 * One card on the home create screen for a single create type. init builds the level badge and
 * gauge, the name, and a character picture that is animated or static depending on status, and
 * dimmed or blacked out by unlock state. It also builds a pulsing badge with the roulette or deco
 * item and the status overlays, then calls refresh. refresh shows at most one overlay (check mark,
 * making with remaining time, or complete), based on the unlock check and model status, and may
 * switch the model to complete. A tap on the invisible touch area hands the card to the scene's
 * touchCategory or shows why the card is locked. Text widgets and the rest-time widget are freed
 * together by dispose.
 */
package com.quatera.moo.scene.home_create.layout;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.BoldEdgingTextObject;
import com.quatera.moo.component.EdgingTextObject;
import com.quatera.moo.component.EmoObject;
import com.quatera.moo.component.NewIcon;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.effect.KiraEffectObject;
import com.quatera.moo.entity.staticdata.Chara;
import com.quatera.moo.entity.staticdata.CharaHolder;
import com.quatera.moo.entity.staticdata.CreateDecoHolder;
import com.quatera.moo.entity.staticdata.CreateType;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.CollectionManager;
import com.quatera.moo.logic.HomeDataManager;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.scene.home_create.HomeCreateDataManager;
import com.quatera.moo.scene.home_create.HomeCreateLogic;
import com.quatera.moo.scene.home_create.HomeCreateScene;
import com.quatera.moo.scene.home_create.model.HomeCreateCategoryModel;
import com.quatera.moo.scene.home_create.model.HomeCreateDecoModel;
import com.quatera.moo.scene.home_create.model.HomeCreateItemModel;

public class HomeCreateCategory extends AbstractComponent {
    /**
     * Category data shared with the scene; refresh can change its status to complete.
     */
    public final HomeCreateCategoryModel model;
    private final RootStage rootStage;
    private final HomeCreateScene homeCreateScene;
    /**
     * dispose frees exactly what init adds here; the other child actors are not disposed by this
     * class.
     */
    private Array<Disposable> autoDisposables = new Array<>();

    // image
    private AtlasImage checkMark;
    /**
     * The overlays are created only in init and toggled by refresh, so refresh needs init to have
     * run first.
     */
    private AtlasImage making;
    private AtlasImage made;
    public HomeCreateRestTime restTime;

    /**
     * The runtime class of this image tells later code whether the animated variant is in use.
     */
    public Actor charaImage;
    private Actor touchArea;

    public HomeCreateCategory(RootStage rootStage, HomeCreateScene homeCreateScene, HomeCreateCategoryModel model) {
        this.rootStage = rootStage;
        this.homeCreateScene = homeCreateScene;
        this.model = model;
    }

    @Override
    public void init() {
        // The card fits the screen height minus 150. For example, a GAME_HEIGHT of 500 gives a
        // divHeight of 350 < 390 and a radio of about 0.897. The size becomes 350 by 350, and that
        // scale also applies around the centered origin. Taller screens keep 390 by 390 at scale
        // 1.
        int divHeight = RootStage.GAME_HEIGHT - (150);
        float baseSize = 390;
        if (divHeight < baseSize) {
            float radio = divHeight / baseSize;
            setScale(radio);
            setSize(baseSize * radio, baseSize * radio);
            setOrigin(Align.center);
        } else {
            setSize(baseSize, baseSize);
        }
        TextureAtlas atlas = rootStage.assetManager.get("image/home_create/home_create.txt", TextureAtlas.class);

        // レベルとゲージ
        {
            Group group = new Group();
            group.setSize(195, 25);
            CreateLvIcon lvIcon = new CreateLvIcon(rootStage);
            // Scales the badge so its width becomes 30, whatever the icon's atlas size.
            lvIcon.setScale(30 / lvIcon.getWidth());
            group.addActor(lvIcon);
            PositionUtil.setAnchor(lvIcon, Align.bottomLeft, 0, 0);

            int lv = HomeDataManager.getCreateLv(rootStage.gameData, model.createType.id);
            // Lv 文字
            EdgingTextObject lvObj = new EdgingTextObject(rootStage, 32, 32);
            lvObj.setFont(2);
            lvObj.setEdgeColor(CreateLvIcon.CREATE_LV_ICON_COLOR);
            lvObj.setText(String.valueOf(lv), 26, 0, Color.WHITE, -1);
            group.addActor(lvObj);
            PositionUtil.setAnchor(lvObj, Align.left, 25, -3);
            autoDisposables.add(lvObj);

            // nextTotal is the count still missing for the next level; zero or below means the
            // gauge is full.
            float nextTotal = HomeCreateCategoryModel.getNextCount(model.createType, lv, model.data.total_count);
            // ゲージ
            float radio;
            if (nextTotal <= 0) {
                radio = 1f;
            } else {
                // Fill is the completed share of this level. For example, currentNext 10 and
                // nextTotal 4 give a rest of 6 and a radio of 0.6.
                float currentNext = HomeCreateCategoryModel.getNextTotalCount(model.createType, lv);
                float rest = currentNext - nextTotal;
                if (rest == 0) {
                    radio = 0f;
                } else {
                    radio = rest / currentNext;
                }
            }

            HomeCreateProgressBar progressBar = new HomeCreateProgressBar(rootStage, radio);
            progressBar.setScale(progressBar.getScaleX() * 1.4f, progressBar.getScaleY() * 1.2f);
            group.addActor(progressBar);
            PositionUtil.setAnchor(progressBar, Align.left, 55, 0);
            // The whole row is shrunk to 0.9 only after its children have been anchored inside it.
            group.setScale(group.getScaleX() * 0.9f);

            addActor(group);
            PositionUtil.setAnchor(group, Align.bottom, 0, 0);
        }

        // 家具名
        {
            TextObject nameObj = new TextObject(rootStage, 512, 32);
            nameObj.setFont(1);
            nameObj.setText(model.createType.getName(rootStage.gameData.sessionData.lang), 24, 0, Color.WHITE, -1);
            autoDisposables.add(nameObj);
            addActor(nameObj);
            PositionUtil.setAnchor(nameObj, Align.bottom, 0, 23);
        }

        // コレクション画像
        if (model.data.status == HomeCreateCategoryModel.HomeCreateCategoryStatus.MAKING.value ||
                model.data.status == HomeCreateCategoryModel.HomeCreateCategoryStatus.COMPLETE.value) {
            // Making and complete states show the animated character.
            charaImage = new HomeCreateCharaImage(rootStage.assetManager, model.createType);
        } else {
            // Other states take a static frame whose region name and index come from chara_img.
            // split[1] must parse as an int, or parseInt throws.
            String[] split = HomeCreateLogic.getFileNameAndIndex(HomeCreateLogic.cutPng(model.createType.chara_img));
            charaImage = new AtlasImage(atlas.findRegion(split[0], Integer.parseInt(split[1])));
        }

        // Fit scale: the smaller of the width ratio and the height ratio (height less 40), times
        // 0.85, which keeps 40 units at the bottom for the name and gauge. For example, a 390 card
        // and a 300 by 400 image give 1.3 and 0.875, so the scale is about 0.744.
        float scale1 = getWidth() / charaImage.getWidth();
        float scale2 = (getHeight() - 40) / charaImage.getHeight();
        charaImage.setScale((scale2 < scale1 ? scale2 : scale1) * 0.85f);
        addActor(charaImage);
        PositionUtil.setAnchor(charaImage, Align.bottom, 0, 40);
        // Taps are taken by touchArea instead of the picture.
        charaImage.setTouchable(Touchable.disabled);

        // 未解放
        if (HomeCreateDataManager.getAllTotalCount(rootStage.gameData) >= model.createType.unlock_number &&
                HomeCreateCategoryModel.checkTutorialFinish(rootStage.gameData, model.createType)) { // アンロックされているか
            // 未来店のキャラを暗く
            if (model.charaStatus < CollectionManager.CharaStatus.VISITOR.threshold) { // 未来店キャラクター
                // Unlocked, but the character has not reached visitor status: each channel is
                // darkened by 0.4 and alpha is kept.
                Color color = charaImage.getColor();
                charaImage.setColor(color.r - 0.4f, color.g - 0.4f, color.b - 0.4f, color.a);
            }
        } else { // アンロックされていないので
            // Locked categories show the character as a black silhouette.
            charaImage.setColor(Color.BLACK);
        }

        // デコorお題アイテム
        Actor item;
        // This badge group also hosts the check mark, making, complete and rest-time overlays
        // added below.
        Group group;
        {
            group = new Group();
            group.setSize(125, 110);
            addActor(group);
            // Anchored at the top, offset right by half the unscaled image width minus half the
            // badge width.
            PositionUtil.setAnchor(group, Align.top, charaImage.getWidth() / 2 - group.getWidth() / 2, -3);

            AtlasImage back = null;
            // Roulette types use the create_base back with the type's own image at 0.63. Deco
            // types use create_base_confirm with the deco image fitted 10 units inside the badge,
            // plus a sparkle effect.
            if (CreateType.TYPE_ROULETTE == model.createType.type) {
                back = new AtlasImage(atlas.findRegion("create_base")) {
                    @Override
                    public void draw(Batch batch, float parentAlpha) {
                        ShadowUtils.drawShadow(this, this.sprite, batch, parentAlpha, 0.4f, 3, -3);
                        super.draw(batch, parentAlpha);
                    }
                };
                item = new AtlasImage(atlas.findRegion(HomeCreateLogic.cutPng(model.createType.img))) {
                    @Override
                    public void draw(Batch batch, float parentAlpha) {
                        ShadowUtils.drawShadow(this, this.sprite, batch, parentAlpha, 0.4f, 3, -3);
                        super.draw(batch, parentAlpha);
                    }
                };
                item.setScale(0.63f);
            } else if (CreateType.TYPE_DECO == model.createType.type) {
                back = new AtlasImage(atlas.findRegion("create_base_confirm")) {
                    @Override
                    public void draw(Batch batch, float parentAlpha) {
                        ShadowUtils.drawShadow(this, this.sprite, batch, parentAlpha, 0.4f, 3, -3);
                        super.draw(batch, parentAlpha);
                    }
                };
                item = HomeCreateScene.getDecoImage(rootStage, model.data.create_deco_id);
                item.setScale(HomeCreateLogic.getHomeFitScale(item, group.getWidth() - 10, group.getHeight() - 10));

                KiraEffectObject effect = new KiraEffectObject(rootStage.assetManager);
                effect.setScale(0.7f);
                group.addActor(effect);
                PositionUtil.setAnchor(effect, Align.center, 0, 10);

                // キャラクター画像が表示されている時用補正
                if (charaImage instanceof HomeCreateCharaImage) {
                    // With the animated character showing, the badge moves a further 30 units
                    // right.
                    PositionUtil.setAnchor(group, Align.top, charaImage.getWidth() / 2 + 30, -3);
                }
            } else {
                item = null;
            }

            // Stretches the back to exactly 125 by 110 and takes that stretched scale as the pulse
            // base. The back then loops forever between 100% and 95% of that base, 0.6 s each way.
            back.setScale(group.getWidth() / back.getWidth(), group.getHeight() / back.getHeight());
            group.addActor(back);
            PositionUtil.setAnchor(back, Align.center, 0, 0);

            back.setOrigin(Align.center);
            Vector2 base = new Vector2(back.getScaleX(), back.getScaleY());
            back.addAction(Actions.forever(Actions.sequence(Actions.scaleTo(base.x * 1, base.y * 1, 0.6f, Interpolation.pow2),
                    Actions.scaleTo(base.x * 0.95f, base.y * 0.95f, 0.6f, Interpolation.pow2))));

            // Added after the back so that the item draws on top of it.
            group.addActor(item);
            PositionUtil.setAnchor(item, Align.center, 0, 0);

            // ニューアイコンは初回入手時に表示
            if (CreateType.TYPE_DECO == model.createType.type && HomeCreateDecoModel.isFirstGetDeco(rootStage.gameData, CreateDecoHolder.INSTANCE.findById(model.data.create_deco_id))) {
                // The new icon appears only for a deco the player is getting for the first time.
                NewIcon newIcon = new NewIcon(rootStage);
                newIcon.setScale(0.7f);
                group.addActor(newIcon);
                PositionUtil.setAnchor(newIcon,  Align.center, 0, -30);
            }
        }

        {
            TextureAtlas commonAtlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
            checkMark = new AtlasImage(commonAtlas.findRegion("common_icon_ok")) {
                @Override
                public void draw(Batch batch, float parentAlpha) {
                    ShadowUtils.drawShadow(this, this.sprite, batch, parentAlpha, 0.4f, 3, -3);
                    super.draw(batch, parentAlpha);
                }
            };
            checkMark.setScale(0.3f);
            group.addActor(checkMark);
            PositionUtil.setAnchor(checkMark, Align.center, -20, -30);
        }

        // 制作中
        {
            // The region name ends with the lower-cased language enum name, so each language has
            // its own art.
            making = new AtlasImage(atlas.findRegion("create_making_" + rootStage.gameData.sessionData.lang.name().toLowerCase())) {
                @Override
                public void draw(Batch batch, float parentAlpha) {
                    ShadowUtils.drawShadow(this, this.sprite, batch, parentAlpha, 0.4f, 3, -3);
                    super.draw(batch, parentAlpha);
                }
            };
            making.setScale(1f);
            group.addActor(making);
            PositionUtil.setAnchor(making, Align.center, 0, 0);
        }

        // 完成!!
        {
            // Uses the same per-language suffix as the making label.
            made = new AtlasImage(atlas.findRegion("create_complete1_" + rootStage.gameData.sessionData.lang.name().toLowerCase())) {
                @Override
                public void draw(Batch batch, float parentAlpha) {
                    ShadowUtils.drawShadow(this, this.sprite, batch, parentAlpha, 0.4f, 3, -3);
                    super.draw(batch, parentAlpha);
                }
            };
            made.setScale(1f);
            group.addActor(made);
            PositionUtil.setAnchor(made, Align.right, 20, -35);
        }

        // 残り時間
        {
            // The widget's text is created in its init and written by its refresh, so that init
            // must have run before the first refresh call below.
            restTime = new HomeCreateRestTime(rootStage) {
                private BoldEdgingTextObject time2;

                @Override
                public void init() {
                    time2 = new BoldEdgingTextObject(HomeCreateCategory.this.rootStage, 128, 32);
                    time2.setFont(2);
                    time2.setColor(new Color(0x3e / 255f, 0x88 / 255f, 0xc6 / 255f, 1.0f));
                    time2.setEdgeColor(Color.WHITE);
                    addActor(time2);
                    PositionUtil.setAnchor(time2, Align.left, 0, 0);
                    // Registered with the card so that the card's dispose frees it.
                    HomeCreateCategory.this.autoDisposables.add(time2);
                }

                @Override
                public void refresh(long rest) {
                    time2.setText(formatRestTime(rest), 22, 4, -1);
                }

                @Override
                public void dispose() {
                    time2.dispose();
                }
            };
            group.addActor(restTime);
            PositionUtil.setAnchor(restTime, Align.center, -35, -35);
            autoDisposables.add(restTime);
            // Seeds the label with the remaining time computed against the current wall-clock
            // time.
            restTime.refresh(HomeCreateDataManager.getRestTime(rootStage.gameData, model.createType, System.currentTimeMillis()));
        }

        // エモエモ
        if (homeCreateScene.bonusCategoryModel != null && homeCreateScene.bonusCategoryModel.createType.id == this.model.createType.id) {
            // The emo effect is shown only on the scene's bonus category, matched by create type
            // id.
            EmoObject emoObject = new EmoObject(rootStage, EmoObject.EmoType.LIGHT, true);
            emoObject.setScale(0.5f);
            addActor(emoObject);
            // Offset left by half the scaled image width and up by its full scaled height, putting
            // the effect at the picture's top-left.
            PositionUtil.setAnchor(emoObject, Align.bottom,
                    -charaImage.getWidth() * charaImage.getScaleX() / 2,
                    charaImage.getHeight() * charaImage.getScaleY());
        }

        // アイコン部分のタッチエリア
        {
            // An invisible actor sized to the unscaled character image and centered on the card;
            // it receives the taps.
            touchArea = new Actor();
            touchArea.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // Only the first pointer counts, so extra touches during multi-touch are
                    // ignored.
                    if (event.getPointer() > 0) {
                        return;
                    }
                    Logger.debug("click:" + model.createType.getName(rootStage.gameData.sessionData.lang));

                    // Locked by count: text home_create23 gets the shortfall, for example
                    // unlock_number 20 and total 15 give 5. Otherwise the lock names the type's
                    // character via home_create9.
                    if (HomeCreateCategoryModel.isUnlockCategory(rootStage.gameData, model.createType)) {
                        homeCreateScene.touchCategory(HomeCreateCategory.this);
                    } else {
                        if (HomeCreateDataManager.getAllTotalCount(rootStage.gameData) < model.createType.unlock_number) { // 個数で解放されていない
                            String lockText = LocalizeHolder.INSTANCE.getText("home_create23",
                                    model.createType.unlock_number - HomeCreateDataManager.getAllTotalCount(rootStage.gameData));
                            homeCreateScene.showStatusWindow(HomeCreateCategory.this, lockText);
                        } else {
                            Chara chara = CharaHolder.INSTANCE.findById(model.createType.character_id); // タイミングで解放されていない
                            homeCreateScene.showStatusWindow(HomeCreateCategory.this, LocalizeHolder.INSTANCE.getText("home_create9", chara.getName(rootStage.gameData.sessionData.lang)));
                        }
                    }
                }
            });
            touchArea.setSize(charaImage.getWidth(), charaImage.getHeight());
            addActor(touchArea);
            PositionUtil.setAnchor(touchArea, Align.center, 0, 0);
        }

        // Runs last, because refresh toggles overlays that only exist once the blocks above have
        // run.
        refresh();
    }

    public void refresh() {
        // The status is switched to complete first, so the switch below sees COMPLETE. The balloon
        // is refreshed only while a category is current and the scene is not directing.
        if (HomeCreateDataManager.isMade(rootStage.gameData, model.createType)) {
            model.toStatusComplete();
            if (homeCreateScene.currentCategory != null && !homeCreateScene.isDirecting) { // ダイレクティングならここで何もしない
                homeCreateScene.balloon.refresh();
            }
        }

        // Everything is hidden first; locked categories return here with no overlay shown.
        checkMark.setVisible(false);
        making.setVisible(false);
        made.setVisible(false);
        restTime.setVisible(false);

        if (!HomeCreateCategoryModel.isUnlockCategory(rootStage.gameData, model.createType)) {
            return;
        }

        switch (HomeCreateCategoryModel.HomeCreateCategoryStatus.valueOf(model.data.status)) {
        case READY:
            // 足りないアイテムがあればチェックマークを出さない
            for (HomeCreateItemModel item : model.request) {
                // Any requested item that still reports a shortfall leaves the check mark hidden.
                if (item.checkEnough() > 0) {
                    return;
                }
            }
            checkMark.setVisible(true);
            break;
        case MAKING:
            // Only the making state shows the remaining-time label.
            making.setVisible(true);
            restTime.setVisible(true);
            break;
        case COMPLETE:
            made.setVisible(true);
            break;
        default:
            break;
        }
    }

    @Override
    public void dispose() {
        // Frees every registered text and time widget in the order they were added.
        for (Disposable disposable : autoDisposables) {
            disposable.dispose();
        }
    }
}
