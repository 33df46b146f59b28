/*
 * Lays out the event's target characters as a horizontally scrollable row of cells, four per
 * visible page. init filters the model's character ids, builds one TargetChara cell per valid id,
 * centres a short row, and adds scroll arrows only when there are more than four cells. Each cell
 * shows either a dark silhouette with a question mark or the character with a heart, a progress
 * count out of 100 and an up icon. The cells register their text objects in the outer component's
 * list, which dispose() releases.
 */
package com.quatera.moo.scene.event.layout;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup2;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.BitmapTextObject;
import com.quatera.moo.component.EdgingTextObject;
import com.quatera.moo.component.ScrollPaneH;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.staticdata.CharaHolder;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.CollectionManager;
import com.quatera.moo.logic.EventManager;
import com.quatera.moo.scene.event.model.EventModel;

public class CharaComponent extends AbstractComponent {

    /**
     * Each cell is a quarter of the component width, so four cells fill the pane. The same count
     * decides whether the row is centred and whether arrows and scrolling appear.
     */
    private static final int CHARAS_PER_PAGE = 4;

    private final RootStage rootStage;
    private final EventModel model;
    /**
     * Shared by every TargetChara cell, since the inner class adds to the outer instance's list.
     */
    private final Array<Disposable> disposables = new Array<>();

    public CharaComponent(RootStage rootStage, EventModel _model) {
        this.rootStage = rootStage;
        model = _model;
    }

    @Override
    public void init() {
        // Reads the parent's size, so the component must already be attached when init runs. For
        // example, a 1000x600 parent gives 780x180.
        this.setSize(getParent().getWidth() * 0.78f, getParent().getHeight() * 0.3f);
        final HorizontalGroup2 charaContainer = new HorizontalGroup2();
        for (String id : model.getCharaIds()) {
            int numId;
            // A non-numeric id, a failed lookup or an enable_flag of 0 skips the character. Any
            // exception here is logged at debug level and the loop continues with the next id.
            try {
                numId = Integer.parseInt(id);
                if (CharaHolder.INSTANCE.findById(numId).enable_flag == 0) {
                    continue;
                }
            } catch (Exception e) {
                Logger.debug("Failed to find chara id=" + id + ".", e);
                continue;
            }
            try {
                final TargetChara targetChara = new TargetChara(numId);
                // The cell gets its size before it is added, because TargetChara.init fits the
                // portrait to this width and height.
                targetChara.setSize(getWidth() / (float) CHARAS_PER_PAGE, getHeight());
                charaContainer.addActor(targetChara);
                PositionUtil.setAnchor(targetChara, Align.top, 0, 0);
            } catch (Exception e) {
                Logger.debug("Failed to create TargetChara.", e);
            }
        }
        // The row takes its preferred width, which can be wider than the pane; that extra width is
        // what the pane scrolls across.
        charaContainer.setSize(charaContainer.getPrefWidth(), getHeight());
        if (charaContainer.getChildren().size < CHARAS_PER_PAGE) {
            float charaWidth = getWidth() / (float) CHARAS_PER_PAGE;
            // Centres a short row. For example, width 400 with 2 cells gives cells of 100 and a left
            // pad of (400 - 200) / 2 = 100.
            float padLeft = (getWidth() - charaWidth * charaContainer.getChildren().size) / 2f;
            charaContainer.padLeft(padLeft);
        }
        final ScrollPaneH paneH = new ScrollPaneH(rootStage, charaContainer);
        paneH.setSize(getWidth(), getHeight());
        this.addActor(paneH);
        PositionUtil.setCenter(paneH, 0, 0);
        // The arrows are added to this component rather than to the pane, at half scale and pinned
        // to its edges. With four or fewer cells, scrolling is disabled in both directions.
        if (charaContainer.getChildren().size > CHARAS_PER_PAGE) {
            AtlasImage[] arrowImages = paneH.getAtlasImageArrows();
            this.addActor(arrowImages[0]);
            this.addActor(arrowImages[1]);
            arrowImages[0].setScale(arrowImages[0].getScaleX() * 0.5f);
            arrowImages[1].setScale(arrowImages[1].getScaleX() * 0.5f);
            PositionUtil.setAnchor(arrowImages[0], Align.left, 0, 0);
            PositionUtil.setAnchor(arrowImages[1], Align.right, 0, 0);
        } else {
            paneH.setScrollingDisabled(true, true);
        }
    }

    @Override
    public void dispose() {
        for (Disposable disposable : disposables) {
            disposable.dispose();
        }
    }

    /**
     * A single character cell. Its look depends on isSilhouette and on the progress value fixed at
     * construction.
     */
    private class TargetChara extends AbstractComponent {

        private final int charaId;
        private final int progress;
        private TextureAtlas charaAtlas;

        public TargetChara(int charaId) {
            this.charaId = charaId;
            // In a PARTY_HEART event the status-based progress is used as it is. Otherwise
            // collection progress is capped at 100, so 130 would show as 100.
            if (EventManager.getCurrentEventType(rootStage.gameData) == EventManager.EventType.PARTY_HEART) {
                progress = CollectionManager.getCharaProgressInStatus(rootStage.gameData, charaId);
            } else {
                progress = Math.min(100, CollectionManager.getCharaProgress(rootStage.gameData, charaId));
            }
        }

        @Override
        public void init() {
            charaAtlas = rootStage.assetManager.get(TextureAtlasConstants.CHARA, TextureAtlas.class);
            final AtlasImage charaBase = makeCharaImage(charaId);
            this.addActor(charaBase);
            PositionUtil.setAnchor(charaBase, Align.bottom, 0, 0);

            if (isSilhouette()) {
                charaBase.setColor(0f, 0f, 0f, 0.64f);
                final BitmapTextObject question = new BitmapTextObject(rootStage, 64, 64);
                disposables.add(question);
                question.setText("?", 30, 0, -1);
                this.addActor(question);
                PositionUtil.setCenter(question, 0, 0);
            }

            if (!isSilhouette()) {
                final TextureAtlas commonAtlas = rootStage.assetManager.get("image/common.txt");
                TextureAtlas.AtlasRegion iconRegion = commonAtlas.findRegion("common_icon_smallheart");

                final AtlasImage smallHeart = new AtlasImage(iconRegion);
                smallHeart.setScale(0.7f);
                this.addActor(smallHeart);
                // The heart moves right by 7 px for each digit the number is short of three, to
                // follow the space-padded text. Progress 5 gives (3 - 1) * 7 = 14, and 100 gives
                // 0.
                PositionUtil.setAnchor(smallHeart, Align.bottomLeft, (3 - String.valueOf(progress).length()) * 7, 2);
                {
                    EdgingTextObject progressText = new EdgingTextObject(rootStage, 128, 32);
                    disposables.add(progressText);
                    progressText.setFont(2);
                    progressText.setEdgeColor(Color.WHITE);
                    // %3d pads the number to three characters, so 5 renders as "  5/100".
                    progressText.setText(String.format("%3d/100", progress), 26.0f, 0, new Color(0.058823529411764705f, 0.4196078431372549f, 0.7254901960784313f, 1), -1);
                    this.addActor(progressText);
                    PositionUtil.setAnchor(progressText, Align.bottom, 0, -2);
                }
                final TextureAtlas atlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
                iconRegion = atlas.findRegion("common_icon_up");

                final AtlasImage smallUp = new AtlasImage(iconRegion);
                smallUp.setScale(0.6f);
                this.addActor(smallUp);

                PositionUtil.setAnchor(smallUp, Align.bottomRight, -12, 15);
            }
        }

        /**
         * True when the uncapped collection progress is 0, or during a PARTY_HEART event when the
         * character's status is FRIEND.
         */
        private boolean isSilhouette() {
            if (CollectionManager.getCharaProgress(rootStage.gameData, charaId) == 0) {
                return true;
            }
            return EventManager.getCurrentEventType(rootStage.gameData) == EventManager.EventType.PARTY_HEART
                    && CollectionManager.getCharaStatus(rootStage.gameData, charaId) == CollectionManager.CharaStatus.FRIEND;
        }

        private AtlasImage makeCharaImage(int id) {
            // Region names follow the id-6-1 pattern, so character 12 looks up "12-6-1".
            final String keyString = String.format("%d-%d-%d", id, 6, 1);
            final TextureAtlas.AtlasRegion charaRegion = charaAtlas.findRegion(keyString);
            final AtlasImage charaBase = new AtlasImage(charaRegion);
            final float baseScale = 0.66f;
            charaBase.setScale(baseScale);
            float currentScale = baseScale;
            // The scale starts at 0.66, then the height is capped at the cell height minus 10, and
            // after that the width at the cell width using the possibly reduced scale. For a 400
            // px tall region in a 200 px cell, 400 * 0.66 = 264 exceeds 190, so the scale becomes
            // 190 / 400 = 0.475.
            if (charaRegion.getRegionHeight() * baseScale > getHeight() - 10) {
                currentScale = (getHeight() - 10) / (float) charaRegion.getRegionHeight();
                charaBase.setScale(currentScale);
            }
            if (charaRegion.getRegionWidth() * currentScale > getWidth()) {
                currentScale = getWidth() / charaRegion.getRegionWidth();
                charaBase.setScale(currentScale);
            }
            return charaBase;
        }
    }
}
