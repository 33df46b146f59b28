/*
 * Shows the announcement popup for the limited1 and limited2 package types. The constructor maps
 * the type to a PresentationInfo constant, which picks the title image and description text.
 * initContent loads the package atlas and blocks until it is ready, then builds the background,
 * title, description, a centered row of package icons, a countdown and a buy button. The buy
 * button opens a purchase dialog that hides its own fill overlay, takes over this dialog's fill
 * when its close animation runs, and closes this announcement when it is disposed. dispose unloads
 * the atlas set that initContent loaded.
 */
package com.quatera.moo.scene.purchase.welcome;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.BoldEdgingTextObject;
import com.quatera.moo.component.CommonSmallButton;
import com.quatera.moo.component.CountDown;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.constant.Lang;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.ResourceManager;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SceneObject;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.logic.WelcomePackageManager;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.purchase.welcome.layout.WelcomePackageItemIcon;

/**
 * 期間限定パッケージ PopUp
 */
public class LimitedPackageAnnounceDialog extends PackageAnnounceDialog {

  /**
   * Kept only to pass on to the purchase dialog created in createPurchaseDialog.
   */
  private final FarmScene farmScene;
  private final PresentationInfo presentationInfo;

  public LimitedPackageAnnounceDialog(RootStage rootStage, FarmScene farmScene, WelcomePackageManager.Type type) {
    super(rootStage, type);
    this.farmScene = farmScene;
    // valueOf gives null for any type other than limited1 and limited2, and initContent calls
    // methods on the result, so only those two types can be shown here.
    presentationInfo = PresentationInfo.valueOf(type);
  }

  @Override protected void initContent(final Group root) {

    //--------------------------------------------
    // アトラスの読み込み
    //--------------------------------------------
    ResourceManager.INSTANCE.loadTextureAtlas(ResourceManager.TextureAtlasSet.WELCOME_PACKAGE2_ANNOUNCE);
    // AssetManager.get throws for assets that are not loaded yet, so the queued atlases must
    // finish loading before the lookups below.
    rootStage.assetManager.finishLoading();
    TextureAtlas atlas = rootStage.assetManager.get("image/firstcamp.txt", TextureAtlas.class);

    //--------------------------------------------
    // 背景
    //--------------------------------------------
    TextureAtlas atlas_bg = rootStage.assetManager.get("image/sale_banner_welcomepack2_bg.txt");
    final AtlasImage actorPopupBg = new AtlasImage(atlas_bg.findRegion("sale_banner_welcomepack2_bg")) {
      @Override
      public void draw(Batch batch, float parentAlpha) {
        // The shadow is drawn before the image itself, so it appears underneath the background.
        ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.4f, 3, -3);
        super.draw(batch, parentAlpha);
      }
    };
    root.addActor(actorPopupBg);
    actorPopupBg.setScale(0.8f);
    PositionUtil.setAnchor(actorPopupBg, Align.top, 0, -13);
    //--------------------------------------------
    // Title Image
    //--------------------------------------------
    TextureAtlas.AtlasRegion titleLabelRegion = atlas.findRegion(presentationInfo.getTitleLabelImageRegionName(rootStage.gameData));
    final AtlasImage title = new AtlasImage(titleLabelRegion);
    root.addActor(title);
    PositionUtil.setAnchor(title, Align.top, 0, -20);
    // Multiplies the current scale instead of setting it, so any scale set earlier is kept.
    title.setScale(title.getScaleX() * 0.91f);


    // description
    final BoldEdgingTextObject descriptionLabel = new BoldEdgingTextObject(rootStage, 1024, 64);
    // Registered so it is disposed together with the dialog; the icons, countdown and button text
    // below are registered the same way.
    autoDisposables.add(descriptionLabel);
    root.addActor(descriptionLabel);
    descriptionLabel.setFont(1);
    String descriptionText = presentationInfo.getDescriptionText();
    descriptionLabel.setText(descriptionText, 17, 1, -1);
    descriptionLabel.setColor(new Color(0.109803921568627f, 0.47843137254902f, 0.807843137254902f, 1f));
    descriptionLabel.setEdgeColor(Color.WHITE);

    PositionUtil.setAnchor(descriptionLabel, Align.top, 0, -125);


    //--------------------------------------------
    // コンテンツ
    //--------------------------------------------
    Array<WelcomePackageItemIcon.IWelcomePackage> packages = model.getPackages();
    TextureAtlas.AtlasRegion baseRegion = atlas.findRegion("sale_banner_welcomepack2_cel");
    int packageCount = packages.size;
    for (int i = 0; i < packageCount; i++) {
      final WelcomePackageItemIcon.IWelcomePackage p = packages.get(i);

      final WelcomePackageItemIcon item = new WelcomePackageItemIcon(rootStage, p) {
        @Override
        protected AtlasImage createBase() {
          AtlasImage base = new AtlasImage(baseRegion) {
            @Override
            public void draw(Batch batch, float parentAlpha) {
              ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.3f, 4, -4);
              super.draw(batch, parentAlpha);
            }
          };
          // The factor is 7/5 × 0.49 = 0.686 of the base's current scale.
          base.setScale(base.getScaleX() * 7f / 5f * 0.49f);
          return base;
        }
      };
      autoDisposables.add(item);
      root.addActor(item);
      item.setScale(item.getScaleX() * 0.75f);
      // Step is the icon width plus a 3-unit gap, both scaled by the icon's 0.75 factor, so
      // neighboring icons do not overlap.
      float step = (item.getWidth() + 3) * item.getScaleX();
      // The index offset centers the row on 0: for 3 icons, 3/2=1 and (1-1)·0.5=0 give offsets -1,
      // 0, 1; for 2 icons, 2/2=1 and (0-1)·0.5=-0.5 give -0.5 and 0.5.
      PositionUtil.setCenter(item, (i - packageCount / 2 - (packageCount % 2 - 1) * 0.5f) * step, -25);
    }

    //--------------------------------------------
    // 残り時間
    //--------------------------------------------
    long timeLimit = model.getTimeLimit();
    // The countdown starts from the model's time limit.
    final CountDown countDown = new CountDown(rootStage, timeLimit);
    autoDisposables.add(countDown);
    root.addActor(countDown);
    countDown.setScale(countDown.getScaleX() * 0.9f);
    PositionUtil.setCenter(countDown, 0, -145);

    //--------------------------------------------
    // 購入ボタン
    //--------------------------------------------
    CommonSmallButton buttonBuy = new CommonSmallButton(rootStage) {
      @Override
      public void onClick() {
        // The purchase dialog comes from createPurchaseDialog below, through the base class's
        // showPurchaseDialog.
        LimitedPackageAnnounceDialog.this.showPurchaseDialog();
      }
    };
    root.addActor(buttonBuy);
    buttonBuy.setScale(1.0f);
    buttonBuy.image.setScale(1.0f, 0.9f);
    buttonBuy.shadow.setScale(1.0f, 0.9f);
    // The group is sized to the image after its 1.0 × 0.9 scale, and the button to the group, so
    // the centering calls below work inside the new bounds.
    buttonBuy.imageGroup.setSize(buttonBuy.image.getWidth() * buttonBuy.image.getScaleX(), buttonBuy.image.getHeight() * buttonBuy.image.getScaleY());
    buttonBuy.setSize(buttonBuy.imageGroup.getWidth(), buttonBuy.imageGroup.getHeight());
    PositionUtil.setCenter(buttonBuy.image, 0, 0);
    PositionUtil.setCenter(buttonBuy.shadow, 3, -3);
    PositionUtil.setCenter(buttonBuy.imageGroup, 0, 0);
    PositionUtil.setCenter(buttonBuy.touchArea, 0, 0);

    // Anchored after its size is fixed, so the 35-unit and 10-unit offsets from the bottom-right
    // corner use its final bounds.
    PositionUtil.setAnchor(buttonBuy, Align.bottomRight, -35, 10);

    TextureAtlas atlas_common = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
    final AtlasImage imageBase = new AtlasImage(atlas_common.findRegion("common_icon_base6"));
    buttonBuy.imageGroup.addActor(imageBase);
    // The base is squeezed more vertically (0.65) than horizontally (0.7) to fit the flattened
    // button image.
    imageBase.setScale(imageBase.getScaleX() * 0.7f, imageBase.getScaleY() * 0.65f);
    PositionUtil.setCenter(imageBase, 0, 2);

    final TextObject buttonText = new TextObject(rootStage, 256, 32);
    autoDisposables.add(buttonText);
    buttonText.setFont(1);
    buttonText.setColor(Color.BLACK);
    buttonText.setText(LocalizeHolder.INSTANCE.getText("ad_text6"), 23, 0, -1);
    buttonBuy.imageGroup.addActor(buttonText);
    PositionUtil.setCenter(buttonText, 0, 0);
  }

  @Override protected void dispose() {
    // The base class is disposed first, before the atlas set it may still have drawn from is
    // unloaded.
    super.dispose();
    ResourceManager.INSTANCE.unloadTextureAtlas(ResourceManager.TextureAtlasSet.WELCOME_PACKAGE2_ANNOUNCE);
  }

  @Override
  protected SceneObject createPurchaseDialog() {
    return new LimitedPackagePurchaseDialog(rootStage, farmScene, model.getWelcomePackageType()) {
      @Override
      protected void init(final Group root) {
        super.init(root);
        // Hides the purchase dialog's own fill so only this announcement's overlay shows behind
        // it.
        fill.setVisible(false);
      }

      @Override
      public void onCloseAnimation() {
        super.onCloseAnimation();
        // Once the close animation has run, the purchase dialog's fill refers to this dialog's
        // overlay, so any later use of fill by it acts on that shared overlay.
        fill = LimitedPackageAnnounceDialog.this.fill;
      }

      @Override
      public void dispose() {
        super.dispose();
        // Disposing the purchase dialog also closes this announcement, so both leave together.
        LimitedPackageAnnounceDialog.this.closeWithAnnouncementState();
      }
    };
  }

  /**
   * Each constant supplies the title region name and the description text for one limited package
   * type.
   */
  private enum PresentationInfo {
    LIMITED1() {
      @Override public String getTitleLabelImageRegionName(GameData gameData) {
        // The region name ends in the lowercased name of the session's Lang constant, so the atlas
        // needs one title region for each language.
        return "sale_banner_welcomepack2_top_" + getSuffix(gameData.sessionData.lang);
      }

      @Override public String getDescriptionText() {
        return LocalizeHolder.INSTANCE.getText("package_text1");
      }
    },
    LIMITED2() {
      @Override public String getTitleLabelImageRegionName(GameData gameData) {
        return "sale_banner_welcomepack3_top_" + getSuffix(gameData.sessionData.lang);
      }

      @Override public String getDescriptionText() {
        return LocalizeHolder.INSTANCE.getText("package_text3");
      }
    };

    /**
     * Overloads the enum's built-in valueOf(String) with a lookup by package type; it returns null
     * for any other type.
     */
    public static PresentationInfo valueOf(WelcomePackageManager.Type type) {
      if (type == WelcomePackageManager.Type.limited1) {
        return LIMITED1;
      } else if (type == WelcomePackageManager.Type.limited2) {
        return LIMITED2;
      }
      return null;
    }

    static String getSuffix(Lang lang) {
      return lang.name().toLowerCase();
    }

    public abstract String getTitleLabelImageRegionName(GameData gameData);

    public abstract String getDescriptionText();
  }
}
