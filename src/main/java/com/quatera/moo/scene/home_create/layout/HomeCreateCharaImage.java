/*
 * Loops a character animation from the home create atlas. The constructor turns each
 * chara_animation entry into an atlas sprite. act advances elapsed time and picks the frame for
 * it. draw renders that frame at the actor's position and origin, scaled by the actor's X scale.
 * Each frame lasts anime_speed / 100 seconds.
 */
package com.quatera.moo.scene.home_create.layout;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.entity.staticdata.CreateType;

public class HomeCreateCharaImage extends Actor {
    private float time;
    private Animation<TextureAtlas.AtlasSprite> anime;
    private Array<TextureAtlas.AtlasSprite> sprites = new Array<>();
    private Array<TextureAtlas.AtlasSprite> currentSprite;
    private TextureAtlas.AtlasSprite layer1;

    public HomeCreateCharaImage(AssetManager am, CreateType createType) {
        TextureAtlas atlas = am.get("image/home_create/home_create.txt", TextureAtlas.class);
        for (String ani : createType.chara_animation) {
            // Splits at the last underscore, so "foo_bar_3" gives region "foo_bar" and index 3; a
            // suffix that is not a number makes parseInt throw.
            int index = Integer.parseInt(ani.substring(ani.lastIndexOf("_") + 1, ani.length()));
            String region = ani.substring(0, ani.lastIndexOf("_"));
            sprites.add((new TextureAtlas.AtlasSprite(atlas.findRegion(region, index))));
        }
        currentSprite = sprites;

        // The first frame fixes the actor size; an empty animation list makes first() throw.
        layer1 = currentSprite.first();
        setSize(layer1.getWidth(), layer1.getHeight());
        setOrigin(Align.center);

        // For example, anime_speed 10 gives 0.1 s per frame; 100f keeps the division from being
        // integer division.
        float spd = createType.anime_speed / 100f;
        anime = new Animation<>(spd, sprites);
        anime.setPlayMode(Animation.PlayMode.LOOP);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        if (anime == null) {
            return;
        }
        time += delta;
        // In LOOP mode, elapsed time wraps, so the frame index stays within the sprite list.
        layer1 = currentSprite.get(anime.getKeyFrameIndex(time));
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        if (layer1 != null) {
            // Only the X scale is used, applied to both axes of the sprite.
            layer1.setScale(this.getScaleX());
            layer1.setPosition(getX(), getY());
            layer1.setOrigin(this.getOriginX(), this.getOriginY());
            layer1.draw(batch, parentAlpha);
        }
    }
}
