/*
 * A floating badge showing the money icon "common_icon_money2" from the common atlas with a signed
 * count beside it. The count is drawn in white over a black copy offset 3 right and 3 down, which
 * acts as a shadow. The constructor sets a centered origin, a 0.66 scale and no touch. init builds
 * the children, and removal from the parent disposes the text objects.
 */
package com.quatera.moo.component.effect;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.BitmapTextObject;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.RootStage;

public class FlyingRubyImage extends AbstractComponent {
    private final RootStage rootStage;
    private final int count;

    private AtlasImage image;
    private BitmapTextObject countText;
    private BitmapTextObject countShadow;

    public FlyingRubyImage(final RootStage rootStage, final int count) {
        this.rootStage = rootStage;
        this.count = count;
        setOrigin(Align.center);
        setScale(0.66f);
        setTouchable(Touchable.disabled);
    }

    @Override
    protected void setParent(final Group parent) {
        // scene2d passes null here when the actor is removed from its group, so the text objects
        // are released on removal.
        if (parent == null) {
            dispose();
        }
        super.setParent(parent);
    }

    @Override
    public void init() {
        TextureAtlas commonAtlas = rootStage.assetManager.get("image/common.txt");
        TextureAtlas.AtlasRegion region = commonAtlas.findRegion("common_icon_money2");
        image = new AtlasImage(region);
        // The icon gets its own 0.6 scale, applied inside the component's 0.66 scale, so it draws
        // at about 0.4 of its atlas size.
        image.setScale(0.6f);
        addActor(image);
        image.setPosition(-4, 0, Align.center);

        countText = new BitmapTextObject(rootStage, 128, 32);
        countText.setScale(1.5f);

        countShadow = new BitmapTextObject(rootStage, 128, 32);
        countShadow.setScale(1.5f);

        String displayValue;

        // Non-negative counts get a leading plus: 0 shows "+0" and 10 shows "+10". Negative counts
        // keep their own minus, so -1 shows "-1".
        if (count < 0) {
            displayValue = Integer.toString(count);
        } else {
            displayValue = "+" + count;
        }

        countText.setFont(2);
        countText.setText(displayValue, 35, Align.bottom, Color.WHITE, -1);
        countShadow.setText(displayValue, 35, Align.bottom, Color.WHITE, -1);
        countShadow.setColor(0, 0, 0, 1);

        // The shadow is added first so the white text is drawn over it.
        addActor(countShadow);
        addActor(countText);

        // The offset uses the region's packed width, halved with integer division, plus 4. A width
        // of 120 gives x 64 for the text and 67 for the shadow.
        countText.setPosition(region.packedWidth / 2 + 4, -30, Align.left);
        countShadow.setPosition(region.packedWidth / 2 + 4 + 3, -33, Align.left);
    }

    @Override
    public void dispose() {
        // This guards against dispose running before init has created the text objects.
        if (countText != null) {
            Logger.debug("ruby dispose");
            countText.dispose();
            countShadow.dispose();
        }
    }
}
