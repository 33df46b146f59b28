/*
 * Builds a modal window announcing rewards: init loads the reward banner atlas and lays out the
 * background, base and ribbon at once, then 0.1 seconds later adds the localized texts and the
 * banner images, which are picked by platform and by the model's key suffix. The close button
 * closes the scene, and init records through the model that the banner was shown. dispose unloads
 * the atlas that init loaded, so each dialog pairs one load with one unload.
 */
package com.quatera.moo.scene.shop;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.CloseButton;
import com.quatera.moo.component.EdgingTextObject;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.dialog.CommonWindow;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.ResourceManager;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.scene.shop.model.RewardBannerDialogModel;

public class RewardBannerDialog extends CommonWindow {
  private final RewardBannerDialogModel model;

  public RewardBannerDialog(final RootStage rootStage) {
    super(rootStage, true);
    // The model reads from the stage's game data and supplies the key suffix, the Android key list
    // and the shown flag.
    this.model = new RewardBannerDialogModel(rootStage.gameData);
  }

  @Override
  protected void init(Group group) {
    final ResourceManager.TextureAtlasSet rewardBannerTextureAtlasSet = ResourceManager.TextureAtlasSet.REWARD_BANNER;
    ResourceManager.INSTANCE.loadTextureAtlas(rewardBannerTextureAtlasSet);
    // finishLoading blocks until every queued asset is loaded, so the atlases fetched here and in
    // the delayed step are ready; get fails for an atlas that is not loaded.
    rootStage.assetManager.finishLoading();
    final TextureAtlas commonAtlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
    final TextureAtlas rouletteAtlas = rootStage.assetManager.get(TextureAtlasConstants.ROULETTE, TextureAtlas.class);

    super.init(group);

    final AtlasImage bg = new AtlasImage(rouletteAtlas.findRegion("roulette_popup_bg"));
    window.addActor(bg);
    bg.setScale(bg.getScaleX() * 0.570f);
    PositionUtil.setCenter(bg, -3, -3);

    final AtlasImage base = new AtlasImage(rouletteAtlas.findRegion("roulette_popup_base"));
    window.addActor(base);
    base.setScale(base.getScaleX() * 0.6f);
    PositionUtil.setCenter(base, -3, -4);

    final TextureAtlas.AtlasRegion ribbonRegion = commonAtlas.findRegion("common_window_ribon");
    // The ribbon draws its shadow before the sprite, so the shadow stays underneath.
    AtlasImage ribbon = new AtlasImage(ribbonRegion) {
      @Override
      public void draw(Batch batch, float parentAlpha) {
        // 影
        ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 1f, -4f);
        super.draw(batch, parentAlpha);
      }
    };
    window.addActor(ribbon);
    PositionUtil.setAnchor(ribbon, Align.top, 0, 30);
    ribbon.setScale(ribbon.getScaleX() * 0.56f);

    // Texts and banner images are built by a delayed action on this dialog, so they reach window
    // 0.1 seconds after init returns, after the close button already exists.
    addAction(Actions.delay(0.1f, Actions.run(new Runnable() {
      @Override
      public void run() {
        {
          final TextObject text = new TextObject(rootStage, 128, 64);
          autoDisposables.add(text);
          window.addActor(text);
          text.setFont(1);
          text.setText(LocalizeHolder.INSTANCE.getText("rw_text1"), 42f, 4, -1);
          // Red title color given as 0-255 channel values divided by 255.
          text.setColor(new Color(192f / 255, 39f / 255, 36f / 255, 1));
          PositionUtil.setAnchor(text, Align.top, -102, 17);
        }

        {
          final TextObject text = new TextObject(rootStage, 512, 32);
          autoDisposables.add(text);
          window.addActor(text);
          text.setFont(1);
          text.setText(LocalizeHolder.INSTANCE.getText("rw_text2"), 29f, 4, -1);
          text.setColor(Color.BLACK);
          PositionUtil.setAnchor(text, Align.top, 178, -3);
        }

        // The same suffix is appended to every atlas region name in both branches.
        final String keySuffix = model.getKeySuffix();
        switch (Gdx.app.getType()) {
          // On iOS a single region, reward_banner plus the suffix, is shown from the iOS atlas.
          case iOS:
            final TextureAtlas iosAtlas = rootStage.assetManager.get("image/reward_ios.txt", TextureAtlas.class);
            String key = "reward_banner" + keySuffix;
            final AtlasImage keyImage = new AtlasImage(iosAtlas.findRegion(key)) {
              @Override
              public void draw(Batch batch, float parentAlpha) {
                // 影
                ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.66f, 2f, -2f);
                super.draw(batch, parentAlpha);
              }
            };
            window.addActor(keyImage);
            keyImage.setScale(0.680f);
            PositionUtil.setCenter(keyImage, 0, 2);
            break;
          // Every other application type shows one image per model key, each region named key plus
          // suffix, in a centered row.
          default:
            final TextureAtlas androidAtlas = rootStage.assetManager.get("image/reward_android.txt", TextureAtlas.class);
            final String[] androidKeys = model.getKeys();
            for (int i = 0; i < androidKeys.length; i++) {
              final String androidKey = androidKeys[i];
              final AtlasImage androidKeyImage = new AtlasImage(androidAtlas.findRegion(androidKey + keySuffix));
              window.addActor(androidKeyImage);
              androidKeyImage.setScale(0.680f);
              // Approximates the scaled width, so the row spacing uses on-screen size.
              float width = androidKeyImage.getWidth() * 0.68f;
              // Offset for key i of n keys with 8 units between images: for n = 3 (n / 2 = 1, n %
              // 2 - 1 = 0) the offsets are -3 - (w + 8), -3 and -3 + (w + 8); for n = 2 (n % 2 - 1
              // = -1) they are -3 - w / 2 - 8 and -3 + w / 2, a pair centered on -7 with an 8-unit
              // gap.
              PositionUtil.setCenter(androidKeyImage,
                  -3 + ((i - (androidKeys.length / 2)) * (width + 8) - (width * ((androidKeys.length % 2) - 1) / 2)), 2);
            }
        }

        {
          final EdgingTextObject text = new EdgingTextObject(rootStage, 512, 128);
          autoDisposables.add(text);
          window.addActor(text);
          text.setFont(1);
          text.setText(LocalizeHolder.INSTANCE.getText("rw_text3"), 22f, 0, 512);
          text.setColor(Color.BLACK);
          text.setEdgeColor(Color.WHITE);
          PositionUtil.setCenter(text, 0, -105);
        }
      }
    })));

    // 閉じるボタン
    final CloseButton closeButton = new CloseButton(rootStage) {
      @Override
      public void onClick() {
        // closeScene is called on the dialog through the outer-class reference, not on the button.
        RewardBannerDialog.this.closeScene();
      }
    };
    closeButton.setScale(0.375f);
    window.addActor(closeButton);
    PositionUtil.setAnchor(closeButton, Align.topRight, 23, 15);

    // バナーを表示済みとして記録
    model.setRewardBannerShown();
  }

  @Override
  public void dispose() {
    super.dispose();
    // Releases the reward banner atlas loaded in init, after the parent's dispose has run.
    ResourceManager.INSTANCE.unloadTextureAtlas(ResourceManager.TextureAtlasSet.REWARD_BANNER);
  }
}
