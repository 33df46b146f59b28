/*
 * Shows one slot of a roulette series as a 182×215 tile. The tile has a hidden highlight box and a
 * top bar whose scaled height is exposed as the header height. For a non-null model it also shows
 * the accessory picture scaled to fit. A null model makes an empty tile: the flag is set in the
 * constructor, and init() stops after the bar, so there is no picture and no listener. WIDTH and
 * HEIGHT are public because RouletteComponent lays out its grid with them.
 */
package com.quatera.moo.scene.collection.component.roulette;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.DecoImage;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.scene.collection.CollectionScene;
import com.quatera.moo.scene.collection.component.deco.DecoItemModel;

/**
 * アクセサリルーレットのアイテム
 */
public class RouletteItem extends AbstractComponent {
    public static final float WIDTH = 182;
    public static final float HEIGHT = 215;
    private final RootStage rootStage;
    private final DecoItemModel model;
    private final CollectionScene.CollectionCallback callback;
    private final Array<Disposable> disposeItems = new Array<>();

    /**
     * This is the value passed to the callback on tap. RouletteComponent sets it to the count of
     * non-empty tiles before this one.
     */
    private final int position;
    private float barHeight;
    private boolean emptyItem = false;
    private AtlasImage bgImage;

    public RouletteItem(RootStage rootStage, DecoItemModel model, CollectionScene.CollectionCallback callback, int position) {
        this.rootStage = rootStage;
        this.callback = callback;
        this.position = position;
        this.model = model;
        // Because the empty state is set here, before init(), callers can check isEmptyItem()
        // right after construction.
        if (model == null) {
            emptyItem = true;
        }
        setSize(WIDTH, HEIGHT);
    }

    @Override
    public void init() {

        TextureAtlas collectionAtlas = rootStage.assetManager.get("image/collection.txt", TextureAtlas.class);

        AtlasImage bgImage2 = new AtlasImage(collectionAtlas.findRegion("collection_window_box"));
        addActor(bgImage2);
        this.bgImage = bgImage2;
        bgImage.setVisible(false);
        PositionUtil.setCenter(bgImage, 0, 0);
        AtlasImage bar = new AtlasImage(collectionAtlas.findRegion("collection_window_bar"));
        // The bar is scaled to the box width, and its scaled height becomes barHeight for the
        // header layout.
        bar.setScale(bgImage.getWidth() / bar.getWidth());
        barHeight = bar.getHeight() * bar.getScaleY();
        addActor(bar);
        PositionUtil.setAnchor(bar, Align.top, 0, 0);

        // Empty tiles return here, so they show only the box and bar and ignore taps.
        if (emptyItem) {
            return;
        }

        try {
            DecoImage decoImage = DecoImage.create(rootStage.assetManager, model.shop.id);
            // The fit rule is the same as for collected tiles: the height left under the bar,
            // minus 10, sets the scale. If the picture is wider than 172, the smaller width-based
            // scale is used instead.
            float bgHeight = HEIGHT - barHeight - 10;
            float decoHeight = decoImage.getHeight() / decoImage.getScaleY();
            float scale = bgHeight / decoHeight;
            float decoWidthMax = WIDTH - 10;
            if (decoImage.getWidth() > decoWidthMax) {
                float decoWidth = decoImage.getWidth() / decoImage.getScaleX();
                float scale2 = decoWidthMax / decoWidth;
                if (scale2 < scale) {
                    scale = scale2;
                }
            }
            decoImage.setScale(scale);
            if (model.status == DecoItemModel.Status.SILHOUETTE) {
                Color color = Color.BLACK;
                // A black tint with half alpha renders the picture as a translucent dark shape.
                decoImage.setColor(color.r, color.g, color.b, color.a * 0.5f);
            }

            decoImage.setTouchable(Touchable.disabled);
            addActor(decoImage);
            PositionUtil.setAnchor(decoImage, Align.bottom, 0, 0);
        } catch (Exception e) {
            Logger.debug("デコR画像例外: " + e.getMessage());
        }

        if (model.status == DecoItemModel.Status.SILHOUETTE) {
            // Silhouette items also get the unknown mark centered over the picture.
            AtlasImage unknownMark = new AtlasImage(collectionAtlas.findRegion("collection_font_-"));
            addActor(unknownMark);
            PositionUtil.setCenter(unknownMark, 0, 0);
        }

        addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Taps from any pointer but the first are ignored.
                if (event.getPointer() > 0) {
                    return;
                }
                // Only VISIBLE items report a tap, so silhouettes and other statuses do nothing.
                if (model.status == DecoItemModel.Status.VISIBLE) {
                    callback.onDecoItemTapped(position);
                }
            }
        });
    }

    @Override
    public void dispose() {
        for (Disposable d : disposeItems) {
            d.dispose();
        }
    }

    public float getHeaderHeight() {
        return barHeight;
    }

    public boolean isEmptyItem() {
        return emptyItem;
    }

    public void setBgImage(boolean isVisible){
        bgImage.setVisible(isVisible);
    }

}
