/*
 * A dialog that shows the odds of a limited roulette inside a vertical scroll pane, with a title
 * ribbon and a close button. init builds these in order: title, then scroll contents, then close
 * button. The contents stack three blocks: the end date, a rarity odds table and an item odds
 * table. Both tables extend OddsTable, which builds a header row, a divider and one row per
 * element. Each odds value is the share of matching weight in the roulette's item set, as a
 * percentage. Text objects made directly by the scene go into autoDisposables, while those made
 * inside a table go into the table's own disposables list; each table is itself registered in
 * autoDisposables.
 */
package com.quatera.moo.scene.limited;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.moo.api.deco.model.Item;
import com.quatera.moo.api.deco.model.Roulette;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.CloseButton;
import com.quatera.moo.component.ScrollPaneV;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.WavyRectObject;
import com.quatera.moo.component.dialog.RibbonWindow;
import com.quatera.moo.constant.Lang;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.entity.staticdata.ShopHolder;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.scene.limited.model.LimitedItemModel;
import com.quatera.moo.scene.limited.model.LimitedModelInterface;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class LimitedLotOddsScene extends RibbonWindow {
  /**
   * Supplies the roulette, its end time and the item models that both the dates and the tables
   * read.
   */
  private final LimitedModelInterface limitedModel;

  public LimitedLotOddsScene(RootStage rootStage, LimitedModelInterface limitedModel) {
    super(rootStage);
    this.limitedModel = limitedModel;
  }

  @Override
  protected void init(Group root) {
    // Runs the base window setup before the inherited ribbon, title and window fields are adjusted
    // below.
    super.init(root);
    initTitleRibbon();
    initMainScrollContents();
    initCloseButton();
  }

  private void initTitleRibbon() {
    // Fixed scale and offset that fit the ribbon to this window, with the title shifted to stay
    // over it.
    ribbon.setScale(0.535f);
    ribbon.moveBy(-5.0f, 11.0f);

    title.setFont(1);
    title.setColor(Color.BLACK);
    title.setText(LocalizeHolder.INSTANCE.getText("roulette_odds1"), 25.0f, 0, -1);
    title.moveBy(0.0f, 9.0f);
  }

  private void initMainScrollContents() {
    // The scroll pane is 75% of the window in each dimension, so a 600 by 400 window gives a 450
    // by 300 viewport, anchored near the bottom.
    final ScrollPaneV scroll = new ScrollPaneV(rootStage, createOddsInfomation());
    scroll.setSize(window.getWidth() * 0.75f, window.getHeight() * 0.75f);
    window.addActor(scroll);
    PositionUtil.setAnchor(scroll, Align.bottom, -5, 55);
  }

  private Actor createOddsInfomation() {
    final VerticalGroup infomationGroup = new VerticalGroup();
    infomationGroup.padTop(2);
    infomationGroup.padBottom(2);
    // Leaves 35 units between the end date block and each table.
    infomationGroup.space(35);

    infomationGroup.addActor(createEndDateGroup());
    infomationGroup.addActor(createRarityOddsGroup());
    infomationGroup.addActor(createItemOddsGroup());

    // pack sizes the group to its children's preferred size, which gives the scroll pane the full
    // content height to scroll over.
    infomationGroup.pack();
    return infomationGroup;
  }

  private Group createEndDateGroup() {
    Group endDateGroup = new Group();
    // Fixed 60-unit height; children are anchored from the top: label at 0, divider at -27, date
    // text at -40.
    endDateGroup.setSize(window.getWidth() * 0.6f, 60);

    TextObject eventPeriodText = new TextObject(rootStage, 256, 64);
    autoDisposables.add(eventPeriodText);
    eventPeriodText.setFont(1);
    eventPeriodText.setText(LocalizeHolder.INSTANCE.getText("w_event_period"),
        22f,
        1,
        Color.BLACK,
        -1);
    endDateGroup.addActor(eventPeriodText);
    PositionUtil.setAnchor(eventPeriodText, Align.top, -12, 0);

    AtlasImage line = createLine(rootStage.assetManager);
    // Shrinks the meter image horizontally so it reads as a short divider under the label.
    line.setScaleX(0.42f);
    endDateGroup.addActor(line);
    PositionUtil.setAnchor(line, Align.top, 0, -27);

    TextObject endDateText = new TextObject(rootStage, 256, 64);
    autoDisposables.add(endDateText);
    endDateText.setFont(1);
    endDateText.setText(getEndDateString(),
        22f,
        1,
        Color.BLACK,
        -1);
    endDateGroup.addActor(endDateText);
    PositionUtil.setAnchor(endDateText, Align.top, -2, -40);

    return endDateGroup;
  }

  /**
   * Formats the roulette end time in the environment's time zone and passes the parts as arguments
   * to a localized template. Non-padded month and day plus two-digit hour and minute are joined by
   * ":/", which cannot occur in the digits, so split yields exactly four strings. For example, an
   * end at 9 March 14:05 gives "3:/9:/14:/05" and then ["3", "9", "14", "05"].
   */
  private String getEndDateString() {
    long endTimeInMillis = limitedModel.getRouletteEndMillis();
    TimeZone tz = rootStage.environment.getTimeZone();
    SimpleDateFormat sdf = new SimpleDateFormat("M:/d:/HH:/mm");
    sdf.setTimeZone(tz);
    String[] endDateValues = sdf.format(new Date(endTimeInMillis)).split(":/");
    return LocalizeHolder.INSTANCE.getText("roulette_odds9", endDateValues);
  }

  /**
   * The rarity table is headed by the roulette's own title in the session language rather than by
   * a fixed key.
   */
  private Group createRarityOddsGroup() {
    Roulette roulette = limitedModel.getRoulette();
    Lang lang = rootStage.gameData.sessionData.lang;
    OddsTable<LimitedItemModel.Rarity> rarityOddsTable = new RarityOddsTable(rootStage, roulette);
    autoDisposables.add(rarityOddsTable);
    return entitle(rarityOddsTable, roulette.getTitle(lang));
  }

  private Group createItemOddsGroup() {
    OddsTable<LimitedItemModel> itemOddsTable = new ItemOddsTable(rootStage, limitedModel);
    autoDisposables.add(itemOddsTable);
    return entitle(itemOddsTable, LocalizeHolder.INSTANCE.getText("roulette_odds5"));
  }

  /**
   * Puts a title above a table. The group height is the table height plus 30 for the title, so the
   * table's size must already be set by initTable when this reads it; otherwise the group would be
   * only 30 high.
   */
  private Group entitle(OddsTable<?> oddsTable, String title) {
    Group tabledOddsGroup = new Group();

    TextObject titleObject = new TextObject(rootStage, 512, 64);
    autoDisposables.add(titleObject);
    titleObject.setFont(1);
    titleObject.setText(title,
        23f,
        1,
        Color.BLACK,
        -1);
    tabledOddsGroup.addActor(titleObject);
    tabledOddsGroup.addActor(oddsTable);

    // Width follows the window (60%), not the table; centre anchoring keeps the narrower table in
    // the middle.
    tabledOddsGroup.setSize(window.getWidth() * 0.6f, oddsTable.getHeight() + 30);
    PositionUtil.setAnchor(titleObject, Align.top, 0, 0);
    PositionUtil.setAnchor(oddsTable, Align.top, 0, -30);

    return tabledOddsGroup;
  }

  /**
   * Base for a table of odds rows on a wavy background, built as a template. Subclasses supply the
   * header row, the elements and one row per element, and a null row is left out. Every object
   * created here or by a subclass should be added to disposables so that dispose releases it.
   */
  private abstract static class OddsTable<E> extends AbstractComponent {
    /**
     * Height given to the header row and to every data row.
     */
    protected static final float ROW_HEIGHT = 40f;

    protected RootStage rootStage;
    protected final float width;
    /**
     * Collects the background and every text object that subclasses create, for release in
     * dispose.
     */
    protected final Array<Disposable> disposables;
    private final WavyRectObject wavyRectObject;

    protected OddsTable(RootStage rootStage, float width) {
      this.rootStage = rootStage;
      this.width = width;
      this.disposables = new Array<>();
      wavyRectObject = new WavyRectObject(this.rootStage);
      // Opaque light grey background, given as an RGBA8888 value.
      wavyRectObject.setColor(new Color(0xE7E7E7FF));
      addActor(wavyRectObject);
      disposables.add(wavyRectObject);
    }

    @Override
    public void init() {
      initTable(width);
    }

    protected void initTable(float width) {
      final VerticalGroup verticalGroup = new VerticalGroup();
      verticalGroup.padTop(3);
      verticalGroup.padBottom(3);

      verticalGroup.addActor(createColumnNameRow(width));

      AtlasImage line = createLine(rootStage.assetManager);
      // Stretches the divider to the table width less 5. With width 490 and an image 100 wide, the
      // scale becomes 4.85.
      line.setScaleX((width - 5f) / line.getWidth());
      line.setHeight(0);
      // Scaling about the centre keeps the stretched line centred on its own position.
      line.setOrigin(Align.center);
      verticalGroup.addActor(line);

      // Rows come in the order getElements returns; a createRow result of null, such as a
      // zero-odds rarity, adds nothing.
      getElements().forEach(e -> {
        Actor actor = createRow(e, width);
        if (actor != null) {
          verticalGroup.addActor(actor);
        }
      });

      // The table takes the group's preferred height. setSize then fires sizeChanged, which
      // resizes the background to match.
      verticalGroup.setSize(width, verticalGroup.getPrefHeight());
      addActor(verticalGroup);
      setSize(verticalGroup.getWidth(), verticalGroup.getHeight());
      PositionUtil.setCenter(verticalGroup, 0, 0);
    }

    /**
     * Two decimals plus a percent sign; 12.3456 becomes "12.35%".
     */
    protected static String getFormatedOddsText(float odds) {
      return String.format("%.2f", odds) + "%";
    }

    /**
     * Maps the three known rarities to their localized labels; any other value is logged and
     * yields an empty label.
     */
    protected static String getRarityText(LimitedItemModel.Rarity rarity) {
      if (rarity == LimitedItemModel.Rarity.SUPER_RARE) {
        return LocalizeHolder.INSTANCE.getText("roulette_rare3");
      } else if (rarity == LimitedItemModel.Rarity.RARE) {
        return LocalizeHolder.INSTANCE.getText("roulette_rare2");
      } else if (rarity == LimitedItemModel.Rarity.NORMAL) {
        return LocalizeHolder.INSTANCE.getText("roulette_rare1");
      } else {
        Logger.debug("予期せぬレアリティ検出");
        return "";
      }
    }

    /**
     * Super rare and rare get their own colours; every other value, NORMAL included, is black.
     */
    protected static Color getRarityTextColor(LimitedItemModel.Rarity rarity) {
      if (rarity == LimitedItemModel.Rarity.SUPER_RARE) {
        return new Color(0xB1291AFF);
      } else if (rarity == LimitedItemModel.Rarity.RARE) {
        return new Color(0x003E88C6);
      } else {
        return Color.BLACK;
      }
    }

    /**
     * Builds the header row for the given table width.
     */
    protected abstract Actor createColumnNameRow(float width);

    /**
     * Elements to list, one row each, in display order.
     */
    protected abstract Array<E> getElements();

    /**
     * Builds one row; returning null omits the element.
     */
    protected abstract Actor createRow(E e, float width);

    @Override
    protected void sizeChanged() {
      super.sizeChanged();
      wavyRectObject.setSize(getWidth(), getHeight());
      PositionUtil.setCenter(wavyRectObject, 0, 0);
    }

    @Override
    public void dispose() {
      for (Disposable disposable : disposables) {
        disposable.dispose();
      }
    }
  }

  /**
   * One row per item model: rarity on the left, item name in the centre, odds on the right, in a
   * 490-wide table.
   */
  private static class ItemOddsTable extends OddsTable<LimitedItemModel> {
    private final LimitedModelInterface limitedModel;

    public ItemOddsTable(RootStage rootStage, LimitedModelInterface limitedModel) {
      super(rootStage, 490);
      this.limitedModel = limitedModel;
    }

    @Override
    protected Actor createColumnNameRow(float width) {
      Group row = new Group();
      row.setSize(width, ROW_HEIGHT);

      // Thai uses a smaller header font size (16 rather than 22).
      final int ft = rootStage.gameData.sessionData.lang == Lang.TH ? 16 : 22;

      final TextObject itemNames = new TextObject(rootStage, 256, 64);
      disposables.add(itemNames);
      itemNames.setColor(Color.BLACK);
      itemNames.setFont(1);
      itemNames.setText(LocalizeHolder.INSTANCE.getText("roulette_odds6"), ft, 4, -1);
      row.addActor(itemNames);
      PositionUtil.setAnchor(itemNames, Align.left, 10, 0);

      final TextObject categoryNames = new TextObject(rootStage, 256, 64);
      disposables.add(categoryNames);
      categoryNames.setColor(Color.BLACK);
      categoryNames.setFont(1);
      categoryNames.setText(LocalizeHolder.INSTANCE.getText("roulette_odds7"), ft, 0, -1);
      row.addActor(categoryNames);
      PositionUtil.setAnchor(categoryNames, Align.center, 0, 0);

      final TextObject ratios = new TextObject(rootStage, 256, 64);
      disposables.add(ratios);
      ratios.setColor(Color.BLACK);
      ratios.setFont(1);
      ratios.setText(LocalizeHolder.INSTANCE.getText("roulette_odds4"), ft, 8, -1);
      row.addActor(ratios);
      PositionUtil.setAnchor(ratios, Align.right, -10, 0);

      return row;
    }

    @Override
    protected Array<LimitedItemModel> getElements() {
      // Rows follow the model's item list directly.
      return limitedModel.getItemModels();
    }

    @Override
    protected Actor createRow(LimitedItemModel model, float width) {
      Group row = new Group();
      row.setSize(width, ROW_HEIGHT);

      TextObject rarity = new TextObject(rootStage, 256, 64);
      disposables.add(rarity);
      rarity.setColor(getRarityTextColor(model.rarity));
      rarity.setFont(1);
      rarity.setText(getRarityText(model.rarity), 21, 4, -1);
      row.addActor(rarity);
      PositionUtil.setAnchor(rarity, Align.left, 15, 0);

      TextObject itemName = new TextObject(rootStage, 512, 64);
      disposables.add(itemName);
      itemName.setColor(Color.BLACK);
      itemName.setFont(1);
      // The name comes from the item's shop entry in the session language.
      itemName.setText(model.shop.getName(rootStage.gameData.sessionData.lang), 21, 0, -1);
      row.addActor(itemName);
      PositionUtil.setAnchor(itemName, Align.center, 0, 0);

      TextObject ratio = new TextObject(rootStage, 256, 64);
      disposables.add(ratio);
      ratio.setColor(Color.BLACK);
      ratio.setFont(2);
      ratio.setText(getFormatedOddsText(getOddsOf(model)), 21, 8, -1);
      row.addActor(ratio);
      PositionUtil.setAnchor(ratio, Align.right, -15, 0);

      return row;
    }

    /**
     * Sums every item weight in the roulette's item set, plus the weights of entries whose id
     * equals the model's shop id; an id listed more than once counts each time. With weights 10,
     * 30 and 60 and a match on 30, the result is 30 / 100 × 100 = 30. If the set is empty or every
     * weight is zero, the float division gives NaN.
     */
    private float getOddsOf(LimitedItemModel model) {
      Item[] items = limitedModel.getRoulette().itemSets.items;
      float matchedItemWeight = 0f;
      float totalWeight = 0f;
      for (Item item : items) {
        totalWeight += item.weight;
        if (model.shop.id == item.id) {
          matchedItemWeight += item.weight;
        }
      }

      return (matchedItemWeight / totalWeight) * 100f;
    }
  }

  /**
   * Fixed table, 285 wide, with one row per rarity that has non-zero odds.
   */
  private static class RarityOddsTable extends OddsTable<LimitedItemModel.Rarity> {
    private final Roulette roulette;

    public RarityOddsTable(RootStage rootStage, Roulette roulette) {
      super(rootStage, 285f);
      this.roulette = roulette;
    }

    @Override
    protected Actor createColumnNameRow(float width) {
      Group row = new Group();
      row.setSize(width, ROW_HEIGHT);

      final int ft = rootStage.gameData.sessionData.lang == Lang.TH ? 16 : 22;

      final TextObject rarity = new TextObject(rootStage, 256, 64);
      disposables.add(rarity);
      rarity.setColor(Color.BLACK);
      rarity.setFont(1);
      rarity.setText(LocalizeHolder.INSTANCE.getText("roulette_odds6"), ft, 4, -1);
      row.addActor(rarity);
      PositionUtil.setAnchor(rarity, Align.left, 10, 0);

      final TextObject ratios = new TextObject(rootStage, 256, 64);
      disposables.add(ratios);
      ratios.setColor(Color.BLACK);
      ratios.setFont(1);
      ratios.setText(LocalizeHolder.INSTANCE.getText("roulette_odds4"), ft, 8, -1);
      row.addActor(ratios);
      PositionUtil.setAnchor(ratios, Align.right, -10, 0);

      return row;
    }

    @Override
    protected Array<LimitedItemModel.Rarity> getElements() {
      // Display order is from highest to lowest rarity.
      return Array.with(LimitedItemModel.Rarity.SUPER_RARE,
          LimitedItemModel.Rarity.RARE,
          LimitedItemModel.Rarity.NORMAL);
    }

    @Override
    protected Actor createRow(LimitedItemModel.Rarity rarity, float width) {
      // The odds are computed before the row is built, so that a zero share can return null, which
      // initTable skips.
      float oddsOf = getOddsOf(rarity);
      if (oddsOf == 0f) {
        // 0％の時は表に出さない。無視する。
        return null;
      }

      Group row = new Group();
      row.setSize(width, ROW_HEIGHT);

      TextObject rarityName = new TextObject(rootStage, 256, 64);
      disposables.add(rarityName);
      rarityName.setColor(getRarityTextColor(rarity));
      rarityName.setFont(1);
      rarityName.setText(getRarityText(rarity), 21, 4, -1);
      row.addActor(rarityName);
      PositionUtil.setAnchor(rarityName, Align.left, 15, 0);

      TextObject ratio = new TextObject(rootStage, 256, 64);
      disposables.add(ratio);
      ratio.setColor(Color.BLACK);
      ratio.setFont(2);
      ratio.setText(getFormatedOddsText(oddsOf), 21, 8, -1);
      row.addActor(ratio);
      PositionUtil.setAnchor(ratio, Align.right, -15, 0);

      return row;
    }

    /**
     * Finds each item's shop entry by id, derives its rarity through LimitedItemModel.getRarity
     * and sums the weights that match. With weights 5 super rare, 15 rare and 80 normal, super
     * rare gives 5 / 100 × 100 = 5. The three shares add up to 100 when every item maps to one of
     * them.
     */
    private float getOddsOf(LimitedItemModel.Rarity rarity) {
      Item[] items = roulette.itemSets.items;
      float matchedItemWeight = 0f;
      float totalWeight = 0f;
      for (Item item : items) {
        totalWeight += item.weight;
        if (LimitedItemModel.getRarity(ShopHolder.INSTANCE.findById(item.id)) == rarity) {
          matchedItemWeight += item.weight;
        }
      }

      return (matchedItemWeight / totalWeight) * 100f;
    }
  }

  /**
   * Takes the meter region from the common atlas and uses it as a divider image. The atlas must
   * already be loaded in the asset manager, because AssetManager.get throws for an asset that is
   * not loaded.
   */
  static AtlasImage createLine(AssetManager assetManager) {
    TextureAtlas atlas = assetManager.get("image/common.txt", TextureAtlas.class);
    TextureAtlas.AtlasRegion line = atlas.findRegion("common_meter_empty");
    return new AtlasImage(line);
  }

  private void initCloseButton() {
    // Clicking closes this scene; the button plays the given sound effect and is released with the
    // scene.
    final CloseButton closeButton = new CloseButton(rootStage) {
      @Override
      public void onClick() {
        LimitedLotOddsScene.this.closeScene();
      }
    };
    // Scales down from the button's current scale rather than setting an absolute value.
    closeButton.setScale(closeButton.getScaleX() * 0.79f);
    closeButton.se = "se/dialog2.wav";
    window.addActor(closeButton);
    autoDisposables.add(closeButton);
    PositionUtil.setAnchor(closeButton, Align.topRight, 5, 5);
  }
}
