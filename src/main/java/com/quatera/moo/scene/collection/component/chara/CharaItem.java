/*
 * Draws one 182×215 tile of the character grid and reports taps to the owning panel through a
 * callback. The constructor only fixes the size and stores the model, position and callback. init
 * builds the background, star bar, star, two-digit order number, character image and unknown mark
 * from the collection and character atlases. getCharaInfo reads barHeight, so init must set it
 * from the star bar before the character image is built.
 */
package com.quatera.moo.scene.collection.component.chara;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.BitmapTextObject;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.staticdata.Chara;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.CollectionManager;
import com.quatera.moo.scene.collection.layout.Star;

public class CharaItem extends AbstractComponent {
    static final float WIDTH = 182f;
    static final float HEIGHT = 215f;
    private final RootStage rootStage;
    private final CharaItemModel model;
    private final CharaComponent.CharaCallback callback;
    /**
     * Resources released in dispose; init registers only the order text here.
     */
    private final Array<Disposable> disposeItems = new Array<>();
    private AtlasImage charaImage;
    private Star star;
    private Star newStar;
    /**
     * Scaled star bar height, set in init and used by getCharaInfo to limit the image height.
     */
    private float barHeight;
    /**
     * Index of the tile in the whole list; decides the checkerboard background.
     */
    private final int position;

    public CharaItem(final RootStage rootStage, final CharaItemModel model, final int position,
                     final CharaComponent.CharaCallback callback) {
        this.rootStage = rootStage;
        this.model = model;
        this.callback = callback;
        this.position = position;
        setSize(WIDTH, HEIGHT);
    }

    @Override
    public void init() {
        final TextureAtlas collectionAtlas = rootStage.assetManager.get("image/collection.txt", TextureAtlas.class);

        // Background
        final AtlasImage bg = new AtlasImage(collectionAtlas.findRegion("collection_window_box"));
        // The background sprite is always created but attached only on filled checkerboard cells;
        // its width still sets the star bar scale below.
        if (model.isBgFill(position)) {
            addActor(bg);
            PositionUtil.setCenter(bg, 0, 0);
        }

        // star bar
        final AtlasImage starbar = new AtlasImage(collectionAtlas.findRegion("collection_window_bar"));
        starbar.setScale(starbar.getWidth() / bg.getWidth());
        barHeight = starbar.getHeight() * starbar.getScaleY();
        addActor(starbar);
        PositionUtil.setAnchor(starbar, Align.top, 0, 0);

        // star
        star = model.getStar(rootStage);
        addActor(star);
        PositionUtil.setAnchor(star, Align.top, 0, -5);

        // order number.
        final BitmapTextObject orderText = new BitmapTextObject(rootStage, 32, 32);
        orderText.setFont(2);
        disposeItems.add(orderText);
        // Two-digit order number, e.g. orders 7 is shown as "07".
        orderText.setText(String.format("%02d", model.chara.orders), 25, 0, Color.WHITE, -1);
        addActor(orderText);
        PositionUtil.setAnchor(orderText, Align.topLeft, 5, -3);

        // character
        try {
            final CharaInfo info = getCharaInfo();
            charaImage = info.image;
            // Characters with no status are drawn black at half alpha and friends gray; other
            // statuses keep the image's own colors.
            if (model.status == null) {
                charaImage.setColor(Color.BLACK.r, Color.BLACK.g, Color.BLACK.b, Color.BLACK.a * 0.5f);
            } else if (model.status == CollectionManager.CharaStatus.FRIEND) {
                charaImage.setColor(Color.GRAY);
            }
            addActor(charaImage);
            // Anchored at the bottom and shifted by the negated scaled atlas offset plus 5, so the
            // region's offsetY is taken into account.
            PositionUtil.setAnchor(charaImage, Align.bottom, 0, (-info.offset) + 5);
        } catch (final NullPointerException e) {
            //キャラ画像が取得できない場合は表示しない
        }

        // unknown mark
        if (model.status == null) {
            final AtlasImage unknown = new AtlasImage(collectionAtlas.findRegion("collection_font_-"));
            addActor(unknown);
            PositionUtil.setCenter(unknown, 0, 0);
        }

        addListener(new ClickListener() {
            @Override
            public void clicked(final InputEvent event, final float x, final float y) {
                // Only the first touch pointer counts as a tap; clicks from other pointers are
                // ignored.
                if (event.getPointer() > 0) {
                    return;
                }
                rootStage.seManager.play("se/ok_mes.wav");
                callback.onCharaItemTapped(model);
            }
        });
    }

    /**
     * Uses the region named id-6-1 (id 12 gives "12-6-1") and scales it to fit under the star bar
     * with 7 units of margin. Both limits are tested at chipScale, so when both are exceeded the
     * width-based scale, set last, replaces the height-based one. Example: with chipScale 1,
     * barHeight 20 and a 300-high region, maxHeight is 188 and the scale becomes 188/300 ≈ 0.63.
     */
    private CharaInfo getCharaInfo() {
        final TextureAtlas charaAtlas = rootStage.assetManager.get(TextureAtlasConstants.CHARA, TextureAtlas.class);
        final TextureAtlas.AtlasRegion region = charaAtlas.findRegion(String.format("%d-%d-%d", model.chara.id, 6, 1));
        final AtlasImage image = new AtlasImage(region);
        // 幅・高さの判定とオフセットは元のスケールで計算する
        float chipScale = 6f / TextureAtlasConstants.SCALE_DL1;
        final float maxHeight = getHeight() - barHeight - 7;
        image.setScale(chipScale);
        if (region.getRegionHeight() * chipScale > maxHeight) {
            image.setScale(maxHeight / region.getRegionHeight());
        }

        final float maxWidth = getWidth() - 7;
        if (region.getRegionWidth() * chipScale > maxWidth) {
            image.setScale(maxWidth / region.getRegionWidth());
        }

        final float offset = region.offsetY * chipScale;
        return new CharaInfo(image, offset);
    }

    /**
     * Pairs the scaled image with its scaled vertical atlas offset for placement in init.
     */
    private class CharaInfo {
        public final AtlasImage image;
        public final float offset;

        public CharaInfo(final AtlasImage image, final float offset) {
            this.image = image;
            this.offset = offset;
        }
    }

    public Chara getChara() {
        return model.chara;
    }

    /**
     * Null until init has run.
     */
    public Star getStar() {
        return star;
    }

    public Star getNewStar() {
        return newStar;
    }

    public int getPosition() {
        return position;
    }

    /**
     * Null before init, or when the image could not be built.
     */
    public AtlasImage getCharaImage() {
        return charaImage;
    }

    @Override
    public void dispose() {
        for (final Disposable d : disposeItems) {
            d.dispose();
        }
    }

    @Override
    public String toString() {
        // Uses the Japanese name field whatever the session language is.
        return model.chara.name_ja;
    }
}
