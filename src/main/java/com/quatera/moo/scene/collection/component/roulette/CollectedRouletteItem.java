/*
 * Shows one tile on a collected-accessories page: a hidden highlight box, the accessory picture
 * scaled to fit the 182×215 tile, and a tap listener that reports the tile's index. The
 * constructor only stores its inputs and sets the size; init() loads the collection atlas and
 * builds the children. The bar image is created only to measure the header height and is never
 * added as a child. If the picture fails to load, the error is logged and the tile stays blank but
 * still responds to taps.
 */
package com.quatera.moo.scene.collection.component.roulette;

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
 * 取得済みアクセサリルーレットのアイテム
 */
public class CollectedRouletteItem extends AbstractComponent {
    private static final float WIDTH = 182;
    private static final float HEIGHT = 215;
    private final RootStage rootStage;
    private final DecoItemModel model;
    private final CollectionScene.CollectionCallback callback;
    private final Array<Disposable> disposeItems = new Array<>();

    /**
     * This is set in init(). Until then getHeaderHeight() returns 0.
     */
    private float barHeight;
    private boolean emptyItem = false;
    /**
     * This is the index passed to the callback on tap. RouletteComponent supplies the tile's
     * running index in the collected list.
     */
    private int position;
    private AtlasImage bgImage;

    public CollectedRouletteItem(RootStage rootStage, DecoItemModel model, int position, CollectionScene.CollectionCallback callback) {
        this.rootStage = rootStage;
        this.model = model;
        this.position = position;
        this.callback = callback;
        setSize(WIDTH, HEIGHT);
    }

    @Override
    public void init() {

        TextureAtlas collectionAtlas = rootStage.assetManager.get("image/collection.txt", TextureAtlas.class);

        AtlasImage bgImage2 = new AtlasImage(collectionAtlas.findRegion("collection_window_box"));
        addActor(bgImage2);
        this.bgImage = bgImage2;
        // The highlight box is stretched slightly and hidden. setBgImage(true) is what shows it.
        bgImage.setScaleY(1.03f);
        bgImage.setScaleX(1.01f);
        bgImage.setVisible(false);
        PositionUtil.setCenter(bgImage, 0, 0);

        // バーは高さの計算にのみ使う
        AtlasImage bar = new AtlasImage(collectionAtlas.findRegion("collection_window_bar"));
        // The bar is scaled to the box width, and only its scaled height is kept, as barHeight.
        bar.setScale(bgImage.getWidth() / bar.getWidth());
        barHeight = bar.getHeight() * bar.getScaleY();
        PositionUtil.setAnchor(bar, Align.top, 0, 0);

        try {
            DecoImage decoImage = DecoImage.create(rootStage.assetManager, model.shop.id);
            // The picture may fill the tile height minus the bar and a 10 margin. With barHeight
            // 30, that is 175, so a picture 100 high unscaled gets scale 1.75.
            float bgHeight = HEIGHT - barHeight - 10;
            float decoHeight = decoImage.getHeight() / decoImage.getScaleY();
            float scale = bgHeight / decoHeight;
            float decoWidthMax = WIDTH - 10;
            // If the picture is already wider than 172, the width-based scale is also computed and
            // the smaller one wins. A 200-wide picture gives 0.86, which replaces 1.75.
            if (decoImage.getWidth() > decoWidthMax) {
                float decoWidth = decoImage.getWidth() / decoImage.getScaleX();
                float scale2 = decoWidthMax / decoWidth;
                if (scale2 < scale) {
                    scale = scale2;
                }
            }
            decoImage.setScale(scale);
            // Disabling touch on the picture lets hits fall to the tile, where the listener is.
            decoImage.setTouchable(Touchable.disabled);
            addActor(decoImage);
            PositionUtil.setAnchor(decoImage, Align.bottom, 0, 0);
        } catch (Exception e) {
            Logger.debug("デコR画像例外: " + e.getMessage());
        }

        addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Only the first pointer counts, so a second finger touching during a multi-touch
                // does not fire a tap.
                if (event.getPointer() > 0) {
                    return;
                }
                callback.onDecoItemTapped(position);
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

    public void setBgImage(boolean isVisible) {
        bgImage.setVisible(isVisible);
    }

}
