/*
 * Shows a language-specific rare or super-rare badge from the roulette atlas, with a sparkle
 * effect on top, and blinks the badge forever. Any other rarity produces an empty component.
 */
package com.quatera.moo.scene.squareshop.component;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.effect.KiraEffectObject;
import com.quatera.moo.constant.Lang;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.scene.squareshop.model.RarityOnSquareShop;

public class RarityIcon extends AbstractComponent {
    private AtlasImage icon;

    private final RarityOnSquareShop rarity;
    private final AssetManager assetManager;
    private final Lang lang;

    public RarityIcon(RarityOnSquareShop rarity, AssetManager assetManager, Lang lang) {
        this.rarity = rarity;
        this.assetManager = assetManager;
        this.lang = lang;
    }

    @Override
    public void init() {
        // Only RARE and SUPER_RARE yield a key. For any other rarity init stops here, leaving icon
        // null and adding no size and no effect.
        String key = getKey();
        if (key == null || key.isEmpty()) { return; }
        TextureAtlas textureAtlas = assetManager.get(TextureAtlasConstants.ROULETTE, TextureAtlas.class);
        addActor(icon = new AtlasImage(textureAtlas.findRegion(key)));
        setSize(icon.getWidth() * icon.getScaleX(), icon.getHeight() * icon.getScaleY());
        PositionUtil.setCenter(icon, 0, 0);

        KiraEffectObject kiraEffectObject = new KiraEffectObject(assetManager);
        kiraEffectObject.setScale(0.525f);
        addActor(kiraEffectObject);
        PositionUtil.setCenter(kiraEffectObject, 0, 0);
        resetBlink();
    }

    /**
     * Builds the region name from the rarity and the lower-cased Lang constant name: RARE with a
     * constant named AB gives roulette_popup_rare_ab.
     */
    private String getKey() {
        switch (rarity) {
            case RARE: return "roulette_popup_" + "rare" + "_" + lang.name().toLowerCase();
            case SUPER_RARE: return "roulette_popup_" + "superrare" + "_" + lang.name().toLowerCase();
            default: return "";
        }
    }

    /**
     * Restarts the blink from the beginning, so calling it on several icons puts them in step.
     * Each cycle lasts 2 seconds: shown for 0.8, fading out for 0.4, hidden for 0.4, fading in for
     * 0.4. Alpha is set back to 1 first because clearing the actions can stop the icon mid-fade.
     */
    public void resetBlink() {
        if (icon == null) {
            return;
        }

        icon.clearActions();
        icon.getColor().a = 1;
        icon.addAction(Actions.forever(Actions.sequence(
                Actions.delay(0.8f),
                Actions.fadeOut(0.4f),
                Actions.delay(0.4f),
                Actions.fadeIn(0.4f)
        )));
    }
}
