/*
 * A bingo sheet square drawn as a button, which reads its state from a BingoQuestModel and reports
 * to its owning BingoSheetComponent. The button's own image and shadow are hidden. Inside
 * imageGroup it stacks a base square image, a cleared overlay, a selection highlight and a square
 * number, and on the button itself it adds a pulsing punchable overlay. refresh decides which of
 * these layers are visible from the model; it runs at the end of init and whenever the model calls
 * updateForReload. A click first checks expiry through the sheet, then punches when the quest is
 * COMPLETE or NOTIFIED, and then passes the click to the sheet. While the punchable overlay is
 * visible, a capture listener sends the press straight to onClick.
 */
package com.quatera.moo.scene.bingo;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.moo.component.AbstractButton;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.shader.ShaderProgramHolder;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.BingoQuestData;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.scene.bingo.model.BingoQuestModel;

public class BingoQuestComponent extends AbstractButton implements BingoQuestModel.BingoQuestModelObserver {
    /**
     * One single-color shader is shared by every square and used only when drawing the punchable
     * overlay.
     */
    private static final ShaderProgram SHADER_PROGRAM = ShaderProgramHolder.getSingleColorShader();
    /**
     * The int is read as RGBA8888, so alpha is FF and the colour is fully opaque.
     */
    private static final Color SQUARE_ID_COLOR = new Color(0xB50B33FF);
    /**
     * Every layer is drawn at 2 divided by the bingo atlas's BINGO_SCALE, so the square's size
     * follows that constant.
     */
    private static final float BASE_SCALE = 2f / TextureAtlasConstants.BINGO_SCALE;

    private Actor itemImage;
    private Actor punchableEffect;
    private final Array<Disposable> disposables;

    private final BingoQuestModel bingoQuestModel;
    /**
     * The sheet provides the expiry check, the model used for punching, and the onClick and
     * onPunched callbacks.
     */
    private final BingoSheetComponent parent;
    private Actor punchedItemImage;
    private Actor selectingItemImage;

    public BingoQuestComponent(RootStage rootStage, BingoSheetComponent parent, BingoQuestModel bingoQuestModel) {
        // super needs the region before this constructor body runs, so a static helper looks it up
        // from the stage's asset manager.
        super(rootStage, getAtlasRegion(rootStage));
        disposables = new Array<>();
        this.bingoQuestModel = bingoQuestModel;
        this.parent = parent;

        // The button, imageGroup and touchArea all get the scaled base-square size, so the hit
        // area matches the drawn square. The stock image and shadow are hidden because the layers
        // added in init draw the square instead.
        setSize(calcWidth(), calcHeight());
        image.setVisible(false);
        shadow.setVisible(false);
        imageGroup.setSize(calcWidth(), calcHeight());
        PositionUtil.setAnchor(imageGroup, Align.center, 0, 0);
        touchArea.setSize(calcWidth(), calcHeight());
    }

    private float calcWidth() {
        // This relies on image already holding the bingo_square region passed to super.
        return image.getWidth() * BASE_SCALE;
    }

    private float calcHeight() {
        return image.getHeight() * BASE_SCALE;
    }
    
    private static TextureAtlas.AtlasRegion getAtlasRegion(RootStage rootStage) {
        final TextureAtlas textureAtlas = rootStage.assetManager.get(TextureAtlasConstants.BINGO, TextureAtlas.class);
        return textureAtlas.findRegion("bingo_square");
    }

    @Override
    public void init() {
        super.init();
        // The shadow is hidden again after super.init; each layer draws its own shadow.
        shadow.setVisible(false);
        // The order matters. refresh needs itemImage, punchedItemImage and punchableEffect to
        // exist, and later additions draw on top, so the highlight covers the cleared overlay and
        // the number sits above both.
        initItemImage();
        initClearedItemImage();
        initSelectingImage();
        initSquareId();
        initPunchableEffect();
        refresh();

        // The free cell is disabled.
        setEnabled(!bingoQuestModel.isFreeCell());

        // 穴開け可能なときはタップを横取りしてそのまま穴を開ける
        addCaptureListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                if (punchableEffect.isVisible()) {
                    Logger.debug("穴開け可能時のタップ");
                    event.stop();
                    onClick();
                    return false;
                }
                return true;
            }
        });
    }

    private void initItemImage() {
        TextureAtlas atlas = rootStage.assetManager.get(TextureAtlasConstants.BINGO);
        String regionName = getRegionName();
        itemImage = new AtlasImage(atlas.findRegion(regionName)) {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 3f, -3f);
                super.draw(batch, parentAlpha);
            }
        };
        itemImage.setScale(BASE_SCALE);
        imageGroup.addActor(itemImage);
        PositionUtil.setCenter(itemImage, 0, 0);
    }

    /**
     * A free cell uses the free art even if punched; otherwise punched squares use the cleared art
     * and all others use the plain square.
     */
    private String getRegionName() {
        if (bingoQuestModel.isFreeCell()) {
            return "bingo_square_free";
        } else if (bingoQuestModel.hasBeenPunched()) {
            return "bingo_square_cleared";
        } else {
            return "bingo_square";
        }
    }

    private void initClearedItemImage() {
        TextureAtlas atlas = rootStage.assetManager.get(TextureAtlasConstants.BINGO);
        // The cleared overlay is always created, and refresh alone switches it on or off.
        punchedItemImage = new AtlasImage(atlas.findRegion("bingo_square_cleared")) {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 3f, -3f);
                super.draw(batch, parentAlpha);
            }
        };
        punchedItemImage.setScale(BASE_SCALE);
        imageGroup.addActor(punchedItemImage);
        PositionUtil.setCenter(punchedItemImage, 0, 0);
    }

    private void initSelectingImage() {
        TextureAtlas atlas = rootStage.assetManager.get(TextureAtlasConstants.BINGO);
        selectingItemImage = new AtlasImage(atlas.findRegion("bingo_square_selected")) {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 3f, -3f);
                super.draw(batch, parentAlpha);
            }
        };
        selectingItemImage.setScale(BASE_SCALE);
        imageGroup.addActor(selectingItemImage);
        PositionUtil.setCenter(selectingItemImage, 0, 0);
        // The highlight stays hidden until check(true) is called.
        selectingItemImage.setVisible(false);
    }

    private void initSquareId() {
        // Free cells show no number.
        if (bingoQuestModel.isFreeCell()) {
            return;
        }
        final TextObject squareIdText = new TextObject(rootStage, 64, 64);
        squareIdText.setFont(1);
        squareIdText.setColor(SQUARE_ID_COLOR);
        squareIdText.setText(String.valueOf(bingoQuestModel.getSquareId()), 40, 0, -1);
        // The number is laid out at size 40 and then doubled by actor scale.
        squareIdText.setScale(2);
        imageGroup.addActor(squareIdText);
        disposables.add(squareIdText);
        PositionUtil.setAnchor(squareIdText, Align.center, -4, -3);
    }

    private void initPunchableEffect() {
        TextureAtlas atlas = rootStage.assetManager.get(TextureAtlasConstants.BINGO, TextureAtlas.class);
        (punchableEffect = new AtlasImage(atlas.findRegion("bingo_square_cleared")) {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                batch.setShader(SHADER_PROGRAM);
                super.draw(batch, parentAlpha);
                batch.setShader(null);
            }
        }).setTouchable(Touchable.disabled);
        punchableEffect.setScale(BASE_SCALE);
        punchableEffect.setColor(Color.WHITE);
        punchableEffect.addAction(Actions.forever(
                Actions.sequence(
                        Actions.alpha(0.85f, 0.5f, Interpolation.fade),
                        Actions.alpha(0.1f, 0.5f, Interpolation.fade)
                )
        ));
        // The overlay is added to the button rather than imageGroup, so it is drawn above all the
        // imageGroup layers.
        addActor(punchableEffect);
        PositionUtil.setCenter(punchableEffect, 0, 0);
    }

    /**
     * This swaps the base image for the highlight and leaves punchedItemImage as refresh last set
     * it.
     */
    public void check(boolean checked) {
        itemImage.setVisible(!checked);
        selectingItemImage.setVisible(checked);
    }

    public BingoQuestModel getBingoQuestModel() {
        return bingoQuestModel;
    }

    @Override
    public void onClick() {
        // An expired quest only shows the expiry dialog; no punch happens and the sheet's onClick
        // is skipped.
        if (parent.hasExpiredThatBingoQuest()) {
            parent.showBingoQuestExpiredAnnouncementDialog();
            return;
        }
        // Both COMPLETE and NOTIFIED count as cleared for punching. The sheet's onClick runs
        // afterwards whether or not a punch took place.
        if (bingoQuestModel.getBingoQuestState() == BingoQuestData.BingoQuestState.COMPLETE
                || bingoQuestModel.getBingoQuestState() == BingoQuestData.BingoQuestState.NOTIFIED) {
            punchHole();
        }
        parent.onClick(this);
    }

    private void punchHole() {
        // The punch goes through the sheet's model. onPunched fires only if the state actually
        // became PUNCHED, so a punch that fails leaves the sheet with just the ordinary click.
        parent.model.punchBingoQuest(bingoQuestModel);
        if (bingoQuestModel.getBingoQuestState() != BingoQuestData.BingoQuestState.PUNCHED) {
            return;
        }
        this.parent.onPunched(this);
    }

    public void refresh() {
        // Free or unpunched squares show the base image, and punched squares show only the cleared
        // overlay.
        if (bingoQuestModel.isFreeCell() || !bingoQuestModel.hasBeenPunched()) {
            itemImage.setVisible(true);
            punchedItemImage.setVisible(false);
        } else {
            itemImage.setVisible(false);
            punchedItemImage.setVisible(true);
        }

        // The pulse is shown only for a square that is not free, has been cleared and has not yet
        // been punched, which is also when the capture listener takes over taps.
        if (!bingoQuestModel.isFreeCell() && bingoQuestModel.hasCleared() && !bingoQuestModel.hasBeenPunched()) {
            punchableEffect.setVisible(true);
        } else {
            punchableEffect.setVisible(false);
        }
    }

    @Override
    public void updateForReload() {
        Logger.debug("更新通知受け取り マス番号=" + bingoQuestModel.getSquareId());
        refresh();
    }
}
