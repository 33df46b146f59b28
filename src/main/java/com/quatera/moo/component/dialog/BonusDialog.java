/*
 * Shows a reward dialog in the mini common window: a localized title, then either one reward's
 * icon and count or, when there are several, one line of text built from the reward count. It also
 * has an info button and a close button. The info button queues an InfoScene over farmScene and
 * closes this dialog and up to two enclosing scenes without animation. While farmScene reports
 * tutorial_2, the close button is hidden, back does nothing, and after 1.5 s an arrow is pointed
 * at the info button.
 */
package com.quatera.moo.component.dialog;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.BitmapTextObject;
import com.quatera.moo.component.CloseButton;
import com.quatera.moo.component.CommonSmallButton;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SceneObject;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.info.InfoScene;

public class BonusDialog extends CommonWindow {
    /**
     * Size of the single-reward group; the icon is scaled so that its width becomes ICON_WIDTH.
     */
    private static final float ITEM_WIDTH = 150;
    private static final float ITEM_HEIGHT = 100;
    private static final float ICON_WIDTH = 90;

    protected TextObject title;
    protected TextObject label;
    protected Actor iconImage;
    protected BitmapTextObject countLabel;
    /**
     * Must not be empty: with size 0 the single-reward branch still reads get(0) and fails.
     */
    private final Array<BonusItemRow> models;
    private final FarmScene farmScene;
    private final boolean showInfoButton;

    public BonusDialog(RootStage rootStage, Array<BonusItemRow> models, FarmScene farmScene) {
        this(rootStage, models, farmScene, true);
    }

    public BonusDialog(RootStage rootStage, Array<BonusItemRow> models, FarmScene farmScene, boolean showInfoButton) {
        super(rootStage, true);
        this.models = models;
        this.farmScene = farmScene;
        this.showInfoButton = showInfoButton;
    }

    @Override
    protected void init(Group root) {
        super.init(root);

        title = new TextObject(rootStage, 512, 64);
        autoDisposables.add(title);
        title.setFont(1);
        root.addActor(title);
        PositionUtil.setCenter(title, 0f, 100f);
        String titleText = LocalizeHolder.INSTANCE.getText("co_text4");
        title.setText(titleText, 34f, 0, Color.BLACK, -1);

        // Two or more rewards show only a count text; exactly one shows its icon and amount.
        if (models.size > 1) {
            final TextObject text = getMultiBonusText();
            root.addActor(text);
            PositionUtil.setCenter(text, 0f, 0f);
        } else {
            final Group bonusGr = getSingleBonusGroup();
            root.addActor(bonusGr);
            PositionUtil.setCenter(bonusGr, 0f, -15f);
        }

        // Each scene's useAnimation is cleared just before its closeScene call. infoParent is the
        // nearest SceneObject above this dialog, and quickSellParent is the one above that; the
        // latter is closed only when found.
        final CommonSmallButton infoButton = new CommonSmallButton(rootStage) {
            @Override
            public void onClick() {
                new InfoScene(rootStage, farmScene).showQueue();
                farmScene.setVisible(true);
                SceneObject infoParent = getParentScene(BonusDialog.this);
                SceneObject quickSellParent = getParentScene(infoParent);

                BonusDialog.this.useAnimation = false;
                BonusDialog.this.closeScene();
                infoParent.useAnimation = false;
                infoParent.closeScene();
                if(quickSellParent != null) {
                    quickSellParent.useAnimation = false;
                    quickSellParent.closeScene();
                }
            }
        };
        root.addActor(infoButton);
        PositionUtil.setCenter(infoButton, 0f, -120f);
        // The common atlas must already be loaded by the asset manager, or this get fails.
        final TextureAtlas common = rootStage.assetManager.get("image/common.txt");
        final AtlasImage infoIcon = new AtlasImage(common.findRegion("common_icon_base6"));
        infoButton.imageGroup.addActor(infoIcon);
        PositionUtil.setCenter(infoIcon, 0, 0);
        infoIcon.setScale(0.75f);
        label = new TextObject(rootStage, 256, 64);
        autoDisposables.add(label);
        label.setFont(1);
        final String labelText = LocalizeHolder.INSTANCE.getText("co_text6", "");
        // Wraps the button label at 130 pixels so it fits on the scaled button face.
        label.setText(labelText, 24f, 0, Color.BLACK, 130);
        infoButton.imageGroup.addActor(label);
        PositionUtil.setCenter(label, 0f, 0f);

        // The button is built even when hidden, so the tutorial arrow always has a target.
        infoButton.setVisible(showInfoButton);
        infoButton.setScale(0.65f);

        CloseButton closeButton = new CloseButton(rootStage) {
            @Override
            public void onClick() {
                BonusDialog.this.closeScene();
            }
        };
        closeButton.setScale(0.375f);
        window.addActor(closeButton);
        PositionUtil.setAnchor(closeButton, Align.topRight, 5, 5);

        if (farmScene.isTutorial_2()) {
            closeButton.setVisible(false);
        }

        if (farmScene.isTutorial_2()) {
            // The arrow is added 1.5 s after init and then recentred with offset (0, 100).
            addAction(Actions.sequence(
                    Actions.delay(1.5f), Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            farmScene.storyManager.addArrow(infoButton);
                            PositionUtil.setCenter(farmScene.storyManager.currentArrow, 0, 100f);
                        }
                    })
            ));
        }

    }

    /**
     * Starts from the scene's parent, so the scene itself is never returned, and climbs getParent
     * until a SceneObject appears; returns null if the chain ends first.
     */
    private SceneObject getParentScene(SceneObject scene) {
        Group result = scene.getParent();
        while (!(result instanceof SceneObject)) {
            if(result == null) return null;
            result = result.getParent();
        }
        return (SceneObject) result;
    }

    private Group getSingleBonusGroup() {
        final Group result = new Group();
        result.setSize(ITEM_WIDTH, ITEM_HEIGHT);

        iconImage = models.get(0).getIconImage(rootStage);
        // The icon is scaled to ITEM_WIDTH-independent width 90; a 180-wide icon gets scale 0.5.
        final float scale = ICON_WIDTH / iconImage.getWidth();
        iconImage.setScale(scale);
        result.addActor(iconImage);
        PositionUtil.setCenter(iconImage, 0, 30f);
        countLabel = new BitmapTextObject(rootStage, 128, 64);
        autoDisposables.add(countLabel);
        countLabel.setFont(2);
        countLabel.setText(Integer.toString(models.get(0).getRewardCount()), 30, 0, Color.BLACK, -1);
        result.addActor(countLabel);
        PositionUtil.setCenter(countLabel, 0, -40f);

        return result;
    }

    private TextObject getMultiBonusText() {
        final TextObject result = new TextObject(rootStage, 512, 64);
        autoDisposables.add(result);
        result.setFont(1);
        // Passes the number of rewards as the argument of the localized text.
        String text = LocalizeHolder.INSTANCE.getText("co_text8", models.size);
        result.setText(text, 34f, 0, Color.BLACK, -1);
        return result;
    }

    @Override
    protected void onBack() {
        // In the tutorial, back is swallowed, matching the hidden close button.
        if (farmScene.isTutorial_2()) return;
        super.onBack();
    }
}
