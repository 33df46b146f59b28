/*
 * One tile in the shop list. The constructor builds the decoration image, the name and cost
 * labels, the row of info and land-restriction buttons and an invisible touch area; init, which
 * needs the parent already set, scales the tile to the parent's height and lays these out. Clicks
 * go through ShopItemClickListener, which checks layout mode, the island case and land
 * compatibility before handing the click to the model's status. The first primary touch also
 * clears the new badge and updates user data and the model.
 */
package com.quatera.moo.scene.shop;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.DecoImage;
import com.quatera.moo.component.LandButton;
import com.quatera.moo.component.NewIcon;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.dialog.NoTitleMessageDialog;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.entity.staticdata.Shop;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.ChangeLandManager;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.logic.UserDataManager;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.farm.LayoutModeLayer;
import com.quatera.moo.scene.shop.model.ShopItemModel;

public class ShopItem extends AbstractComponent {
  public final ShopItemModel model;
  private final ShopCallback shopCallback;
  /**
   * Invisible actor carrying the click listener; init sizes it to the full tile width and 400
   * units high.
   */
  private final Actor touchArea;
  private final FarmScene farmScene;
  private final RootStage rootStage;
  private final TextObject name;
  private final TextObject cost;
  private final Group decoGroup;
  public NewIcon newIcon;
  /**
   * Row of info and land buttons, or null when the item is locked or has no buttons.
   */
  final Actor infoIcon;

  public ShopItem(RootStage rootStage, FarmScene farmScene, ShopItemModel model, ShopCallback shopCallback) {
    this.rootStage = rootStage;
    this.farmScene = farmScene;
    this.model = model;
    this.shopCallback = shopCallback;
    final AssetManager assetManager = rootStage.assetManager;
    DecoImage deco;
    // If the decoration image for this shop id can't be created, the error is logged and the image
    // for id 1001 is used instead, so the tile still renders.
    try {
      deco = DecoImage.create(assetManager, model.shop.id);
    } catch (Exception e) {
      Logger.debug(String.format("Failed to create deco image. id:%d name:%s", model.shop.id, model.shop.name_en), e);
      deco = DecoImage.create(assetManager, 1001);
    }
    decoGroup = new Group();
    decoGroup.setSize(deco.getWidth(), deco.getHeight());
    decoGroup.addActor(deco);
    PositionUtil.setAnchor(deco, Align.bottom, 0, 0);
    // The decoration ignores touches, so hits reach the touch area underneath.
    deco.setTouchable(Touchable.disabled);
    decoGroup.setTouchable(Touchable.disabled);
    if (isGray(model)) {
      deco.setColor(Color.GRAY);
    }
    // Caps the decoration at 320 units high: a 480-high image gets scale 320 / 480 ≈ 0.67.
    if (decoGroup.getHeight() > 320) {
      decoGroup.setScale(320 / decoGroup.getHeight());
    }
    name = new TextObject(rootStage, 256, 64);
    name.setFont(1);
    int size = 24;
    Color color = model.status.getNameColor();
    int[] textSize = name.setText(model.shop.getName(rootStage.gameData.sessionData.lang), size, 0, color, -1);
    // 幅に収まるまでフォントサイズを下げる
    while (textSize[0] > 256 && --size > 0) {
      textSize = name.setText(model.shop.getName(rootStage.gameData.sessionData.lang), size, 0, color, -1);
    }
    name.setSize(textSize[0], textSize[1]);

    cost = new TextObject(rootStage, 256, 32);
    cost.setFont(1);
    textSize =
        cost.setText(
            model.status.getLabel(rootStage.gameData, model.shop), 24f, 0, model.status.getLabelColor(rootStage.gameData, model.shop), -1);
    cost.setSize(textSize[0], textSize[1]);

    // Built here rather than in init because calcWidth, called from init, reads it.
    infoIcon = createIconButtons();

    touchArea = new Actor();
    touchArea.addListener(new ShopItemClickListener());
  }

  /**
   * Gray when the model greys the item out, or when the layout layer is not in normal mode and the
   * item is not from storage, which is the same condition under which clicks are ignored.
   */
  private boolean isGray(ShopItemModel model) {
    if (model.isGrayOut()) {
      return true;
    }

    if (farmScene.layoutModeLayer.getMode() != LayoutModeLayer.Mode.NORMAL
        && model.status != ShopItemModel.Status.storage) {
      return true;
    }
    return false;
  }

  @Override
  public void dispose() {
    name.dispose();
    cost.dispose();
  }

  /**
   * The tile must already have a parent, since the parent's height sets the scale: a 300-high
   * parent gives scale 0.75 and height 300, while 400 or more keeps scale 1.
   */
  @Override
  public void init() {
    final Group parent = getParent();
    final float scale;
    if (parent.getHeight() < 400) {
      scale = parent.getHeight() / 400;
    } else {
      scale = 1;
    }
    setScale(scale);
    setHeight(400 * scale);
    setWidth(calcWidth());
    setOrigin(Align.bottom);
    touchArea.setSize(getWidth(), 400);
    // The touch area is added first, so it sits below the other children; scene2d tests hits from
    // the last child back, so the info buttons get their hits before it.
    addActor(touchArea);

    addActor(decoGroup);
    PositionUtil.setAnchor(decoGroup, Align.bottom, 0, 80);
    if (model.isNew(rootStage.gameData)) {
      newIcon = new NewIcon(rootStage);
      newIcon.setScale(0.7f);
      addActor(newIcon);
      PositionUtil.setAnchor(newIcon, Align.bottom, 0, 70);
    }
    if (infoIcon != null) {
      addActor(infoIcon);
      // Puts the button row right of the name: half the name width plus half the scaled row width
      // plus 5, e.g. name 120 and row 60 at 0.66 gives 60 + 19.8 + 5 = 84.8.
      PositionUtil.setAnchor(infoIcon, Align.bottom, (name.getWidth() / 2) + infoIcon.getWidth() * infoIcon.getScaleX() / 2 + 5, 30);
    }
    addActor(name);
    PositionUtil.setAnchor(name, Align.bottom, 0, 20);

    final TextureAtlas.AtlasRegion iconRegion = model.status.getIconRegion(rootStage.assetManager);
    AtlasImage icon = null;
    if (iconRegion != null) {
      icon = new AtlasImage(iconRegion) {
        @Override
        public void draw(Batch batch, float parentAlpha) {
          ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 1f, -1f);
          super.draw(batch, parentAlpha);
        }
      };
      float scale2;
      switch (model.status) {
        case egg:
        case goldenEgg:
          scale2 = 0.21f;
          break;

        default:
          scale2 = 0.33f;
          break;

      }

      icon.setOrigin(Align.bottomLeft);
      icon.setScale(icon.getScaleX() * scale2);
      addActor(icon);
      // The status icon sits left of the cost label, which is in turn moved right by half the
      // scaled icon width plus 5.
      PositionUtil.setAnchor(icon, Align.bottom, -cost.getWidth() / 2 - 5, 0);
    }

    if (icon != null) {
      final TextureAtlas.AtlasRegion region =
          ((TextureAtlas) rootStage.assetManager.get("image/common.txt")).findRegion("common_icon_base7");
      final AtlasImage button = new AtlasImage(region);
      addActor(button);

      addActor(cost);
      PositionUtil.setAnchor(cost, Align.bottom, icon.getWidth() * icon.getScaleX() / 2 + 5, -4);
      // Reads icon.getX(), so it must follow the icon's anchoring above; storage items get a
      // larger horizontal offset.
      button.setPosition(icon.getX() + ((model.status == ShopItemModel.Status.storage) ? 125 : 110), cost.getY() + 17, Align.center);
      button.setScale(0.6f, 0.3f);
    } else {
      addActor(cost);
      PositionUtil.setAnchor(cost, Align.bottom, 0, -5);
    }
  }

  /**
   * Wider of the scaled decoration and the name plus the unscaled button-row width, e.g.
   * decoration 200 at scale 1, name 150 and row 80 gives max(200, 230) = 230.
   */
  private float calcWidth() {
    float width = infoIcon != null ? infoIcon.getWidth() : 0;
    return Math.max(decoGroup.getWidth() * decoGroup.getScaleX(), name.getWidth() + width);
  }

  /**
   * Buttons are added in the order info, snow, normal, autumn; each land button sends its
   * localized message to the callback to show in a balloon.
   */
  private Actor createIconButtons() {
    if (model.status == ShopItemModel.Status.locked) {
      return null;
    }

    HorizontalGroup horizontalGroup = new HorizontalGroup();
    horizontalGroup.space(4);
    if (model.isFunctional()) {
      horizontalGroup.addActor(new ShopInfoButton(rootStage) {
        @Override
        public void onClick() {
          shopCallback.onClickInfoIcon(ShopItem.this);
        }
      });
    }
    if (model.isForOnlySnowLand()) {
      final String message = LocalizeHolder.INSTANCE.getText("sh_text23");
      horizontalGroup.addActor(new LandButton(rootStage, ChangeLandManager.LandType.SNOW) {
        @Override
        public void onClick() {
          shopCallback.onClickButtonForShowingMessageOnBalloon(ShopItem.this, message);
        }
      });
    }
    if (model.isForOnlyNormalLand()) {
      final String message = LocalizeHolder.INSTANCE.getText("sh_text26");
      horizontalGroup.addActor(new LandButton(rootStage, ChangeLandManager.LandType.NORMAL) {
        @Override
        public void onClick() {
          shopCallback.onClickButtonForShowingMessageOnBalloon(ShopItem.this, message);
        }
      });
    }
    if (model.isForOnlyAutumnLand()) {
      final String message = LocalizeHolder.INSTANCE.getText("sh_text31");
      horizontalGroup.addActor(new LandButton(rootStage, ChangeLandManager.LandType.AUTUMN) {
        @Override
        public void onClick() {
          shopCallback.onClickButtonForShowingMessageOnBalloon(ShopItem.this, message);
        }
      });
    }

    if (horizontalGroup.getChildren().size == 0) {
      return null;
    }
    // pack sizes the group to its children before scaling, so getWidth later returns the unscaled
    // packed width.
    horizontalGroup.pack();
    horizontalGroup.setScale(0.66f);
    return horizontalGroup;
  }

  /**
   * Only the cost color is recomputed; the cost text and the name keep what the constructor
   * rendered.
   */
  void refresh() {
    cost.setColor(model.status.getLabelColor(rootStage.gameData, model.shop));
  }

  public class ShopItemClickListener extends ClickListener {
    @Override
    public void clicked(InputEvent event, float x, float y) {
      // Ignores clicks from any pointer except the first in multi-touch.
      if (event != null && event.getPointer() > 0) {
        return;
      }

      if (farmScene.layoutModeLayer.getMode() != LayoutModeLayer.Mode.NORMAL
          && model.status != ShopItemModel.Status.storage) {
        Logger.debug("not storage");
        return;
      }
      Logger.debug("click:" + model.shop.name_en);

      // On the island, the item whose shop id is HATAKE_ID is refused with a message.
      if (farmScene.isShowingNyoroIsland() && model.shop.id == UserDataManager.HATAKE_ID) {
        new NoTitleMessageDialog(rootStage, LocalizeHolder.INSTANCE.getText("wh_text3")).showScene(rootStage.popupLayer);
        return;
      }

      // Checks the item against the land it would be placed on, where the island counts as normal
      // land.
      if (!ChangeLandManager.isAppropriateDeco(getDeployTargetLandType(), model.shop.id)) {
        final String message = getInappropriateDecoMessage(model.shop);
        new NoTitleMessageDialog(rootStage, message).showScene(rootStage.popupLayer);
        return;
      }

      model.status.onClicked(rootStage.gameData, ShopItem.this, shopCallback);
    }

    private ChangeLandManager.LandType getDeployTargetLandType() {
      if (farmScene.isShowingNyoroIsland()) {
        return ChangeLandManager.LandType.NORMAL;
      }

      return ChangeLandManager.getCurrentLandType(rootStage.gameData);
    }

    /**
     * Snow is checked before autumn; any other mismatch gets the generic message.
     */
    private String getInappropriateDecoMessage(Shop shop) {
      if (shop.isForOnlySnowLand()) {
        return LocalizeHolder.INSTANCE.getText("sh_text22");
      }
      if (shop.isForOnlyAutumnLand()) {
        return LocalizeHolder.INSTANCE.getText("sh_text30");
      }

      return LocalizeHolder.INSTANCE.getText("sh_text25");
    }

    @Override
    public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
      boolean touchDown = super.touchDown(event, x, y, pointer, button);
      if (event.getPointer() > 0) {
        return touchDown;
      }
      Logger.debug("touchDown:" + model.shop.name_en);
      // The badge is cleared on touch down, before any click check, so it disappears even when the
      // click is later refused; the HATAKE_ID item keeps its badge.
      if (newIcon != null && model.shop.id != UserDataManager.HATAKE_ID) {
        newIcon.remove();
        newIcon = null;
        UserDataManager.removeNewDeco(rootStage.gameData, model.shop.id);
        model.onRemoveNewIcon();
      }
      return touchDown;
    }
  }
}
