/*
 * Renders one login-bonus day as a tile made of stacked layers. init first picks a base: a
 * SquareButton whose click opens LoginBonusReceiveDialog for receivable items, or a plain group
 * otherwise. It then adds the frame, reward picture, count label, blink overlay, check mark and,
 * for past days, a darkened frame, all to that base. Because they are added in that order, later
 * layers draw over earlier ones. item() turns the reward type and code into an actor, and setScale
 * fits most of those actors into a 60-unit box. The button and count text are gathered in
 * disposables and released in dispose.
 */
package com.quatera.moo.scene.loginbonus.component;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.moo.api.loginbonus.model.LoginBonusItem;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.BoldEdgingTextObject;
import com.quatera.moo.component.DecoImage;
import com.quatera.moo.component.GeneralIcon;
import com.quatera.moo.component.SquareButton;
import com.quatera.moo.component.SquareDecoThumbImage;
import com.quatera.moo.component.home.HomeBgDecoImage;
import com.quatera.moo.component.home.HomeDecoImage;
import com.quatera.moo.component.shader.ShaderProgramHolder;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.InfoData;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SceneObject;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.scene.loginbonus.LoginBonusManager;
import com.quatera.moo.scene.loginbonus.LoginBonusReceiveDialog;

public class LoginBonusItemComponent extends AbstractComponent {
    /**
     * These are public because the scene also uses them as the grid spacing between tiles.
     */
    public static final float WIDTH = 140;
    public static final float HEIGHT = 130;
    /**
     * Outline colour for the "xN" count text.
     */
    private static final Color ITEM_COUNT_TEXT_COLOR = new Color(0x3f4982ff);
    /**
     * A single shader instance, shared by every tile's blink overlay.
     */
    private static final ShaderProgram SHADER_PROGRAM = ShaderProgramHolder.getSingleColorShader();
    private final LoginBonusItem item;
    /**
     * Only assigned when the item can be received; otherwise it stays null.
     */
    private AtlasImage blinkImage;
    /**
     * The scene that hosts the receive dialog and is made untouchable while that dialog opens.
     */
    private final SceneObject parent;
    private final RootStage rootStage;
    /**
     * Collects the button and the count text so dispose can release them after the component's own
     * disposal.
     */
    private Array<Disposable> disposables = new Array<>();

    public LoginBonusItemComponent(SceneObject parent, RootStage rootStage, LoginBonusItem item) {
        this.parent = parent;
        this.rootStage = rootStage;
        this.item = item;
    }

    @Override
    public void init() {
        setSize(WIDTH, HEIGHT);
        Group base = initBase();
        initFrame(base);
        initItemImage(base);
        initCountLabel(base);
        initBlink(base);
        initCheckMark(base);
        // The darkening is added last so it covers the frame, picture, label, blink and check
        // mark.
        if (LoginBonusManager.isPast(item)) {
            initDarkness(base);
        }
    }

    protected Group initBase() {
        if (LoginBonusManager.canReceiveItem(item)) {
            return initReceivableItemBase();
        } else {
            return initUnreceivableItemBase();
        }
    }

    private Group initReceivableItemBase() {
        SquareButton button = new SquareButton(rootStage) {
            @Override
            public void onClick() {
                LoginBonusItemComponent.this.click();
            }
        };
        // Both bases use a 0.66 scale. For the plain base, 176 x 166 becomes about 116 x 110,
        // which fits inside the 140 x 130 tile.
        button.setScale(0.66f);
        addActor(button);
        PositionUtil.setCenter(button, 0, 0);
        disposables.add(button);
        // Later layers go into the button's imageGroup rather than the tile, so the frame and
        // picture are part of the button itself.
        return button.imageGroup;
    }

    protected Group initUnreceivableItemBase() {
        Group base = new Group();
        base.setSize(176, 166);
        base.setScale(0.66f);
        addActor(base);
        PositionUtil.setCenter(base, 0, 0);
        return base;
    }

    public void click() {
        LoginBonusReceiveDialog dialog = new LoginBonusReceiveDialog(parent, rootStage, item);
        // Touch is disabled on the whole parent scene before the dialog opens, so taps on other
        // tiles cannot start a second dialog. Nothing in this class turns touch back on.
        parent.setTouchable(Touchable.disabled);
        dialog.showScene(rootStage.popupLayer);
    }

    private void initFrame(Group base) {
        AtlasImage normal = getNormalFrameImage(base);
        base.addActor(normal);
        PositionUtil.setCenter(normal, 2, 0);
        // Special items get a second frame drawn over the normal one; regular items stop after the
        // normal frame.
        if (!item.isSpecial) {
            return;
        }
        AtlasImage special = getSpecialFrameImage(base);
        base.addActor(special);
        PositionUtil.setCenter(special, 2, 0);
    }

    private AtlasImage getSpecialFrameImage(Group base) {
        TextureAtlas atlas = rootStage.assetManager.get(TextureAtlasConstants.LIMIT);
        TextureAtlas.AtlasRegion framRegion = atlas.findRegion("limit_time_base01");
        AtlasImage special = new AtlasImage(framRegion);
        // The special frame is scaled uniformly by width, with an inset of 23 units on a button
        // base and 5 on a plain base. For example, on the plain base that is 176 - 5 = 171 units
        // wide.
        float width = base.getWidth() - (LoginBonusManager.canReceiveItem(item) ? 23f : 5f);
        special.setScale(width / special.getWidth());
        return special;
    }

    private AtlasImage getNormalFrameImage(Group base) {
        TextureAtlas atlas = rootStage.assetManager.get("image/login_bonus.txt");
        TextureAtlas.AtlasRegion framRegion = atlas.findRegion("loginbonus_icon_base");
        AtlasImage normal = new AtlasImage(framRegion);
        // The normal frame has an inset of 18 units on a button base and none on a plain base, so
        // a plain base's frame spans its full 176 units.
        float width = base.getWidth() - (LoginBonusManager.canReceiveItem(item) ? 18f : 0);
        normal.setScale(width / normal.getWidth());
        return normal;
    }

    protected void initItemImage(Group base) {
        // A lost item shows neither a picture nor a count; only its frame and any later overlays
        // remain.
        if (LoginBonusManager.isLost(item)) {
            return;
        }
        final Actor actor = item();
        // A null comes from an unrecognized reward type, and the tile is then simply left without
        // a picture.
        if (actor == null) {
            return;
        }
        // The picture is enlarged 1.8 times on top of the scale item() gave it. An actor fitted to
        // 60 units therefore spans 108 units inside the 0.66-scaled base.
        actor.setScale(actor.getScaleX() * 1.8f);
        base.addActor(actor);
        PositionUtil.setCenter(actor, 0, 0);
    }

    protected void initCountLabel(Group base) {
        // Counts below 2 are hidden, so a single reward shows no "x1".
        if (item.itemValue < 2) {
            return;
        }
        if (LoginBonusManager.isLost(item)) {
            return;
        }
        final BoldEdgingTextObject countText = new BoldEdgingTextObject(rootStage, 128, 64);
        countText.setTouchable(Touchable.disabled);
        countText.setFont(2);
        countText.setColor(Color.WHITE);
        countText.setEdgeColor(ITEM_COUNT_TEXT_COLOR);
        countText.setText("x" + item.itemValue, 30, Align.left, -1);
        countText.setScale(countText.getScaleX() * 1.0f);
        base.addActor(countText);
        // The label is anchored to the base's bottom-right corner and pulled 15 units left and 5
        // units down.
        PositionUtil.setAnchor(countText, Align.bottomRight, -15, -5);
        disposables.add(countText);
    }

    /**
     * Maps itemType to a display actor. The flat icons draw their drop shadow before the image
     * itself. Deco, icon and item types parse itemCode with Integer.parseInt, which throws
     * NumberFormatException on a non-numeric code. Unknown types are logged and return null.
     */
    protected Actor item() {
        final TextureAtlas common = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
        final TextureAtlas itemAtlas = rootStage.assetManager.get(TextureAtlasConstants.ITEM, TextureAtlas.class);

        final String commonImageFormat = "common_icon_%s";
        switch (this.item.itemType) {
            case InfoData.RewardType.XP: {
                Image xp = new Image(common.findRegion(String.format(commonImageFormat, "XP"))) {
                    @Override
                    public void draw(Batch batch, float parentAlpha) {
                        ShadowUtils.drawShadow(this, batch, parentAlpha, 0.5f, 4f, -4f);
                        super.draw(batch, parentAlpha);
                    }
                };
                // XP, shell, ruby and ticket icons get fixed sizes or a fixed scale and skip
                // setScale, so the 60-unit fit does not apply to them.
                xp.setSize(60, 40.7f);
                return xp;
            }
            case InfoData.RewardType.SHELL: {
                Image money = new Image(common.findRegion(String.format(commonImageFormat, "money1"))) {
                    @Override
                    public void draw(Batch batch, float parentAlpha) {
                        ShadowUtils.drawShadow(this, batch, parentAlpha, 0.5f, 4f, -4f);
                        super.draw(batch, parentAlpha);
                    }
                };
                money.setSize(56, 56);
                return money;
            }
            case InfoData.RewardType.RUBY: {
                Image money = new Image(common.findRegion(String.format(commonImageFormat, "money2"))) {
                    @Override
                    public void draw(Batch batch, float parentAlpha) {
                        ShadowUtils.drawShadow(this, batch, parentAlpha, 0.5f, 4f, -4f);
                        super.draw(batch, parentAlpha);
                    }
                };
                money.setSize(56, 56);
                return money;
            }
            case InfoData.RewardType.ROULETTE_TICKET: {
                Image ticket = new Image(common.findRegion(String.format(commonImageFormat, "ticket"))) {
                    @Override
                    public void draw(Batch batch, float parentAlpha) {
                        ShadowUtils.drawShadow(this, batch, parentAlpha, 0.5f, 2f, -2f);
                        super.draw(batch, parentAlpha);
                    }
                };
                ticket.setScale(0.5f);
                return ticket;
            }
            case InfoData.RewardType.HOME_DECO: {
                HomeDecoImage deco = HomeDecoImage.createHomeDecoImage(rootStage.assetManager, Integer.parseInt(this.item.itemCode));
                setScale(deco);
                return deco;
            }
            case InfoData.RewardType.HOME_BG_DECO: {
                HomeBgDecoImage deco = HomeBgDecoImage.createHomeDecoImage(rootStage.assetManager, Integer.parseInt(this.item.itemCode));
                setScale(deco);
                return deco;
            }
            case InfoData.RewardType.SQUARE_DECO: {
                Group group = new Group();
                group.setSize(60, 60);
                SquareDecoThumbImage deco = new SquareDecoThumbImage(rootStage.assetManager, Integer.parseInt(this.item.itemCode));
                group.addActor(deco);
                // The scale is fitted on the thumbnail, but the fixed 60 x 60 group is what gets
                // returned and centred.
                setScale(deco);
                return group;
            }
            case InfoData.RewardType.ICON: {
                Group group = new Group();
                GeneralIcon generalIcon = new GeneralIcon(rootStage, GeneralIcon.IconType.ICON, Integer.parseInt(this.item.itemCode), 1f, true);
                group.addActor(generalIcon);
                // The group takes the icon's size, and the icon is placed 2 units above the
                // group's centre.
                group.setSize(generalIcon.getWidth(), generalIcon.getHeight());
                PositionUtil.setCenter(generalIcon, 0, 2);
                return group;
            }
            case InfoData.RewardType.ITEM:
            case InfoData.RewardType.EXPANSION:
            case InfoData.RewardType.DINNER:
            case InfoData.RewardType.EGG:
            case InfoData.RewardType.GOLD_EGG:
            case InfoData.RewardType.MATERIAL:
            case InfoData.RewardType.BG_COLOR_CHANGE_ITEM:
            case InfoData.RewardType.ISLAND_EXPANSION:
            case InfoData.RewardType.SQUARE_TRADE_TICKET:
                // The region name comes from the parsed code, so "12" gives "item12" and "007"
                // gives "item7". When no region exists, an empty 60 x 60 actor is returned so the
                // tile still has a picture slot of the usual size.
                TextureAtlas.AtlasRegion region = itemAtlas.findRegion(String.format("item%d", Integer.parseInt(this.item.itemCode)));
                if (region == null) {
                    Actor actor = new Actor();
                    actor.setSize(60, 60);
                    return actor;
                }
                Image image = new Image(region) {
                    @Override
                    public void draw(Batch batch, float parentAlpha) {
                        ShadowUtils.drawShadow(this, batch, parentAlpha, 0.55f, 2.5f, -2.5f);
                        super.draw(batch, parentAlpha);
                    }
                };
                setScale(image);
                return image;
            case InfoData.RewardType.DECO: {
                DecoImage deco = DecoImage.create(rootStage.assetManager, Integer.parseInt(this.item.itemCode));
                // The size is divided by the current scale before fitting. For example, a width of
                // 30 at scale 0.5 becomes 60, and setScale then measures that value.
                deco.setSize(deco.getWidth() / deco.getScaleX(), deco.getHeight() / deco.getScaleY());
                setScale(deco);
                return deco;
            }
            default:
                Logger.debug(String.format(
                        "Unexpected login bonus reward type[%d] is not defined(rewardType=%d, rewardCount=%d rewardId=%s).",
                        this.item.itemType, this.item.itemType, this.item.itemValue, this.item.itemCode));
                return null;
        }
    }

    /**
     * Fits the actor into a 60 x 60 box without changing its aspect ratio. Each axis larger than
     * 60 proposes 60 / size, otherwise it proposes the current scale on that axis, and the smaller
     * proposal is applied to both axes. For example, 120 x 80 gives 0.5 and 0.75, so 0.5 is used
     * and the actor becomes 60 x 40. A 30 x 30 actor keeps its current scale and is never
     * enlarged.
     */
    protected void setScale(Actor actor) {
        final float actorSize = 60;
        float scale = (actorSize < actor.getWidth()) ? actorSize / actor.getWidth() : actor.getScaleX();
        float scale2 = (actorSize < actor.getHeight()) ? actorSize / actor.getHeight() : actor.getScaleY();
        scale = (scale < scale2) ? scale : scale2;
        actor.setScale(scale);
    }

    protected void initCheckMark(Group base) {
        // Only items already received get the check mark.
        if (!item.isReceived) {
            return;
        }
        final TextureAtlas atlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
        final TextureAtlas.AtlasRegion ok = atlas.findRegion("common_icon_ok");
        AtlasImage check = new AtlasImage(ok) {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 5f, -5f);
                super.draw(batch, parentAlpha);
            }
        };
        check.setTouchable(Touchable.disabled);
        // The scale is the check image's width divided by the tile width of 140. For example, a
        // 70-unit-wide image gets a scale of 0.5.
        check.setScale(check.getWidth() / getWidth());
        base.addActor(check);
        PositionUtil.setCenter(check, 0, 0);
    }

    protected void initBlink(Group base) {
        if (!LoginBonusManager.canReceiveItem(item)) {
            return;
        }
        final TextureAtlas atlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
        final TextureAtlas.AtlasRegion buttonSquare = atlas.findRegion("common_button_square");

        blinkImage = new AtlasImage(buttonSquare) {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                // The shader is set only around this draw and then reset to null, so actors drawn
                // afterwards use the batch's default shader again.
                batch.setShader(SHADER_PROGRAM);
                super.draw(batch, parentAlpha);
                batch.setShader(null);
            }
        };

        blinkImage.setTouchable(Touchable.disabled);
        // The overlay is scaled to the base width. It then fades between alpha 0.85 and 0.1, each
        // fade taking 0.5 seconds, so one full cycle lasts a second and repeats forever.
        blinkImage.setScale(base.getWidth() / blinkImage.getWidth());
        blinkImage.setColor(Color.WHITE);
        blinkImage.addAction(Actions.forever(Actions.sequence(
                Actions.alpha(0.85f, 0.5f, Interpolation.fade),
                Actions.alpha(0.1f, 0.5f, Interpolation.fade)
        )));
        base.addActor(blinkImage);
        PositionUtil.setCenter(blinkImage, 0, 0);
    }

    private void initDarkness(Group group) {
        // Reuses the frame builders with the same insets and tints the copies black at half alpha.
        // The frames are therefore darkened along with everything drawn beneath them.
        final AtlasImage normal = getNormalFrameImage(group);
        normal.setColor(0f, 0f, 0f, 0.5f);
        group.addActor(normal);
        PositionUtil.setCenter(normal, 2, 0);

        if (!item.isSpecial) {
            return;
        }

        final AtlasImage special = getSpecialFrameImage(group);
        special.setColor(0f, 0f, 0f, 0.5f);
        group.addActor(special);
        PositionUtil.setCenter(special, 2, 0);
    }

    @Override
    public void dispose() {
        // The component's own disposal runs first, then each collected button or text object is
        // released.
        super.dispose();
        for (Disposable disposable : disposables) {
            disposable.dispose();
        }
    }
}
