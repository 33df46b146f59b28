/*
 * Builds the level-up screen as a group the size of the game area. init() stacks, in draw order, a
 * decorated panel with the level number, a row of rewards, a horizontally scrolling strip of newly
 * unlocked characters and decorations with its two arrows, a character illustration, a receive
 * button and, last, one shared ItemBalloon. Long-pressing a decoration, or a reward that has a
 * pop-up, shows the balloon near the finger. Touch-up, drag-stop or the start of a scroll hides
 * it. Objects that need freeing are collected during construction and init and released together
 * by dispose().
 */
package com.quatera.moo.scene.levelup;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.scenes.scene2d.utils.DragListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.BitmapTextObject;
import com.quatera.moo.component.ScrollPaneH;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.effect.KiraEffectObject;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.staticdata.Chara;
import com.quatera.moo.entity.staticdata.CharaHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.scene.levelup.layout.DecoImageWrapper;
import com.quatera.moo.scene.levelup.layout.ReceiveButton;
import com.quatera.moo.scene.levelup.model.LevelUp;
import com.quatera.moo.scene.levelup.model.Reward;
import com.quatera.moo.scene.levelup.model.UnlockedDeco;

import java.util.NoSuchElementException;

/**
 * All layout offsets passed to PositionUtil are relative to the parent group they are anchored in.
 * Most parents here are this component or the background group, both of which are centred on the
 * game area.
 */
public class LevelUpMainComponent extends AbstractComponent {

    private static final float INFO_HEIGHT = RootStage.GAME_HEIGHT;
    private static final float INFO_WIDTH = 840f;
    private static final float ARROW_HEIGHT = 45f;
    private static final float ARROW_WIDTH = 72f;
    private static final float AVAILABLE_ITEM_HEIGHT = 250f;
    private static final float AVAILABLE_ITEM_WIDTH = 190f;
    private static final float SCROLL_WIDTH = 570f;
    private static final float REWARD_HEIGHT = 95f;
    private static final float REWARD_WIDTH = 360f;
    private static final float REWARD_ITEM_HEIGHT = 50f;
    private static final float REWARD_ITEM_WIDTH = 50f;
    private static final float BACKGROUND_HEIGHT = 450f;
    private static final float BACKGROUND_WIDTH = 720f;
    private static final String TOP_FLOWER = "LvUP_illust_flower1";
    private static final float BACKGROUND_POSITION_TO_BOTTOM_FROM_CENTER = 20f;
    /**
     * BACKGROUND_TOP is always 40 larger than BACKGROUND_BOTTOM, twice the 20 offset, because the
     * panel is moved 20 off centre inside a layer of INFO_HEIGHT.
     */
    private static final float BACKGROUND_TOP = (INFO_HEIGHT - BACKGROUND_HEIGHT) / 2f + BACKGROUND_POSITION_TO_BOTTOM_FROM_CENTER;
    private static final float BACKGROUND_BOTTOM = (INFO_HEIGHT - BACKGROUND_HEIGHT) / 2f - BACKGROUND_POSITION_TO_BOTTOM_FROM_CENTER;
    private static final float MOUNTAIN_POSITION_TO_UPPER_FROM_CENTER = 80f;
    private static final float MOUNTAIN_HEIGHT = 215f;
    private static final float FLOWER_HORIZONTAL_POSITION = 314f;
    private static final float RIGHT_BOTTOM_FLOWER_HORIZONTAL_POSITION = 285f;
    private static final float AVAILABLE_ITEM_MARGIN = 10f;
    private static final float BALLOON_MARGIN = 5f;
    private final RootStage rootStage;
    private final Runnable receiveAction;
    /**
     * Every Disposable created here is registered in this list so that dispose() can free it: the
     * balloon, the level text, each reward amount text and the receive button.
     */
    private final Array<Disposable> autoDisposables = new Array<>();
    private final LevelUp levelUp;
    /**
     * A single balloon is shared by all decoration and reward listeners. Each long-press hides it
     * if it is visible, then shows it again with new content and a new position.
     */
    private final ItemBalloon balloon;
    /**
     * Filled by rewardLayer() during init(), so it stays empty until init() has run. Each entry is
     * a reward image whose user object is its Reward.
     */
    private Array<Actor> effectTarget = new Array<>();

    /**
     * The balloon is created here rather than in init() so it already exists when the listeners
     * built in init() capture it. It is also registered for disposal before anything else.
     */
    private LevelUpMainComponent(RootStage rootStage, LevelUp levelUp, Runnable receiveAction) {
        this.rootStage = rootStage;
        this.levelUp = levelUp;
        this.receiveAction = receiveAction;
        balloon = new ItemBalloon(rootStage);
        autoDisposables.add(balloon);
    }

    /**
     * The scene itself is passed as the receive action, so the receive button runs the scene as a
     * Runnable.
     */
    LevelUpMainComponent(LevelUpScene scene) {
        this(scene.getRootStage(), scene.getLevelUp(), scene);
    }

    /**
     * The order of addActor calls sets the drawing order. Background comes first, then rewards,
     * then the scroll pane, arrows, illustration and button. The balloon is added last so it is
     * drawn above everything.
     */
    @Override
    public void init() {
        setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT);
        Group backgroundGroup = backgroundLayer();/* 背景レイヤー */ {
            addActor(backgroundGroup);
            PositionUtil.setCenter(backgroundGroup, 0, 0);
        }

        Group rewardGroup = rewardLayer();/* 報酬レイヤー */ {
            addActor(rewardGroup);
            PositionUtil.setCenter(rewardGroup, -30, 0);
        }
        // availableLayer() adds the scroll pane to this component and positions it itself. It must
        // run before arrows(), which takes the arrow images from that pane.
        ScrollPaneH availableScrollPane = availableLayer(this);/* 利用可能アイテムレイヤー */
        // The arrow images are moved out of the scroll pane into wrapper groups added to this
        // component, at 324 left and right of centre.
        arrows(availableScrollPane).to(this);
        {
            TextureAtlas atlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
            AtlasImage atlasImage = new AtlasImage(atlas.findRegion("LvUP_illust_chara"));
            // The factor multiplies whatever scale AtlasImage already set, rather than replacing
            // it.
            atlasImage.setScale(atlasImage.getScaleX() * 0.625f);
            addActor(atlasImage);
            PositionUtil.setAnchor(atlasImage, Align.center, -305, -167);
        }

        receiveButton(this);/* 受け取るボタン */

        {
            // The label is added to the background group after that group has been placed, so its
            // offsets are relative to the background layer. It draws with that layer, beneath the
            // rewards.
            labelForLevel(backgroundGroup);
        }

        addActor(balloon);
    }

    @Override
    public void dispose() {
        for (Disposable d : autoDisposables) {
            d.dispose();
        }
    }

    /**
     * Returns the live array, not a copy. Callers see the reward images only after init() has
     * filled it.
     */
    public Array<Actor> getEffectTarget() {
        return effectTarget;
    }

    /**
     * Places the level number on a 128x64 bitmap text, with a half-scale sparkle effect added
     * after it so it draws over the text. The pair is anchored to the top of the given group, at
     * the same x offset of -110 as the two masu icons in backgroundLayer().
     */
    private void labelForLevel(Group bgContent) {
        Group root = new Group();
        BitmapTextObject text = new BitmapTextObject(rootStage, 128, 64);
        text.setFont(2);
        text.setText(levelUp.getLevelAsString(), 50, 0, -1);
        root.addActor(text);
        PositionUtil.setCenter(text, 0, BALLOON_MARGIN);
        autoDisposables.add(text);
        KiraEffectObject kira = new KiraEffectObject(rootStage.assetManager);
        kira.setScale(0.5f);
        root.addActor(kira);
        PositionUtil.setCenter(kira, 0, 0);

        bgContent.addActor(root);
        // The y offset is the negative of BACKGROUND_TOP minus the 5 margin, pulling the label
        // down from the group's top edge toward the panel.
        PositionUtil.setAnchor(root, Align.top, -110, -(BACKGROUND_TOP - BALLOON_MARGIN));
    }

    /**
     * Every atlas used here must already be loaded in the asset manager, since AssetManager.get
     * throws when an asset is not loaded. Children are stacked in the order added: panel,
     * mountains, top flowers, window base, bottom-right flower, ribbon, logo, then the two masu
     * icons.
     */
    private Group backgroundLayer() {
        Group root = new Group();
        root.setSize(INFO_WIDTH, INFO_HEIGHT);
        AssetManager am = rootStage.assetManager;
        TextureAtlas common = am.get("image/common.txt", TextureAtlas.class);
        TextureAtlas shop = am.get("image/shop.txt", TextureAtlas.class);
        TextureAtlas lvup = am.get("image/lvup.txt", TextureAtlas.class);
        TextureAtlas ch_window = am.get("image/collection_window_detail2.txt", TextureAtlas.class);

        Image bg = new Image(ch_window.findRegion("collection_window_detail2")) {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                // The shadow is drawn before the image itself so it ends up underneath it.
                ShadowUtils.drawShadow(this, batch, parentAlpha, 0.55f, 5, -5);
                super.draw(batch, parentAlpha);
            }
        };
        root.addActor(bg);
        bg.setSize(BACKGROUND_WIDTH, BACKGROUND_HEIGHT);
        PositionUtil.setAnchor(bg, Align.center, 0, -BACKGROUND_POSITION_TO_BOTTOM_FROM_CENTER);

        TextureAtlas.AtlasRegion mountainRegion = shop.findRegion("shop_illust_background");
        // Uses a 1200-pixel-wide slice of the shop background, starting 200 pixels inside the
        // region's left edge and keeping the region's full height. The slice is then stretched to
        // 720x215.
        Image backGround2 = new Image(new TextureAtlas.AtlasRegion(
                mountainRegion.getTexture(),
                mountainRegion.getRegionX() + 200,
                0,
                1200,
                mountainRegion.getRegionHeight()
        ));
        root.addActor(backGround2);
        backGround2.setSize(BACKGROUND_WIDTH, MOUNTAIN_HEIGHT);
        PositionUtil.setAnchor(backGround2, Align.center, 0, MOUNTAIN_POSITION_TO_UPPER_FROM_CENTER);


        /* 花を置く */
        {
            // 左上の花
            AtlasImage image = new AtlasImage(common.findRegion(TOP_FLOWER));
            root.addActor(image);
            image.setScale(0.75f);
            PositionUtil.setAnchor(image, Align.center, -FLOWER_HORIZONTAL_POSITION, 170);
        }
        {
            // 右上の花
            TextureAtlas.AtlasRegion region = common.findRegion(TOP_FLOWER);
            AtlasImage image = new AtlasImage(region);
            root.addActor(image);
            // The negative x scale mirrors the same flower region, so the right flower faces the
            // opposite way from the left one.
            image.setScale(-0.75f, 0.75f);
            PositionUtil.setAnchor(image,
                    Align.center,
                    FLOWER_HORIZONTAL_POSITION,
                    170
            );
        }

        {
            Image area = new Image(lvup.findRegion("LvUP_window_base"));
            area.setSize(717, 110);
            root.addActor(area);
            PositionUtil.setAnchor(area, Align.center, 0, -189.5f);
        }

        {
            // 右下の花
            AtlasImage image = new AtlasImage(common.findRegion("LvUP_illust_flower2"));
            root.addActor(image);
            image.setScale(0.75f);
            // getHeight() is the unscaled height. The flower's bottom sits one fifth of that
            // height below BACKGROUND_BOTTOM, so it overhangs the panel's lower edge.
            PositionUtil.setAnchor(image,
                    Align.bottom,
                    RIGHT_BOTTOM_FLOWER_HORIZONTAL_POSITION,
                    BACKGROUND_BOTTOM - image.getHeight() / 5
            );
        }

        AtlasImage backRibon = new AtlasImage(common.findRegion("common_window_ribon"));
        root.addActor(backRibon);
        backRibon.setScale(0.5f);
        PositionUtil.setAnchor(backRibon, Align.center, 0, 215);

        AtlasImage logo = new AtlasImage(lvup.findRegion("LvUP_font_logo"));
        root.addActor(logo);
        logo.setScale(0.625f);
        PositionUtil.setAnchor(logo, Align.center, 35, 213);

        // Both masu icons share one anchor and are given different tints. The second one, added
        // later, draws over the first.
        AtlasImage masu_left = new AtlasImage(common.findRegion("collection_icon_masu1"));
        root.addActor(masu_left);
        masu_left.setScale(0.45f);
        masu_left.setColor(0.09375f, 0.375f, 0.625f, 1f);
        PositionUtil.setAnchor(masu_left, Align.center, -110, 213);

        AtlasImage masu_right = new AtlasImage(common.findRegion("collection_icon_masu2"));
        root.addActor(masu_right);
        masu_right.setScale(0.45f);
        masu_right.setColor(0.15625f, 0.6875f, 1f, 1f);
        PositionUtil.setAnchor(masu_right, Align.center, -110, 213);
        return root;
    }

    // note parent root Group is needed for layout after construct ScrollPaneH
    private ScrollPaneH availableLayer(Group rootContent) {
        // Each character or decoration occupies a 190-wide slot holding a 180-wide item group,
        // with characters first and decorations after. With 2 characters and 1 decoration, the
        // content is 3 × 190 = 570 wide, exactly the width of the scroll pane.
        Group group = new Group();
        Array<Chara> charas = getAvailableChara();
        Array<UnlockedDeco> decos = this.levelUp.getDecos();
        group.setSize((charas.size + decos.size) * AVAILABLE_ITEM_WIDTH, AVAILABLE_ITEM_HEIGHT);
        // The long-press listeners need the scroll pane's scroll offset, but the pane is only
        // created after them. They read it through this holder, which is filled at the end of the
        // method.
        Reference<ScrollPaneH> ref = new Reference<>();
        for (int i = 0, length = charas.size; i < length; i++) {
            final Chara chara = charas.get(i);
            Group itemGroup = new Group();
            group.addActor(itemGroup);
            itemGroup.setSize(AVAILABLE_ITEM_WIDTH - AVAILABLE_ITEM_MARGIN, AVAILABLE_ITEM_HEIGHT);
            PositionUtil.setAnchor(itemGroup, Align.left, i * AVAILABLE_ITEM_WIDTH, 0);
            {
                // The region name is built from the character id. An id of 12 gives "12-6-1".
                TextureAtlas.AtlasRegion region = rootStage.assetManager.get(TextureAtlasConstants.CHARA, TextureAtlas.class)
                        .findRegion(String.format("%d-%d-%d", chara.id, 6, 1));
                AtlasImage image = new AtlasImage(region);
                itemGroup.addActor(image);

                float toWidth = 5,
                        originalWidth = region.getRegionWidth(),
                        originalHeight = region.getRegionHeight();
                // The initial scale is then capped twice. First it is lowered so the scaled height
                // is at most 250, then so the scaled width is at most 190. If the initial scale
                // were 1, a 300x400 region would become 0.625: 250 high and 187.5 wide, so the
                // width cap would not apply.
                float scale = toWidth / TextureAtlasConstants.SCALE_DL1 * 1;
                if (originalHeight * scale > AVAILABLE_ITEM_HEIGHT) {
                    scale = AVAILABLE_ITEM_HEIGHT / originalHeight;
                }
                if (originalWidth * scale > AVAILABLE_ITEM_WIDTH) {
                    scale = AVAILABLE_ITEM_WIDTH / originalWidth;
                }
                image.setScale(scale);
                PositionUtil.setAnchor(image,
                        Align.bottom,
                        0,
                        10f
                );
                // The black tint multiplies every texel colour to black, so the character is drawn
                // as a silhouette.
                image.setColor(Color.BLACK);

                // Each slot gets its own badge instance, anchored at the bottom of the slot.
                AtlasImage atlasImage = buildShopIconNew();
                itemGroup.addActor(atlasImage);
                PositionUtil.setAnchor(atlasImage, Align.bottom, 0, 0);
            }
        }
        for (int i = 0; i < decos.size; i++) {
            final UnlockedDeco unlockedDeco = decos.get(i);
            Group itemGroup = new Group();
            itemGroup.setSize(AVAILABLE_ITEM_WIDTH - AVAILABLE_ITEM_MARGIN, AVAILABLE_ITEM_HEIGHT);
            final float xPos = (charas.size + i) * AVAILABLE_ITEM_WIDTH;
            // createImageWith(...).to(itemGroup) puts the decoration image inside the slot, scaled
            // by fitTo for the 180x250 slot size.
            DecoImageWrapper decoImage = unlockedDeco.createImageWith(rootStage).to(itemGroup).scale(
                    DecoImageWrapper.fitTo(AVAILABLE_ITEM_WIDTH - AVAILABLE_ITEM_MARGIN, AVAILABLE_ITEM_HEIGHT)
            );
            // The arguments are the half tap square size, the tap count interval, the long-press
            // duration and the max fling delay. A press held for 0.2 seconds fires longPress.
            decoImage.addListener(new ActorGestureListener(15, 0.1f, 0.2f, 1) {
                @Override
                public boolean longPress(Actor actor, float x, float y) {
                    if (balloon.isVisible()) {
                        balloon.hide();
                    }
                    ScrollPaneH sp = ref.get();
                    // squareLeftInset is the panel's left edge plus a 5 margin. squareRightInset
                    // is the largest x at which the balloon still ends that same distance inside
                    // the panel's right edge.
                    float squareLeftInset = (RootStage.GAME_WIDTH - BACKGROUND_WIDTH) / 2f + BALLOON_MARGIN;
                    float squareRightInset = RootStage.GAME_WIDTH - squareLeftInset - balloon.getWidth();

                    // Converts the touch to stage x: half the scaled touch x, plus the panel
                    // inset, plus the slot's x, minus the current scroll and the margin. For
                    // example, a touch at x 100 on an image scaled 0.8 in slot 2, scrolled by 190,
                    // gives 40 + inset + 380 − 190 − 5 = inset + 225.
                    float balloonX = x * actor.getScaleX() / 2 + squareLeftInset + xPos - sp.getScrollX() - BALLOON_MARGIN;
                    float top = (RootStage.GAME_HEIGHT + BACKGROUND_HEIGHT) / 2f;
                    // top is the panel's upper edge when the panel is centred on the game area.
                    // The balloon's top must stay 40 below it.
                    float balloonTopLimit = top - 40 - balloon.getHeight();
                    float balloonY = (RootStage.GAME_HEIGHT - AVAILABLE_ITEM_HEIGHT) / 2f + 70
                            + y * actor.getScaleY();
                    balloonY = Math.min(balloonTopLimit, balloonY);

                    // The x value is clamped into the range between the two insets, so the balloon
                    // cannot leave the panel horizontally.
                    balloon.show(unlockedDeco, balloonX < squareLeftInset ? squareLeftInset : Math.min(squareRightInset, balloonX), balloonY);
                    return true;
                }

                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                    // Hiding on touch-up keeps the balloon visible only while the finger stays
                    // down.
                    balloon.hide();
                }
            });
            decoImage.addListener(new DragListener() {
                @Override
                public void dragStop(InputEvent event, float x, float y, int pointer) {
                    balloon.hide();
                }
            });
            AtlasImage atlasImage = buildShopIconNew();
            itemGroup.addActor(atlasImage);
            PositionUtil.setAnchor(atlasImage, Align.bottom, 0, 0);
            group.addActor(itemGroup);
            PositionUtil.setAnchor(itemGroup, Align.left, xPos, 0);

        }
        ScrollPaneH sp = new ScrollPaneH(rootStage, group);
        sp.setSize(SCROLL_WIDTH, AVAILABLE_ITEM_HEIGHT);
        // Starting a scroll hides the balloon, because its x was computed from the scroll offset
        // at the moment of the press.
        sp.addListener(new DragListener() {
            @Override
            public void dragStart(InputEvent event, float x, float y, int pointer) {
                balloon.hide();
            }
        });
        rootContent.addActor(sp);
        PositionUtil.setCenter(sp, 0, 40);
        // Set last, once the pane exists. A second set would throw, and a get before this point
        // would throw NoSuchElementException. Listeners only fire after init() returns, so they
        // always find the pane.
        ref.set(sp);
        return sp;
    }

    /**
     * A new badge is built on each call because a scene2d actor can have only one parent.
     */
    private AtlasImage buildShopIconNew() {
        TextureAtlas.AtlasRegion newIcon = rootStage.assetManager.get("image/common.txt", TextureAtlas.class).findRegion("shop_icon_new1");
        AtlasImage atlasImage = new AtlasImage(newIcon);
        atlasImage.setScale(0.5f);
        return atlasImage;
    }

    /**
     * Keeps only the characters whose unlock level equals the current level exactly, in the order
     * findAll returns them. The result is empty when none match.
     */
    private Array<Chara> getAvailableChara() {
        Array<Chara> ret = new Array<>();
        for (Chara c : CharaHolder.INSTANCE.findAll()) {
            if (levelUp.getLevel() == c.unlock_lv) {
                ret.add(c);
            }
        }
        return ret;
    }


    /**
     * Rewards are laid out in columns 120 wide (REWARD_WIDTH / 3) inside a 360x95 group placed 190
     * below centre. A reward with canShow() false is skipped, but its index still counts, so its
     * column stays empty.
     */
    private Group rewardLayer() {
        Group root = new Group();
        root.setSize(REWARD_WIDTH, INFO_HEIGHT);

        Group itemGroup = new Group();
        itemGroup.setSize(REWARD_WIDTH, REWARD_HEIGHT);
        root.addActor(itemGroup);
        PositionUtil.setCenter(itemGroup, 0, -190);

        Array<Reward> rewards = levelUp.getRewards();
        for (int i = 0; i < rewards.size; i++) {
            final Reward reward = rewards.get(i);
            if (!reward.canShow()) {
                continue;
            }
            {

                // Column 2, for example, gives posX 240 and an image left edge of 275.
                float posX = (i * REWARD_WIDTH) / 3f;
                float leftInset = 35;
                float normalImageLeft = posX + leftInset;
                TextureAtlas.AtlasRegion region = rootStage.assetManager.get(reward.getAtlas(), TextureAtlas.class).findRegion(reward.getRegion());

                Image image = new Image(region) {
                    @Override
                    public void draw(Batch batch, float parentAlpha) {
                        ShadowUtils.drawShadow(this, batch, parentAlpha, 0.35f, 5, -5);
                        super.draw(batch, parentAlpha);
                    }
                };
                // The image is only ever scaled down: a reward wider than its getWidth() shrinks
                // to fit, and a narrower one stays at scale 1.
                float scale = 1f;
                if (image.getWidth() > reward.getWidth()) {
                    scale = reward.getWidth() / image.getWidth();
                }
                image.setScale(scale);
                itemGroup.addActor(image);
                // Shifts the image left by half the amount its reward width exceeds the 50-wide
                // item slot. A reward width of 70 moves it 10 left of normalImageLeft.
                PositionUtil.setAnchor(image, Align.topLeft, normalImageLeft - (reward.getWidth() - REWARD_ITEM_WIDTH) / 2, 0);
                if (reward.isGetEffect()) {
                    image.setUserObject(reward);
                    effectTarget.add(image);
                }
                if (reward.hasPop()) {
                    image.addListener(new ActorGestureListener(15, 0.1f, 0.2f, 1) {
                        @Override
                        public boolean longPress(Actor actor, float x, float y) {
                            if (balloon.isVisible()) {
                                balloon.hide();
                            }

                            // The balloon is centred horizontally on the column's stage x plus the
                            // scaled touch x. Vertically it sits 140 below the reward group's
                            // centred bottom, plus the scaled touch y.
                            balloon.show(reward,
                                    (RootStage.GAME_WIDTH - REWARD_WIDTH) / 2 + posX - balloon.getWidth() / 2 + x * actor.getScaleX(),
                                    (RootStage.GAME_HEIGHT - REWARD_HEIGHT) / 2 - 140 + y * actor.getScaleY());
                            return true;
                        }

                        @Override
                        public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                            balloon.hide();
                        }
                    });

                    image.addListener(new DragListener() {
                        @Override
                        public void dragStop(InputEvent event, float x, float y, int pointer) {
                            balloon.hide();
                        }
                    });
                }

                if (reward.isNewItem()) {
                    AtlasImage atlasImage = buildShopIconNew();
                    itemGroup.addActor(atlasImage);
                    PositionUtil.setAnchor(atlasImage, Align.topLeft, normalImageLeft, -40);
                }

                TextObject amountText = new TextObject(rootStage, 512, 32);
                amountText.setFont(1);
                // The amount is shown with a leading plus sign.
                amountText.setText("+" + reward.getAmount(), 22, 0, Color.BLACK, -1);
                itemGroup.addActor(amountText);
                // The amount is placed at REWARD_WIDTH / 3 × (i − 1) from the centre, so index 0
                // goes to −120, index 1 to 0 and index 2 to 120.
                PositionUtil.setAnchor(amountText, Align.center, REWARD_WIDTH / 3 * (i - 1), -31);

                autoDisposables.add(amountText);
            }
        }

        return root;
    }

    /**
     * The button is placed 250 right of and 185 below the parent's centre, and is registered for
     * disposal with the component.
     */
    private ReceiveButton receiveButton(final Group parent) {
        ReceiveButton button = new ReceiveButton(rootStage, receiveAction);
        parent.addActor(button);
        PositionUtil.setCenter(button, 250, -185);
        autoDisposables.add(button);
        return button;
    }

    /**
     * A holder that can be filled exactly once. A second set throws IllegalStateException, and get
     * before any set throws NoSuchElementException. Both methods are synchronized on the holder.
     */
    private static class Reference<T> {
        private boolean used = false;
        private T ref;

        synchronized void set(T ref) throws IllegalStateException {
            if (used) {
                throw new IllegalStateException("this instance already refers to [" + ref + "]");
            }
            used = true;
            this.ref = ref;
        }

        synchronized T get() throws NoSuchElementException {
            if (used) {
                return ref;
            } else {
                throw new NoSuchElementException("this instance doesn't refer to anything.");
            }
        }
    }

    /* 左右どっちもほしい */
    private static ArrowGroups arrows(ScrollPaneH scrollPane) {
        // The arrows are read from the pane and each one is wrapped in its own fixed-size group.
        Arrows arrows = fetchArrowFrom(scrollPane);
        return new ArrowGroups(
                wrapArrow(arrows.getLeft()),
                wrapArrow(arrows.getRight())
        );
    }

    /**
     * ScrollPaneからAtlasImageを取得する
     *
     * @param scrollPane 取得元ScrollPane
     * @return Holderを介して左右のAtlasImageの参照
     */
    private static Arrows fetchArrowFrom(ScrollPaneH scrollPane) {
        AtlasImage[] arrows = scrollPane.getAtlasImageArrows();
        // Element 0 is used as the left arrow and element 1 as the right, so the pane's array must
        // hold at least two images.
        return new Arrows(arrows[0], arrows[1]);
    }

    /**
     * Group.addActor removes the arrow from its current parent, so the image leaves the scroll
     * pane and is centred in a 72x45 wrapper.
     */
    private static Group wrapArrow(AtlasImage arrowImage) {
        Group wrapper = new Group();
        wrapper.setSize(ARROW_WIDTH, ARROW_HEIGHT);
        wrapper.addActor(arrowImage);
        PositionUtil.setCenter(arrowImage, 0, 0);
        return wrapper;
    }

    private static class ArrowGroups extends Holder<Group> {
        ArrowGroups(Group left, Group right) {
            super(left, right);
        }

        /**
         * The left wrapper is centred 324 left of the given group's centre and the right wrapper
         * 324 right of it. init() passes this component as the group.
         */
        void to(Group backgroundLayer) {
            Group left = this.getLeft();
            backgroundLayer.addActor(left);
            PositionUtil.setCenter(left, -324f, 0);
            Group right = this.getRight();
            backgroundLayer.addActor(right);
            PositionUtil.setCenter(right, 324f, 0);
        }
    }

    private static class Arrows extends Holder<AtlasImage> {
        Arrows(AtlasImage left, AtlasImage right) {
            super(left, right);
        }
    }

    /**
     * An immutable left/right pair shared by the arrow image and wrapper-group types.
     */
    private static class Holder<T> {
        private final T left;
        private final T right;

        Holder(T left, T right) {
            this.left = left;
            this.right = right;
        }

        public T getLeft() {
            return left;
        }

        public T getRight() {
            return right;
        }
    }

    /**
     * Exposes the 50-wide reward slot used to centre reward images in rewardLayer().
     */
    public static float getRewardItemWidth() {
        return REWARD_ITEM_WIDTH;
    }
}
