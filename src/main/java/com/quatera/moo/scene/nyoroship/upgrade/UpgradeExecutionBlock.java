/*
 * A block holding the button that carries out the ship upgrade. The button can only be touched
 * while the scene model reports every required slot as collected. refresh re-applies that rule,
 * and the constructor calls it once after building the button. When clicked, the button asks the
 * model to execute the upgrade. If that succeeds, it plays a start-up sound and closes the parent
 * scene; if it fails, it only logs a debug message. UpgradeButton draws its background, label and
 * pick icon, plus grey copies over the base and the pick that are visible exactly while the button
 * is disabled.
 */
package com.quatera.moo.scene.nyoroship.upgrade;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.CommonButton;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.shader.ShaderProgramHolder;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;

public class UpgradeExecutionBlock extends AbstractComponent {
    private UpgradeButton upgradeButton;
    private final RootStage rootStage;
    final NyoroShipUpgradeScene parent;
    private final Array<Disposable> disposables = new Array<>();

    public UpgradeExecutionBlock(RootStage rootStage, NyoroShipUpgradeScene parent){
        this.rootStage = rootStage;
        this.parent = parent;

        // The button must exist before refresh runs, because refresh sets its touchability.
        // parent.model must also already be set on the scene.
        initUpgradeButton();

        refresh();
    }

    private void initUpgradeButton(){
        upgradeButton = new UpgradeButton(rootStage) {
            @Override
            public void onClick() {
                onClickUpgradeButton();
            }
        };
        // The block takes the button's size before the 1.7 enlargement below, so the scaled button
        // can extend past the block's bounds.
        setSize(upgradeButton.getWidth(), upgradeButton.getHeight());
        disposables.add(upgradeButton);
        // Multiplies the button's current scale rather than replacing it.
        upgradeButton.setScale(upgradeButton.getScaleX()*1.7f);
        addActor(upgradeButton);
        PositionUtil.setAnchor(upgradeButton, Align.bottomLeft, 24, 25);
    }

    void onClickUpgradeButton(){
        // A false result means the upgrade did not happen, and the scene stays open.
        boolean implemented = parent.model.executeUpgrade();
        if (!implemented) {
            Logger.debug("*******\u4e88\u671f\u3057\u3066\u3044\u306a\u3044\u8239\u30a2\u30c3\u30d7\u30b0\u30ec\u30fc\u30c9\u5b9f\u884c\u5931\u6557*******");
            return;
        }
        // The sound and the scene close happen only after the model reports success.
        rootStage.seManager.play("se/startup_machine.mp3");
        parent.closeScene();
    }

    public void refresh(){
        refreshUpgradeButton();
    }

    private void refreshUpgradeButton(){
        // The button is enabled or disabled through the overridden setTouchable, so the grey
        // overlays follow the state automatically.
        if(parent.model.hasCollectedAllSlot()){
            upgradeButton.setTouchable(Touchable.enabled);
        }else{
            upgradeButton.setTouchable(Touchable.disabled);
        }
    }

    @Override
    public void dispose() {
        super.dispose();
        for(Disposable d : disposables){
            d.dispose();
        }
    }

    @Override
    public void init() {
    }

    /**
     * An abstract button whose click action is supplied by the anonymous subclass in
     * initUpgradeButton.
     */
    private static abstract class UpgradeButton extends CommonButton {
        private AtlasImage buttonWhite;
        private AtlasImage pickWhite;
        private TextObject upgradeText;

        public UpgradeButton(RootStage rootStage) {
            super(rootStage);
        }

        @Override
        public void init(){
            super.init();
            TextureAtlas nyoroAtlas = rootStage.assetManager.get(TextureAtlasConstants.NYORO_SHIP_UPGRADE, TextureAtlas.class);
            TextureAtlas commonAtlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);

            AtlasImage bg = new AtlasImage(commonAtlas.findRegion("common_icon_base4"));
            imageGroup.addActor(bg);
            bg.setScale(1f);
            PositionUtil.setCenter(bg, 0, 0);

            upgradeText = new TextObject(rootStage, 256, 64);
            upgradeText.setFont(1);
            upgradeText.setColor(Color.BLACK);
            upgradeText.setText(LocalizeHolder.INSTANCE.getText("uis_text3"), 30, 0, -1);
            this.imageGroup.addActor(upgradeText);
            PositionUtil.setCenter(upgradeText, 12, 0);

            buttonWhite = new AtlasImage(commonAtlas.findRegion("common_button_halfsquare2")){
                @Override
                public void draw(Batch batch, float parentAlpha) {
                    // Draws the region with the shader from ShaderProgramHolder, then sets the
                    // batch shader back to null so later actors draw with the default shader.
                    batch.setShader(ShaderProgramHolder.getSingleColorShader());
                    super.draw(batch, parentAlpha);
                    batch.setShader(null);
                }
            };
            // Grey at 0.66 alpha, laid over the button base while it is disabled.
            buttonWhite.setColor(0.7f, 0.7f, 0.7f, 0.66f);
            this.imageGroup.addActor(buttonWhite);
            PositionUtil.setCenter(buttonWhite, 0, 0);

            AtlasImage pick = new AtlasImage(nyoroAtlas.findRegion("uis_pick"));
            pick.setScale(1f/TextureAtlasConstants.NYORO_SHIP_UPGRADE_SCALE * 0.77f);
            imageGroup.addActor(pick);
            PositionUtil.setAnchor(pick, Align.left, -20, 0);

            // A second pick image, placed at the same scale and anchor as the first so that it
            // covers it exactly.
            pickWhite = new AtlasImage(nyoroAtlas.findRegion("uis_pick")){
                @Override
                public void draw(Batch batch, float parentAlpha) {
                    batch.setShader(ShaderProgramHolder.getSingleColorShader());
                    super.draw(batch, parentAlpha);
                    batch.setShader(null);
                }
            };
            pickWhite.setColor(0.7f, 0.7f, 0.7f, 0.66f);
            pickWhite.setScale(1f/TextureAtlasConstants.NYORO_SHIP_UPGRADE_SCALE * 0.77f);
            imageGroup.addActor(pickWhite);
            PositionUtil.setAnchor(pickWhite, Align.left, -20, 0);

            // The button starts disabled, which also makes both grey overlays visible until
            // refresh decides otherwise.
            this.setTouchable(Touchable.disabled);
        }

        @Override
        public void setTouchable(Touchable touchable) {
            super.setTouchable(touchable);

            buttonWhite.setVisible(touchable == Touchable.disabled);
            pickWhite.setVisible(touchable == Touchable.disabled);
        }

        @Override
        public void dispose() {
            super.dispose();

            // The label text object is disposed explicitly after the superclass cleanup.
            upgradeText.dispose();
        }
    }
}
