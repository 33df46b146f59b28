/*
 * Builds a vertical strip of a chosen height by stacking thin slices of the "limit_window_nuime"
 * region upward, each paired with a translucent black shadow offset 3 units. One overload fetches
 * the LIMIT atlas from the stage's asset manager; the other takes an atlas directly.
 */
package com.quatera.moo.scene.limited;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.quatera.moo.component.SpriteRegionObject;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.framework.RootStage;

public class LimitedSceneUtil {
  private LimitedSceneUtil() {
  }

  public static Group getLine(RootStage rootStage, float height) {
    return getLine(rootStage.assetManager.get(TextureAtlasConstants.LIMIT, TextureAtlas.class), height);
  }

  /**
   * Each slice shows a tenth of the region's height at scale 0.66.
   */
  public static Group getLine(TextureAtlas atlas, float height) {
    final TextureAtlas.AtlasRegion texture = atlas.findRegion("limit_window_nuime");

    Group group = new Group();
    group.setWidth(texture.getRegionWidth());

    final float scale = 0.66f;
    final float hScale = 0.1f;
    // A slice is added only while the group stays below the target after it. With a region 100
    // high, the estimate is 6.6 per slice, and a target of 20 stops after three slices, at 19.8.
    while (group.getHeight() + texture.getRegionHeight() * hScale * scale < height) {
      SpriteRegionObject node = new SpriteRegionObject(texture);
      node.setTextureRegionSize(1f, hScale);
      node.setScale(scale);
      group.addActor(node);

      SpriteRegionObject shadow = new SpriteRegionObject(texture);
      shadow.setTextureRegionSize(1f, hScale);
      shadow.setColor(new Color(0x00000064));
      shadow.setScale(scale);
      group.addActor(shadow);

      float h = node.getHeight() * node.getScaleX() * hScale;
      group.sizeBy(0, h);
      // Places the slice at the group's previous height, so each new slice sits above the last.
      node.setY(group.getHeight() - h);
      shadow.setPosition(node.getX() + 3, node.getY() - 3);
    }

    return group;
  }
}
