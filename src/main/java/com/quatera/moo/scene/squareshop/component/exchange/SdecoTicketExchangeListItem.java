/*
 * Builds one cell of the ticket exchange grid for a single exchange model. The constructor only
 * fixes the size, and initImages later adds, once, a background, the reward picture, the
 * required-ticket badge, a rarity badge and a click listener that forwards first-pointer clicks to
 * onClicked. The reward is a decoration thumbnail when the model has an exchangeable square shop
 * entry, and an item icon otherwise; refreshExchangeImage rebuilds it in place. check and uncheck
 * lazily create and toggle a selection cursor kept above the other actors, and dispose releases
 * the rarity badge and stops any later image building.
 */
package com.quatera.moo.scene.squareshop.component.exchange;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.GeneralItemIcon;
import com.quatera.moo.component.SquareDecoThumbImage;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.staticdata.Item;
import com.quatera.moo.entity.staticdata.SquareShop;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.SdecoTicketExchangeManager;
import com.quatera.moo.scene.squareshop.component.GridListItem;
import com.quatera.moo.scene.squareshop.component.RarityIcon;
import com.quatera.moo.scene.squareshop.model.RarityOnSquareShop;
import com.quatera.moo.scene.squareshop.model.SdecoTicketExchangeModel;

/**
 * チケット交換一覧画面内のリスト項目.
 * <p>
 * GridListComponentの項目。コンストラクタではモデルのみを受け取り、Actorの構築は行わない。
 * 画像などのActorはinitImagesで初回のみ構築する。
 */
public abstract class SdecoTicketExchangeListItem extends GridListItem {
  public static final float WIDTH = 200;
  public static final float HEIGHT = 220;

  final RootStage rootStage;
  public final SdecoTicketExchangeModel model;

  // インスタンス生成後の画像読み込み時に初期化するもの
  private AtlasImage bgImage;
  private AtlasImage checkImage;
  private RarityIcon rarityIcon;
  /**
   * Holds either the decoration thumbnail or the item icon; the init methods do nothing while it
   * is set, so refreshExchangeImage clears it first.
   */
  private Actor exchangeImage;

  private boolean fillBackground;

  private boolean isAlreadyInitedImages;
  /**
   * Filled by initRarityIcon and disposed in dispose.
   */
  private final Array<Disposable> disposables = Array.of(false, 8, Disposable.class);
  private boolean isDisposed;

  public SdecoTicketExchangeListItem(RootStage rootStage, SdecoTicketExchangeModel model) {
    this.rootStage = rootStage;
    this.model = model;
    setSize(WIDTH, HEIGHT);
  }

  @Override
  public void init() {
    // 画像の初期化は initImages で行う
  }

  /**
   * Repeated calls return at once, so actors and the click listener are added only once, and
   * nothing is built after dispose. The order of adding sets the draw order, with the background
   * at the back and the rarity badge on top.
   */
  public void initImages() {
    if (isAlreadyInitedImages || isDisposed) {
      return;
    }

    initBackgroundImage();
    initExchangeImage();
    initTicketTypeIcon();
    initRarityIcon();

    addListener(new ClickListener() {
      @Override
      public void clicked(InputEvent event, float x, float y) {
        // マルチタッチの処理を無視
        if (event.getPointer() > 0) {
          return;
        }
        onClicked();
      }
    });

    // check() may run before initImages; moving the cursor to the front keeps it above the actors
    // just added.
    if (this.checkImage != null) {
      this.checkImage.toFront();
    }

    isAlreadyInitedImages = true;
  }

  private void initBackgroundImage() {
    final TextureAtlas atlas = rootStage.assetManager.get("image/collection.txt", TextureAtlas.class);
    addActor(this.bgImage = new AtlasImage(atlas.findRegion("collection_window_box")));
    PositionUtil.setCenter(this.bgImage, 0, 0);

    // Stretches the region to the 200x220 cell; for example, a 100x110 region is scaled by 2 on
    // both axes.
    this.bgImage.setScale(getWidth() / this.bgImage.getWidth(), getHeight() / this.bgImage.getHeight());
    this.bgImage.setVisible(this.fillBackground);
  }


  private void initExchangeImage() {
    if (this.model == null) {
      return;
    }

    // A decoration reward takes precedence over an item; if the model has neither, no reward
    // picture is added and exchangeImage stays null.
    final SquareShop squareShop = this.model.getExchangeableSquareShop();
    if (squareShop != null) {
      initSdecoExchangeImage(squareShop);
      return;
    }
    final Item item = this.model.getExchangeableItem();
    if (item != null) {
      initItemExchangeImage(item);
    }
  }

  private void initSdecoExchangeImage(SquareShop squareShop) {
    if (exchangeImage != null) {
      return;
    }
    addActor(this.exchangeImage = createSquareDecoImage(squareShop));
    exchangeImage.setTouchable(Touchable.disabled);
    if (this.model.exchangesOwnedSquareShop() || this.model.exchangesDeployedSquareShop()) {
      // 所有済や配置済みであれば灰色にする
      exchangeImage.setColor(Color.GRAY);
    }

    PositionUtil.setAnchor(this.exchangeImage, Align.bottom, 0, 5);

    // 項目の枠内に収まるよう縮小する（拡大はしない）
    final float scale = Math.min(1, Math.min((SdecoTicketExchangeListItem.WIDTH - 15) / exchangeImage.getWidth(), (SdecoTicketExchangeListItem.HEIGHT - 15) / exchangeImage.getHeight()));
    exchangeImage.setScale(scale);
  }

  /**
   * Loading errors are logged and replaced by an empty Actor, so the cell is still built, just
   * without a picture.
   */
  private Actor createSquareDecoImage(SquareShop squareShop) {
    try {
      SquareDecoThumbImage deco = new SquareDecoThumbImage(this.rootStage.assetManager, squareShop.id);
      deco.adjustHeightForThumbImage();
      return deco;
    } catch (Exception ignore) {
      Logger.debug("Failed to set square_shop.", ignore);
      return new Actor();
    }
  }

  /**
   * 交換対象がアイテムの場合はアイテムアイコンを表示.
   *
   * @param item アイテムマスター
   */
  private void initItemExchangeImage(Item item) {
    if (exchangeImage != null) {
      return;
    }
    // Item icons are centered in the cell instead of being bottom-anchored like decoration
    // thumbnails, and they are not grayed out.
    final GeneralItemIcon exchangeItem = GeneralItemIcon.create(rootStage.assetManager, item.id, 2, 0.5f, 2);
    addActor(exchangeItem);
    exchangeItem.setTouchable(Touchable.disabled);
    PositionUtil.setAnchor(exchangeItem, Align.center, 0, 0);
    this.exchangeImage = exchangeItem;
  }

  private void initTicketTypeIcon() {
    if (this.model == null) {
      return;
    }
    // The badge is a tier-specific base image with the ticket item icon drawn over it at the top
    // left; both ignore touches, so clicks reach the cell's listener.
    final SdecoTicketExchangeManager.SdecoTicketType type = this.model.getNecessaryTicketType();
    {
      final AtlasImage bg = createNecessaryTicketBackground(type);
      // Scales here are given relative to TextureAtlasConstants.SQUARE_SHOP_SCALE, as the cursor
      // scale in initCheckImage is.
      bg.setScale(0.7f / TextureAtlasConstants.SQUARE_SHOP_SCALE);
      addActor(bg);
      bg.setTouchable(Touchable.disabled);
      PositionUtil.setAnchor(bg, Align.topLeft, 5, -8);
    }
    {
      final GeneralItemIcon icon = GeneralItemIcon.create(rootStage.assetManager, type.itemId, 0.56f, 0.5f, 3);
      addActor(icon);
      icon.setTouchable(Touchable.disabled);
      PositionUtil.setAnchor(icon, Align.topLeft, -9, 5);
    }
  }

  private AtlasImage createNecessaryTicketBackground(SdecoTicketExchangeManager.SdecoTicketType type) {
    final TextureAtlas atlas = this.rootStage.assetManager.get(TextureAtlasConstants.SQUARE_SHOP, TextureAtlas.class);
    // SUPER_RARE and RARE each get their own base, while NORMAL and any other type fall back to
    // the first base.
    if (type == SdecoTicketExchangeManager.SdecoTicketType.SUPER_RARE) {
      return new AtlasImage(atlas.findRegion("sqs_ticketbase3"));
    } else if (type == SdecoTicketExchangeManager.SdecoTicketType.RARE) {
      return new AtlasImage(atlas.findRegion("sqs_ticketbase2"));
    } else {
      return new AtlasImage(atlas.findRegion("sqs_ticketbase1"));
    }
  }

  private void initRarityIcon() {
    if (model == null) {
      return;
    }
    final RarityOnSquareShop rarity = model.getRarity();
    // Only rare and super rare rewards get a badge; it is registered in disposables so that
    // dispose releases it, and resetIconBlink skips the case where it is null.
    if (rarity == RarityOnSquareShop.RARE || rarity == RarityOnSquareShop.SUPER_RARE) {
      rarityIcon = new RarityIcon(rarity, this.rootStage.assetManager, this.rootStage.gameData.sessionData.lang);
      disposables.add(rarityIcon);
      addActor(rarityIcon);
      rarityIcon.setScale(0.45f);
      rarityIcon.setRotation(-15);
      addActor(rarityIcon);
      PositionUtil.setAnchor(rarityIcon, Align.topRight, -7, -26);
    }
  }

  @Override
  public void setFillBackground(boolean fillBackground) {
    if (this.model == null) {
      System.out.println();
    }
    // Before initImages, only the flag is stored; initBackgroundImage applies it when the
    // background is built.
    if (this.bgImage != null) {
      this.bgImage.setVisible(fillBackground);
    }
    this.fillBackground = fillBackground;
  }

  /** リストで表示している際のチェックマークの表示を更新する. */
  public void check() {
    // Created on the first check and reused afterwards; uncheck before any check does nothing.
    if (checkImage == null) {
      initCheckImage();
    }
    checkImage.setVisible(true);
  }

  private void initCheckImage() {
    final TextureAtlas atlas = rootStage.assetManager.get(TextureAtlasConstants.SQUARE_SHOP, TextureAtlas.class);
    addActor(this.checkImage = new AtlasImage(atlas.findRegion("sqs_selectcursor")));
    this.checkImage.setScale(0.8502f / TextureAtlasConstants.SQUARE_SHOP_SCALE, 0.79559994f / TextureAtlasConstants.SQUARE_SHOP_SCALE);
    PositionUtil.setCenter(this.checkImage, 0, -3.2f);
  }

  /** リストで表示している際のチェックマークの表示を更新する. */
  public void uncheck() {
    if (checkImage == null) {
      return;
    }
    checkImage.setVisible(false);
  }

  protected abstract void onClicked();

  public void refreshExchangeImage() {
    // Removes the current picture and clears the field, because the init methods skip while it is
    // set; the rebuilt picture reflects the model's current reward and its owned or deployed
    // state.
    if (exchangeImage != null) {
      exchangeImage.remove();
      exchangeImage = null;
    }
    initExchangeImage();
    // Keep the draw order: the exchange image lies just above the background.
    if (exchangeImage != null && bgImage != null) {
      exchangeImage.setZIndex(bgImage.getZIndex() + 1);
    }
  }

  @Override
  public void resetIconBlink() {
    if (this.rarityIcon != null) {
      this.rarityIcon.resetBlink();
    }
  }

  @Override
  public void dispose() {
    super.dispose();
    for (Disposable disposable : disposables) {
      disposable.dispose();
    }
    // Set last so that any later initImages call builds nothing.
    isDisposed = true;
  }
}
