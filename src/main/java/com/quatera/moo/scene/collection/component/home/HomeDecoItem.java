/*
 * Draws one 182×215 cell of the home-deco grid. The constructor only stores the data and sets the
 * size. init builds the cell: a box background on alternating cells, a bar across the top scaled
 * to the box width, a small pink star, and the home or home-background deco image by type, scaled
 * to fit above the bar. A click listener reports the cell's index to the callback.
 */
package com.quatera.moo.scene.collection.component.home;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.home.HomeBgDecoImage;
import com.quatera.moo.component.home.HomeDecoImage;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.scene.collection.layout.Star;

public class HomeDecoItem extends AbstractComponent {
    public static final float WIDTH = 182;
    public static final float HEIGHT = 215;
    private final RootStage rootStage;
    private final HomeDecoItemModel model;
    private final HomeDecoComponent.HomeDecoItemCallback callback;
    private final int position;
    private final Array<Disposable> disposeItems = new Array<Disposable>();
    private float barHeight;
    private Actor decoImage;
    private Star star;

    public HomeDecoItem(RootStage rootStage, HomeDecoItemModel model, int position, HomeDecoComponent.HomeDecoItemCallback callback) {
        this.rootStage = rootStage;
        this.model = model;
        this.callback = callback;
        this.position = position;
        this.setSize(WIDTH, HEIGHT);
    }

    @Override
    public void init() {
        TextureAtlas collection = rootStage.assetManager.get("image/collection.txt", TextureAtlas.class);
        AtlasImage box = new AtlasImage(collection.findRegion("collection_window_box"));
        // The box is always created because its width sets the bar's scale, but it is shown only
        // on cells that isBgFill picks, which gives a checkerboard pattern.
        if (model.isBgFill(position)) {
            addActor(box);
            PositionUtil.setCenter(box, 0, 0);
        }

        AtlasImage bar = new AtlasImage(collection.findRegion("collection_window_bar"));
        bar.setScale(box.getWidth() / bar.getWidth());
        // The scaled bar height is kept so that the image's height limit below leaves room for the
        // bar.
        barHeight = bar.getHeight() * bar.getScaleY();
        addActor(bar);
        PositionUtil.setAnchor(bar, Align.top, 0, 0);

        addActor(star = Star.smallPink(rootStage));
        PositionUtil.setAnchor(star, Align.top, 0, -5);

        try {
            // Type 1 uses a home image and type 2 a home-background image; for any other type
            // decoImage stays null, the NullPointerException thrown below is caught, and the cell
            // shows only the box, bar and star.
            if (model.decoType == 1) {
                decoImage = HomeDecoImage.createHomeDecoImage(rootStage.assetManager, model.decoId);
            } else if (model.decoType == 2) {
                decoImage = HomeBgDecoImage.createHomeDecoImage(rootStage.assetManager, model.decoId);
            }
            float scaleX = decoImage.getScaleX();
            // Fit within the item width minus 10 and the height above the bar, but never beyond
            // twice the image's own scale. For example, a 100×200 image at scale 1 with a 40-high
            // bar gets widthScale = 1.72 and heightScale = 0.875, so the scale is 0.875.
            float widthScale = (getWidth() - 10) / decoImage.getWidth();
            float heightScale = (getHeight() - barHeight) / decoImage.getHeight();
            float scale = widthScale < heightScale ? widthScale : heightScale;
            float maxScaleX = 2 * scaleX;
            // The scale is capped at twice the image's own starting scale, so small images are not
            // blown up further.
            scale = scale > maxScaleX ? maxScaleX : scale;
            decoImage.setScale(scale);
            decoImage.setTouchable(Touchable.disabled);
            addActor(decoImage);
            // The image sits on the bottom edge of the cell, centred across WIDTH.
            PositionUtil.setAnchor(decoImage, Align.bottomLeft, Math.abs((WIDTH - decoImage.getWidth() * decoImage.getScaleX()) / 2), 0);
        } catch (NullPointerException e) {
            //do nothing
        }
        addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Only the first touch pointer triggers the callback; taps from other fingers in a
                // multi-touch are ignored.
                if (event.getPointer() > 0) return;
                callback.onDecoItemTapped(position);
            }
        });
    }

    @Override
    public void dispose() {
        for (Disposable item : disposeItems) {
            item.dispose();
        }
    }

}
