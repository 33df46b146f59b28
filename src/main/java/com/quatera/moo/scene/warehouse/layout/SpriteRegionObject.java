/*
 * Draws one atlas region as a non-touchable actor sized to the region's original, unpacked
 * dimensions, applying flip flags and the actor's color and scale on each draw. The constructor
 * strips the region's whitespace offsets from the sprite's copy, and draw adds them back, scaled,
 * to the actor position.
 */
package com.quatera.moo.scene.warehouse.layout;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;

public class SpriteRegionObject extends Actor {
  public TextureAtlas.AtlasSprite sprite;
  protected boolean vflip;
  protected boolean flip;

  private final float offsetX, offsetY;

  protected boolean currentFlip;

  int basePackW, basePackH;
  float baseW, baseH;

  public SpriteRegionObject(TextureAtlas.AtlasRegion atlasRegion) {
    offsetX = atlasRegion.offsetX;
    offsetY = atlasRegion.offsetY;
    this.setSize(atlasRegion.originalWidth, atlasRegion.originalHeight);
    this.setTouchable(Touchable.disabled);

    basePackW = atlasRegion.packedWidth;
    basePackH = atlasRegion.packedHeight;
    baseW = getWidth();
    baseH = getHeight();

    // The copy's offsets are zeroed so the sprite draws exactly where draw places it, instead of
    // applying the packed offset a second time.
    TextureAtlas.AtlasRegion regionImpl = new TextureAtlas.AtlasRegion(atlasRegion);
    regionImpl.offsetX = 0;
    regionImpl.offsetY = 0;
    sprite = new TextureAtlas.AtlasSprite(regionImpl);
  }

  public void setVFlip(boolean flip) {
    this.vflip = flip;
  }

  public boolean isVFlip() {
    return vflip;
  }

  public void setFlip(boolean flip) {
    this.flip = flip;
  }

  public boolean isFlip() {
    return flip;
  }

  @Override
  public void draw(Batch batch, float parentAlpha) {

    // Sprite.flip toggles, so the current state is checked first; the sprite then matches the
    // flags without flipping back and forth each frame.
    if(flip){
      if(!sprite.isFlipX()) sprite.flip(true, false);
    }else{
      if(sprite.isFlipX()) sprite.flip(true, false);
    }
    if(vflip){
      if(!sprite.isFlipY()) sprite.flip(false, true);
    }else{
      if(sprite.isFlipY()) sprite.flip(false, true);
    }

    float x = getX();
    float y = getY();

    sprite.setColor(this.getColor());
    sprite.setScale(this.getScaleX(), this.getScaleY());
    // A zero origin makes scaling grow from the bottom-left corner, matching the scaled offsets
    // added to the position.
    sprite.setOrigin(0, 0);
    sprite.setPosition(x + this.offsetX * getScaleX(), y + this.offsetY * getScaleY());
    sprite.draw(batch, parentAlpha);
  }

  /**
   * Scales the sampled region by fractions of the packed size and the drawn size by fractions of
   * the original size; with packed width 100 and sizeX 0.5 the region becomes 50 texels wide, and
   * the int cast truncates any remainder.
   */
  public void setTextureRegionSize(float sizeX, float sizeY) {

    float w = basePackW * sizeX;
    float h = basePackH * sizeY;

    sprite.setRegionWidth((int)w);
    sprite.setRegionHeight((int)h);
    sprite.setSize(baseW * sizeX, baseH * sizeY);
  }
}
