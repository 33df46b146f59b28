/*
 * Shows a decoration on a viewed farm as a fixed image. It places the image at its tile, lowering
 * it when grid_position is 1, and plays a short bounce when touched.
 */
package com.quatera.moo.scene.social2.view.valley;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.DecoImage;
import com.quatera.moo.entity.TileData;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.scene.farm.farmlayer.deco.DecoObject;

public class ViewStaticDecoObject extends DecoObject {

    public ViewStaticDecoObject(final RootStage rootStage, final ViewFarmLayer viewFarmLayer, final TileData tileData, final DecoImage decoImage) {
        super(rootStage, null, tileData, decoImage);
        // Turns off the group transform and records the image's own scale as baseScale, which the
        // touch bounce returns to.
        setTransform(false);
        baseScale = decoImage.getScaleX();
    }

    @Override
    public void setTilePosition(final int tx, final int ty) {
        super.setTilePosition(tx, ty);

        final float offset;
        if (shop.grid_position == 1) {
            // Example: size 2 gives 2 * 60 * 0.7 = 84; with an image height of 120 the offset is
            // -(120 - 84) / 2 = -18, so the image sits 18 px lower.
            offset = -(this.decoImage.getHeight() - shop.size * 60 * 0.7f) / 2.0f;
        } else {
            offset = 0;
        }

        decoImage.setPosition(xy[0], xy[1] + offset, Align.bottom);
    }


    @Override
    public void startTouchAnime() {
        // With the origin at the bottom, the 10% pulse grows upward from the tile: 0.1 s out and
        // 0.1 s back.
        decoImage.setOrigin(Align.bottom);
        decoImage.addAction(Actions.sequence(
                Actions.scaleTo(baseScale * 1.1f, baseScale * 1.1f, 0.1f, Interpolation.circle),
                Actions.scaleTo(baseScale, baseScale, 0.1f, Interpolation.circle)
        ));
    }
}
