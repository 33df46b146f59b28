/*
 * Pops up a message board with the adventure's mission name in the player's language and a bobbing
 * arrow under it, ignoring touches. init loads the board, scales it, sizes the component to it,
 * and centres the text and anchors the arrow at the bottom. show scales in from zero with a sound,
 * then fades the text in, reveals the arrow and runs the callback. hide hides the arrow, shrinks
 * the board, runs the callback and removes the component from its parent.
 */
package com.quatera.moo.scene.adventure.layout;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.entity.staticdata.Adventure;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.ShadowUtils;

public class MissionMessage extends AbstractComponent {
    private final RootStage rootStage;
    private final Adventure adventure;
    private final TextObject message;
    /**
     * Created without a region so it can be a field, and gets its region in init. Like the board,
     * it draws a shadow before itself.
     */
    private final AtlasImage arrow = new AtlasImage(0, 0) {
        @Override
        public void draw(Batch batch, float parentAlpha) {
            ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.66f, 2, -2);
            super.draw(batch, parentAlpha);
        }
    };

    public MissionMessage(RootStage rootStage, Adventure adventure) {
        this.rootStage = rootStage;
        this.adventure = adventure;
        message = new TextObject(rootStage, 1024, 64);
    }

    @Override
    public void init() {
        // Touches pass through to whatever lies under the message.
        setTouchable(Touchable.disabled);
        TextureAtlas atlas = rootStage.assetManager.get("image/tutori_window_message.txt", TextureAtlas.class);

        AtlasImage board = new AtlasImage(atlas.findRegion("tutori_window_message")) {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 2, -2);
                super.draw(batch, parentAlpha);
            }
        };
        addActor(board);
        // Divides the board's current scale by 0.63 and then multiplies by 0.49. Example: scale 1
        // becomes about 0.778.
        float scale = board.getScaleX() / 0.63f;
        board.setScale(scale * 0.7f * 0.7f);

        setSize(board.getWidth() * board.getScaleX(), board.getHeight() * board.getScaleY());
        PositionUtil.setCenter(board, 0, 0);

        addActor(message);
        message.setFont(1);
        String missionName = adventure.getMissionName(rootStage.gameData.sessionData.lang);
        message.setText(missionName, 27.3f, 0, -1);
        PositionUtil.setCenter(message, 0, 0);

        TextureAtlas tutorialAtlas = rootStage.assetManager.get("image/tutorial.txt", TextureAtlas.class);
        arrow.updateAtlasRegion(tutorialAtlas.findRegion("tutori_icon_serifu"));
        addActor(arrow);
        arrow.setScale(arrow.getScaleX() * 0.7f);
        PositionUtil.setAnchor(arrow, Align.bottom, 0, 0);
        // Bobs 5.6 units up and back every second, forever.
        arrow.addAction(Actions.forever(Actions.sequence(
                Actions.moveBy(0, 5.6f, 0.5f),
                Actions.moveBy(0, -5.6f, 0.5f)
        )));
    }

    @Override
    public void dispose() {
        super.dispose();
        message.dispose();
    }

    public void show(Runnable act) {
        setScale(0);
        // A clear colour has zero alpha, so the later fadeIn makes the text appear.
        message.setColor(Color.CLEAR);
        arrow.setVisible(false);

        // Runs on the message text, not on the board, after the board has popped. The caller's
        // callback runs only once the text is fully faded in.
        SequenceAction messageAction = Actions.sequence(
                Actions.fadeIn(0.5f, Interpolation.fade),
                Actions.addAction(Actions.show(), arrow),
                Actions.run(act)
        );
        // Waits half a second, plays the pop sound, swings the board to full size over 0.4
        // seconds, then starts the text sequence.
        addAction(Actions.sequence(
                Actions.delay(0.5f),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        rootStage.seManager.play("se/pop.wav");
                    }
                }),
                Actions.scaleTo(1, 1, 0.4f, Interpolation.swingOut),
                Actions.addAction(messageAction, message)
        ));
    }

    public void hide(Runnable act) {
        // The callback runs after the shrink but before the component is removed from its parent.
        addAction(Actions.sequence(
                Actions.addAction(Actions.hide(), arrow),
                Actions.scaleTo(0, 0, 0.4f, Interpolation.swingIn),
                Actions.run(act),
                Actions.removeActor()
        ));
    }
}
