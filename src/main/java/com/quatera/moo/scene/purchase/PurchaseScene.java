/*
 * Runs the in-game shop screen over the farm scene, with one tab per purchase category and one
 * scrolling product list on screen at a time. The constructor loads a platform-specific texture
 * atlas and builds a PurchaseTab and PurchaseCallbackImpl for each tab model. init lays out the
 * screen, then checks the account token status before maybe showing a first-purchase dialog.
 * showScene and showQueue first make sure store price strings are cached, querying the IAP manager
 * if not. A tab switch goes through onTabSwitch, which resets shared decorations in applySwitch,
 * swaps the visible ScrollPaneH and turns on the pieces that tab type needs.
 */
package com.quatera.moo.scene.purchase;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.api.ApiConstants;
import com.quatera.moo.api.ticket.model.TicketHistoryData;
import com.quatera.moo.api.user.model.ModelChangeReq;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.CloseButton;
import com.quatera.moo.component.CommonButton;
import com.quatera.moo.component.CommonSmallButton;
import com.quatera.moo.component.FramedWebViewScene;
import com.quatera.moo.component.RewardButtons;
import com.quatera.moo.component.ScrollPaneH;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.dialog.AbstractAnnouncement;
import com.quatera.moo.component.dialog.NetworkErrorDialog;
import com.quatera.moo.constant.Lang;
import com.quatera.moo.constant.TicketType;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.ResourceManager;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SaveDataManager;
import com.quatera.moo.framework.SceneObject;
import com.quatera.moo.framework.iap.IapManager;
import com.quatera.moo.logic.FirstPurchaseCampaignManager;
import com.quatera.moo.logic.PurchaseBonusManager;
import com.quatera.moo.logic.SaleManager;
import com.quatera.moo.logic.TicketHistoryManager;
import com.quatera.moo.logic.TicketTradeManager;
import com.quatera.moo.logic.UserDataManager;
import com.quatera.moo.logic.WelcomePackageManager;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.purchase.callback.QueryCallbackImpl;
import com.quatera.moo.scene.purchase.layout.PurchaseSaleRibbon;
import com.quatera.moo.scene.purchase.layout.PurchaseSceneBackground;
import com.quatera.moo.scene.purchase.layout.PurchaseTab;
import com.quatera.moo.scene.purchase.layout.TicketHistoryScene;
import com.quatera.moo.scene.purchase.layout.TicketTradeLineupButton;
import com.quatera.moo.scene.purchase.model.PurchaseModel;
import com.quatera.moo.scene.purchase.model.tab.PurchaseTabModel;
import com.quatera.moo.scene.transfer.TransferManager;

public class PurchaseScene extends SceneObject {
  /**
   * Header text for the current tab; whenever it is set, it is hidden while the sale ribbon
   * reports that it should show.
   */
  private final TextObject title = new TextObject(rootStage, 512, 64);
  /**
   * Filled in model.tabs order but looked up by TabType.index, so model.tabs must be ordered to
   * match those index values.
   */
  private final Array<PurchaseTab> tabs = new Array<>(true, 3, PurchaseTab.class);
  /**
   * Shop illustration, shown on every tab except the ruby tab during a campaign.
   */
  private final AtlasImage nyoronyoro = new AtlasImage(0, 0);
  public final FarmScene farmScene;
  /**
   * The one product list on screen; each tab switch or refresh swaps it with replaceTo and keeps
   * the returned pane.
   */
  private ScrollPaneH scroll;
  /**
   * When true, checkDialog skips the first-purchase dialog.
   */
  private final boolean useNotificationMode;
  /**
   * Stored and exposed publicly; this class never reads it.
   */
  public final boolean canShowGotoInboxButton;
  /**
   * Created only in init, and onTabSwitch reads it, so tab switches must not happen before init.
   */
  private RewardButtons rewardButtons;
  /**
   * Null unless a first-purchase campaign existed when init ran, and null again after
   * hideFirstPurchaseBonusButton.
   */
  private CommonButton firstPurchaseBonusButton;
  /**
   * Chosen in the constructor and unloaded in dispose, so the same set is loaded and released.
   */
  private ResourceManager.TextureAtlasSet atlasSet;
  private final PurchaseModel model;
  private final PurchaseSaleRibbon ribbon;
  private final CommonButton campaignDetailButton;
  /**
   * Holds the ticket-trade lineup and history buttons; visible only while the ticket trade tab is
   * open.
   */
  private Group ticketTradeTabButtonGroup;
  private final CommonButton helpButton;

  /**
   * Defaults to notification mode off and the inbox button allowed.
   */
  public PurchaseScene(RootStage rootStage, FarmScene farmScene) {
    this(rootStage, farmScene, false);
  }

  public PurchaseScene(RootStage rootStage, FarmScene farmScene, boolean useNotificationMode) {
    this(rootStage, farmScene, useNotificationMode, true);
  }

  public PurchaseScene(
      RootStage rootStage,
      FarmScene farmScene,
      boolean useNotificationMode,
      boolean canShowGotoInboxButton) {
    super(rootStage);
    this.farmScene = farmScene;
    this.useNotificationMode = useNotificationMode;
    this.canShowGotoInboxButton = canShowGotoInboxButton;
    // Atlas choice uses the runtime application type, while getHelpUrl uses the environment's OS
    // value.
    atlasSet = ResourceManager.TextureAtlasSet.PURCHASE_ANDROID;
    if (Gdx.app.getType() == Application.ApplicationType.iOS) {
      atlasSet = ResourceManager.TextureAtlasSet.PURCHASE_IOS;
    }
    // The load is queued here; init calls finishLoading before using shop images.
    ResourceManager.INSTANCE.loadTextureAtlas(atlasSet);

    model = new PurchaseModel(rootStage.getEnvironment(), rootStage.gameData);
    autoDisposables.add(title);
    for (PurchaseTabModel tab : model.tabs) {
      // Each tab gets its own callback bound to its tab model, the shared tabs array and this
      // scene.
      PurchaseCallbackImpl callback = new PurchaseCallbackImpl(this, tabs, rootStage, farmScene, tab);
      PurchaseTab purchaseTab = new PurchaseTab(this, rootStage, tab, callback);
      tabs.add(purchaseTab);
      autoDisposables.add(purchaseTab);
      // Shrinks each tab relative to its current scale, e.g. 1.0 becomes 0.66; this scale also
      // feeds the tab spacing in init.
      purchaseTab.setScale(purchaseTab.getScaleX() * 0.66f);
    }
    ribbon = new PurchaseSaleRibbon(rootStage, model);
    autoDisposables.add(ribbon);
    // Always created, but added to the screen only when a campaign runs.
    campaignDetailButton = new CommonButton(rootStage) {
      @Override
      public void onClick() {
        clickCampaignDetail();
      }
    };

    // Opens the compliance help page in a framed web view; its label is built in init.
    helpButton = new CommonButton(rootStage) {
      TextObject label;

      @Override
      public void init() {
        super.init();
        TextureAtlas atlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);

        AtlasImage back = new AtlasImage(atlas.findRegion("common_icon_base9"));
        back.setScale(1.2f, 0.8f);
        imageGroup.addActor(back);
        PositionUtil.setCenter(back, 0, 5);

        this.setDefaultScale(1.2f);

        label = new TextObject(rootStage, 256, 64);
        label.setFont(1);
        label.setText(LocalizeHolder.INSTANCE.getText("rs_text1"), 28, 0, Color.BLACK, -1);
        imageGroup.addActor(label);
        PositionUtil.setCenter(label, 0, 5);
      }

      @Override
      public void onClick() {
        new FramedWebViewScene(rootStage, getHelpUrl(rootStage), true).showScene(PurchaseScene.this);
      }

      @Override
      public void dispose() {
        super.dispose();
        // The label is not in autoDisposables, so the button disposes it itself.
        label.dispose();
      }
    };
  }

  static String getHelpUrl(RootStage rootStage) {
    // iOS picks one set of pages and any other OS the other. JA, ZH_TW and
    // TH each have their own page; every other language gets the English page.
    if (rootStage.environment.getOS() == ApiConstants.OS_IOS) {
      if (rootStage.gameData.sessionData.lang == Lang.JA) {
        return "https://game-help.example/notice/ios/release/web_ja/compliance.html";
      } else if (rootStage.gameData.sessionData.lang == Lang.ZH_TW) {
        return "https://game-help.example/notice/ios/release/web_zh_tw/compliance.html";
      } else if (rootStage.gameData.sessionData.lang == Lang.TH) {
        return "https://game-help.example/notice/ios/release/web_th/compliance.html";
      } else {
        return "https://game-help.example/notice/ios/release/web_en/compliance.html";
      }
    } else {
      if (rootStage.gameData.sessionData.lang == Lang.JA) {
        return "https://game-help.example/notice/android/release/web_ja/compliance.html";
      } else if (rootStage.gameData.sessionData.lang == Lang.ZH_TW) {
        return "https://game-help.example/notice/android/release/web_zh_tw/compliance.html";
      } else if (rootStage.gameData.sessionData.lang == Lang.TH) {
        return "https://game-help.example/notice/android/release/web_th/compliance.html";
      } else {
        return "https://game-help.example/notice/android/release/web_en/compliance.html";
      }
    }
  }

  @Override
  protected void init(Group parentGroup) {
    // Blocks until every queued asset is loaded, including the atlas queued in the constructor, so
    // the atlas lookups below succeed.
    rootStage.assetManager.finishLoading();
    TextureAtlas shopAtlas = rootStage.assetManager.get("image/shop.txt", TextureAtlas.class);

    // Counters a shrunk parent, e.g. a parent total of 0.8 gives a scale of 1.25 so the screen
    // shows at 1.0; the centre origin makes it grow around the middle.
    float parentTotalScale = calcParentTotalScale();
    if (parentTotalScale < 1) {
      float scale = 1 / parentTotalScale;
      setScale(scale);
      setOrigin(Align.center);
      Logger.debug(getClass().getSimpleName() + "のスケール調整 scale=" + scale);
    }

    PurchaseSceneBackground background = new PurchaseSceneBackground(rootStage, this);
    parentGroup.addActor(background);
    PositionUtil.setCenter(background, 0, 0);
    autoDisposables.add(background);

    parentGroup.addActor(nyoronyoro);
    nyoronyoro.updateAtlasRegion(shopAtlas.findRegion("shop_illust_chara2"));
    nyoronyoro.setScale(nyoronyoro.getScaleX() * 0.65f);
    // Visible only with no campaign, matching what onTabSwitch does for the ruby tab.
    nyoronyoro.setVisible(model.campaign == PurchaseModel.Campaign.none);
    PositionUtil.setAnchor(nyoronyoro, Align.bottomRight, 0, 0);

    title.setFont(1);
    setCurrentTabTitleText();
    title.setColor(1, 1, 1, 1);
    parentGroup.addActor(title);
    PositionUtil.setAnchor(title, Align.top, 0, 0);

    // Opens on the model's current tab, found by its type index.
    PurchaseTab tab = tabs.get(model.currentTab.type.index);
    parentGroup.addActor(scroll = tab.getScroll());
    PositionUtil.setAnchor(scroll, Align.center, 0, 0);

    // Arrows must exist before reviseArrowsPosition, which reads the first two arrow images.
    tab.select();
    scroll.addArrows();
    reviseArrowsPosition();

    ticketTradeTabButtonGroup = new Group();
    // Children-only touch lets the full-screen group pass touches outside its buttons to actors
    // below.
    ticketTradeTabButtonGroup.setTouchable(Touchable.childrenOnly);
    ticketTradeTabButtonGroup.setSize(parentGroup.getWidth(), parentGroup.getHeight());
    ticketTradeTabButtonGroup.setVisible(false);
    parentGroup.addActor(ticketTradeTabButtonGroup);
    PositionUtil.setCenter(ticketTradeTabButtonGroup, 0, 0);

    TicketTradeLineupButton ticketTradeLineupButton = new TicketTradeLineupButton(this, rootStage);
    ticketTradeLineupButton.setScale(0.65f);
    ticketTradeTabButtonGroup.addActor(ticketTradeLineupButton);
    PositionUtil.setAnchor(ticketTradeLineupButton, Align.topRight, -130, -5);
    autoDisposables.add(ticketTradeLineupButton);
    // Shows trade history from the session cache when present; otherwise saves user data, fetches
    // the history and then shows it.
    CommonSmallButton ticketTradeHistoryButton = new CommonSmallButton(rootStage) {
      @Override
      public void onClick() {
        if (rootStage.gameData.sessionData.ticketHistoriesCache != null) {
          showTradeHistoryScene(rootStage.gameData.sessionData.ticketHistoriesCache);
          return;
        }

        // The loading layer blocks input until one of the hide paths below runs.
        rootStage.loadingLayer.showAndInitWaitMode();
        rootStage.loadingLayer.showNoTips();
        // History is fetched only after the save succeeds; any save failure goes straight to the
        // network error path.
        rootStage.saveDataManager.sendSaveData(rootStage, new SaveDataManager.SaveDataCallback() {
          @Override
          public void onSuccess() {
            // Starts the history fetch on the game thread.
            rootStage.environment.runGameThread(new Runnable() {
              @Override
              public void run() {
                TicketHistoryManager.fetchTicketHistory(rootStage, new TicketHistoryManager.Callback<TicketHistoryData[]>() {
                  @Override
                  public void onSuccess(TicketHistoryData[] histories) {
                    hideLoadingAndShowTradeHistoryScene(histories);
                  }

                  @Override
                  public void onError() {
                    hideLoadingAndShowNetworkErrorScene();
                  }
                });
              }
            });
          }

          @Override
          public void onFailure(int cause) {
            hideLoadingAndShowNetworkErrorScene();
          }
        });
      }

      void hideLoadingAndShowTradeHistoryScene(TicketHistoryData[] histories) {
        // The history scene opens only after the wait layer has been hidden.
        rootStage.loadingLayer.hideWaitTime(new Runnable() {
          @Override
          public void run() {
            showTradeHistoryScene(histories);
          }
        });
      }

      void showTradeHistoryScene(TicketHistoryData[] histories) {
        TicketHistoryScene sceneObject = new TicketHistoryScene(rootStage, histories);
        // Opens without its show animation.
        sceneObject.useAnimation = false;
        sceneObject.showScene(PurchaseScene.this);
      }

      void hideLoadingAndShowNetworkErrorScene() {
        rootStage.loadingLayer.hideWaitTime(new Runnable() {
          @Override
          public void run() {
            new NetworkErrorDialog(rootStage) {
              @Override
              public void dispose() {
                super.dispose();
                // Closing the error dialog also closes the whole shop screen.
                PurchaseScene.this.closeScene();
              }
            }.showScene(PurchaseScene.this);
          }
        });
      }
    };
    ticketTradeHistoryButton.setScale(0.65f);
    ticketTradeTabButtonGroup.addActor(ticketTradeHistoryButton);
    PositionUtil.setAnchor(ticketTradeHistoryButton, Align.topRight, -270, -5);
    autoDisposables.add(ticketTradeHistoryButton);

    TextureAtlas commonAtlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
    AtlasImage imageHistory = new AtlasImage(commonAtlas.findRegion("common_icon_base6"));
    imageHistory.setScale(0.75f);
    ticketTradeHistoryButton.imageGroup.addActor(imageHistory);
    PositionUtil.setCenter(imageHistory, -2, 2);
    {
      TextObject label = new TextObject(rootStage, 256, 64);
      label.setFont(1);
      label.setText(LocalizeHolder.INSTANCE.getText("trade_text21"), 24, 0, Color.BLACK, -1);
      // Disposed with the scene through autoDisposables.
      autoDisposables.add(label);
      ticketTradeHistoryButton.imageGroup.addActor(label);
      PositionUtil.setCenter(label, 0, 2);
    }

    for (int i = 0; i < tabs.size; i++) {
      PurchaseTab purchaseTab = tabs.get(i);
      parentGroup.addActor(purchaseTab);
      // Centres the row of tabs, e.g. four tabs 200 wide at scale 0.66 step by 213 × 0.66 =
      // 140.58, so tab 0 sits at −1.5 steps (−210.87) and tab 3 at +210.87, minus the corner
      // offset.
      PositionUtil.setAnchor(purchaseTab, Align.bottom, (i - tabs.size / 2f + 0.5f) * (13 + purchaseTab.getWidth()) * purchaseTab.getScaleX() - PositionUtil.IPhoneX.getCornerOffsetX(), 7);
      if (purchaseTab.getType() == PurchaseTabModel.TabType.RECYCLE) {
        // The recycle and ticket-trade tabs blink until their story progress reaches 100; opening
        // the tab stops the blink.
        int recycleProgress = UserDataManager.getStoryProgress(rootStage.gameData, 33);
        purchaseTab.setBlink(recycleProgress < 100);
      } else if (purchaseTab.getType() == PurchaseTabModel.TabType.TICKET_TRADE) {
        int ticketTradeProgress = UserDataManager.getStoryProgress(rootStage.gameData, 34);
        purchaseTab.setBlink(ticketTradeProgress < 100);
      }
    }

    parentGroup.addActor(ribbon);
    // Ribbon is drawn at 80% of its own scale.
    ribbon.setScale(ribbon.getScaleX() * 0.8f);
    PositionUtil.setAnchor(ribbon, Align.top, 0, -10);

    rewardButtons = RewardButtons.create(rootStage, farmScene, this);
    parentGroup.addActor(rewardButtons);
    PositionUtil.setAnchor(rewardButtons, Align.topRight, -PositionUtil.IPhoneX.getSensorHousingOffset(), 0);

    // Checked once at layout time; the button is not added later if a campaign starts while the
    // screen is open.
    if (FirstPurchaseCampaignManager.hasCampaign(rootStage.gameData)) {
      firstPurchaseBonusButton = createFirstPurchaseButton();
      parentGroup.addActor(firstPurchaseBonusButton);
      PositionUtil.setAnchor(firstPurchaseBonusButton, Align.topRight, -320 - PositionUtil.IPhoneX.getSensorHousingOffset(), -100);
      autoDisposables.add(firstPurchaseBonusButton);
    }

    // The campaign button, its decorations and the expiry poll exist only while a sale or bonus
    // campaign runs.
    if (model.campaign != PurchaseModel.Campaign.none) {
      parentGroup.addActor(campaignDetailButton);
      TextureAtlas commonAtlas02 = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
      AtlasImage imageBack = new AtlasImage(commonAtlas02.findRegion("common_icon_base3"));
      campaignDetailButton.imageGroup.addActor(imageBack);
      PositionUtil.setCenter(imageBack, 0, 0);

      AtlasImage imagePresent = new AtlasImage(shopAtlas.findRegion("sale_icon_present"));
      campaignDetailButton.imageGroup.addActor(imagePresent);
      PositionUtil.setAnchor(imagePresent, Align.left, 15, 0);

      TextObject label = new TextObject(rootStage, 256, 64);
      autoDisposables.add(label);
      campaignDetailButton.imageGroup.addActor(label);
      label.setFont(1);
      label.setColor(Color.BLACK);
      label.setText(LocalizeHolder.INSTANCE.getText("sale_text9"), 30, 0, -1);
      PositionUtil.setCenter(label, 20, 0);

      PurchaseTab firstTab = tabs.first();
      // Sizes the button to a tab's scaled height, e.g. tab height 100 at scale 0.66 is 66, so a
      // 120-high button gets scale 0.55.
      campaignDetailButton.setScale((firstTab.getHeight() * firstTab.getScaleX()) / campaignDetailButton.getHeight());
      PositionUtil.setAnchor(campaignDetailButton, Align.bottomRight, -8 - PositionUtil.IPhoneX.getCornerOffsetX(), 7);

      // Poll every second and drop the campaign decorations once it has ended
      if (model.campaign == PurchaseModel.Campaign.bonus) {
        // Built with no inner action first so the runnable can refer to repeatAction and remove
        // it; the delayed check is attached next.
        RepeatAction repeatAction = Actions.forever(null);
        repeatAction.setAction(Actions.delay(1, Actions.run(new Runnable() {
          @Override
          public void run() {
            // Once the bonus has ended by the current clock, item icons, the detail button and
            // ribbon are removed and the poll stops itself.
            if (!PurchaseBonusManager.hasPurchaseBonus(rootStage.gameData, System.currentTimeMillis())) {
              removeIconsOfItem();
              removeSaleButton();
              removeSaleRibbon();
              removeAction(repeatAction);
            }
          }
        })));
        this.addAction(repeatAction);
      } else if (model.campaign == PurchaseModel.Campaign.sale) {
        RepeatAction repeatAction = Actions.forever(null);
        repeatAction.setAction(Actions.delay(1, Actions.run(new Runnable() {
          @Override
          public void run() {
            // Same shutdown as the bonus branch, driven by the sale's end time.
            if (!SaleManager.hasSale(rootStage.gameData, System.currentTimeMillis())) {
              removeIconsOfItem();
              removeSaleButton();
              removeSaleRibbon();
              removeAction(repeatAction);
            }
          }
        })));
        this.addAction(repeatAction);
      }
    }

    parentGroup.addActor(helpButton);
    autoDisposables.add(helpButton);
    // Anchored left of the close button and lowered by the notch offset.
    PositionUtil.setAnchor(helpButton, Align.topRight, -112, -10 - PositionUtil.IPhoneX.getCornerOffsetY());

    CloseButton closeButton = new CloseButton(rootStage) {
      @Override
      public void onClick() {
        // The close button closes the shop screen through the usual scene close.
        PurchaseScene.this.closeScene();
      }
    };
    closeButton.setScale(closeButton.getScaleX() * 0.79f);
    parentGroup.addActor(closeButton);
    PositionUtil.setAnchor(closeButton, Align.topRight, -5 - PositionUtil.IPhoneX.getCornerOffsetX(), -5 - PositionUtil.IPhoneX.getCornerOffsetY());

    // Dialog checks run only when the token status is 2; an unknown status starts a query that
    // re-runs both checks when it completes.
    if(!checkTokenStatus()) return;;
    checkDialog();
  }

  /**
   * Builds the button that reopens the first-purchase campaign dialog; its label is disposed with
   * the button.
   */
  private CommonButton createFirstPurchaseButton() {
    return new CommonButton(rootStage) {
      TextObject label;

      @Override
      public void init() {
        super.init();
        TextureAtlas atlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);

        AtlasImage back = new AtlasImage(atlas.findRegion("common_icon_base6"));
        back.setScale(1.2f, 0.8f);
        imageGroup.addActor(back);
        PositionUtil.setCenter(back, 0, 5);

        this.setDefaultScale(1.2f);

        label = new TextObject(rootStage, 256, 64);
        label.setFont(1);
        label.setText(LocalizeHolder.INSTANCE.getText("1st_text7"), 28, 0, Color.BLACK, -1);
        imageGroup.addActor(label);
        PositionUtil.setCenter(label, 0, 5);
      }

      @Override
      public void onClick() {
        new FirstPurchaseCampaignDialog(rootStage, farmScene) {
          @Override
          protected void initContent(Group parentGroup) {
            super.initContent(parentGroup);
            // Hides the dialog's check box once its content is built.
            hideCheckBox();
          }
        }.showScene(PurchaseScene.this);
      }

      @Override
      public void dispose() {
        super.dispose();
        label.dispose();
      }
    };
  }

  /**
   * Returns true only for status 2. Status −1 starts a server query and returns false; any other
   * value returns false and nothing more happens. On success it checks again once the wait layer
   * hides, so a status still at −1 starts another query.
   */
  private boolean checkTokenStatus(){
    int tokenStatus = rootStage.gameData.sessionData.tokenStatus;
    if(tokenStatus == -1){
      rootStage.loadingLayer.showAndInitWaitMode();
      TransferManager.confirmTokenStatus(rootStage, new TransferManager.TransferCallback<ModelChangeReq>(){
        @Override
        public void onSuccess(ModelChangeReq response) {
          rootStage.environment.runGameThread(new Runnable(){
            @Override
            public void run() {
              rootStage.loadingLayer.hideWaitTime(new Runnable(){
                @Override
                public void run() {
                  if(!checkTokenStatus()) return;;
                  checkDialog();
                }
              });
            }
          });
        }

        @Override
        public void onFailure(int cause, byte[] body) {
          rootStage.environment.runGameThread(new Runnable(){
            @Override
            public void run() {
              rootStage.loadingLayer.hideWaitTime(new Runnable() {
                @Override
                public void run() {
                  // With two or more popups queued, the shop closes instead of stacking a network
                  // error dialog.
                  if(rootStage.popupLayer.getQueueSize() >= 2){
                    closeScene();
                  } else {
                    // ネットワークエラーダイアログ.
                    new NetworkErrorDialog(rootStage).showScene(PurchaseScene.this);
                  }
                }
              });
            }
          });
        }
      });
      return false;
    }

    return tokenStatus == 2;
  }

  /**
   * Leaving from the ticket trade tab marks its lineup as checked, the same step taken when that
   * tab is opened.
   */
  @Override
  protected void dispose() {
    ResourceManager.INSTANCE.unloadTextureAtlas(atlasSet);
    if (model.currentTab.type == PurchaseTabModel.TabType.TICKET_TRADE) {
      TicketTradeManager.checkedLineup(rootStage.gameData.sessionData, rootStage.gameData.userData);
    }
    // Undoes the ticket status that the ticket trade tab shows, and refreshes the farm badge after
    // this shop visit.
    farmScene.mainStatus.hideTicketStatus();
    farmScene.mainStatus.refreshBadge();
  }

  /**
   * Back input is ignored while the loading layer is up, so pending network callbacks still find
   * the screen open.
   */
  @Override
  protected void onBack() {
    if (rootStage.loadingLayer.isVisible()) {
      return;
    }
    super.onBack();
  }

  /**
   * With prices cached, queues at once; otherwise it queries prices for every ruby product and
   * both welcome package lists and queues only after success.
   */
  @Override
  public void showQueue() {
    if (rootStage.gameData.sessionData.priceStrings.size > 0) {
      super.showQueue();
      return;
    }
    rootStage.loadingLayer.setVisible(true);
    IapManager iapManager = rootStage.environment.getIapManager();
    QueryCallbackImpl queryCallback = new QueryCallbackImpl(rootStage) {
      @Override
      protected void afterSuccess() {
        PurchaseScene.super.showQueue();
      }

      @Override
      protected void afterFail(NetworkErrorDialog dialog) {
        // On failure the error dialog takes this scene's place in the queue.
        dialog.showQueue();
      }
    };
    Array<String> productIds = rootStage.gameData.sessionData.rubyHolder.findAllProductIds();
    productIds.addAll(WelcomePackageManager.getProductIds(rootStage.gameData));
    productIds.addAll(WelcomePackageManager.getLimitedTimePackageProductIds(rootStage.gameData.sessionData));
    iapManager.queryPriceStrings(productIds, queryCallback);
  }

  /**
   * Same price check as showQueue, but shows the scene or the error dialog directly under the
   * parent.
   */
  @Override
  public void showScene(final Group parent) {
    if (rootStage.gameData.sessionData.priceStrings.size > 0) {
      super.showScene(parent);
      return;
    }
    rootStage.loadingLayer.setVisible(true);
    IapManager iapManager = rootStage.environment.getIapManager();
    QueryCallbackImpl queryCallback = new QueryCallbackImpl(rootStage) {
      @Override
      protected void afterSuccess() {
        PurchaseScene.super.showScene(parent);
      }

      @Override
      protected void afterFail(NetworkErrorDialog dialog) {
        dialog.showScene(parent);
      }
    };
    Array<String> productIds = rootStage.gameData.sessionData.rubyHolder.findAllProductIds();
    productIds.addAll(WelcomePackageManager.getProductIds(rootStage.gameData));
    productIds.addAll(WelcomePackageManager.getLimitedTimePackageProductIds(rootStage.gameData.sessionData));
    iapManager.queryPriceStrings(productIds, queryCallback);
  }

  /**
   * Only the ruby tab can pop the first-purchase dialog, and never in notification mode; it opens
   * after a 0.1 second delay.
   */
  private void checkDialog() {
    if (model.currentTab.type != PurchaseTabModel.TabType.RUBY) {
      return;
    }
    SceneObject dialog = null;
    if (model.shouldShowFirstPurchaseDialog()) {
      if (useNotificationMode) {
        return;
      }
      dialog = new FirstPurchaseCampaignDialog(rootStage, farmScene);
    }
    if (dialog == null) {
      return;
    }
    final SceneObject finalDialog = dialog;
    addAction(Actions.delay(0.1f, Actions.run(new Runnable() {
      @Override
      public void run() {
        finalDialog.showScene(PurchaseScene.this);
      }
    })));
  }

  /**
   * Opens the detail dialog for the running campaign; with no campaign nothing opens.
   */
  private void clickCampaignDetail() {
    AbstractAnnouncement announcement = null;
    switch (model.campaign) {
      case sale:
        announcement = new SaleDialog(rootStage);
        break;
      case bonus:
        announcement = new PurchaseBonusDialog(rootStage);
        break;
      default:
        return;
    }
    announcement.showScene(this);
    // The check box is hidden after the dialog is shown.
    announcement.hideCheckBox();
  }

  /**
   * Uses the title text from the current tab model.
   */
  private void setCurrentTabTitleText() {
    title.setText(model.currentTab.title, 29, 0, Color.WHITE, -1);
  }

  /**
   * Rebuilds the current tab from a fresh tab model. Callers need ticket trade to be the current
   * tab: the old tab is read at the current index, and the new one is stored at the TICKET_TRADE
   * index.
   */
  public void refreshTicketTradeTabItems() {
    PurchaseTabModel tabModel = tabs.get(model.currentTab.type.index).createTabModel();
    PurchaseTab tab = tabs.get(model.currentTab.type.index);

    // Taken out of autoDisposables before disposing, so the scene's own disposal does not reach it
    // again.
    autoDisposables.removeValue(tab, true);
    tab.dispose();
    PurchaseTab newTab = tab.refreshTab(tabModel, new PurchaseCallbackImpl(this, tabs, rootStage, farmScene, tabModel));
    autoDisposables.add(newTab);
    tabs.set(PurchaseTabModel.TabType.TICKET_TRADE.index, newTab);

    ScrollPaneH group = newTab.getScroll();
    scroll = scroll.replaceTo(group);
    PositionUtil.setAnchor(scroll, Align.center, 0, 0);

    // The new tab takes the old tab's origin and position and starts with its badge hidden.
    contentLayer.addActor(newTab);
    newTab.badge.setVisible(false);
    newTab.setOrigin(tab.getOriginX(), tab.getOriginY());
    newTab.setPosition(tab.getX(), tab.getY());
    reviseArrowsPosition();

    // Set last, after the swap has read the old current tab.
    model.currentTab = tabModel;
  }

  /**
   * Acts as a click on the first tab of that type; an unknown type does nothing.
   */
  public void showTab(PurchaseTabModel.TabType tabType) {
    for (PurchaseTab purchaseTab : tabs) {
      if (purchaseTab.getType() == tabType) {
        purchaseTab.onClick();
        break;
      }
    }
  }

  /**
   * applySwitch first resets everything to a neutral state, then each case turns on its pieces.
   * For example, SHELL shows the title, reward buttons and help button but keeps the ribbon and
   * campaign button hidden.
   */
  void onTabSwitch(PurchaseTab tab, PurchaseTabModel tabModel) {
    applySwitch(tab, tabModel);
    switch (model.currentTab.type) {
      case RUBY:
        ribbon.setVisible(true);
        // With an active sale ribbon the title is hidden so the two do not overlap.
        title.setVisible(!ribbon.shouldShow());
        campaignDetailButton.setVisible(model.campaign != PurchaseModel.Campaign.none);
        nyoronyoro.setVisible(model.campaign == PurchaseModel.Campaign.none);
        rewardButtons.setVisible(true);
        helpButton.setVisible(true);
        break;
      case SHELL:
        rewardButtons.setVisible(true);
        helpButton.setVisible(true);
        break;
      case RECYCLE:
        // Recycle drops the scroll arrows that applySwitch just positioned.
        scroll.removeArrows();
        rewardButtons.setVisible(false);
        tab.setBlink(false);
        break;
      case TICKET_TRADE:
        // Opening the tab marks the lineup as checked and shows the roulette ticket status.
        TicketTradeManager.checkedLineup(rootStage.gameData.sessionData, rootStage.gameData.userData);
        farmScene.mainStatus.showTicketStatus(TicketType.roulette);
        tab.badge.setVisible(false);
        ticketTradeTabButtonGroup.setVisible(true);
        tab.setBlink(false);
        rewardButtons.setVisible(false);
        break;
    }
    // The first-purchase button follows the reward buttons' visibility on every tab.
    if (firstPurchaseBonusButton != null) {
      firstPurchaseBonusButton.setVisible(rewardButtons.isVisible());
    }
  }

  /**
   * Must run before model.currentTab changes, since it unselects the tab at the current index.
   */
  private void applySwitch(PurchaseTab tab, PurchaseTabModel tabModel) {
    tabs.get(model.currentTab.type.index).unselect();
    tab.select();

    farmScene.mainStatus.hideTicketStatus();
    ticketTradeTabButtonGroup.setVisible(false);
    campaignDetailButton.setVisible(false);
    nyoronyoro.setVisible(true);
    ribbon.setVisible(false);
    title.setVisible(true);
    helpButton.setVisible(false);

    // Set before the title update, which reads the current tab.
    model.currentTab = tabModel;

    ScrollPaneH group = tab.getScroll();
    scroll = scroll.replaceTo(group);
    PositionUtil.setAnchor(scroll, Align.center, 0, 0);
    reviseArrowsPosition();

    setCurrentTabTitleText();
  }

  /**
   * Places the left and right arrows 10 units in from the edges plus the sensor housing offset,
   * e.g. an offset of 30 puts them 40 in.
   */
  private void reviseArrowsPosition() {
    AtlasImage[] arrows = scroll.getAtlasImageArrows();
    float x = PositionUtil.IPhoneX.getSensorHousingOffset();
    PositionUtil.setAnchor(arrows[0], Align.left, 10 + x, 0);
    PositionUtil.setAnchor(arrows[1], Align.right, -10 - x, 0);
  }

  /**
   * Called by the campaign poll once a sale or bonus ends.
   */
  public void removeIconsOfItem() {
    for (PurchaseTab tab : tabs) {
      tab.removeIcons();
    }
  }

  public void removeSaleButton() {
    if(campaignDetailButton != null) {
      contentLayer.removeActor(campaignDetailButton);
    }
  }

  /**
   * Switches the ribbon to its no-sale look and re-checks whether the title should show.
   */
  public void removeSaleRibbon() {
    if (ribbon != null) {
      ribbon.showAsNoSale();
      title.setVisible(!ribbon.shouldShow());
    }
  }

  /**
   * Removed from the stage and cleared, so onTabSwitch no longer toggles it.
   */
  public void hideFirstPurchaseBonusButton() {
    if (firstPurchaseBonusButton != null) {
      firstPurchaseBonusButton.remove();
      firstPurchaseBonusButton = null;
    }
  }
}
