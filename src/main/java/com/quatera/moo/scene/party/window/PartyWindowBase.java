/*
 * Builds the shared layout of a party popup window: a speech-bubble background, a countdown label
 * redrawn on a repeating timer, a banner image, a hidden reward panel with shell and XP amounts,
 * and a grid of required-item tiles. Subclasses supply the countdown source, its label and both
 * reward numbers through the abstract getters, and `init` calls all of them while building, before
 * any subclass code after `super.init()` runs. Every text object made through `makeTextObject` and
 * every item tile goes into `disposeItem`, which `dispose` empties along with the party atlas set
 * and the session flag set in `init`. The information balloon must be created by
 * `deployItemInformationBalloon` before `showInformation` or `closeInformation` is used.
 */
package com.quatera.moo.scene.party.window;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup2;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup2;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.BubbleObject;
import com.quatera.moo.component.CloseButton;
import com.quatera.moo.component.ItemInformationBalloon;
import com.quatera.moo.component.RoundButton;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.constant.ColorConstants;
import com.quatera.moo.constant.Lang;
import com.quatera.moo.entity.staticdata.Item;
import com.quatera.moo.entity.staticdata.ItemHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.ResourceManager;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.scene.party.PartyManager;
import com.quatera.moo.scene.party.PartyUtil;

public abstract class PartyWindowBase extends AbstractComponent {
    /**
     * Disposal list walked by `dispose`. `makeTextObject` and the item loop add to it, and
     * subclasses add their own buttons.
     */
    protected final Array<Disposable> disposeItem = new Array<>();
    final RootStage rootStage;
    TextureAtlas dinnerAtlas;
    TextureAtlas commonAtlas;
    protected BubbleObject bubble;
    protected CloseButton closeButton;
    private TextObject toXp;
    TextObject toShell;
    private TextObject toLeft;
    /**
     * Last value read by the countdown ticker. The ticker compares it in whole seconds, so the
     * label is redrawn only when the shown second changes.
     */
    private long leftMillis;
    final Array<PartyItem> items = new Array<>();

    PartyWindowBase(final RootStage rootStage) {
        this.rootStage = rootStage;
    }

    @Override
    public void init() {
        // Set here and cleared at the end of `dispose`, so it stays true only while a party window
        // is alive.
        rootStage.gameData.sessionData.isUsingPartyCompornent = true;
        ResourceManager.INSTANCE.loadTextureAtlas(ResourceManager.TextureAtlasSet.PARTY_BASE);
        // Blocks until the queued atlases are loaded, so the `get` calls below can find them.
        rootStage.assetManager.finishLoading();
        commonAtlas = rootStage.assetManager.get("image/common.txt");
        dinnerAtlas = rootStage.assetManager.get("image/dinner.txt");

        setSize(410, 400);
        bubble = new BubbleObject(rootStage);
        bubble.setScale(bubble.getScaleX() * 0.65f);
        bubble.setColor(BG_COLOR_NORMAL);
        bubble.setRotation(-90);
        bubble.setShadowOffset(5, 5);
        // The bubble is scaled by 0.65, so its size is divided by 0.65 to cover the window after
        // scaling: 410/0.65 ≈ 630.8 wide and 400/0.65 ≈ 615.4 high.
        bubble.setSize(getWidth() / 0.65f, getHeight() / 0.65f);
        bubble.setPointerPosition(50);
        addActor(bubble);
        PositionUtil.setCenter(bubble, 0, 0);

        //あと
        String timeLabel = getTimeLabel();
        TextObject toAfter = makeTextObject(128, 64);
        toAfter.setFont(1);
        toAfter.setText(timeLabel, FONT_SIZE_S, 8, Color.BLACK, -1);
        addActor(toAfter);
        PositionUtil.setAnchor(toAfter, Align.top, 15, 1);
        if (rootStage.gameData.sessionData.lang == Lang.ZH_TW ||
                rootStage.gameData.sessionData.lang == Lang.TH) {
            toAfter.moveBy(-15, 0);
        }
        //残り
        toLeft = makeTextObject(128, 64);
        toLeft.setFont(1);
        addActor(toLeft);
        PositionUtil.setAnchor(toLeft, Align.top, 105, OFFSET_M);
        // Repeats every 0.25 s. A change from 5999 ms to 5750 ms keeps second 5 and returns early,
        // while 5000 ms to 4750 ms drops to second 4 and redraws. The colour is red once time runs
        // out, the event colour when campaigned party data exists, and black otherwise.
        addAction(Actions.forever(Actions.sequence(
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        final long before = leftMillis;
                        leftMillis = getLeft();
                        if (before / 1000 == leftMillis / 1000) {
                            return;
                        }
                        Color color = Color.BLACK;
                        if (leftMillis <= 0) {
                            color = Color.RED;
                        } else if (PartyManager.hasCampaignedPartyData(PartyWindowBase.this.rootStage.gameData)) {
                            color = ColorConstants.EVENT_ENABLE_COLOR;
                        }
                        toLeft.setText(PartyUtil.toTimeFormat(leftMillis), FONT_SIZE_M, 8, color, -1);
                    }
                }),
                Actions.delay(0.25f)
        )));

        //帯テキスト
        TextureAtlas atlas = rootStage.assetManager.get("image/product.txt");
        TextureAtlas.AtlasRegion band = atlas.findRegion("product_window_infomation3");
        AtlasImage bandImage = new AtlasImage(band);
        bandImage.setScale(0.84f);
        addActor(bandImage);
        PositionUtil.setAnchor(bandImage, Align.top, 0, -45);

        //報酬部分
        rewardComp = makeRewardComp();
        rewardComp.setVisible(false);
        addActor(rewardComp);
        PositionUtil.setAnchor(rewardComp, Align.bottomLeft, 25, 10);

        // `i` counts tiles so a new row starts at every fourth one: ids 1 to 4 go in the first
        // row, 5 to 8 in the second, and so on.
        int i = 0;
        HorizontalGroup2 group = null;
        final VerticalGroup2 vgroup = new VerticalGroup2();
        vgroup.setWidth(406);
        vgroup.left();
        addActor(vgroup);
        PositionUtil.setCenter(vgroup, 0, 110);
        for (Integer id : PartyManager.getAllRequiredItemId(rootStage.gameData)) {
            if (group == null || i % 4 == 0) {
                group = new HorizontalGroup2();
                group.padLeft(30.3f);
                group.padRight(35.3f);
                // Negative top padding and spacing pull rows and tiles closer than their layout
                // boxes would place them.
                group.padTop(-50);
                group.space(-40);
                vgroup.addActor(group);
            }
            final Item item = ItemHolder.INSTANCE.findById(id);
            final PartyItem partyItem = new PartyItem(rootStage, item, this);
            group.addActor(partyItem);
            partyItem.setScale(0.59f);
            // After scaling to 0.59 the size is set to the drawn size, so the horizontal group
            // lays tiles out by their visible footprint. For example, a 200-wide tile takes 118.
            partyItem.setSize(partyItem.getWidth() * partyItem.getScaleX(),
                              partyItem.getHeight() * partyItem.getScaleY());
            items.add(partyItem);
            disposeItem.add(partyItem);
            i++;
        }
    }

    long getLeftUntilEndTime() {
        return PartyManager.getLeftUntilEndTime(rootStage.gameData);
    }

    long getLeftUntilStartTime() {
        return PartyManager.getLeftUntilOpenTime(rootStage.gameData);
    }

    abstract String getTimeLabel();

    abstract long getLeft();

    abstract int getRewardShell();

    abstract int getRewardXp();

    /**
     * Every text object made here is registered for disposal, so callers must not dispose it
     * themselves.
     */
    TextObject makeTextObject(int width, int height) {
        TextObject obj = new TextObject(rootStage, width, height);
        disposeItem.add(obj);
        return obj;
    }

    /**
     * In its `init` the button sets `se` to null and adds the campaign icon. Every 0.5 s it shows
     * itself only while a party campaign is held, so it hides if the campaign ends while the
     * window is open.
     */
    protected RoundButton createPartyCampaignButton(final Runnable onClick) {

        final RoundButton button = new RoundButton(rootStage) {
            @Override
            public void init() {
                super.init();
                se = null;

                TextureAtlas.AtlasRegion reward = PartyWindowBase.this.commonAtlas.findRegion("common_icon_pcam");
                AtlasImage icon = new AtlasImage(reward);
                icon.setScale(icon.getScaleX() * 1.2f);
                icon.setTouchable(Touchable.disabled);
                imageGroup.addActor(icon);
                PositionUtil.setCenter(icon, 0, 0);
            }

            @Override
            public void onClick() {
                onClick.run();
            }
        };
        button.addAction(Actions.forever(Actions.delay(0.5f, Actions.run(new Runnable() {
            @Override
            public void run() {
                button.setVisible(PartyManager.isHoldingPartyCampaign(PartyWindowBase.this.rootStage.gameData));
            }
        }))));
        return button;
    }

    @Override
    public void dispose() {
        ResourceManager.INSTANCE.unloadTextureAtlas(ResourceManager.TextureAtlasSet.PARTY_BASE);
        for (Disposable ds : disposeItem) {
            ds.dispose();
        }
        clearActions();
        rootStage.gameData.sessionData.isUsingPartyCompornent = false;
    }

    Group rewardComp;

    /**
     * Reads the current reward on each call. `toShell` exists only once `makeRewardComp` has run,
     * so this must not be called earlier.
     */
    void updateRewardShell() {
        final String s = Integer.toString(getRewardShell());
        toShell.setText(s, FONT_SIZE_L, 4, Color.BLACK, -1);
    }

    void updateRewardXp() {
        final String s = Integer.toString(getRewardXp());
        toXp.setText(s, FONT_SIZE_L, 4, Color.BLACK, -1);
    }

    /**
     * Both icons draw a shadow, offset (2, -2) at 0.55, before drawing themselves. Each text label
     * is refreshed right after it is created.
     */
    private Group makeRewardComp() {
        final Group comp = new Group();
        comp.setSize(150, 100);

        //報酬
        {
            TextureAtlas.AtlasRegion region = commonAtlas.findRegion("common_icon_money1");
            final float baseScale = 0.30f;
            final AtlasImage icon = new AtlasImage(region) {
                @Override
                public void draw(final Batch batch, final float parentAlpha) {
                    ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 2, -2);
                    super.draw(batch, parentAlpha);
                }
            };
            icon.setScale(baseScale);
            comp.addActor(icon);
            PositionUtil.setAnchor(icon, Align.center, -60, 30);

            toShell = makeTextObject(128, 64);
            toShell.setFont(2);
            comp.addActor(toShell);
            PositionUtil.setAnchor(toShell, Align.center, 25, 25);

            updateRewardShell();

            TextureAtlas.AtlasRegion reward = commonAtlas.findRegion("common_icon_XP");
            final AtlasImage icon2 = new AtlasImage(reward) {
                @Override
                public void draw(final Batch batch, final float parentAlpha) {
                    ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 2, -2);
                    super.draw(batch, parentAlpha);
                }
            };
            icon2.setScale(baseScale);
            comp.addActor(icon2);
            PositionUtil.setAnchor(icon2, Align.center, -60, -10);

            toXp = makeTextObject(128, 64);
            toXp.setFont(2);
            comp.addActor(toXp);
            PositionUtil.setAnchor(toXp, Align.center, 25, -15);

            updateRewardXp();
        }
        return comp;
    }

    /**
     * Uses the `rootStage` passed in, not the field. The balloon is created hidden and is not
     * added to this group here.
     */
    public void deployItemInformationBalloon(RootStage rootStage) {
        balloon = new ItemInformationBalloon(rootStage);
        balloon.setVisible(false);
        PositionUtil.setCenter(balloon, 0, 0);
    }

    /**
     * The width is the game width minus 1.4 times the sensor housing offset. The full game height
     * and a last argument of 0 are passed.
     */
    public void showInformation(float x, float y, Item item) {
        float width = RootStage.GAME_WIDTH - PositionUtil.IPhoneX.getSensorHousingOffset() * 1.4f;
        balloon.show(x, y, item, RootStage.GAME_HEIGHT, width, 0);
    }

    public void closeInformation() {
        balloon.close();
    }

    public ItemInformationBalloon balloon;

    /**
     * Vertical anchor offsets that subclasses use to place their title and text rows.
     */
    static final float ROW_1 = 7;
    static final float ROW_2 = 130;

    static final float FONT_SIZE_L = 28;
    static final float FONT_SIZE_LL = 32;
    static final float FONT_SIZE_M = 22;
    static final float FONT_SIZE_S = 16;
    static final float OFFSET_LL = 2;
    static final float OFFSET_L = 0;
    static final float OFFSET_M = 3;
    static final float OFFSET_S = 6;
    static final float OFFSET_NUMBER = 1;

    private static final Color BG_COLOR_NORMAL = Color.WHITE;
    static final Color BG_COLOR_EVENT = new Color(1, 249 / 255f, 223 / 255f, 1f);
}
