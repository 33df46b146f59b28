/*
 * Shows a reward popup for one achieved event goal and then chains further popups for the goals
 * that remain. The constructor splits the incoming list into the goal shown here and a copy of the
 * rest. init builds the title, description, reward icon with an optional count, and an OK button.
 * Tapping OK or pressing back closes this popup and either opens a new ReceiveDialog with the
 * remaining goals over the same EventScene, or closes that scene once none are left.
 */
package com.quatera.moo.scene.event;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.api.event.model.Goal;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.BitmapTextObject;
import com.quatera.moo.component.CommonSmallButton;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.dialog.CommonWindow;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;

/**
 * Each instance shows exactly one goal; the dialog for the next goal is built only when this one
 * is dismissed.
 */
class ReceiveDialog extends CommonWindow {

    private final EventScene scene;
    private final Goal goal;
    private final Array<Goal> rest;

    /**
     * goals must hold at least one entry, because first() on an empty libGDX Array throws. The
     * remaining entries are copied in order into a new ordered array, so the following dialogs
     * show the goals in the caller's order.
     */
    public ReceiveDialog(RootStage rootStage, EventScene scene, Array<Goal> goals) {
        super(rootStage, true);
        openSe = "se/success1.mp3";
        this.scene = scene;
        goal = goals.first();
        rest = new Array<>(true, goals.size - 1, Goal.class);
        for (int i = 1; i < goals.size; i++) {
            rest.add(goals.get(i));
        }
    }

    @Override
    protected void init(Group parent) {
        super.init(parent);

        fill.setVisible(false);

        TextureAtlas commonAtlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);

        TextObject title = new TextObject(rootStage, 512, 64);
        autoDisposables.add(title);
        title.setFont(1);
        window.addActor(title);
        // The loop below tries size 28, then 27, 26 and so on. It stops at the first size whose
        // measured width (element 0 of setText's result) fits the title's width, or at size 1 if
        // none fits.
        final String text = LocalizeHolder.INSTANCE.getText("limited_event06", scene.model.getEventName(), goal.goal);
        // shrink the font size until the title fits
        for (int i = 28, width = title.setText(text, i, 0, Color.BLACK, -1)[0];
             width > title.getWidth() && --i > 0;
             width = title.setText(text, i, 0, Color.BLACK, -1)[0]);
        title.setScale(0.9f);
        PositionUtil.setAnchor(title, Align.top, 0, -45);

        TextObject description = new TextObject(rootStage, 512, 64);
        autoDisposables.add(description);
        description.setFont(1);
        window.addActor(description);
        description.setText(LocalizeHolder.INSTANCE.getText("limited_event15"), 22, 0, Color.BLACK, -1);
        description.setScale(0.9f);
        PositionUtil.setAnchor(description, Align.top, 0, -95);

        Group rewardIconGroup = new Group();
        rewardIconGroup.setSize(128, 128);
        window.addActor(rewardIconGroup);
        PositionUtil.setCenter(rewardIconGroup, 0, 20);

        Actor rewardIcon = scene.getRewardIcon(goal);
        rewardIconGroup.addActor(rewardIcon);
        // The icon's longer side is fitted to 128 - 60 = 68 and multiplied into its existing
        // scale. For example, a 100x50 icon gets 68 / 100 = 0.68.
        float scale = fitScale(rewardIcon.getWidth(), rewardIcon.getHeight(), rewardIconGroup.getHeight() - 60);
        rewardIcon.setScale(rewardIcon.getScaleX() * scale, rewardIcon.getScaleY() * scale);
        PositionUtil.setAnchor(rewardIcon, Align.bottom, 0, 20);

        // A count appears under the icon only for values of 2 or more; a single reward shows the
        // icon alone.
        if (goal.rewardValue >= 2) {
            BitmapTextObject rewardValue = new BitmapTextObject(rootStage, 256, 64);
            autoDisposables.add(rewardValue);
            rewardValue.setFont(2);
            rewardValue.setText(String.valueOf(goal.rewardValue), 26, 0, Color.BLACK, -1);
            rewardIconGroup.addActor(rewardValue);
            PositionUtil.setAnchor(rewardValue, Align.bottom, 0, -40);
        }

        CommonSmallButton okButton = new CommonSmallButton(rootStage) {

            @Override
            public void init() {
                super.init();

                AtlasImage base = new AtlasImage(commonAtlas.findRegion("common_icon_base1"));
                imageGroup.addActor(base);
                PositionUtil.setCenter(base, 0, 0);

                TextObject ok2Text = new TextObject(rootStage, 256, 64);
                // Registered on the enclosing dialog's autoDisposables through ReceiveDialog.this,
                // the same list that holds the title and description.
                ReceiveDialog.this.autoDisposables.add(ok2Text);
                ok2Text.setFont(1);
                ok2Text.setText(LocalizeHolder.INSTANCE.getText("w_ok", ""), 32.0f, 0, Color.BLACK, -1);
                imageGroup.addActor(ok2Text);
                PositionUtil.setCenter(ok2Text, 0, 0);
            }

            @Override
            public void onClick() {
                tapped();
            }
        };
        okButton.setScale(0.7f);
        window.addActor(okButton);
        PositionUtil.setAnchor(okButton, Align.bottom, 0, 45);
    }

    /**
     * Animation is turned off on both this dialog and the scene before anything closes or opens.
     * The event scene itself is closed only after the last goal's dialog.
     */
    private void tapped() {
        useAnimation = false;
        closeScene();
        scene.useAnimation = false;
        if (rest.size > 0) {
            new ReceiveDialog(rootStage, scene, rest).showScene(scene);
        } else {
            scene.closeScene();
        }
    }

    /**
     * Returns the factor that makes the longer side equal to `to`. A square takes the width
     * branch, which gives the same result.
     */
    private static float fitScale(float width, float height, float to) {
        if (width < height) {
            return to / height;
        } else {
            return to / width;
        }
    }

    @Override
    public void closeScene() {
        scene.farmScene.startRouletteTicketTutorial();
        super.closeScene();
    }

    @Override
    protected void onBack() {
        tapped();
    }
}
