/*
 * Base reward dialog: init adds a localized title at the top of window and a single confirm button
 * at the bottom, then calls setUp(window) for the subclass's content. Pressing the button and
 * going back both call tapped, so subclasses handle both in one place.
 */
package com.quatera.moo.scene.info.layout;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.CommonSmallButton;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.dialog.CommonWindow;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.scene.info.InfoScene;

public abstract class ReceiveDialog extends CommonWindow {

  /**
   * Fixed row height, offered to subclasses through rowHeight().
   */
  private static final float ROW_HEIGHT = 128;
  private final InfoScene infoScene;

  public ReceiveDialog(final RootStage rootStage, final InfoScene infoScene) {
    super(rootStage, true);
    this.infoScene = infoScene;
  }

  @Override
  protected void init(Group parent) {
    super.init(parent);
    // タイトル
    {
      String title = LocalizeHolder.INSTANCE.getText("in_reward");
      TextObject titleText = new TextObject(rootStage, 512, 256);
      titleText.setFont(1);
      titleText.setText(title, 32f, 0, Color.BLACK, -1);
      autoDisposables.add(titleText);
      window.addActor(titleText);
      PositionUtil.setAnchor(titleText, Align.top, 0, 60);
    }
    // 受け取りボタン
    {
      ReceiveConfirmationButton button = new ReceiveConfirmationButton(rootStage) {
        @Override
        public void onClick() {
          tapped();
        }
      };
      window.addActor(button);
      PositionUtil.setAnchor(button, Align.bottom, 0, 60);
    }
    // setUp runs last, so subclass actors are added after the title and button and are drawn over
    // them.
    setUp(window);
  }

  protected abstract void setUp(Group parent);

  protected static float rowHeight() {
    return ROW_HEIGHT;
  }

  protected abstract void tapped();

  /**
   * Back acts as a tap on the confirm button rather than a plain close.
   */
  @Override
  protected void onBack() {
    tapped();
  }

  /**
   * A smaller confirm button: shrinks the parts of CommonSmallButton and lays a fitted label over
   * a shadowed icon.
   */
  private static abstract class ReceiveConfirmationButton extends CommonSmallButton {

    private TextObject textObject;

    public ReceiveConfirmationButton(final RootStage rootStage) {
      super(rootStage);
    }

    @Override
    public void init() {
      super.init();

      // Actor scale is reset to 1 and the shrink factor 0.59375, which is 19/32, goes into the
      // size and each child's scale instead; the children are then re-centred, with the shadow
      // offset 5 right and 5 down.
      setScale(1f);
      setSize(getWidth() * 0.59375f, getHeight() * 0.59375f);
      this.imageGroup.setSize(this.imageGroup.getWidth() * 0.59375f, this.imageGroup.getHeight() * 0.59375f);
      this.image.setScale(this.image.getScaleX() * 0.59375f);
      this.shadow.setScale(this.shadow.getScaleX() * 0.59375f);
      this.touchArea.setScale(this.touchArea.getScaleX() * 0.59375f);
      PositionUtil.setCenter(this.imageGroup, 0, 0);
      PositionUtil.setCenter(this.image, 0, 0);
      PositionUtil.setCenter(this.shadow, 5, -5);
      PositionUtil.setCenter(this.touchArea, 0, 0);

      TextureAtlas textureAtlas = this.rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
      AtlasImage atlasImage = new AtlasImage(textureAtlas.findRegion("common_icon_base1")) {
        @Override
        public void draw(final Batch batch, final float parentAlpha) {
          ShadowUtils.drawShadow(this, this.sprite, batch, parentAlpha, .66f, 2, -1);
          super.draw(batch, parentAlpha);
        }
      };
      this.imageGroup.addActor(atlasImage);
      // Icon scale becomes 19/32 × 0.875, about 0.52 times its current scale.
      atlasImage.setScale(atlasImage.getScaleX() * 19 / 32f * 0.875f);
      // Label width limit: the scaled icon width less 30.
      float defaultIconWidthLimit = atlasImage.getWidth() * atlasImage.getScaleX() - 30;
      PositionUtil.setCenter(atlasImage, 0, 3);
      {
        textObject = new TextObject(rootStage, 128, 32);
        this.imageGroup.addActor(textObject);
        textObject.setFont(1);
        textObject.setColor(Color.BLACK);

        String text = LocalizeHolder.INSTANCE.getText("w_ok", "");
        int[] values = textObject.setText(text, 27f, 0, -1);
        // If the first value from setText exceeds the limit, the label is scaled down to fit: with
        // a limit of 100 and a value of 125 it is scaled by 0.8.
        if (values[0] > defaultIconWidthLimit) {
          textObject.setScale(textObject.getScaleX() / values[0] * defaultIconWidthLimit);
        }
        PositionUtil.setCenter(textObject, 0, 3);
      }
    }

    @Override
    public void dispose() {
      super.dispose();
      // The label is held in a field and freed here; the null check covers dispose running before
      // init created it.
      if (this.textObject != null) {
        this.textObject.dispose();
      }
    }
  }
}
