/*
 * Builds a pole decoration from the keep texture atlas: init adds the pole image, sizes the
 * component to it, and for every type other than Nomal adds a second image whose region name and
 * anchor come from the Type constant. The atlas must already be loaded in the root stage's asset
 * manager before init is called, since it is fetched with get rather than loaded.
 */
package com.quatera.moo.scene.warehouse.layout;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;

public class Pole extends AbstractComponent{

  /**
   * Each constant supplies the atlas region for its extra image and the x,y passed to setAnchor
   * with top alignment; init calls these only for non-Nomal constants.
   */
  public enum Type{
    Nomal{
      @Override
      float[] getPosisionXY() {
        throw new UnsupportedOperationException("Not supported yet.");
      }

      @Override
      String getRegionName() {
        return null;
      }
    },
    Rope{
      @Override
      float[] getPosisionXY() {
        return new float[]{185, 35};
      }

      @Override
      String getRegionName() {
        return "keep_illust_background4";
      }
    },
    Lamp{
      @Override
      float[] getPosisionXY() {
        return new float[]{100, 20};
      }

      @Override
      String getRegionName() {
        return "keep_illust_background5";
      }
    },
    ;


    abstract float[] getPosisionXY();
    abstract String getRegionName();
  }

  private final RootStage rootStage;
  private final Type type;
  private TextureAtlas keepAtlas;

  public Pole(RootStage rootStage, Type type) {
    super();
    this.rootStage = rootStage;
    this.type = type;
  }

  @Override
  public void init(){
    keepAtlas = rootStage.assetManager.get("image/keep.txt", TextureAtlas.class);

    TextureAtlas.AtlasRegion poleRegion = keepAtlas.findRegion("keep_illust_background2");
    AtlasImage poleImage = new AtlasImage(poleRegion);
    this.setSize(poleImage.getWidth(), poleImage.getHeight());
    // Centring the origin makes any rotation or scaling applied to this component pivot around the
    // pole's middle.
    this.setOrigin(Align.center);

    addActor(poleImage);
    PositionUtil.setCenter(poleImage, 0, 0);

    if(Type.Nomal != this.type){
      TextureAtlas.AtlasRegion typeRegion = keepAtlas.findRegion(this.type.getRegionName());
      AtlasImage typeImage = new AtlasImage(typeRegion);
      addActor(typeImage);

      float[] posXY = this.type.getPosisionXY();
      PositionUtil.setAnchor(typeImage, Align.top, posXY[0], posXY[1]);
    }
  }

  @Override
  public void dispose(){
  }
}
