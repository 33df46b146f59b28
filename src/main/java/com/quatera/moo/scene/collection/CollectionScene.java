/*
 * Builds a full-screen collection view: a header, a row of tabs, and one content component per
 * tab. Choosing a tab swaps the shown component, and each component is cached after it is first
 * built. init lays out every piece, then queues intro actions: per-character upgrade popups behind
 * a curtain, status changes and optional star flights, and a reward page for the first tab with
 * unshown stars. While those sequences run, blockLayer and killBackButton hold off touches and
 * back presses, and the last step of each sequence releases both.
 */
package com.quatera.moo.scene.collection;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup2;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.quatera.moo.api.ApiConstants;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.BitmapTextObject;
import com.quatera.moo.component.CharaStatusIcon;
import com.quatera.moo.component.CloseButton;
import com.quatera.moo.component.CommonBackground;
import com.quatera.moo.component.CommonButton;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.WavyBorderObject;
import com.quatera.moo.component.action.ItemMoveAction;
import com.quatera.moo.component.curtain.CurtainAnimation;
import com.quatera.moo.component.effect.KiraKiraEffectObject;
import com.quatera.moo.entity.staticdata.Chara;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.entity.staticdata.SettingHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.ResourceManager;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SceneObject;
import com.quatera.moo.logic.QuestManager;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.scene.collection.component.award.AwardComponent;
import com.quatera.moo.scene.collection.component.chara.CharaComponent;
import com.quatera.moo.scene.collection.component.chara.UpgradeCharaWindow;
import com.quatera.moo.scene.collection.component.deco.DecoComponent;
import com.quatera.moo.scene.collection.component.deco.DecoItemModel;
import com.quatera.moo.scene.collection.component.deco.DecoWindow;
import com.quatera.moo.scene.collection.component.home.HomeDecoComponent;
import com.quatera.moo.scene.collection.component.home.HomeDecoItemModel;
import com.quatera.moo.scene.collection.component.home.HomeDecoWindow;
import com.quatera.moo.scene.collection.component.reward.RewardScene;
import com.quatera.moo.scene.collection.component.roulette.RouletteComponent;
import com.quatera.moo.scene.collection.layout.CollectionTab;
import com.quatera.moo.scene.collection.layout.PlayGameServiceButton;
import com.quatera.moo.scene.collection.layout.Star;
import com.quatera.moo.scene.farm.FarmScene;

import java.util.LinkedHashMap;
import java.util.Map;

public class CollectionScene extends SceneObject {

  /**
   * Lets a tab component report a tapped item index; the scene answers by opening a detail window
   * on the matching model list at that index.
   */
  public interface CollectionCallback {
    void onDecoItemTapped(int index);
  }

  /**
   * Built from game data in the constructor and shared by every tab component and every
   * RewardScene opened here.
   */
  private final CollectionModel model;
  private TextureAtlas shopAtlas;
  private CloseButton closeButton;
  private TextObject headerTitle;
  private BitmapTextObject headerCount;
  private final Group headerGroup = new Group();
  private static final String ILLUSTRATION_BOTTOM_LEFT = "shop_illust_chara1";
  private static final String ILLUSTRATION_BOTTOM_RIGHT = "shop_illust_chara2";
  private CommonButton rewardButton;
  private AbstractComponent main;
  /**
   * Holds at most one component per tab type; createMainComponent fills it on first use, so a
   * component and its state survive later tab switches.
   */
  private final ObjectMap<CollectionTab.Type, AbstractComponent> mainComponents = new ObjectMap<>(4);
  /**
   * Full-screen group with an empty InputListener, so while visible it swallows touches aimed at
   * actors added to the parent before it.
   */
  private final Group blockLayer = new Group();
  /**
   * While true, onBack ignores back presses; initAnimations sets it for the length of its action
   * sequence.
   */
  private boolean killBackButton;
  private PlayGameServiceButton googlePlayService;
  /**
   * LinkedHashMap keeps tabs in display order; the HOME entry is absent when the room is still
   * locked for the player's level.
   */
  public final Map<CollectionTab.Type, CollectionTab> tabs = new LinkedHashMap<>();
  private final Group base = new Group();
  /**
   * Must name a tab that init actually created, since select and unselect are called on the map
   * entry without a null check.
   */
  private CollectionTab.Type currentType;
  /**
   * A non-empty array sends init down the curtain and upgrade path; its first entry is staged
   * before any popup shows.
   */
  private Array<Chara> charasForUpgrade = new Array<>();
  public final FarmScene farmScene;

  /**
   * When true, each upgraded character also gets a star flying to the reward button, followed by a
   * 2 second wait.
   */
  private boolean moveStar;

  /**
   * Height of the top and bottom wavy bands, and of the header group.
   */
  public static final float EDGE_HEIGHT = 79.0f;

  public CollectionScene(RootStage rootStage, CollectionTab.Type currentType, FarmScene farmScene, boolean moveStar) {
    super(rootStage);
    this.currentType = currentType;
    this.farmScene = farmScene;
    this.moveStar = moveStar;
    this.model = new CollectionModel(rootStage.gameData);
  }

  /**
   * Both upgrade constructors always open on the CHARA tab, so main is a CharaComponent when init
   * checks charasForUpgrade.
   */
  public CollectionScene(RootStage rootStage, Array<Chara> charas, FarmScene farmScene, boolean moveStar) {
    this(rootStage, CollectionTab.Type.CHARA, farmScene, moveStar);
    this.charasForUpgrade = charas;
  }

  public CollectionScene(RootStage rootStage, Array<Chara> charas, FarmScene farmScene) {
    this(rootStage, CollectionTab.Type.CHARA, farmScene, false);
    this.charasForUpgrade = charas;
  }

  public CollectionScene(RootStage rootStage, CollectionTab.Type currentType, FarmScene farmScene) {
    this(rootStage, currentType, farmScene, false);
  }

  @Override
  protected void init(Group parent) {
    // Only queues the collection atlas; finishLoading below is what makes the loaded assets
    // available.
    ResourceManager.INSTANCE.loadTextureAtlas(ResourceManager.TextureAtlasSet.COLLECTION);
    headerTitle = new TextObject(rootStage, 256, 64);
    headerTitle.setFont(1);
    this.autoDisposables.add(headerTitle);
    headerCount = new BitmapTextObject(rootStage, 256, 64);
    headerCount.setFont(2);
    this.autoDisposables.add(headerCount);

    // The farm menu badge is cleared only when no friend requests are pending; otherwise it is
    // left as it was.
    if (rootStage.gameData.sessionData.newFriendRequestCount == 0) {
      farmScene.iconLayer.showMenuBadge(false);
    }

    // Blocks until every queued asset is loaded, so the get calls here and in topLeftButton find
    // their atlases.
    rootStage.assetManager.finishLoading();
    shopAtlas = rootStage.assetManager.get("image/shop.txt", TextureAtlas.class);
    base.setSize(parent.getWidth(), parent.getHeight());
    parent.addActor(base);
    PositionUtil.setCenter(base, 0, 0);

    CommonBackground bg = new CommonBackground(rootStage);
    base.addActor(bg);
    PositionUtil.setCenter(bg, 0, 0);

    // Actors draw in the order they are added to base: background, edge bands and illustrations,
    // reward button, tabs, then the current component on top.
    topEdge(base);
    bottomEdge(base);

    topLeftButton(base);

    // タブ生成
    final HorizontalGroup2 tabline = new HorizontalGroup2();
    // Walks the types in display order through findByOrders, and skips HOME below room_unlock_lv,
    // so tabs can hold one entry fewer than values().
    for (int i = 0; i < CollectionTab.Type.values().length; i++) {
      final CollectionTab.Type type = CollectionTab.Type.findByOrders(i);
      if (type == CollectionTab.Type.HOME
            && rootStage.gameData.coreData.lv < SettingHolder.INSTANCE.getSetting().room_unlock_lv) {
        continue;
      }
      final CollectionTab tab = new CollectionTab(rootStage, type, this);
      tabline.addActor(tab);
      tabs.put(type, tab);
    }
    // main is still null here, so the switchComponent call below only unselects and reselects this
    // same tab before building the component.
    tabs.get(this.currentType).select();
    // The negative spacing overlaps neighbouring tabs by 135 units.
    tabline.space(-135);
    tabline.setSize(tabline.getPrefWidth(), tabline.getPrefHeight());
    base.addActor(tabline);
    PositionUtil.setAnchor(tabline, Align.bottom, 0, -10);

    switchComponent(this.currentType);
    setHeaderGroup(this.currentType);

    // OS 1 のときだけ Google Play ゲームサービスのボタンを出す
    if (rootStage.environment.getOS() == ApiConstants.OS_ANDROID) {
      this.googlePlayService = new PlayGameServiceButton(rootStage);
      autoDisposables.add(googlePlayService);
      updateGooglePlayService();
      parent.addActor(this.googlePlayService);
      PositionUtil.setAnchor(this.googlePlayService, Align.topRight, -100, -5);
    }

    closeButton(base);

    // Added after base and the game-service button, so when shown it sits over them and swallows
    // their touches.
    blockLayer.setVisible(false);
    blockLayer.addListener(new InputListener());
    blockLayer.setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT);
    parent.addActor(blockLayer);
    PositionUtil.setCenter(blockLayer, 0, 0);

    // The curtain first plays one popup per upgraded character and then, in its callback, starts
    // the status-change actions through initAnimations. base stays hidden until the first popup
    // step reveals it.
    if (charasForUpgrade.size > 0) {
      if (main instanceof CharaComponent) {
        final CharaComponent charaComponent = (CharaComponent)this.main;
        final CurtainAnimation curtainAnimation = CurtainAnimation.withoutMy(rootStage, 2000, this.getPopupCharaActions(charaComponent), new Runnable() {
          @Override
          public void run() {
            initAnimations(getUpgradeAction(charaComponent));
          }
        });
        base.setVisible(false);
        parent.addActor(curtainAnimation);
        PositionUtil.setCenter(curtainAnimation, 0, 0);
      }
    } else {
      // With nothing queued, initAnimations starts a sequence only if some tab has stars still
      // waiting to be shown.
      initAnimations(Array.of(true, 64, Action.class));
    }

    // During the tutorial the reward button and tabs are hidden, so the player cannot leave the
    // opening tab.
    if (farmScene.isTutorial()) {
      rewardButton.setVisible(false);
      tabline.setVisible(false);
    }

    // Runs on every init, so each opening of this scene advances that quest type.
    QuestManager.progressQuestType26(rootStage.gameData);
  }

  /**
   * Adds a reward-page action only for the first tab, in display order, whose displayed star count
   * trails its actual count; the break stops the scan there. For example, if CHARA shows 3 stars
   * but has 5, CHARA's page is queued and no later tab is checked.
   */
  private void initAnimations(Array<Action> actions) {
    // スター数の表示
    for (int i = 0; i < CollectionTab.Type.values().length; i++) {
      final CollectionTab.Type type = CollectionTab.Type.findByOrders(i);
      final int starCount = type.getStarCount(rootStage.gameData);
      final int starDisplayCount = type.getStarDisplayCount(rootStage.gameData);
      if (starDisplayCount < starCount) {
        final Action action = getRewardPageAction(type);
        actions.add(action);
        break;
      }
    }

    // ダイアログ表示アクション
    if (actions.size > 0) {
      blockLayer.setVisible(true);
      this.killBackButton = true;
      // In the tutorial, the sequence waits 0.5 seconds, advances the story, waits 1.2 seconds,
      // then attaches the tutorial arrow to the close button.
      if (farmScene.isTutorial()) {
        actions.add(Actions.delay(0.5f));
        actions.add(Actions.run(new Runnable() {
          @Override
          public void run() {
            farmScene.storyManager.nextAction();
          }
        }));
        actions.add(Actions.delay(1.2f));
        actions.add(getSetTutorialArrowAction());
      }
      actions.add(Actions.run(new Runnable() {
        @Override
        public void run() {
          blockLayer.setVisible(false);
          killBackButton = false;
        }
      }));
      this.addAction(Actions.sequence(actions.toArray()));
    }
  }

  /**
   * A flipped band, tinted black at 15% alpha and anchored to the top, that sits behind the
   * header.
   */
  private void topEdge(final Group base) {
    final WavyBorderObject edge = new WavyBorderObject(this.rootStage, RootStage.GAME_WIDTH, EDGE_HEIGHT);
    edge.setColor(0, 0, 0, 0.15f);
    edge.setFlip(false, true);
    base.addActor(edge);
    PositionUtil.setAnchor(edge, Align.top, 0, 0);
  }

  /**
   * Adds an unflipped band plus two illustrations pinned to the bottom corners, scaled to 5/8 and
   * 21/32 of their current scale.
   */
  private void bottomEdge(final Group base) {
    final WavyBorderObject edge = new WavyBorderObject(this.rootStage, RootStage.GAME_WIDTH, EDGE_HEIGHT);
    base.addActor(edge);

    AtlasImage ojisan = new AtlasImage(shopAtlas.findRegion(ILLUSTRATION_BOTTOM_LEFT));
    ojisan.setScale(ojisan.getScaleX() * 5 / 8f);
    base.addActor(ojisan);
    PositionUtil.setAnchor(ojisan, Align.bottomLeft, 0, 0);

    AtlasImage ojisan2 = new AtlasImage(shopAtlas.findRegion(ILLUSTRATION_BOTTOM_RIGHT));
    ojisan2.setScale(ojisan2.getScaleX() * 21 / 32f);
    base.addActor(ojisan2);
    PositionUtil.setAnchor(ojisan2, Align.bottomRight, 0, 0);
  }

  /**
   * Makes the farm visible again before closing, because the upgrade popups hide it.
   */
  private void closeButton(final Group base) {
    closeButton = new CloseButton(rootStage) {
      @Override
      public void onClick() {
        farmScene.setVisible(true);
        closeScene();
      }
    };
    closeButton.setScale(closeButton.getScaleX() * 3f / 4f);
    base.addActor(closeButton);
    // Insets the button 5 units from the top-right corner, plus the device corner offsets.
    final float xOffset = -5 - PositionUtil.IPhoneX.getCornerOffsetX();
    final float yOffset = -5 - PositionUtil.IPhoneX.getCornerOffsetY();
    PositionUtil.setAnchor(closeButton, Align.topRight, xOffset, yOffset);
  }

  /**
   * The button needs the common atlas, which finishLoading in init has already made available. A
   * tap shows blockLayer at once, opens RewardScene 0.3 seconds later, and hides blockLayer again
   * only in that scene's onCloseAnimation.
   */
  private void topLeftButton(final Group base) {
    final TextureAtlas commonAtlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
    this.rewardButton = new CommonButton(rootStage) {
      @Override public void init() {
        super.init();
        final TextureAtlas.AtlasRegion region = commonAtlas.findRegion("common_icon_base6");
        AtlasImage base = new AtlasImage(region) {
          @Override
          public void draw(Batch batch, float parentAlpha) {
            // Draws the shadow before the image so it lands behind it.
            ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.33f, 3, -3);
            super.draw(batch, parentAlpha);
          }
        };
        base.setScale(1.1f, 0.8f);
        imageGroup.addActor(base);
        PositionUtil.setCenter(base, 0,3);

        TextObject gift = new TextObject(rootStage, 256, 32);
        gift.setFont(1);
        autoDisposables.add(gift);
        gift.setText(LocalizeHolder.INSTANCE.getText("in_award", ""), 25, 0, Color.BLACK, -1);
        imageGroup.addActor(gift);
        PositionUtil.setCenter(gift, 0, 0);
      }
      @Override
      public void onClick() {
        blockLayer.setVisible(true);
        this.addAction(Actions.delay(0.3f, Actions.run(new Runnable() {
          @Override
          public void run() {
            final RewardScene scene = new RewardScene(CollectionScene.this, currentType, model, false) {
              @Override
              public void onCloseAnimation() {
                blockLayer.setVisible(false);
              }
            };
            scene.useAnimation = false;
            scene.showScene(CollectionScene.this);
          }
        })));
      }
    };
    rewardButton.setScale(rewardButton.getScaleX() * 1.3f);
    base.addActor(rewardButton);
    // The x offset is positive here because the anchor is the left edge, whereas the close button
    // uses negative offsets from the right.
    float xOffset = PositionUtil.IPhoneX.getCornerOffsetX() + 5;
    float yOffset = -5 - PositionUtil.IPhoneX.getCornerOffsetY();
    PositionUtil.setAnchor(rewardButton, Align.topLeft, xOffset, yOffset);
  }

  /**
   * The old component is only detached and stays cached. The new one is added to base after the
   * tabs, so it draws above them. The game-service button's visibility follows the newly chosen
   * type.
   */
  public void switchComponent(final CollectionTab.Type type) {
    if (main != null) main.remove();
    setHeaderGroup(type);
    tabs.get(this.currentType).unselect();
    this.currentType = type;
    tabs.get(this.currentType).select();
    updateGooglePlayService();
    this.main = createMainComponent(this.currentType);
    base.addActor(this.main);
    PositionUtil.setCenter(this.main, 0, 0);
  }

  /**
   * Returns the cached component when there is one; otherwise builds it, caches it and returns it
   * from the map. Every tap callback opens a window on a model list. ROULETTE gets two callbacks,
   * one for rouletteItemModels and one for collectedRouletteItemModels.
   */
  private AbstractComponent createMainComponent(CollectionTab.Type type) {
    if (this.mainComponents.containsKey(type)) return this.mainComponents.get(type);

    switch (type) {
      case CHARA:
        cacheComponent(type, new CharaComponent(rootStage, this.model.charaModels));
        break;
      case DECO:
        cacheComponent(type, new DecoComponent(rootStage, this.model.decoModels, new CollectionCallback() {
          @Override
          public void onDecoItemTapped(int index) {
            showDecoWindow(model.decoModels, index);
          }
        }));
        break;
      case ROULETTE:
        cacheComponent(type, new RouletteComponent(rootStage, this.model.rouletteModels, this.model.collectedRouletteItemModels, new CollectionCallback() {
          @Override
          public void onDecoItemTapped(int index) {
            showDecoWindow(model.rouletteItemModels, index);
          }
        }, new CollectionCallback() {
          @Override
          public void onDecoItemTapped(int index) {
            showDecoWindow(model.collectedRouletteItemModels, index);
          }
        }));
        break;
      case HOME:
        cacheComponent(type, new HomeDecoComponent(rootStage, this.model.homeDecoModels, new CollectionCallback() {
          @Override
          public void onDecoItemTapped(int index) {
            showHomeDecoWindow(model.homeDecoModels, index);
          }
        }));
        break;
      case AWARD:
        cacheComponent(type, new AwardComponent(rootStage, this.model.awardModels));
    }
    return this.mainComponents.get(type);
  }

  /**
   * Registering with autoDisposables releases the component with the scene, even while it is not
   * on screen.
   */
  private void cacheComponent(CollectionTab.Type type, AbstractComponent component) {
    this.mainComponents.put(type, component);
    this.autoDisposables.add(component);
  }

  /**
   * Unloads the atlas that init loaded and empties the tab map.
   */
  @Override
  public void dispose() {
    ResourceManager.INSTANCE.unloadTextureAtlas(ResourceManager.TextureAtlasSet.COLLECTION);
    tabs.clear();
  }

  /**
   * Back presses are ignored during the tutorial and while an intro sequence runs; otherwise the
   * farm is made visible before the default back handling.
   */
  @Override
  protected void onBack() {
    if (farmScene.isTutorial()) return;
    if (killBackButton) return;
    farmScene.setVisible(true);
    super.onBack();
  }

  /**
   * The group's width grows piece by piece, and each piece is anchored at the running width; the
   * first element of setText's result is used as the text width. Example: a 100-wide title gives
   * width 120. A star of width 80 scaled to 0.35 adds 28, giving 148 with the star at x 120. A
   * 50-wide count then gives 198, with the count at 198 - 50 + 5 = 153.
   */
  private void setHeaderGroup(CollectionTab.Type type) {
    if (this.headerGroup != null) headerGroup.clear();
    this.headerGroup.setSize(0, EDGE_HEIGHT);
    // ヘッダー左のタイトル文字列表示
    String title = LocalizeHolder.INSTANCE.getText(type.getLocalizeKey());
    int[] offsetTitle = headerTitle.setText(title, 30, 4, Color.WHITE, -1);
    this.headerGroup.addActor(headerTitle);
    this.headerGroup.sizeBy(offsetTitle[0] + 20, 0);
    PositionUtil.setAnchor(headerTitle, Align.left, 0, 0);

    //star
    Star star = type.getStar(rootStage);
    this.headerGroup.addActor(star);
    star.setScale(0.35f);
    this.headerGroup.sizeBy(star.getWidth() * star.getScaleX(), 0);
    PositionUtil.setAnchor(star, Align.left, this.headerGroup.getWidth() - star.getWidth() * star.getScaleX(), 2);

    //文字列表示
    int countStar = type.getStarCount(rootStage.gameData);
    int maxStar = type.getMaxStar(this.model);
    final String count;
    // The ROULETTE header shows only the collected count, while the other tabs show count/max.
    if (type == CollectionTab.Type.ROULETTE) {
      count = String.format("%d", countStar);
    } else {
      count = String.format("%d/%d", countStar, maxStar);
    }
    int[] offsetCount = headerCount.setText(count, 35, 4, Color.WHITE, -1);
    this.headerGroup.addActor(headerCount);
    this.headerGroup.sizeBy(offsetCount[0], 0);
    PositionUtil.setAnchor(headerCount, Align.left, this.headerGroup.getWidth() - offsetCount[0] + 5, 0);

    // Adding the group again moves it to the front of contentLayer rather than adding it twice,
    // since scene2d removes an actor from its old parent first.
    this.contentLayer.addActor(this.headerGroup);
    PositionUtil.setAnchor(this.headerGroup, Align.top, 0, 0);
  }

  /**
   * Opens the window over this scene at the tapped item; the same helper serves the deco and both
   * roulette lists.
   */
  private void showDecoWindow(Array<DecoItemModel> models, int initIndex) {
    new DecoWindow(rootStage, models, initIndex).showScene(this);
  }

  private void showHomeDecoWindow(Array<HomeDecoItemModel> models, int initIndex) {
    new HomeDecoWindow(rootStage, models, initIndex).showScene(this);
  }

  /**
   * After a 1 second wait, a RewardScene opens for the type. Once its show animation completes,
   * the scene switches to that tab, so the tab with new stars is the one shown.
   */
  private Action getRewardPageAction(final CollectionTab.Type type) {
    return Actions.sequence(
      Actions.delay(1f),
      Actions.run(new Runnable() {
        @Override
        public void run() {
          new RewardScene(CollectionScene.this, type, model, true) {
            @Override
            public void onShowAnimationComplete() {
              super.onShowAnimationComplete();
              switchComponent(type);
            }
          }.showScene(CollectionScene.this);
        }
      })
    );
  }

  /**
   * Each character adds a 2.5 second status change, plus a star flight and a 2 second wait when
   * moveStar is set. Two characters with moveStar therefore take 2 × 4.5 = 9 seconds, plus the
   * star runs.
   */
  private Array<Action> getUpgradeAction(final CharaComponent charaComponent) {
    final Array<Action> actions = new Array<Action>(true, 64, Action.class);
    for (Chara chara : charasForUpgrade) {
      actions.add(getChangeCharaStatusAction(charaComponent, chara.id));
      if (this.moveStar) {
        actions.add(getMoveStarAction(charaComponent));
        actions.add(Actions.delay(2f));
      }
    }
    return actions;
  }

  /**
   * Builds every popup window up front. Each character then gets 1 second of wait, the popup shown
   * for 2.5 seconds, and a close, so the steps run back to back at 3.5 seconds each. Every step
   * reveals base and hides the farm, so the first popup uncovers the collection view.
   */
  private Action getPopupCharaActions(final CharaComponent charaComponent) {
    final Array<Action> actions = new Array<Action>(true, 32, Action.class);
    for (final Chara chara : charasForUpgrade) {
      final UpgradeCharaWindow window = new UpgradeCharaWindow(rootStage, chara);
      window.useKiraEffect = true;
      final Action action = Actions.sequence(
        Actions.delay(1.0f),
        Actions.run(new Runnable() {
          @Override
          public void run() {
            base.setVisible(true);
            farmScene.setVisible(false);
            // Only the first character is staged here, as the left character showing its previous
            // status; getChangeCharaStatusAction skips the switch for that id.
            if (chara.id == charasForUpgrade.first().id) {
              charaComponent.changeLeftCharaById(charasForUpgrade.first().id);
              charaComponent.leftChara.setCurrentStatusOff();
              charaComponent.leftChara.setPrevStatusOn();
            }
            window.showScene(CollectionScene.this);
          }
        }),
        Actions.delay(2.5f),
        Actions.run(new Runnable() {
          @Override
          public void run() {
            window.closeScene();
          }
        })
      );
      actions.add(action);
    }
    return Actions.sequence(actions.toArray());
  }

  private Action getMoveStarAction(final CharaComponent charaComponent) {
    // The target is read from the reward button's layout when the action is built, so the button
    // must already be placed: the center shifted 30 units left.
    final float toX = rewardButton.getX() + rewardButton.getWidth() / 2 - 30;
    final float toY = rewardButton.getY() + rewardButton.getHeight() / 2 ;
    final ItemMoveAction move = new ItemMoveAction(toX, toY);
    move.setAlignment(Align.center);
    final Star star = Star.smallYellow(rootStage);
    star.setOrigin(Align.left);
    // Runs when reached in the sequence. It starts the star 30 units left of the resident icon's
    // center in stage coordinates, grows it by 0.3 over 0.3 seconds, moves it to the target,
    // sparkles and plays a sound there, then removes it.
    return Actions.run(new Runnable() {
      @Override
      public void run() {
        final CharaStatusIcon icon = charaComponent.leftChara.getResidentIcon();
        Vector2 pos = new Vector2(icon.getWidth() / 2 - 30, 0);
        icon.localToStageCoordinates(pos);
        contentLayer.addActor(star);
        star.setPosition(pos.x, pos.y);
        final Action finalAction = Actions.sequence(
          Actions.scaleBy(0.3f, 0.3f, 0.3f, Interpolation.linear),
          move,
          Actions.run(new Runnable() {
            @Override
            public void run() {
              showKirakira(toX, toY, 0.3f);
              rootStage.seManager.play("se/kira.wav");
            }
          }),
          Actions.removeActor()
        );
        star.addAction(finalAction);
      }
    });
  }

  /**
   * The arrow hangs on an untouchable group sized to the close button, so it cannot intercept taps
   * on the button. Rotating the group by 180 degrees after placing the arrow turns the arrow with
   * it.
   */
  private Action getSetTutorialArrowAction() {
    return Actions.run(new Runnable() {
      @Override
      public void run() {
        final Group group = new Group();
        group.setTouchable(Touchable.disabled);
        group.setSize(closeButton.getWidth(), closeButton.getHeight());
        closeButton.addActor(group);
        PositionUtil.setCenter(group, 0, 0);
        farmScene.storyManager.addArrow(group);
        PositionUtil.setCenter(farmScene.storyManager.currentArrow, 0, 100);
        group.setRotation(180);
      }
    });
  }

  /**
   * Centers a sparkle on the given point in contentLayer, scaled by the caller.
   */
  public void showKirakira(float x, float y, float scale) {
    final KiraKiraEffectObject kira = new KiraKiraEffectObject(rootStage);
    kira.setScale(scale);
    contentLayer.addActor(kira);
    kira.setPosition(x, y, Align.center);
  }

  /**
   * The first step switches the left character, except for the first id, which the popup sequence
   * already staged, and shows its previous status. After 1 second it flips to the current status
   * and attaches a sparkle to the status icon, then holds for 1.5 seconds. Each call builds one
   * sparkle, used once.
   */
  private Action getChangeCharaStatusAction(final CharaComponent charaComponent, final int charaId) {
    final KiraKiraEffectObject kira = new KiraKiraEffectObject(rootStage);
    kira.setScale(0.3f);
    return Actions.sequence(
      Actions.run(new Runnable() {
        @Override
        public void run() {
          if (charaId != charasForUpgrade.first().id) {
            charaComponent.changeLeftCharaById(charaId);
            charaComponent.leftChara.setCurrentStatusOff();
            charaComponent.leftChara.setPrevStatusOn();
          }
        }
      }),
      Actions.delay(1.0f),
      Actions.run(new Runnable() {
        @Override
        public void run() {
          charaComponent.leftChara.setCurrentStatusOn();
          charaComponent.leftChara.setPrevStatusOff();
          charaComponent.leftChara.getCurrentStatusIcon().addActor(kira);
          PositionUtil.setCenter(kira, 0, 0);
        }
      }),
      Actions.delay(1.5f)
    );
  }

  /**
   * The button exists only when the OS check in init passed, and it shows only on the AWARD tab.
   */
  private void updateGooglePlayService() {
    if (this.googlePlayService != null) {
      this.googlePlayService.setVisible(this.currentType == CollectionTab.Type.AWARD);
    }
  }
}
