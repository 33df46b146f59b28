/*
 * Atlas image drawn through the single-color shader, optionally blinking: the looping constructor
 * adds an endless action that fades alpha to 0 over 0.5 s and back up to 0.75 over 0.5 s, a
 * one-second cycle.
 */
package com.quatera.moo.component;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.quatera.moo.component.shader.ShaderProgramHolder;

public class FillSingleColorAtlasImage extends AtlasImage {
    public FillSingleColorAtlasImage(TextureAtlas.AtlasRegion atlasRegion) {
        this(atlasRegion, true);
    }

    public FillSingleColorAtlasImage(TextureAtlas.AtlasRegion atlasRegion, boolean loop) {
        super(new TextureAtlas.AtlasSprite(atlasRegion));
        if (loop) {
            Action loopAction = Actions.forever(Actions.sequence(
                    Actions.alpha(0, 0.5f, Interpolation.fade),
                    Actions.alpha(0.75f, 0.5f, Interpolation.fade)
            ));
            addAction(loopAction);
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // The shader is swapped only around this actor's draw; passing null returns the batch to
        // its default shader for the actors drawn after it.
        batch.setShader(ShaderProgramHolder.getSingleColorShader());
        super.draw(batch, parentAlpha);
        batch.setShader(null);
    }
}
