/*
 * Builds one cell of the deploy grid for a single square decoration model. The constructor only
 * fixes the size, and initImages later adds, once, a background, the scaled thumbnail, rarity and
 * new badges, and a click listener. Clicks from the first pointer clear the decoration's new flag
 * in the user data and then call the subclass's onClicked. check and uncheck lazily create and
 * toggle a selection mark that is kept above the other actors. setFillBackground toggles the
 * background, and dispose stops any later image building.
 */
package com.quatera.moo.scene.squareshop.component.deploy;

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
import com.quatera.moo.component.NewIcon;
import com.quatera.moo.component.SquareDecoThumbImage;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.UserDataManager;
import com.quatera.moo.scene.squareshop.component.GridListItem;
import com.quatera.moo.scene.squareshop.component.RarityIcon;
import com.quatera.moo.scene.squareshop.model.RarityOnSquareShop;
import com.quatera.moo.scene.squareshop.model.SquareShopModel;

/**
 * 広場デコの一覧画面内のリスト項目.
 * <p>
 * GridListComponentの項目。コンストラクタではモデルのみを受け取り、Actorの構築は行わない。
 * 画像などのActorはinitImagesで初回のみ構築する。
 */
public abstract class SquareShopListItem extends GridListItem {
  /**
   * Cell size in stage units; initDecoImage fits the thumbnail into this box minus a 15-unit
   * margin.
   */
  public static final float WIDTH = 200;
  public static final float HEIGHT = 220;

  final RootStage rootStage;
  public final SquareShopModel model;

  private AtlasImage bgImage;
  private AtlasImage checkImage;
  private RarityIcon rarityIcon;
  private NewIcon newIcon;
  /**
   * Remembered so that a value set before initImages is applied when the background is built.
   */
  private boolean fillBackground;

  /**
   * Guards initImages so that actors and the click listener are added at most once.
   */
  private boolean isAlreadyInitedImages;
  private final Array<Disposable> disposables = Array.of(false, 8, Disposable.class);
  /**
   * Set by dispose; initImages returns early once it is set.
   */
  private boolean isDisposed;


  public SquareShopListItem(RootStage rootStage, SquareShopModel model) {
    this.rootStage = rootStage;
    this.model = model;
    setSize(WIDTH, HEIGHT);
  }

  @Override
  public void init() {
    // 画像の初期化は initImages で行う
  }

  /**
   * Repeated calls return at once; without the flag, each call would stack another background,
   * thumbnail and click listener. Actors are added back to front, so later ones draw over earlier
   * ones.
   */
  public void initImages() {
    if (isAlreadyInitedImages || isDisposed) {
      return;
    }

    initBackgroundImage();
    initDecoImage();
    initRarityIcon();
    initNewMark();

    addListener(new ClickListener() {
      @Override
      public void clicked(InputEvent event, float x, float y) {
        // マルチタッチの処理を無視
        if (event.getPointer() > 0) {
          return;
        }
        // The new flag is cleared in the user data before the subclass handles the click; the
        // NewIcon already on the cell is not removed here.
        UserDataManager.removeNewSquareDeco(rootStage.gameData, model.getSquareShop().id);
        onClicked();
      }
    });

    // check() may have created the mark before initImages ran; bringing it to the front keeps it
    // above the actors just added.
    if (this.checkImage != null) {
      this.checkImage.toFront();
    }

    isAlreadyInitedImages = true;
  }

  private void initBackgroundImage() {
    final TextureAtlas atlas = rootStage.assetManager.get("image/collection.txt", TextureAtlas.class);
    addActor(this.bgImage = new AtlasImage(atlas.findRegion("collection_window_box")));
    PositionUtil.setCenter(this.bgImage, 0, 0);

    // Stretches the atlas region to the cell size; for example, a 100x110 region gets scale 2 on
    // both axes for the 200x220 cell.
    this.bgImage.setScale(getWidth() / this.bgImage.getWidth(), getHeight() / this.bgImage.getHeight());
    this.bgImage.setVisible(this.fillBackground);
  }


  private void initDecoImage() {
    // Without a model, no thumbnail is built; the rarity and new badge methods make the same
    // check.
    if (model == null) {
      return;
    }
    final Actor deco = createSquareDecoImage();
    addActor(deco);
    deco.setTouchable(Touchable.disabled);
    if (model.isDeployed()) {
      // 配置済みであれば灰色にする
      deco.setColor(Color.GRAY);
    }
    PositionUtil.setAnchor(deco, Align.bottom, 0, 5);

    // 項目の枠内に収まるよう縮小する（拡大はしない）
    final float scale = Math.min(1, Math.min((SquareShopListItem.WIDTH - 15) / deco.getWidth(), (SquareShopListItem.HEIGHT - 15) / deco.getHeight()));
    deco.setScale(scale);
  }

  /**
   * Any exception while loading the thumbnail is logged at debug level and replaced with an empty
   * Actor, so the cell is still built, just without a picture.
   */
  private Actor createSquareDecoImage() {
    try {
      SquareDecoThumbImage image = new SquareDecoThumbImage(rootStage.assetManager, model.getSquareShop().id);
      image.adjustHeightForThumbImage();
      return image;
    } catch (Exception e) {
      Logger.debug("Failed to set square_shop.", e);
      return new Actor();
    }
  }

  private void initNewMark() {
    if (model == null) {
      return;
    }
    // The new badge is added only when the model reports the decoration as new.
    if (model.isNew() == false) {
      return;
    }

    addActor(this.newIcon = new NewIcon(this.rootStage));
    this.newIcon.setScale(0.7f);
    PositionUtil.setAnchor(this.newIcon, Align.topLeft, 7, -10.5f);
  }

  private void initRarityIcon() {
    if (model == null) {
      return;
    }
    final RarityOnSquareShop rarity = model.getRarity();
    // Only rare and super rare decorations get a rarity badge; any other rarity leaves rarityIcon
    // null, which resetIconBlink checks for.
    if (rarity != RarityOnSquareShop.RARE && rarity != RarityOnSquareShop.SUPER_RARE) {
      return;
    }
    addActor(this.rarityIcon = new RarityIcon(rarity, this.rootStage.assetManager, this.rootStage.gameData.sessionData.lang));
    this.rarityIcon.setScale(0.45f);
    this.rarityIcon.setRotation(-15);
    addActor(this.rarityIcon);
    PositionUtil.setAnchor(this.rarityIcon, Align.topRight, -7, -26);
  }


  @Override
  public void setFillBackground(boolean fillBackground) {
    // Before initImages, bgImage is null, so only the flag is stored.
    if (this.bgImage != null) {
      this.bgImage.setVisible(fillBackground);
    }
    this.fillBackground = fillBackground;
  }

  /** リストで表示している際のチェックマークの表示を更新する. */
  public void check() {
    // The mark is created on the first check and reused afterwards; uncheck before any check does
    // nothing.
    if (checkImage == null) {
      initCheckImage();
    }
    checkImage.setVisible(true);
  }

  private void initCheckImage() {
    final TextureAtlas atlas = rootStage.assetManager.get("image/collection.txt", TextureAtlas.class);
    addActor(this.checkImage = new AtlasImage(atlas.findRegion("collection_choice")));
    this.checkImage.setScale(1.09f, 1.02f);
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

  @Override
  public String toString() {
    // Uses the decoration id, or a fixed text when there is no model.
    if (model != null) {
      return String.valueOf(model.getSquareShop().id);
    } else {
      return "unknown model";
    }
  }

  @Override
  public void resetIconBlink() {
    if (this.rarityIcon != null) {
      this.rarityIcon.resetBlink();
    }
    if (this.newIcon != null) {
      this.newIcon.resetBlink();
    }
  }

  @Override
  public void dispose() {
    super.dispose();
    for (Disposable disposable : disposables) {
      disposable.dispose();
    }
    // Set after disposing so that any later initImages call does nothing.
    isDisposed = true;
  }
}
