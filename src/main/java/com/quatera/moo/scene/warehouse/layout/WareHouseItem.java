/*
 * Shows one warehouse entry as a 150 by 150 tile: an item icon, a shadowed backing image from the
 * product atlas and the owned count, drawn red when zero. Long press opens the owning scene's
 * information panel for the item, while touch release and drag start close it. The text object is
 * kept in a list so dispose can release it.
 */
package com.quatera.moo.scene.warehouse.layout;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.scenes.scene2d.utils.DragListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.BitmapTextObject;
import com.quatera.moo.component.GeneralItemIcon;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.logic.WarehouseManager;
import com.quatera.moo.scene.warehouse.WarehouseScene;
import com.quatera.moo.scene.warehouse.model.ItemData;

public class WareHouseItem extends AbstractComponent{

  private final WarehouseScene parent;
  private final RootStage rootStage;
  private final ItemData itemData;
  private final Array<Disposable> disposeItem = new Array<Disposable>();

  public WareHouseItem(WarehouseScene parent, RootStage rootStage, ItemData itemData) {
    this.parent = parent;
    this.rootStage = rootStage;
    this.itemData = itemData;
  }

  @Override
  public void init(){
    // The size must be set first because createAtlasImage derives the icon scale from getWidth.
    setSize(150, 150);

    final TextureAtlas productAtlas = rootStage.assetManager.get("image/product.txt", TextureAtlas.class);
    Actor itemImage = createAtlasImage();
    addActor(itemImage);
    PositionUtil.setCenter(itemImage, 0, -8);

    final TextureAtlas.AtlasRegion descBgRegion = productAtlas.findRegion("product_icon_have");

    AtlasImage descBg = new AtlasImage(descBgRegion){
      @Override
      public void draw(Batch batch, float parentAlpha) {
        // The shadow is drawn before the image so the backing sits on top of it.
        ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 4, -4);
        super.draw(batch, parentAlpha);
      }
    };
    addActor(descBg);
    PositionUtil.setAnchor(descBg, Align.bottomLeft, 0, 0);

    final Color color = itemData.number == 0 ? Color.RED : Color.BLACK;
    BitmapTextObject person = new BitmapTextObject(rootStage, 64, 64);
    person.setFont(2);
    person.setText(String.valueOf(itemData.number), 23, 0, color, -1);
    person.setScale(1.5f);
    addActor(person);
    PositionUtil.setAnchor(person, Align.bottom, -35, -25);
    disposeItem.add(person);

    // The arguments are libGDX's tap square half-size, tap count interval, long press duration and
    // fling delay, so holding for 0.1 seconds counts as a long press.
    this.addListener(new ActorGestureListener(15, .2f, .1f, 0){
      @Override
      public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
        Logger.debug("touchUp");
        parent.closeInformation();
      }

      @Override
      public boolean longPress(Actor actor, float x, float y) {
        Logger.debug("longPress");

        // Converts the item's local origin, its bottom-left corner, into stage coordinates; the y
        // passed on is half of that value.
        Vector2 localCoordinate = actor.localToStageCoordinates(new Vector2(0, 0));
        parent.showInformation(localCoordinate.x, localCoordinate.y / 2, itemData.item);
        return true;
      }
    });

    this.addListener(new DragListener(){

      @Override
      public void dragStart(InputEvent event, float x, float y, int pointer) {
        Logger.debug("dragStart");
        parent.closeInformation();
      }
    });
  }

  private Actor createAtlasImage() {
    // With the 150 width set in init, this is 150 × 0.85 / 64 ≈ 1.99.
    float baseScale = this.getWidth() * 0.85f / 64;
    return GeneralItemIcon.create(rootStage.assetManager, itemData.item.id, baseScale, .55f, 2);
  }

  private String getItemNumber() {
    return String.valueOf(
        WarehouseManager.getWarehouse(
            rootStage.gameData, itemData.item.id));
  }

  @Override
  public void dispose(){
    // Only objects added to disposeItem are released; here that is the count text.
    for(Disposable disposable : disposeItem){
      disposable.dispose();
    }
  }
}
