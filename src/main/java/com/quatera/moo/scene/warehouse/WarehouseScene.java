/*
 * Builds an inventory screen that shows items on scrollable shelves, with one tab per Type. init
 * loads the warehouse atlas and lays out the static decoration. It then sorts owned items into
 * per-category lists with initData and calls setupScrollPane, which places the pane that
 * getScrollPane returns for currentType, together with its two arrows. getScrollPane builds a pane
 * once per type and caches it in scrollPanes, sizing shelves and poles from the current list
 * through getShelfCount and isFitedOneScreen. A tab click changes currentType, detaches the old
 * pane and attaches the new one; currentType is the shared state that getItems and every layout
 * method read.
 */
package com.quatera.moo.scene.warehouse;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup2;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup2;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.CloseButton;
import com.quatera.moo.component.CommonSmallButton;
import com.quatera.moo.component.FillRectObject;
import com.quatera.moo.component.ItemInformationBalloon;
import com.quatera.moo.component.ScrollPaneH;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.WavyBorderObject;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.staticdata.Item;
import com.quatera.moo.entity.staticdata.ItemHolder;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.ResourceManager;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SceneObject;
import com.quatera.moo.logic.QuestManager;
import com.quatera.moo.logic.WarehouseManager;
import com.quatera.moo.scene.warehouse.layout.Pole;
import com.quatera.moo.scene.warehouse.model.ItemData;

import java.util.HashMap;
import java.util.Map;

public class WarehouseScene extends SceneObject {

  /**
   * BASE_WIDTH and BASE_HEIGHT are the design size: fitScale divides the stage height by
   * BASE_HEIGHT, and makeBackground tiles a grid slightly larger than this size before scaling it
   * by fitScale.
   */
  private static final float BASE_WIDTH = 1024f;

  private static final float BASE_HEIGHT = 576f;

  private static final int NUMBER_OF_SHELF_ON_1SCREEN = 4;

  private static final int NUMBER_OF_ITEM_ON_SHELF = 12;

  /**
   * Item budget for one screen at a fitScale of 1; isFitedOneScreen divides it by fitScale and
   * rounds up to a multiple of NUMBER_OF_SHELF_ON_1SCREEN.
   */
  private static final int MAX_NUMBER_OF_ITEM_ON_1SCREEN = 36;

  /**
   * getItems, getScrollPane, getShelfCount and isFitedOneScreen all read this, so it must change
   * before setupScrollPane runs.
   */
  private Type currentType = Type.ALL;

  /**
   * Gets every item that lands in one of the three category lists below, and shares the same
   * ItemData object with that list.
   */
  private final Array<ItemData> allData = new Array<>();

  private final Array<ItemData> cropsData = new Array<>();

  private final Array<ItemData> processData = new Array<>();

  private final Array<ItemData> specialData = new Array<>();

  private TextureAtlas keepAtlas;

  private TextObject title;

  /**
   * Each pane is built the first time its type is shown and kept for the life of the scene;
   * switching tabs detaches a pane but leaves it here for reuse.
   */
  private final Map<Type, ScrollPaneH> scrollPanes = new HashMap<>();

  private final Map<Type, CommonSmallButton> tabButtons = new HashMap<>();

  private final float fitScale = RootStage.GAME_HEIGHT / BASE_HEIGHT;

  ItemInformationBalloon baloon;

  /**
   * The arrow pair of the pane currently on screen; null until the first setupScrollPane call.
   */
  AtlasImage[] arrows;

  public WarehouseScene(RootStage rootStage) {
    super(rootStage);
  }

  @Override
  protected void init(final Group group) {
    ResourceManager.INSTANCE.loadTextureAtlas(ResourceManager.TextureAtlasSet.WAREHOUSE);
    // finishLoading blocks until the queued atlas is ready, so the get call and every findRegion
    // after it see a loaded atlas.
    rootStage.assetManager.finishLoading();
    keepAtlas = rootStage.assetManager.get("image/keep.txt", TextureAtlas.class);

    //背景生成
    final Group background = makeBackground();
    group.addActor(background);
    PositionUtil.setCenter(background, 0, 0);

    // The header band's design height is 79 units; it is flipped and tinted translucent black,
    // while the footer uses the same band unflipped in white.
    WavyBorderObject wavyHeader = new WavyBorderObject(rootStage, getWidth(), 79 * fitScale);
    wavyHeader.setFlip(false, true);
    wavyHeader.setColor(0f, 0f, 0f, 0.2f);
    group.addActor(wavyHeader);
    PositionUtil.setAnchor(wavyHeader, Align.top, 0, 0);

    title = new TextObject(rootStage, 512, 64);
    title.setScale(fitScale);
    title.setFont(1);
    title.setText(currentType.getTitle(), 40, 0, Color.WHITE, -1);
    group.addActor(title);
    PositionUtil.setAnchor(title, Align.top, 0, -20);
    autoDisposables.add(title);

    WavyBorderObject wavyFooter = new WavyBorderObject(rootStage, getWidth(), 79 * fitScale);
    wavyFooter.setColor(1f, 1f, 1f, 1f);
    group.addActor(wavyFooter);
    PositionUtil.setAnchor(wavyFooter, Align.bottom, 0, 0);

    TextureAtlas.AtlasRegion region1 = keepAtlas.findRegion("keep_illust_chara1");
    AtlasImage charaImage1 = new AtlasImage(region1);
    group.addActor(charaImage1);
    // Multiplies the image's existing scale rather than replacing it.
    charaImage1.setScale(charaImage1.getScaleX() * 0.66f * fitScale);
    PositionUtil.setAnchor(charaImage1, Align.bottom, -330 * fitScale, 0);

    TextureAtlas.AtlasRegion region2 = keepAtlas.findRegion("keep_illust_chara2");
    AtlasImage charaImage2 = new AtlasImage(region2);
    group.addActor(charaImage2);
    charaImage2.setScale(charaImage2.getScaleX() * 0.66f * fitScale);
    PositionUtil.setAnchor(charaImage2, Align.bottom, 300 * fitScale, 0);

    // initData must fill the lists before setupScrollPane, because shelf count and item layer are
    // computed from getItems.
    initData();
    setupScrollPane();

    HorizontalGroup2 hg = new HorizontalGroup2();
    // The buttons must exist before they are fetched from tabButtons below; only the initial type
    // is selected here, and onClick handles later changes.
    initTabButtons();
    hg.addActor(tabButtons.get(Type.ALL));
    hg.addActor(tabButtons.get(Type.CROPS));
    hg.addActor(tabButtons.get(Type.PROCESS));
    hg.addActor(tabButtons.get(Type.SPECIAL));
    hg.space(10);
    hg.bottom();
    hg.setScale(fitScale * 0.66f);
    hg.setSize(hg.getPrefWidth(), hg.getPrefHeight());
    group.addActor(hg);
    PositionUtil.setAnchor(hg, Align.bottom, 0, 10);

    tabButtons.get(currentType).select();

    CloseButton closeButton = new CloseButton(rootStage) {
      @Override
      public void onClick() {
        closeScene();
      }
    };
    group.addActor(closeButton);
    closeButton.setScale(fitScale * 0.375f);
    // The offsets keep the button clear of the screen corners reported by PositionUtil.IPhoneX.
    PositionUtil.setAnchor(closeButton, Align.topRight,
        -10 - PositionUtil.IPhoneX.getCornerOffsetX(),
        -10 - PositionUtil.IPhoneX.getCornerOffsetY());

    baloon = new ItemInformationBalloon(rootStage);
    // Stays hidden until showInformation calls show; closeInformation hides it again.
    baloon.setVisible(false);
    group.addActor(baloon);
    PositionUtil.setCenter(baloon, 0, 0);
    autoDisposables.add(baloon);

    QuestManager.progressQuestType27(rootStage.gameData);
  }

  @Override
  protected void dispose() {
    // Releases the atlas loaded in init, so keepAtlas and its regions must not be used afterwards.
    ResourceManager.INSTANCE.unloadTextureAtlas(ResourceManager.TextureAtlasSet.WAREHOUSE);
  }

  private Group makeBackground() {
    Group group = new Group();
    group.setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT);

    // Solid backdrop colour, with each channel given as a 0-255 value divided by 255.
    FillRectObject filledRect = new FillRectObject(248.f / 255, 220.f / 255, 111.f / 255, 1.f);
    filledRect.setSize(group.getWidth(), group.getHeight());
    group.addActor(filledRect);
    PositionUtil.setCenter(filledRect, 0, 0);

    TextureAtlas.AtlasRegion region = keepAtlas.findRegion("keep_illust_background1");
    final VerticalGroup2 vg = new VerticalGroup2();
    vg.space(2.5f);
    vg.center();
    final float scale = 0.66f;
    // Rows run from BASE_HEIGHT plus one gap down to 0, stepping by one scaled tile height plus
    // 2.5. For example, a 100-pixel tile gives a step of 68.5 and rows at 578.5, 510, ... 30.5,
    // nine rows in all.
    for (float oy = BASE_HEIGHT + 2.5f; oy >= 0; oy -= region.getRegionHeight() * scale + 2.5f) {
      float ox = BASE_WIDTH + 2.5f;
      HorizontalGroup2 hg = new HorizontalGroup2();
      hg.space(2.5f);
      // The new row's index is the current child count, so every second row is shifted right by 84
      // units to stagger the pattern.
      if(vg.getChildren().size % 2 != 0){
        hg.padLeft(84); //offset
      }
      // Tiles are added while the running width stays non-negative, then one more after the loop,
      // so each row reaches past BASE_WIDTH even with the odd-row offset.
      for (; ox >= 0; ox -= (region.getRegionWidth() * scale + 2.5f)) {
        AtlasImage image = new AtlasImage(region);
        hg.addActor(image);
        image.setScale(scale);
        // Copies the scale into the size, so the row measures each tile at 0.66 of the region.
        image.setWidth(image.getWidth() * image.getScaleX());
        image.setHeight(image.getHeight() * image.getScaleY());
      }
      AtlasImage image = new AtlasImage(region);
      hg.addActor(image);
      image.setScale(scale);
      image.setWidth(image.getWidth() * image.getScaleX());
      image.setHeight(image.getHeight() * image.getScaleY());
      hg.setSize(hg.getPrefWidth(), hg.getPrefHeight());
      vg.addActor(hg);
    }
    // Scaling from the top keeps the grid pinned to the top edge whatever fitScale is.
    vg.setOrigin(Align.top);
    vg.setScale(fitScale);
    vg.setSize(vg.getPrefWidth(), vg.getPrefHeight());
    group.addActor(vg);
    PositionUtil.setAnchor(vg, Align.top, 0, -15);

    TextureAtlas.AtlasRegion region3 = keepAtlas.findRegion("keep_illust_background3");
    AtlasImage img = new AtlasImage(region3);
    img.setScale(img.getScaleX() * 0.66f * fitScale);
    group.addActor(img);
    PositionUtil.setAnchor(img, Align.topLeft, 0, 5);

    img = new AtlasImage(region3);
    img.setScale(img.getScaleX() * 0.66f * fitScale);
    group.addActor(img);
    PositionUtil.setAnchor(img, Align.topRight, 0, 5);
    return group;
  }

  private void initTabButtons() {
    // Each anonymous button captures its own type for both the icon lookup and the click.
    for (final Type type : Type.values()) {
      CommonSmallButton button = new CommonSmallButton(rootStage) {
        @Override
        public void init() {
          super.init();
          // se is set after super.init, so this value takes precedence over any set there.
          se = "se/select.wav";
          TextureAtlas.AtlasRegion region = keepAtlas.findRegion(type.getTabIconName());
          AtlasImage image = new AtlasImage(region);
          imageGroup.addActor(image);
          PositionUtil.setCenter(image, 0, 0);
        }

        @Override
        public void onClick() {
          // Clicking the active tab does nothing, so its pane is not removed and added again.
          if (currentType.equals(type)) return;

          tabButtons.get(currentType).unselect();
          // remove only detaches the pane; the same object stays in scrollPanes and is attached
          // again if that tab is chosen later.
          scrollPanes.get(currentType).remove();

          // This must precede setupScrollPane, which looks up or builds the pane for currentType.
          currentType = type;
          tabButtons.get(currentType).select();

          title.setText(currentType.getTitle(), 40, 0, Color.WHITE, -1);
          setupScrollPane();
        }
      };
      tabButtons.put(type, button);
    }
  }

  /**
   * Stacks four shelf images with 58 units between them and sizes the result to its preferred size
   * so it can be laid out in a row.
   */
  private VerticalGroup2 makeShelf() {
    VerticalGroup2 vg = new VerticalGroup2();
    TextureAtlas.AtlasRegion region = keepAtlas.findRegion("keep_illust_background6");
    for (int i = 0; i < NUMBER_OF_SHELF_ON_1SCREEN; i++) {
      AtlasImage image = new AtlasImage(region);
      vg.addActor(image);
      image.setOrigin(Align.bottomLeft);
    }
    vg.space(58);
    vg.setSize(vg.getPrefWidth(), vg.getPrefHeight());
    return vg;
  }

  private Array<ItemData> getItems() {
    // The ALL case falls through to the default, which returns allData.
    switch (currentType) {
      case CROPS:
        return cropsData;
      case PROCESS:
        return processData;
      case SPECIAL:
        return specialData;
      default:
        return allData;
    }
  }

  private void initData() {
    Map<Integer, Integer> all = WarehouseManager.findAll(rootStage.gameData);
    for (Map.Entry<Integer, Integer> entry : all.entrySet()) {
      final int item_id = entry.getKey();
      int number = entry.getValue();

      // Negative counts are skipped, but a count of 0 still produces an entry.
      if (number < 0) continue;

      // Ids with no static item are logged and skipped, and so are hidden items.
      Item item = ItemHolder.INSTANCE.findById(item_id);
      if (item == null) {
        Logger.debug("不正なアイテムID " + item_id);
        continue;
      }

      if(item.isHiddenItem()) continue;

      GameData data = rootStage.gameData;

      ItemData itemData = new ItemData(item, number);
      // Categories are tested in the order CROPS, PROCESS, SPECIAL, so an item matching several
      // goes only into the first; an item matching none is left out of allData too.
      if (Type.CROPS.is(data, item)) {
        cropsData.add(itemData);
        allData.add(itemData);
      } else if (Type.PROCESS.is(data, item)) {
        processData.add(itemData);
        allData.add(itemData);
      } else if (Type.SPECIAL.is(data, item)) {
        specialData.add(itemData);
        allData.add(itemData);
      }
    }
    // Sorting in place after filling fixes the display order regardless of the map's iteration
    // order. The lists are never cleared, so a second call would add every item again.
    allData.sort(ItemData.decendingNumberOwned);
    cropsData.sort(ItemData.decendingNumberOwned);
    processData.sort(ItemData.decendingNumberOwned);
    specialData.sort(ItemData.decendingNumberOwned);
  }

  private void setupScrollPane() {
    ScrollPaneH scrollPane = getScrollPane();
    // Index 1 places the pane above the child at index 0 and below every child added after it.
    contentLayer.addActorAt(1, scrollPane);
    PositionUtil.setAnchor(scrollPane, Align.center, 0, 0);

    // Arrows come from a particular pane, so the previous pair is detached before the new pair is
    // added on top.
    if (arrows != null) {
      arrows[0].remove();
      arrows[1].remove();
    }
    this.arrows = scrollPane.getAtlasImageArrows();
    contentLayer.addActor(arrows[0]);
    contentLayer.addActor(arrows[1]);

    float padding = PositionUtil.IPhoneX.getSensorHousingOffset();
    PositionUtil.setAnchor(arrows[0], Align.left, 8 + padding, 0);
    PositionUtil.setAnchor(arrows[1], Align.right, -8 - padding, 0);
  }

  public ScrollPaneH getScrollPane() {
    // On a cache hit the pane is reused as built, which still matches the data because only
    // initData changes the item lists.
    if (scrollPanes.containsKey(currentType)) return scrollPanes.get(currentType);

    Group groups = new Group();
    HorizontalGroup2 shelves = new HorizontalGroup2();

    // Four shelves when everything fits one screen, otherwise one shelf per twelve items plus one.
    int shelvesNumber = getShelfCount();
    for (int i = 0; i < shelvesNumber; i++) {
      shelves.addActor(makeShelf());
    }

    shelves.bottom();
    shelves.space(-1);
    shelves.setScale(0.64f);
    // On iPhone X, 40 screen units are divided by the combined scale of 0.64 and fitScale; with a
    // fitScale of 1 this gives 62.5 unscaled units on each side.
    float paddingWidth = RootStage.isIPhoneX ? 40f : 0;
    float spacing = 1f / (shelves.getScaleX() * fitScale);
    float left = spacing * paddingWidth;
    float right = spacing * paddingWidth;
    shelves.padLeft(left);
    shelves.padRight(right);
    shelves.setWidth(shelves.getPrefWidth());
    shelves.setHeight(shelves.getPrefHeight());
    // The group takes the shelves' scaled width and the full stage height, so poles and items
    // anchor to the same box.
    groups.setSize(shelves.getWidth() * shelves.getScaleX(), RootStage.GAME_HEIGHT);
    groups.addActor(shelves);
    PositionUtil.setAnchor(shelves, Align.topLeft, 0, -130);

    // Adds one pole per shelf, with styles cycling Lamp, Nomal, Rope by shelf index.
    Pole.Type[] poleTypes = {Pole.Type.Lamp, Pole.Type.Nomal, Pole.Type.Rope};
    HorizontalGroup2 poles = new HorizontalGroup2();
    for (int i = 0; i < getShelfCount(); i++) {
      poles.addActor(new Pole(rootStage, poleTypes[i % 3]));
    }
    poles.top();
    poles.space(194);
    poles.padLeft(25);
    poles.padTop(13);
    poles.setScale(0.66f);
    poles.setHeight(RootStage.GAME_HEIGHT);
    poles.setWidth(poles.getPrefWidth());
    // Inserting at index 0 draws the poles behind the shelves.
    groups.addActorAt(0, poles);
    PositionUtil.setAnchor(poles, Align.topLeft, 0, 0);

    HorizontalGroup2 itemLayer = getItemLayer();
    groups.addActor(itemLayer);
    PositionUtil.setAnchor(itemLayer, Align.topLeft, 0, -90);
    // Scaling from the top-left keeps the anchoring in place, and the size is multiplied by
    // fitScale so the pane measures the scaled content; on iPhone X, 90 design units are added
    // first.
    groups.setOrigin(Align.topLeft);
    groups.setScale(fitScale);
    float w = RootStage.isIPhoneX ? 90f : 0;
    groups.setSize((groups.getWidth() + w) * fitScale, groups.getHeight() * fitScale);

    ScrollPaneH scrollPane = new ScrollPaneH(rootStage, groups);
    scrollPane.setOverscroll(false, false);
    // The first flag is true only when isFitedOneScreen holds; the second is always true.
    scrollPane.setScrollingDisabled(isFitedOneScreen(), true);
    scrollPane.setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT);

    scrollPanes.put(currentType, scrollPane);
    return scrollPane;
  }

  private int getShelfCount() {
    if (isFitedOneScreen()) return NUMBER_OF_SHELF_ON_1SCREEN;
    int count = 0;
    // For example, 40 items that do not fit give i = 40, 28, 16, 4, so four shelves; 48 items give
    // five, because i reaching 0 still counts.
    for (int i = getItems().size; i >= 0; i -= NUMBER_OF_ITEM_ON_SHELF) count++;
    return count;
  }

  private boolean isFitedOneScreen() {
    // Divides the 36-item budget by fitScale, rounds up, then rounds up to a multiple of four.
    // With a fitScale of 1 the limit is 36; with 0.8 it is 45, rounded to 48.
    int num = (int) Math.ceil(MAX_NUMBER_OF_ITEM_ON_1SCREEN / fitScale);
    return getItems().size <= ceiling(num, NUMBER_OF_SHELF_ON_1SCREEN);
  }

  private HorizontalGroup2 getItemLayer() {
    HorizontalGroup2 hg = new ItemLayerBuilder(rootStage, this, getItems()).create();
    // Same padding rule as the shelves: 40 screen units divided by the layer's own scale times
    // fitScale.
    if (RootStage.isIPhoneX) {
      hg.padLeft(40f / (hg.getScaleX() * fitScale));
      hg.padRight(40f / (hg.getScaleX() * fitScale));
    }
    return hg;
  }

  /**
   * Counts steps to round up to the next multiple: for 45 and 4, numerator goes 45, 41, ... 1, -3
   * in twelve steps and returns 48. A negative numerator that is not divisible returns 0, and a
   * denominator of 0 throws ArithmeticException at the modulo.
   */
  static int ceiling(int numerator, int denominator) {
    if (numerator % denominator == 0) return numerator;
    int i = 0;
    while (numerator >= 0) {
      i += denominator;
      numerator -= denominator;
    }
    return i;
  }

  public void showInformation(float iconX, float iconY, Item item) {
    // The margin is 1.4 times the sensor housing offset; the call passes the stage height, the
    // stage width minus the margin, and the margin itself.
    float margin = PositionUtil.IPhoneX.getSensorHousingOffset() * 1.4f;
    baloon.show(iconX, iconY, item, RootStage.GAME_HEIGHT, RootStage.GAME_WIDTH - margin, margin);
  }

  public void closeInformation() {
    baloon.close();
  }

  public void addAutoDisposable(Disposable disposable) {
    // Exposes autoDisposables to code that holds this scene, such as the ItemLayerBuilder given it
    // in getItemLayer.
    autoDisposables.add(disposable);
  }

  /**
   * Each tab category pairs a localize key for the title and an atlas region name for the icon
   * with a test on the item's type code.
   */
  private enum Type {
    ALL("pt_inventory", "keep_icon_all") {
      @Override
      boolean is(GameData data, Item item) {
        switch (item.item_type) {
          case 1:
          case 2:
          case 3:
          case 5:
          case 6:
          case 9:
          case 11:
          case 13:
            return true;
          case 12:
            // Code 12 counts only when WarehouseManager.isEnabledSPTicket accepts it for this game
            // data; SPECIAL applies the same rule.
            return WarehouseManager.isEnabledSPTicket(data, item);
          default:
            return false;
        }
      }
    },
    CROPS("pt_crop", "keep_icon_crops") {
      @Override
      boolean is(GameData data, Item item) {
        return item.item_type == Item.ItemType.CROP;
      }
    },
    PROCESS("pt_product", "keep_icon_process") {
      @Override
      boolean is(GameData data, Item item) {
        return item.item_type == Item.ItemType.FOOD || item.item_type == Item.ItemType.OHTERS;
      }
    },
    SPECIAL("pt_other_item", "keep_icon_special") {
      @Override
      boolean is(GameData data, Item item) {
        switch (item.item_type) {
          case 5:
          case 6:
          case 7:
          case 8:
          case 9:
          case 11:
          case 13:
            return true;
          case 12:
            return WarehouseManager.isEnabledSPTicket(data, item);
          default:
            return false;
        }
      }
    };

    // localize key of the tab title
    final String title;

    final String iconName;

    String getTabIconName() {
      return iconName;
    }

    Type(String title, String iconName) {
      this.title = title;
      this.iconName = iconName;
    }

    abstract boolean is(GameData data, Item item);

    String getTitle() {
      // The text is looked up on each call rather than stored.
      return LocalizeHolder.INSTANCE.getText(title);
    }
  }
}
