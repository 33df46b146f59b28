/*
 * Shows the XP icon with a signed count label over a black drop shadow, scaled to 0.66 about its
 * center and ignoring touch. The constructor keeps the count, and init creates the icon and both
 * text objects from the common atlas. Removing the actor from its parent disposes the text
 * objects, and nothing else releases them here.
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

public class FlyingXpImage extends AbstractComponent {
    private final RootStage rootStage;
    private final int count;

    BitmapTextObject countText;
    BitmapTextObject countShadow;
    AtlasImage image;

    public FlyingXpImage(RootStage rootStage, int count) {
        this.rootStage = rootStage;
        this.count = count;
        setOrigin(Align.center);
        setScale(0.66F);
        setTouchable(Touchable.disabled);
    }

    @Override
    protected void setParent(Group parent) {
        // Detaching passes a null parent, which frees the text objects before the base class
        // clears the reference.
        if (parent == null) {
            dispose();
        }
        super.setParent(parent);
    }

    @Override
    public void init() {
        final TextureAtlas common = rootStage.assetManager.get("image/common.txt");
        final TextureAtlas.AtlasRegion icon = common.findRegion("common_icon_XP");
        addActor(image = new AtlasImage(icon));
        image.setPosition(-4.0F, 0.0F, Align.center);

        countText = new BitmapTextObject(rootStage, 128, 32);
        countText.setScale(1.5F);
        countShadow = new BitmapTextObject(rootStage, 128, 32);
        countShadow.setScale(1.5F);

        String xpCount;
        // Non-negative counts get a leading plus, so 12 shows "+12" and 0 shows "+0". Negative
        // counts keep the minus from Integer.toString.
        if (count < 0) {
            xpCount = Integer.toString(count);
        } else {
            xpCount = "+" + count;
        }
        countText.setFont(2);
        countText.setText(xpCount, 35, TextRenderer.ALIGN_LEFT, Color.WHITE, -1);
        countShadow.setText(xpCount, 35, TextRenderer.ALIGN_LEFT, Color.WHITE, -1);
        countShadow.setColor(0.0F, 0.0F, 0.0F, 1.0F);

        // Adding order sets drawing order, so the shadow goes first and stays behind the text.
        addActor(countShadow);
        addActor(countText);

        // The x offset is half the icon's packed width, using integer division, plus 4; an icon 40
        // wide puts the text at 24. The shadow is shifted 3 right and 3 down.
        countText.setPosition((icon.packedWidth / 2) + 4, -30.0F, Align.left);
        countShadow.setPosition((icon.packedWidth / 2) + 4 + 3, -33.0F, Align.left);
    }

    @Override
    public void dispose() {
        // This guards the case where the actor is removed before init has created the text
        // objects.
        if (countText != null) {
            Logger.debug("xp dispose");
            countText.dispose();
            countShadow.dispose();
        }
    }

}
