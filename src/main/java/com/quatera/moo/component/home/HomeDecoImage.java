/*
 * Builds the scene2d actor that draws one home decoration, picked by looking up the static home
 * record for an id. The factory chooses a subclass from the record's effect value (3, 4 or
 * anything else) and its animation flag. It calls setupImage on each choice except the static
 * image, whose constructor does its own loading. Subclasses share the five-slot layers array, the
 * flip flag and the asset manager passed in here.
 */
package com.quatera.moo.component.home;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.staticdata.Home;
import com.quatera.moo.entity.staticdata.HomeHolder;
import com.quatera.moo.framework.Logger;

public abstract class HomeDecoImage extends Actor {
    public static final float HOME_SCALE = 0.73170733f;
    /**
     * Evaluated left to right as ((7 / SCALE) * 60) / 82.
     */
    public static final float BASE_SCALE = 7f / TextureAtlasConstants.SCALE * 60 / 82f;
    public boolean isFlip;
    /**
     * Five drawing slots that subclasses fill with atlas sprites; slots they do not use stay null
     * and draw nothing.
     */
    public TextureAtlas.AtlasSprite[] layers = new TextureAtlas.AtlasSprite[5];
    public Home home;
    protected AssetManager assetManager;

    private HomeDecoImage() {
    }

    HomeDecoImage(AssetManager assetManager, Home home) {
        this.assetManager = assetManager;
        this.home = home;
    }

    public static HomeDecoImage createHomeDecoImage(AssetManager assetManager, int home_id) {
        final Home home = HomeHolder.INSTANCE.findById(home_id);

        // An unknown id still yields an actor: an empty anonymous subclass with no layers, so
        // callers never receive null from this factory.
        if (home == null) {
            Logger.debug("[ERROR]not found home /id=" + home_id);
            return new HomeDecoImage() {
            };
        }

        if (home.effect == 3) {
            if (home.animation == 1) {
                HomeAnimationDecoEffect3Image image = new HomeAnimationDecoEffect3Image(assetManager, home);
                image.setupImage();
                return image;
            } else {
                HomeEffect3DecoImage image = new HomeEffect3DecoImage(assetManager, home);
                image.setupImage();
                return image;
            }
        } else if (home.effect == 4) {
            if (home.animation == 1) {
                HomeAnimationDecoEffect4Image image = new HomeAnimationDecoEffect4Image(assetManager, home);
                image.setupImage();
                return image;
            } else {
                HomeEffect4DecoImage image = new HomeEffect4DecoImage(assetManager, home);
                image.setupImage();
                return image;
            }
        } else {
            //静的画像
            if (home.animation == 0) {
                return new HomeStaticDecoImage(assetManager, home);
            } else {
                HomeAnimationDecoImage image = new HomeAnimationDecoImage(assetManager, home);
                image.setupImage();
                return image;
            }
        }
    }

    /**
     * Does nothing by default; subclasses load their sprites and animations here, relying on home
     * and assetManager already being set by the constructor.
     */
    public void setupImage() {

    }

    public void setFlip(boolean flag) {
        this.isFlip = flag;
    }

    public boolean isFlip() {
        return isFlip;
    }
}
