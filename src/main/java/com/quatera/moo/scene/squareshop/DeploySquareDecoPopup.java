/*
 * Previews a bought square deco on its farm expansion and lets the player keep it or go back. The
 * constructor records the deco id the expansion holds now. init writes the new id into game data
 * only long enough to refresh the object, then restores the old id, so the preview changes nothing
 * stored. OK stores the new id for good and adds a sparkle effect. Back, by button or back key,
 * reopens the square shop for the same object and then closes the popup. closeScene hides the grid
 * and refreshes the object from game data, so what remains on screen matches whichever id is
 * stored last.
 */
package com.quatera.moo.scene.squareshop;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.RoundButton;
import com.quatera.moo.component.effect.KiraKiraEffectObject;
import com.quatera.moo.entity.staticdata.SquareExpansion;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SceneObject;
import com.quatera.moo.logic.SquareDecoManager;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.farm.farmlayer.sdeco.SquareDecoObject;

class DeploySquareDecoPopup extends SceneObject {

    private final RootStage rootStage;
    private final FarmScene farmScene;
    private final SquareDecoObject squareDecoObject;
    private final SquareExpansion expansion;
    private final int currentId;
    private final int deployId;
    private final SquareShopScene.NextSceneCreator afterShop;

    public DeploySquareDecoPopup(RootStage rootStage, FarmScene farmScene, SquareDecoObject squareDecoObject,
                                 int deployId, SquareShopScene.NextSceneCreator afterShop) {
        super(rootStage);
        this.rootStage = rootStage;
        this.farmScene = farmScene;
        this.squareDecoObject = squareDecoObject;
        this.expansion = squareDecoObject.getSquareExpansion();
        // Read before any change, so cancel leaves the stored deco as it was.
        this.currentId = SquareDecoManager.getSquareDeco(rootStage.gameData, expansion.id);
        this.deployId = deployId;
        this.afterShop = afterShop;
        useAnimation = false;
    }

    @Override
    protected void init(Group group) {
        fill.setVisible(false);

        squareDecoObject.setGridVisible(true);
        // This order matters: write the new id, redraw from game data, then put the old id back.
        // Without the last step, backing out would keep the preview as the placed deco.
        SquareDecoManager.setSquareDeco(rootStage.gameData, expansion.id, deployId);
        squareDecoObject.updateGameData(rootStage.gameData);
        SquareDecoManager.setSquareDeco(rootStage.gameData, expansion.id, currentId);

        // 戻るボタン
        final RoundButton back = new RoundButton(rootStage) {
            @Override
            public void onClick() {
                DeploySquareDecoPopup.this.cancel();
            }
        };
        back.se = "se/dialog2.wav";
        back.setScale(0.48f);
        group.addActor(back);
        // Back sits 47 left of centre and OK 47 right, both 10 above the bottom.
        PositionUtil.setAnchor(back, Align.bottom, -47, 10);
        final TextureAtlas.AtlasRegion backRegion = ((TextureAtlas) rootStage.assetManager.get("image/common.txt"))
                .findRegion("common_icon_back");
        final AtlasImage backShadowImage = new AtlasImage(backRegion);
        // A black copy of the icon at 75% alpha, 3 to the right, acts as a shadow for the real
        // icon, which sits 3 up.
        backShadowImage.setColor(0.f, 0.f, 0.f, 0.75f);
        backShadowImage.setScale(1.25f);
        back.imageGroup.addActor(backShadowImage);
        PositionUtil.setAnchor(backShadowImage, Align.center, 3, 0);
        final AtlasImage backImage = new AtlasImage(backRegion);
        backImage.setScale(1.25f);
        back.imageGroup.addActor(backImage);
        PositionUtil.setAnchor(backImage, Align.center, 0, 3);

        // 決定ボタン
        final RoundButton ok = new RoundButton(rootStage) {
            @Override
            public void onClick() {
                DeploySquareDecoPopup.this.ok();
            }
        };
        ok.se = "se/kira.wav";
        ok.setScale(0.48f);
        group.addActor(ok);
        PositionUtil.setAnchor(ok, Align.bottom, 47, 10);
        final TextureAtlas.AtlasRegion okRegion = ((TextureAtlas) rootStage.assetManager.get("image/common.txt"))
                .findRegion("common_icon_ok");
        final AtlasImage okShadowImage = new AtlasImage(okRegion);
        okShadowImage.setColor(0.f, 0.f, 0.f, 0.75f);
        // The OK icon keeps scale 1, while the back icon is enlarged to 1.25.
        okShadowImage.setScale(1.f);
        ok.imageGroup.addActor(okShadowImage);
        PositionUtil.setAnchor(okShadowImage, Align.center, 3, 0);
        final AtlasImage okImage = new AtlasImage(okRegion);
        okImage.setScale(1.f);
        ok.imageGroup.addActor(okImage);
        PositionUtil.setAnchor(okImage, Align.center, 0, 3);
    }

    @Override
    public void closeScene() {
        super.closeScene();
        // Redrawing from game data here shows the new deco after OK and the restored one after
        // cancel.
        squareDecoObject.setGridVisible(false);
        squareDecoObject.updateGameData(rootStage.gameData);
    }

    @Override
    protected void onBack() {
        // The back key does exactly what the back button does.
        cancel();
    }

    @Override
    protected void dispose() {
    }

    private void ok() {
        // Stored before closeScene so that its redraw shows the deployed deco.
        SquareDecoManager.setSquareDeco(rootStage.gameData, expansion.id, deployId);
        closeScene();

        // キラキラエフェクト
        final KiraKiraEffectObject ef = new KiraKiraEffectObject(rootStage);
        // The effect is attached to the deco object, so it plays on the farm after this popup has
        // gone.
        squareDecoObject.addActor(ef);
    }

    private void cancel() {
        // A fresh shop scene for the same object, opened without animation. It inherits afterShop
        // so the flow that follows the shop carries on unchanged.
        final SquareShopScene scene = new SquareShopScene(rootStage, farmScene, squareDecoObject);
        scene.useAnimation = false;
        scene.nextSceneCreator = afterShop;
        // The shop is queued before this popup closes, so the popup's closeScene still restores
        // the grid and the original deco.
        scene.showQueue();

        // 自分を閉じる
        closeScene();
    }
}
