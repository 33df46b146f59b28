/*
 * Shows a crop plot on a viewed farm, replacing the tile's decoration image with a crop sprite
 * chosen by how long the crop has been growing. A repeating half-second action calls refresh,
 * which rebuilds decoFront from the tile's item id and set time and shows the sparkle effect only
 * when the crop is done. setTilePosition keeps an optional land-layer actor aligned with the plot.
 */
package com.quatera.moo.scene.social2.view.valley;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.DecoImage;
import com.quatera.moo.component.effect.KiraEffectObject;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.TileData;
import com.quatera.moo.entity.staticdata.Item;
import com.quatera.moo.entity.staticdata.ItemHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.scene.farm.farmlayer.deco.DecoObject;

public class ViewFunc1Object extends DecoObject {
    public Actor landLayerObject = null;

    KiraEffectObject kira;

    public ViewFunc1Object(final RootStage rootStage, final ViewFarmLayer viewFarmLayer, final TileData tileData, final DecoImage decoImage) {
        super(rootStage, null, tileData, decoImage);

        // The base decoration stays hidden; only the crop sprite in decoFront is drawn.
        decoImage.setVisible(false);

        kira = new KiraEffectObject(rootStage.assetManager);
        addActor(kira);
        PositionUtil.setAnchor(kira, Align.bottom, 0, 0);
        kira.setScale(0.66f);
        kira.setVisible(false);

        // Re-checks growth every 0.5 s for as long as the object lives, so stages advance while
        // the farm is on screen.
        addAction(Actions.forever(Actions.delay(0.5f, Actions.run(new Runnable() {
            @Override
            public void run() {
                refresh();
            }
        }))));
    }

    @Override
    public void refresh() {
        // Cleared on each pass so the previous stage's sprite never stays under the new one.
        decoFront.clearChildren();

        if (td.item_id > 0) {
            final long cTime = System.currentTimeMillis() - td.set_time;
            final Item item = ItemHolder.INSTANCE.findById(td.item_id);
            // The stage comes from elapsed time. With required_sec 60 the total is 60000 ms: 20000
            // ms elapsed gives stage 1, 45000 gives 2, and 60000 or more gives 3.
            final int totalReachTime = item.required_sec * 1000;
            final int current;
            if (cTime >= totalReachTime) {
                current = 3; // 完成
            } else if (cTime <= totalReachTime / 2) {
                current = 1; // 0%〜
            } else {
                current = 2; // 50%〜
            }
            final TextureAtlas atlas = rootStage.assetManager.get(TextureAtlasConstants.CROP);
            // Region names join the item id and the stage, so item 12 at stage 2 looks up
            // item12-crop2. If the atlas has no such region, the plot shows nothing.
            final TextureAtlas.AtlasRegion atlasRegion = atlas.findRegion("item" + td.item_id + "-crop" + current);
            if (atlasRegion != null) {
                final AtlasImage atlasImage = new AtlasImage(atlasRegion);
                atlasImage.setScale(DecoImage.BASE_SCALE);
                decoFront.addActor(atlasImage);
                PositionUtil.setAnchor(atlasImage, Align.bottom, 0, 0);
            }

            kira.setVisible(current == 3);
        } else {
            if (kira != null) {
                kira.setVisible(false);
            }
        }
    }

    @Override
    public void setTilePosition(final int tx, final int ty) {
        super.setTilePosition(tx, ty);
        // After the base class places this object, the linked land-layer actor is moved to the
        // same position.
        if (landLayerObject != null) {
            landLayerObject.setPosition(getX(), getY());
        }
    }
}
