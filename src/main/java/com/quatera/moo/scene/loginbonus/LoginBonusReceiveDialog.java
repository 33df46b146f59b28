/*
 * Shows a modal window confirming a received login bonus: a localized message at the top, a
 * non-interactive picture of the reward in the center and an OK button at the bottom. init builds
 * these three parts in that order. Every created component that is Disposable is collected into
 * one list, and that list is released in dispose. The OK button and the back key both go through
 * click. Disposing the dialog also closes the parent scene, so dismissing it ends the scene that
 * opened it.
 */
package com.quatera.moo.scene.loginbonus;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.moo.api.loginbonus.model.LoginBonusItem;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.CommonButton;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.dialog.CommonWindow;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SceneObject;
import com.quatera.moo.scene.loginbonus.component.LoginBonusItemComponent;

public class LoginBonusReceiveDialog extends CommonWindow {
    private SceneObject parent;
    private LoginBonusItemComponent loginBonusItemComponent;
    /**
     * Filled by the init methods and disposed all at once in dispose; the AtlasImage placed inside
     * the button is never added to it.
     */
    private Array<Disposable> disposables = new Array<>();

    public LoginBonusReceiveDialog(SceneObject parent, RootStage rootStage, LoginBonusItem loginBonusItem) {
        super(rootStage, true);
        this.parent = parent;
        // Created in the constructor with the reduced subclass below, so only the reward's look is
        // drawn and none of the receive controls.
        this.loginBonusItemComponent = new SimpleLoginBonusItemComponent(parent, rootStage, loginBonusItem);
    }

    @Override
    protected void init(Group base) {
        super.init(base);
        initMessage();
        initLoginBonusItem();
        initOkButton();
    }

    private void initMessage() {
        TextObject textObject = new TextObject(rootStage, 512, 256);
        textObject.setFont(1);
        textObject.setText(LocalizeHolder.INSTANCE.getText("loginbonus_text1", ""), 32, Align.center, Color.BLACK, 430);
        window.addActor(textObject);
        PositionUtil.setAnchor(textObject, Align.top, 0, -60);
        disposables.add(textObject);
    }

    private void initLoginBonusItem() {
        // Touch is disabled so taps on the picture never reach the item component's own click
        // handling.
        loginBonusItemComponent.setTouchable(Touchable.disabled);
        window.addActor(loginBonusItemComponent);
        PositionUtil.setCenter(loginBonusItemComponent, 0, 0);
        disposables.add(loginBonusItemComponent);
    }

    private void initOkButton() {
        CommonButton okButton = new CommonButton(rootStage) {
            @Override
            public void onClick() {
                LoginBonusReceiveDialog.this.click();
            }
        };
        window.addActor(okButton);
        // Scaled to two thirds, then anchored 60 units up from the bottom edge of the window.
        okButton.setScale(0.66f);
        PositionUtil.setAnchor(okButton, Align.bottom, 0, 60);
        disposables.add(okButton);

        TextureAtlas atlas = rootStage.assetManager.get("image/common.txt");
        TextureAtlas.AtlasRegion region = atlas.findRegion("common_icon_base4");
        AtlasImage image = new AtlasImage(region);
        okButton.imageGroup.addActor(image);
        PositionUtil.setCenter(image, 0, 0);

        TextObject textObject = new TextObject(rootStage, 256, 32);
        textObject.setFont(2);
        textObject.setText(LocalizeHolder.INSTANCE.getText("button_ok", ""), 35, Align.center, Color.BLACK, -1);
        okButton.imageGroup.addActor(textObject);
        PositionUtil.setCenter(textObject, 0, 0);
        disposables.add(textObject);
    }

    private void click() {
        // closeSe is cleared before closeScene runs, so closing through OK or back works with it
        // set to null.
        closeSe = null;
        closeScene();
    }

    @Override
    public void dispose() {
        super.dispose();
        // Releases the components gathered in the init methods, after the window's own cleanup.
        for (Disposable disposable : disposables) disposable.dispose();
        // Closing the parent here means the scene that showed this dialog ends together with it.
        parent.closeScene();
    }

    @Override
    protected void onBack() {
        // The back key behaves exactly like pressing OK.
        click();
    }

    private static class SimpleLoginBonusItemComponent extends LoginBonusItemComponent {

        public SimpleLoginBonusItemComponent(SceneObject parent, RootStage rootStage, LoginBonusItem loginBonusItem) {
            super(parent, rootStage, loginBonusItem);
        }

        @Override
        public void init() {
            setSize(140, 130);
            Group group = initUnreceivableItemBase();
            initItemImage(group);
            initCountLabel(group);
        }
    }
}
