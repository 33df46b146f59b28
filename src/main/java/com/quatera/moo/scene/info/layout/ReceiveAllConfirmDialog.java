/*
 * Confirmation window for receiving everything at once: a centred message, receive and cancel
 * buttons side by side near the bottom, and a close button at the top right. init builds these in
 * that order after CommonWindow.init. The receive button defers to the subclass through
 * onReceiveButtonClick, while cancel and close only close the window.
 */
package com.quatera.moo.scene.info.layout;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.CloseButton;
import com.quatera.moo.component.CommonButton;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.dialog.CommonWindow;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.ShadowUtils;

abstract class ReceiveAllConfirmDialog extends CommonWindow {

  public ReceiveAllConfirmDialog(final RootStage rootStage) {
    super(rootStage);
  }

  @Override
  protected void init(Group parent) {
    super.init(parent);

    initTitle();
    initReceiveButton();
    initCancelButton();
    initCloseButton();
  }

  private void initTitle() {
    TextObject message = new TextObject(rootStage, 1024, 128);
    message.setFont(1);
    message.setColor(Color.BLACK);
    String text = LocalizeHolder.INSTANCE.getText("in_text16");
    // The message wraps at 50 less than the window width, leaving a margin on both sides.
    message.setText(text, 29f, Align.center, (int) window.getWidth() - 50);
    window.addActor(message);
    autoDisposables.add(message);
    PositionUtil.setAnchor(message, Align.center, 0, 50);
  }

  private void initReceiveButton() {
    // The receive button does not close the window itself; closing is left to
    // onReceiveButtonClick.
    CommonButton button = new CommonButton(rootStage) {
      @Override
      public void onClick() {
        onReceiveButtonClick();
      }
    };
    autoDisposables.add(button);
    window.addActor(button);
    button.setScale(0.66f);
    // The two buttons mirror each other, 120 left and right of the bottom centre and 90 up, both
    // at scale 0.66.
    PositionUtil.setAnchor(button, Align.bottom, -120, 90);

    {
      TextureAtlas commonAssetAtlas = this.rootStage.assetManager.get("image/common.txt");
      AtlasImage image = new AtlasImage(commonAssetAtlas.findRegion("common_icon_base4")) {
        @Override
        public void draw(Batch batch, float parentAlpha) {
          // The shadow is drawn before the image so it ends up beneath it.
          ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, .75f, 2, -2);
          super.draw(batch, parentAlpha);
        }
      };
      image.setScale(0.95f);
      // The icon and label go into imageGroup, so they move and scale with the button.
      button.imageGroup.addActor(image);
      PositionUtil.setCenter(image, 0, 3);
    }
    {
      TextObject text = new TextObject(rootStage, 256, 64);
      autoDisposables.add(text);
      text.setFont(1);
      String confirm = LocalizeHolder.INSTANCE.getText("in_text17");
      text.setText(confirm, 30, 0, Color.BLACK, -1);
      button.imageGroup.addActor(text);
      PositionUtil.setCenter(text, 0, 0);
    }
  }

  private void initCancelButton() {
    CommonButton button = new CommonButton(rootStage) {
      @Override
      public void onClick() {
        ReceiveAllConfirmDialog.this.closeScene();
      }
    };
    autoDisposables.add(button);
    window.addActor(button);
    button.setScale(0.66f);
    PositionUtil.setAnchor(button, Align.bottom, 120, 90);

    {
      TextureAtlas commonAssetAtlas = this.rootStage.assetManager.get("image/common.txt");
      AtlasImage image = new AtlasImage(commonAssetAtlas.findRegion("common_icon_base2")) {
        @Override
        public void draw(Batch batch, float parentAlpha) {
          ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, .75f, 2, -2);
          super.draw(batch, parentAlpha);
        }
      };
      // The cancel background is stretched only horizontally, by 1.5, unlike the receive one,
      // which is scaled evenly by 0.95.
      image.setScaleX(1.5f);
      button.imageGroup.addActor(image);
      PositionUtil.setCenter(image, 0, 3);
    }
    {
      TextObject text = new TextObject(rootStage, 256, 64);
      autoDisposables.add(text);
      text.setFont(1);
      String confirm = LocalizeHolder.INSTANCE.getText("in_text18");
      text.setText(confirm, 30, 0, Color.BLACK, -1);
      button.imageGroup.addActor(text);
      PositionUtil.setCenter(text, 0, 0);
    }
  }

  private void initCloseButton() {
    CloseButton closeButton = new CloseButton(rootStage) {
      @Override
      public void onClick() {
        ReceiveAllConfirmDialog.this.closeScene();
      }
    };
    autoDisposables.add(closeButton);
    // Shrunk relative to the scale CloseButton already set, and given its own click sound.
    closeButton.setScale(closeButton.getScaleX() * 0.79f);
    closeButton.se = "se/dialog2.wav";
    window.addActor(closeButton);
    PositionUtil.setAnchor(closeButton, Align.topRight, 5, 5);
  }

  /**
   * Called on a receive tap; the subclass decides everything that follows, closing included.
   */
  protected abstract void onReceiveButtonClick();

}
