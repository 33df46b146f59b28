/*
 * Draws one reward cell: a tinted background, a tinted outer edge, the reward icon, a count for
 * reward types other than deco, home and home_bg, the position number and a star. The constructor
 * only creates the base images and fetches the icon; init adds and lays out everything, so the
 * model's flags at init time decide what is visible. The edge is hidden when the cell is not
 * complete or has a new star, and the star is hidden under the same condition for reward cells.
 * The new star is added hidden and is reachable through getNewStar.
 */
package com.quatera.moo.scene.collection.component.reward;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.BitmapTextObject;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.scene.collection.layout.Star;

public class RewardItem extends AbstractComponent {
    /**
     * Cell size. RewardComponent uses it as the column step and row height of its grid.
     */
    static final float WIDTH = 181;
    static final float HEIGHT = 180;

    private final RootStage rootStage;
    private final RewardItemModel model;
    /**
     * Source of the shared background and edge regions; copy passes it on.
     */
    private final RewardComponent compo;
    /**
     * Text objects made in init, released by dispose.
     */
    private final Array<Disposable> disposeItems = new Array<Disposable>();
    private final AtlasImage baseImage;
    public final AtlasImage outerEdgeImage;

    private Actor iconImage;
    private Star star;
    private Star newStar;

    public RewardItem(final RootStage rootStage, final RewardItemModel model, final RewardComponent compo) {
        this.rootStage = rootStage;
        this.model = model;
        this.compo = compo;

        // Only reward cells get an icon; init touches iconImage only under the same check.
        if (model.isReward()) {
            this.iconImage = model.getIconImage(rootStage);
        }
        baseImage = new AtlasImage(compo.baseRegion);
        outerEdgeImage = new AtlasImage(compo.edgeRegion);
        setSize(WIDTH, HEIGHT);
    }

    @Override
    public void init() {
        addActor(baseImage);
        PositionUtil.setCenter(baseImage, 0, 0);
        baseImage.setColor(model.getBgColor());

        addActor(outerEdgeImage);
        PositionUtil.setCenter(outerEdgeImage, 0, 0);
        outerEdgeImage.setColor(model.getOuterEdgeColor());

        if (!model.isComplete() || model.isNewStar()) {
            outerEdgeImage.setVisible(false);
        }

        if (model.isReward()) {
            addActor(iconImage);
            // shell and ruby icons keep their own scale; the other types are sized against the 180
            // cell height.
            switch (model.getRewardType()) {
                case shell:
                case ruby:
                    PositionUtil.setCenter(iconImage, 0, 0);
                    break;
                case item:
                    // Half the cell height: an icon 120 high at scale 1 gets 90 / 120 * 1 = 0.75.
                    final float scale = (getHeight() * 0.5f) / iconImage.getHeight() * iconImage.getScaleY();
                    iconImage.setScale(scale);
                    PositionUtil.setCenter(iconImage, 0, 0);
                    break;
                case deco:
                case home:
                    // Divides out the current scale first, then fits to 66 % of the cell; e.g. a
                    // 200-high icon gets 118.8 / 200 = 0.594.
                    iconImage.setSize(iconImage.getWidth() / iconImage.getScaleX(), iconImage.getHeight() / iconImage.getScaleY());
                    final float deco_scale = (getHeight() * 0.66f) / iconImage.getHeight();
                    iconImage.setScale(deco_scale);
                    PositionUtil.setCenter(iconImage, 0, 0);
                    break;
                case home_bg:
                    // Same 66 % fit, without first dividing out the icon's current scale.
                    final float deco_bg_scale = (getHeight() * 0.66f) / iconImage.getHeight();
                    iconImage.setScale(deco_bg_scale);
                    PositionUtil.setCenter(iconImage, 0, 0);
                    break;
            }

            //デコ・ホーム報酬はテキスト表示なし
            if (model.getRewardType() != RewardItemModel.RewardType.deco &&
                    model.getRewardType() != RewardItemModel.RewardType.home &&
                    model.getRewardType() != RewardItemModel.RewardType.home_bg) {
                final TextObject textObject = new TextObject(rootStage, 256, 64);
                disposeItems.add(textObject);
                int fontSize = 33;
                final String text = "x" + model.collection.reward_number;
                // Shrinks from size 33 one step at a time until the text is narrower than 60 % of
                // the cell (108.6 of 181); if it never fits, the loop ends with the text as set at
                // size 1.
                while (fontSize > 0) {
                    final int[] size = textObject.setText(text, fontSize, 0, Color.BLACK, -1);
                    if (size[0] < getWidth() * 0.6f) {
                        break;
                    }
                    fontSize--;
                }
                addActor(textObject);
                PositionUtil.setAnchor(textObject, Align.bottom, 0, 5);
            }
        }

        final BitmapTextObject positionText = new BitmapTextObject(rootStage, 32, 32);
        disposeItems.add(positionText);
        // The model's 1-based position, drawn at the top-left.
        positionText.setText(Integer.toString(model.position), 40, 5, -1);
        positionText.setColor(Color.BLACK);
        addActor(positionText);
        PositionUtil.setAnchor(positionText, Align.topLeft, 8, -10);

        star = model.getStar(rootStage);
        if (model.isReward() && (!model.isComplete() || model.isNewStar())) {
            star.setVisible(false);
        }
        addActor(star);
        PositionUtil.setCenter(star, 0, 0);

        // Only new-star cells get this actor; otherwise newStar stays null.
        if (model.isNewStar()) {
            newStar = model.getNewStar(rootStage);
            addActor(newStar);
            PositionUtil.setCenter(newStar, 0, 0);
            newStar.setVisible(false);
        }
    }

    public RewardItemModel getModel() {
        return model;
    }

    public Star getStar() {
        return star;
    }

    public Star getNewStar() {
        return newStar;
    }

    public int getPosition() {
        return model.position;
    }

    /**
     * A fresh item sharing the model and component; its children are added only when init runs on
     * it.
     */
    public RewardItem copy() {
        return new RewardItem(rootStage, model, compo);
    }

    @Override
    public void dispose() {
        // Releases the count TextObject and the page-number text only; the other images are not disposed here.
        for (final Disposable disposable : disposeItems) {
            disposable.dispose();
        }
    }

}
