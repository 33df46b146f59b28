/*
 * Builds one pressable candidate tile for the party scene from a character and an optional reward
 * item. init stacks a standing character image, a CharaStatus and, when an item is given, an item
 * image with a hidden base, then adds a hidden name-and-collection balloon and registers the tile
 * with the parent as a drag source. Pressing enlarges the tile, shows the balloon, plays a sound
 * and asks the parent to show the location background; releasing undoes all of that.
 * showMaterialItem and hideMaterialItem swap between the character view and the item view, and
 * they work only on tiles built with an item.
 */
package com.quatera.moo.scene.party.candidate;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.BubbleObject;
import com.quatera.moo.component.CharaImage;
import com.quatera.moo.component.CharaStatusIcon;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.staticdata.Chara;
import com.quatera.moo.entity.staticdata.Item;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.CollectionManager;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.scene.party.CharaStatus;
import com.quatera.moo.scene.party.PartyScene;
import com.quatera.moo.scene.party.PartyUtil;

/**
 * 招待者候補
 */
public class CandidateChara extends AbstractComponent {
    /**
     * Popup holding the character name and collection status; it is hidden except while the tile
     * is held down.
     */
    public Group balloon;
    public final Chara chara;
    /**
     * Null means the tile has no item view; materialBase and materialImage are created only when
     * this is non-null.
     */
    public final Item item;

    private final RootStage rootStage;
    /**
     * Holds the name TextObject from makeIntimacyLevelInfo, released in dispose.
     */
    private final Array<Disposable> disposeItem = new Array<>();

    private final PartyScene parent;

    public CharaStatus status;
    private CharaImage charaImage;
    private Group charaIcon;
    private TextureAtlas commonAtlas;
    private AtlasImage materialBase;
    private AtlasImage materialImage;

    public CandidateChara(RootStage rootStage, Chara chara, PartyScene parent, Item item) {
        this.rootStage = rootStage;
        this.chara = chara;
        this.parent = parent;
        this.item = item;
    }

    @Override
    public void init() {
        // The origin sits at bottom centre, so the 1.2 scale on touch grows the tile upward and
        // evenly to both sides.
        setSize(272f, 200f);
        setOrigin(Align.bottom);

        commonAtlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);

        addActor(charaIcon = makeCharaIcon());
        PositionUtil.setAnchor(charaIcon, Align.bottom, 0, -15f);

        addActor(status = new CharaStatus(parent, chara));
        // 200/110 is about 1.82, so the status widget is enlarged to fit the 200-high tile.
        status.setScale(200f / 110f);
        PositionUtil.setAnchor(status, Align.bottom, 0, -10f);

        if (item != null) {
            final TextureAtlas homeCreateAtlas = rootStage.assetManager.get("image/home_create/home_create.txt", TextureAtlas.class);
            final TextureAtlas.AtlasRegion materialBase = homeCreateAtlas.findRegion("create_base");

            this.materialBase = new AtlasImage(materialBase);
            this.materialBase.setScale(0.675f);
            addActor(this.materialBase);
            PositionUtil.setAnchor(this.materialBase, Align.center, 0, 0);
            this.materialBase.setVisible(false);

            Group g = makeMaterialItem();
            // 1.82 × 150 is about 272.7, so the item row spans roughly the tile's 272 width.
            g.setSize(status.getScaleX() * 150f, g.getHeight());
            addActor(g);
            // Places the item row directly above the scaled status widget.
            PositionUtil.setAnchor(g, Align.bottom, 0, status.getHeight() * status.getScaleY());
            // Shifts the character icon right by the item image's scaled width and keeps its y.
            // This needs makeMaterialItem to have run first, since that call assigns
            // materialImage.
            PositionUtil.setAnchor(charaIcon, Align.bottomLeft, materialImage.getWidth() * materialImage.getScaleX(), charaIcon.getY());
        }

        addActor(balloon = makeIntimacyLevelInfo());
        // The offset grows with the balloon's scaled height plus 30 and shrinks by the room left
        // above the icon in the 200-high tile, so charaIcon must already exist.
        PositionUtil.setAnchor(balloon, Align.top, 0, balloon.getHeight() * balloon.getScaleY() + 30 - (getHeight() - charaIcon.getHeight()));
        balloon.setVisible(false);

        // Registered only after all children exist, so the parent sees a fully built tile.
        parent.registerCandidateDragSource(this);

        addListener(new ActorGestureListener() {
            @Override
            public void touchDown(final InputEvent event, final float x, final float y, final int pointer, final int button) {
                // The press shows the balloon and hides the status event icon, enlarges the tile
                // and turns on the location background; touchUp reverses each of these steps.
                balloon.setVisible(true);
                status.hideEventIconIfEventTarget();
                rootStage.seManager.play("se/hold.wav");
                setScale(1.2f);
                parent.showLocationBackground();
            }

            @Override
            public void touchUp(final InputEvent event, final float x, final float y, final int pointer, final int button) {
                // Scale is reset to exactly 1.0 rather than to any earlier value.
                setScale(1.0f);
                balloon.setVisible(false);
                status.showEventIconIfEventTarget();
                parent.hideLocationBackground();
            }
        });
    }

    /**
     * Callable only when item was non-null at init; otherwise materialBase is null. Hides the
     * character parts and centres the item image 35 above the middle on its base.
     */
    public void showMaterialItem() {
        charaIcon.setVisible(false);
        status.setVisible(false);
        balloon.setVisible(false);
        materialBase.setVisible(true);
        PositionUtil.setAnchor(materialImage, Align.center, 0, 35);
    }

    /**
     * Reverses showMaterialItem but leaves the balloon hidden; the balloon returns only on the
     * next press.
     */
    public void hideMaterialItem() {
        charaIcon.setVisible(true);
        status.setVisible(true);
        materialBase.setVisible(false);
        PositionUtil.setAnchor(materialImage, Align.bottomLeft, 0, 0);
    }

    @Override
    public void dispose() {
        for (Disposable disposable : disposeItem) {
            disposable.dispose();
        }
    }

    private Group makeCharaIcon() {
        Group result = new Group();

        final TextureAtlas.AtlasRegion region = PartyUtil.getRegionStandingChara(rootStage, chara);
        // The group is sized from the standing region's pixel size times 6 divided by SCALE_DL1.
        // The CharaImage is then bottom-anchored inside it.
        result.setSize(region.getRegionWidth() * 6f / TextureAtlasConstants.SCALE_DL1, region.getRegionHeight() * 6f / TextureAtlasConstants.SCALE_DL1);
        result.addActor(charaImage = new CharaImage(rootStage.assetManager, chara, 8));

        PositionUtil.setAnchor(charaImage, Align.bottom, 0, 0);
        return result;
    }

    private Group makeIntimacyLevelInfo() {
        Group result = new Group();

        Group speechBubble = makeBalloon();
        result.setSize(speechBubble.getWidth() * speechBubble.getScaleX(), speechBubble.getHeight() * speechBubble.getScaleY());
        result.addActor(speechBubble);
        PositionUtil.setCenter(speechBubble, 0, 0);

        TextObject text = new TextObject(rootStage, 256, 64);
        text.setScale(1f);
        text.setFont(1);
        // The first render uses size 24. If the measured result reaches the 256×64 text box in
        // either dimension, for example a name measuring 280 wide, the name is rendered again at
        // 18.
        int[] rect = text.setText(chara.getName(rootStage.gameData.sessionData.lang), 24f, Align.center, Color.BLACK, -1);

        if (rect[0] >= 256 || rect[1] >= 64) {
            rect = text.setText(chara.getName(rootStage.gameData.sessionData.lang), 18f, Align.center, Color.BLACK, -1);
        }
        result.addActor(text);
        PositionUtil.setAnchor(text, Align.center, 0, 0);

        disposeItem.add(text);
        // Built after result is sized, so the status row matches the squashed bubble's scaled
        // size.
        Group charaStatus = makeStatus(result.getWidth(), result.getHeight());
        result.addActor(charaStatus);
        PositionUtil.setCenter(charaStatus, 5, -13);

        return result;
    }

    private Group makeBalloon() {
        Group group = new BubbleObject(rootStage);

        // The bubble is squashed to 60% height, and makeIntimacyLevelInfo sizes its group from
        // these scaled dimensions.
        group.setScale(1, 0.6f);
        return group;
    }

    private Group makeStatus(float width, float height) {
        Group result = new Group();
        result.setSize(width, height);

        final CollectionManager.CharaStatus status = CollectionManager.getCharaStatus(rootStage.gameData, chara.id);
        // Statuses other than VISITOR and RESIDENT fall through and leave the group empty, with no
        // star or icon.
        switch (status) {
            case VISITOR:
                makeVisitorStatus(result);
                break;
            case RESIDENT:
                makeResidentStatus(result);
                break;
        }
        return result;
    }

    private void makeResidentStatus(Group result) {
        // Residents get the coloured star and one resident icon.
        AtlasImage star = makeBrightStar();
        result.addActor(star);
        PositionUtil.setAnchor(star, Align.left, 80, 3);

        CharaStatusIcon icon = new CharaStatusIcon(rootStage, CollectionManager.CharaStatus.RESIDENT);
        result.addActor(icon);
        PositionUtil.setAnchor(icon, Align.left, 120, 0);
    }

    private void makeVisitorStatus(Group result) {
        // Visitors get the half-transparent black star, a visitor icon left of centre and a
        // resident icon built with the extra true flag to the right.
        AtlasImage star = makeFaintStar();
        result.addActor(star);
        PositionUtil.setAnchor(star, Align.left, 20, 3);

        CharaStatusIcon icon = new CharaStatusIcon(rootStage, CollectionManager.CharaStatus.VISITOR);
        result.addActor(icon);
        PositionUtil.setAnchor(icon, Align.center, (-icon.getWidth() / 2) + 10, 0);

        CharaStatusIcon friendIcon = new CharaStatusIcon(rootStage, CollectionManager.CharaStatus.RESIDENT, true);
        result.addActor(friendIcon);
        PositionUtil.setAnchor(friendIcon, Align.center, friendIcon.getWidth() / 2 + 10, 0);
    }

    private Group makeMaterialItem() {
        Group result = new Group();

        TextureAtlas itemAtlas = rootStage.assetManager.get(TextureAtlasConstants.ITEM);
        TextureAtlas.AtlasRegion region = itemAtlas.findRegion("item" + item.id);

        materialImage = new AtlasImage(region) {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                // The shadow is drawn first so it sits under the item image, offset by 5 right and
                // 5 down.
                ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.45f, 5f, -5f);
                super.draw(batch, parentAlpha);
            }
        };
        materialImage.setScale(0.75f);

        result.addActor(materialImage);
        PositionUtil.setAnchor(materialImage, Align.bottomLeft, 0, 0);

        return result;
    }

    private AtlasImage makeFaintStar() {
        AtlasImage star = makeStar();
        // Black at half alpha, so the visitor star reads as dimmed next to the resident star.
        star.setColor(new Color(0f, 0f, 0f, 0.5f));
        return star;
    }

    private AtlasImage makeBrightStar() {
        AtlasImage star = makeStar();
        star.setColor(new Color(0.98039216f, 0.73333335f, 0f, 1f));
        return star;
    }

    /**
     * Both star kinds share this half-scale region and its shadow; only their colour differs.
     */
    private AtlasImage makeStar() {
        TextureAtlas.AtlasRegion region = commonAtlas.findRegion("collection_icon_star");
        AtlasImage star = new AtlasImage(region) {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 2f, -2f);
                super.draw(batch, parentAlpha);
            }
        };
        star.setScale(0.5f);
        return star;
    }

    /**
     * Toggles only the CharaImage, leaving the icon group's size and the tile layout unchanged.
     */
    public void showCharaImage() {
        charaImage.setVisible(true);
    }

    public void hideCharaImage() {
        charaImage.setVisible(false);
    }
}
