/*
 * A floating badge showing the event icon from the common atlas with a signed count beside it. The
 * count is drawn in white over a black copy offset 3 right and 3 down, which acts as a shadow. The
 * constructor sets a centered origin, a 0.66 scale and no touch. init builds the children, and
 * detaching the badge from its parent disposes the two text objects.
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

public class FlyingEventIconImage extends AbstractComponent {
    private final RootStage rootStage;
    private final int count;

    AtlasImage image;
    BitmapTextObject countText;
    BitmapTextObject countShadow;

    public FlyingEventIconImage(final RootStage rootStage, final int count) {
        this.rootStage = rootStage;
        this.count = count;
        setOrigin(Align.center);
        setScale(0.66f);
        setTouchable(Touchable.disabled);
    }

    @Override
    protected void setParent(final Group parent) {
        // scene2d calls setParent(null) when the actor is removed from its group, so removing the
        // badge releases its text objects without a separate dispose call.
        if (parent == null) {
            dispose();
        }
        super.setParent(parent);
    }

    @Override
    public void init() {
        final TextureAtlas atlas = rootStage.assetManager.get("image/common.txt");
        final TextureAtlas.AtlasRegion region = atlas.findRegion("top_button_event");
        addActor(image = new AtlasImage(region));
        image.setPosition(-4, 0, Align.center);

        countText = new BitmapTextObject(rootStage, 128, 32);
        countText.setScale(1.5f);

        countShadow = new BitmapTextObject(rootStage, 128, 32);
        countShadow.setScale(1.5f);

        final String displayValue;

        // Negative counts already carry a minus sign. Zero and positive counts get an explicit
        // plus, so -3 shows "-3", 0 shows "+0" and 5 shows "+5".
        if (count < 0) {
            displayValue = Integer.toString(count);
        } else {
            displayValue = "+" + count;
        }

        countText.setFont(2);
        countText.setText(displayValue, 35, Align.bottom, Color.WHITE, -1);
        countShadow.setText(displayValue, 35, Align.bottom, Color.WHITE, -1);
        // Both copies are rendered in white, and the actor color then tints the shadow copy black.
        countShadow.setColor(0f, 0f, 0f, 1f);

        // The shadow is added first so the white text draws over it.
        addActor(countShadow);
        addActor(countText);

        // packedWidth / 2 is integer division. A width of 101 gives 50, so the text starts at x 54
        // and the shadow at 57, 3 lower.
        countText.setPosition(region.packedWidth / 2 + 4, -30, Align.left);
        countShadow.setPosition(region.packedWidth / 2 + 4 + 3, -33, Align.left);
    }

    @Override
    public void dispose() {
        // countText stays null until init runs, so disposal before init does nothing.
        if (countText != null) {
            Logger.debug("xp dispose");
            countText.dispose();
            countShadow.dispose();
        }
    }
}
