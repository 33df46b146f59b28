/*
 * Clickable info panel: a shadowed background image from the common atlas with a text object on
 * top, whose content is set later through updateText. A click anywhere on the panel runs the
 * callback given at construction.
 */
package com.quatera.moo.scene.shop;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.ShadowUtils;

public class ShopInfoWindow extends AbstractComponent {
  private final TextObject desc;

  public ShopInfoWindow(RootStage rootStage, Runnable onClick) {
    desc = new TextObject(rootStage, 256, 256);
    final TextureAtlas commonAtlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
    // インフォメーション
    final AtlasImage bg = new AtlasImage(commonAtlas.findRegion("common_window_info")) {
      @Override
      public void draw(Batch batch, float parentAlpha) {
        ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.66f, 5f, -5f);
        super.draw(batch, parentAlpha);
      }
    };
    // The component takes the background's size, so the centered layout and the click area match
    // the image.
    setSize(bg.getWidth(), bg.getHeight());
    addActor(bg);
    PositionUtil.setCenter(bg, 0, 0);

    addActor(desc);
    PositionUtil.setCenter(desc, 0, 25);
    addListener(new ClickListener() {
      @Override
      public void clicked(InputEvent event, float x, float y) {
        onClick.run();
      }
    });
  }

  /**
   * The font is set again on every update, and the text is drawn black at size 21.
   */
  public void updateText(String text) {
    desc.setFont(1);
    desc.setText(text, 21f, 0, Color.BLACK, 250);
  }

  @Override
  public void init() {

  }

  @Override
  public void dispose() {
    // Only the text object is disposed; the background's region belongs to the common atlas held
    // by the asset manager.
    desc.dispose();
  }
}
