/*
 * Base for a confirmation dialog that shows a ruby price. Subclasses supply the title, the button
 * label, an optional icon and the onOK action, and init lays these out inside the window from
 * CommonWindow. The price is only displayed, as a ruby icon and an "x" count on the OK button. OK
 * closes the dialog and then calls onOK; the close button only closes it, without calling onOK.
 */
package com.quatera.moo.scene.home_create;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.CloseButton;
import com.quatera.moo.component.CommonButton;
import com.quatera.moo.component.GeneralIcon;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.dialog.CommonWindow;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.ShadowUtils;

/**
 * ルビーを払って実行する確認ダイアログ。タイトル、アイコン、ルビーの価格と実行ボタンを出す。
 * ボタンで閉じてから onOK を呼ぶ。
 */
public abstract class AbstractConfirmDialog extends CommonWindow {
    /**
     * Shown as "x" followed by the number, so 120 appears as "x120"; it is not checked or changed
     * here.
     */
    private final int price;

    public AbstractConfirmDialog(RootStage rootStage, int price) {
        super(rootStage, true);
        this.price = price;
    }

    /**
     * Each of these hooks is called once, during init.
     */
    protected abstract String getTitleText();

    protected abstract String getButtonText();

    /**
     * May return null for no icon.
     */
    protected abstract Actor getIconImage();

    public abstract void onOK();

    @Override
    protected void init(Group root) {
        super.init(root);

        final TextObject title = new TextObject(rootStage, 512, 128);
        autoDisposables.add(title);
        title.setFont(1);
        title.setText(getTitleText(), 26, 0, Color.BLACK, 480);
        window.addActor(title);
        PositionUtil.setAnchor(title, Align.top, 0, -40);

        // A null icon leaves the middle of the window empty; nothing moves to fill its place.
        final Actor icon = getIconImage();
        if (icon != null) {
            window.addActor(icon);
            PositionUtil.setCenter(icon, 0, 25);
        }

        final CommonButton okButton = new CommonButton(rootStage) {
            @Override
            public void onClick() {
                // The dialog closes first and onOK runs after, still within the same click.
                closeScene();
                onOK();
            }
        };
        autoDisposables.add(okButton);
        window.addActor(okButton);
        okButton.setScale(0.66f);
        PositionUtil.setAnchor(okButton, Align.bottom, 0, 45);

        final TextureAtlas common = rootStage.assetManager.get("image/common.txt");
        final AtlasImage base = new AtlasImage(common.findRegion("common_icon_base4")) {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                // The shadow is drawn first, so the button base sits on top of it.
                ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.75f, 2f, -2f);
                super.draw(batch, parentAlpha);
            }
        };
        base.setScale(0.95f);
        okButton.imageGroup.addActor(base);
        PositionUtil.setCenter(base, 0, 3f);

        final TextObject label = new TextObject(rootStage, 256, 64);
        autoDisposables.add(label);
        label.setFont(1);
        label.setText(getButtonText(), 28f, 0, Color.BLACK, -1);
        okButton.imageGroup.addActor(label);
        PositionUtil.setCenter(label, 0f, 22f);

        // 価格: ルビーのアイコンと個数
        final GeneralIcon ruby = new GeneralIcon(rootStage, GeneralIcon.IconType.RUBY, 0, 0.5f, false);
        okButton.imageGroup.addActor(ruby);
        PositionUtil.setCenter(ruby, -30f, -15f);
        final TextObject priceText = new TextObject(rootStage, 128, 64);
        autoDisposables.add(priceText);
        priceText.setFont(1);
        priceText.setText("x" + price, 28f, 0, Color.BLACK, -1);
        okButton.imageGroup.addActor(priceText);
        PositionUtil.setCenter(priceText, 25f, -15f);

        final CloseButton closeButton = new CloseButton(rootStage) {
            @Override
            public void onClick() {
                closeScene();
            }
        };
        autoDisposables.add(closeButton);
        window.addActor(closeButton);
        closeButton.setScale(0.4f);
        PositionUtil.setAnchor(closeButton, Align.topRight, 15, 15);
    }
}
