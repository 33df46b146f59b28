/*
 * A scene2d group that shows either a letter button or, once the model reports a sent character, a
 * letter icon with a localized message naming that character. The constructor builds the three
 * child actors. initAfter sizes and attaches them, then installs a forever action that polls
 * model.getSentChara on every act and calls update only when the returned reference changes.
 * update swaps visibility, hands the state to the subclass through onUpdate, and then refits the
 * message text. The inner button polls model.charas the same way, graying itself out with a tinted
 * overlay while the list is empty, and forwards clicks to onClickLetterButton.
 */
package com.quatera.moo.scene.travel.layout;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.CommonButton;
import com.quatera.moo.component.EdgingTextObject;
import com.quatera.moo.component.shader.ShaderProgramHolder;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.staticdata.Chara;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.scene.travel.model.TravelLetterModel;

public abstract class TravelLetterGroup extends AbstractComponent {
    /**
     * Unordered array with initial capacity 8 holding the text objects this group owns, including
     * the label the inner button creates in its init. dispose releases each entry; icon and button
     * are not added here.
     */
    private final Array<Disposable> autoDisposables = new Array<>(false, 8, Disposable.class);
    private final RootStage rootStage;
    /* internal */ final TravelLetterModel model;
    /**
     * Last character seen from the model, where null means no letter has been sent. It starts
     * null, so the first update shows the button.
     */
    private Chara sentChara;

    private final EdgingTextObject sentMessage;
    private final AtlasImage icon;
    private final LetterButton button;

    public TravelLetterGroup(RootStage rootStage, TravelLetterModel model) {
        this.rootStage = rootStage;
        this.model = model;
        {
            sentMessage = new EdgingTextObject(rootStage, 256, 64);
            autoDisposables.add(sentMessage);
        }
        {
            TextureAtlas atlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
            icon = new AtlasImage(atlas.getRegions().first()) {
                @Override
                public void draw(Batch batch, float parentAlpha) {
                    ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 2, -2);
                    super.draw(batch, parentAlpha);
                }
            };
        }
        {
            button = new LetterButton(rootStage);
            button.se = null;
        }
    }

    /**
     * Attaches and positions the three children, all hidden. It then runs update once with
     * sentChara still null, so the button becomes visible, and finally installs the polling
     * action.
     */
    void initAfter() {
        setSize(180, 70);

        {
            addActor(icon);
            TextureAtlas atlas = rootStage.assetManager.get(TextureAtlasConstants.TRAVEL, TextureAtlas.class);
            icon.updateAtlasRegion(atlas.findRegion("travel_icon_letter"));
            icon.setScale(icon.getScaleX() * 0.7f);
            PositionUtil.setAnchor(icon, Align.left, 0, 0);
            icon.setVisible(false);
        }
        {
            sentMessage.setFont(1);
            sentMessage.setColor(new Color(0, 0.40392157f, 0.74509805f, 1));
            sentMessage.setEdgeColor(Color.WHITE);
            addActor(sentMessage);
            PositionUtil.setAnchor(sentMessage, Align.left, 65, -6);
            sentMessage.setVisible(false);
        }
        {
            addActor(button);
            button.setDefaultScale(1.15f);
            PositionUtil.setCenter(button, 0, 0);
            button.setVisible(false);
        }

        update();
        addAction(Actions.forever(Actions.run(new Runnable() {
            @Override
            public void run() {
                Chara chara = model.getSentChara();
                // Reference comparison, so returning early avoids refitting the text on every act.
                // A different Chara instance is treated as a change even if its content is equal.
                if (chara == TravelLetterGroup.this.sentChara) {
                    return;
                }
                TravelLetterGroup.this.sentChara = chara;
                update();
            }
        })));
    }

    private void update() {
        // Null sentChara shows only the button. Any character hides the button and shows the icon
        // and message instead.
        final boolean enabled = sentChara != null;
        icon.setVisible(enabled);
        button.setVisible(!enabled);
        sentMessage.setVisible(enabled);

        // The subclass is notified before the text is rebuilt, and also in the disabled case,
        // where the method returns right after.
        onUpdate(enabled);

        if (!enabled) {
            return;
        }

        String text = LocalizeHolder.INSTANCE.getText("ep_text17", sentChara.getName(rootStage.gameData.sessionData.lang));
        TravelLayoutUtil.fitTo(sentMessage, text, 22, 4, Color.WHITE, -1, 218);
        // fitTo is passed white among its arguments, so the blue text color is applied again
        // afterwards.
        sentMessage.setColor(new Color(0, 0.40392157f, 0.74509805f, 1));
    }

    public abstract void onUpdate(boolean enabled);

    public abstract void onClickLetterButton();

    @Override
    public void dispose() {
        for (Disposable disposable : autoDisposables) {
            disposable.dispose();
        }
    }

    @Override
    public void init() {
    }

    private class LetterButton extends CommonButton {
        /**
         * Gray overlay drawn on top of the button images, visible only while the button is
         * disabled.
         */
        private final AtlasImage white;

        public LetterButton(RootStage rootStage) {
            super(rootStage);
            {
                TextureAtlas atlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
                white = new AtlasImage(atlas.findRegion("common_button_halfsquare2")) {
                    @Override
                    public void draw(Batch batch, float parentAlpha) {
                        // The single-color shader is set only for this draw. Resetting to null
                        // afterwards restores the batch's default shader for later actors.
                        batch.setShader(ShaderProgramHolder.getSingleColorShader());
                        super.draw(batch, parentAlpha);
                        batch.setShader(null);
                    }
                };
            }
            // Starts disabled when model.charas is empty. white is assigned above because the
            // overridden setEnabled reads it.
            this.setEnabled(model.charas.size > 0);
        }

        @Override
        public void init() {
            super.init();

            // Scales the touch area uniformly to 1.3 times its Y scale, making it easier to hit
            // than the drawn images.
            touchArea.setScale(touchArea.getScaleY() * 1.3f);
            {
                TextureAtlas commonAtlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
                AtlasImage baseImage = new AtlasImage(commonAtlas.findRegion("common_icon_base4")) {
                    @Override
                    public void draw(Batch batch, float parentAlpha) {
                        ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 3, -2);
                        super.draw(batch, parentAlpha);
                    }
                };
                imageGroup.addActor(baseImage);
                PositionUtil.setCenter(baseImage, 0, 3);

                TextureAtlas travelAtlas = rootStage.assetManager.get(TextureAtlasConstants.TRAVEL, TextureAtlas.class);
                AtlasImage image = new AtlasImage(travelAtlas.findRegion("travel_icon_letter"));
                imageGroup.addActor(image);
                PositionUtil.setAnchor(image, Align.left, 10, 11);
            }
            {
                final EdgingTextObject object = new EdgingTextObject(rootStage, 128, 32);
                autoDisposables.add(object);
                object.setFont(1);
                object.setText(LocalizeHolder.INSTANCE.getText("ep_text13", ""), 16, 0, new Color(0.078431375f, 0.39215687f, 0.6862745f, 1), -1);
                object.setEdgeColor(Color.WHITE);
                // Divides out this button's and imageGroup's X scales so the label keeps its own
                // size. For example, a button scale of 2 and a group scale of 1 turn a label scale
                // of 1 into 0.5.
                object.setScale(object.getScaleX() / getScaleX() / imageGroup.getScaleX());
                imageGroup.addActor(object);
                PositionUtil.setAnchor(object, Align.center, 30, 0);
            }
            // Added last so it is drawn over the base image, icon and label. The 1.01 scale below
            // makes it slightly larger so it covers their edges.
            imageGroup.addActor(white);
            white.setColor(0.8f, 0.8f, 0.8f, 0.64f);
            white.setScale(white.getScaleX() * 1.01f);
            PositionUtil.setCenter(white, 0, 0);

            addAction(Actions.forever(Actions.run(new Runnable() {
                @Override
                public void run() {
                    // Keeps the enabled state in step with model.charas, calling setEnabled only
                    // when the state actually changes.
                    boolean current = isEnabled();
                    boolean next = model.charas.size > 0;
                    if (current == next) {
                        return;
                    }
                    setEnabled(next);
                }
            })));
        }

        @Override
        public final void setEnabled(boolean enabled) {
            super.setEnabled(enabled);
            white.setVisible(!enabled);
        }

        @Override
        public void onClick() {
            onClickLetterButton();
        }
    }
}
