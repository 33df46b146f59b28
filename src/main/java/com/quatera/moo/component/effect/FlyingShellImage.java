/*
 * Shows a money icon with a signed count label and a black drop shadow, all scaled to 0.66 around
 * the center and ignoring touch. The constructor only stores the inputs and sets the transform.
 * init must run afterwards to load the atlas region and build the image and both text objects.
 * Detaching the actor from its parent disposes those text objects.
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
import com.quatera.moo.framework.TextRenderer;

public class FlyingShellImage extends AbstractComponent {
    private final RootStage rootStage;
    private final int count;

    BitmapTextObject countText;
    BitmapTextObject countShadow;
    AtlasImage image;

    public FlyingShellImage(RootStage rootStage, int count) {
        this.rootStage = rootStage;
        this.count = count;
        setOrigin(Align.center);
        setScale(0.66F);
        setTouchable(Touchable.disabled);
    }

    @Override
    protected void setParent(Group parent) {
        // A null parent means the actor is being removed, so the text objects are released before
        // the base class drops the link.
        if (parent == null) {
            dispose();
        }
        super.setParent(parent);
    }

    @Override
    public void init() {
        final TextureAtlas common = rootStage.assetManager.get("image/common.txt");
        final TextureAtlas.AtlasRegion icon = common.findRegion("common_icon_money1");
        addActor(image = new AtlasImage(icon));
        image.setPosition(-4.0F, 0.0F, Align.center);

        countText = new BitmapTextObject(rootStage, 128, 32);
        countText.setScale(1.5F);
        countShadow = new BitmapTextObject(rootStage, 128, 32);
        countShadow.setScale(1.5F);

        String xpCount;
        // Integer.toString already supplies the minus sign, and other values get an explicit plus.
        // So 5 gives "+5", 0 gives "+0" and -3 gives "-3".
        if (count < 0) {
            xpCount = Integer.toString(count);
        } else {
            xpCount = "+" + count;
        }
        countText.setFont(2);
        countText.setText(xpCount, 35, TextRenderer.ALIGN_LEFT, Color.WHITE, -1);
        countShadow.setText(xpCount, 35, TextRenderer.ALIGN_LEFT, Color.WHITE, -1);
        countShadow.setColor(0.0F, 0.0F, 0.0F, 1.0F);

        // The shadow is added first so that the white text draws over it.
        addActor(countShadow);
        addActor(countText);

        // The label starts 4 units past half the icon's packed width, using integer division, so
        // packedWidth 45 gives 26. The shadow sits 3 to the right and 3 lower.
        countText.setPosition((icon.packedWidth / 2) + 4, -30.0F, Align.left);
        countShadow.setPosition((icon.packedWidth / 2) + 4 + 3, -33.0F, Align.left);
    }

    @Override
    public void dispose() {
        // countText stays null until init runs, so disposing an actor that was never initialised
        // does nothing.
        if (countText != null) {
            Logger.debug("xp dispose");
            countText.dispose();
            countShadow.dispose();
        }
    }

}
