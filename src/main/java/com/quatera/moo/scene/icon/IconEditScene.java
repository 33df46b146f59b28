/*
 * Shows a window over the farm scene where the player picks a profile icon. init hides the farm's
 * icon buttons and status, loads the icon-edit atlas and waits for it, then builds the window: a
 * title, the count of available icons, a preview of the chosen icon, a use button, the sortable
 * icon grid and a close button. Events flow one way: the sort component re-sorts the list, a click
 * in the list updates the preview, and the use button saves the preview's icon id to the profile
 * and closes. dispose restores what init hid and unloads the atlas.
 */
package com.quatera.moo.scene.icon;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.CloseButton;
import com.quatera.moo.component.CommonSmallButton;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.ResourceManager;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SceneObject;
import com.quatera.moo.logic.ProfileManager;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.icon.component.AvailableIconList;
import com.quatera.moo.scene.icon.component.IconSortTypeComponent;
import com.quatera.moo.scene.icon.component.SelectingIconDisplay;

public class IconEditScene extends SceneObject {
    /**
     * Scene underneath; its icon buttons and main status stay hidden while this scene is open and
     * are shown again in dispose.
     */
    public final FarmScene farmScene;
    /**
     * Shared by the list's selection callback, which writes to it, and the use button, which reads
     * the last selection back.
     */
    SelectingIconDisplay selectingIconDisplay;
    AvailableIconList availableIconList;
    private Group window;

    public IconEditScene(RootStage rootStage, FarmScene farmScene) {
        super(rootStage);
        this.farmScene = farmScene;
    }

    @Override
    protected void init(Group uiLayer) {
        farmScene.iconLayer.showButtons(false);
        farmScene.mainStatus.setVisible(false);

        ResourceManager.INSTANCE.loadTextureAtlas(ResourceManager.TextureAtlasSet.ICON_EDIT);
        ProfileManager.init(rootStage.gameData);
        // Blocks until every queued asset, including the icon-edit atlas, is loaded, so the atlas
        // lookups below and in the child components can find their regions.
        rootStage.assetManager.finishLoading();

        //window
        uiLayer.addActor(window = new Group());
        final TextureAtlas atlas = rootStage.assetManager.get("image/event_window.txt");
        final AtlasImage bg = new AtlasImage(atlas.findRegion("event_window")){
            @Override
            public void draw(Batch batch, float parentAlpha) {
                ShadowUtils.drawShadow(this, this.sprite, batch, parentAlpha, 0.5f, 3f, -3f);
                super.draw(batch, parentAlpha);
            }
        };
        bg.setScale(1f);
        window.addActor(bg);
        // The window takes the background's scaled size, so every anchor placed later is relative
        // to the frame.
        window.setSize(bg.getWidth() * bg.getScaleX(), bg.getHeight() * bg.getScaleY());
        PositionUtil.setCenter(bg, 0,0);

        PositionUtil.setCenter(window, 0,-20);
        // If the window is taller than the game height minus a 50 margin, it is scaled down
        // uniformly to fit; with a game height of 720 and a 700-high window, the scale is 670 /
        // 700 ≈ 0.957, and the window is then moved up by 10.
        float height = RootStage.GAME_HEIGHT-50;
        if(window.getHeight() > height){
            window.setScale(height/window.getHeight());
            window.moveBy(0,10);
            Logger.debug("adjusted detail window to wide display, scale = " + window.getScaleX());
        }

        // Title
        final TextObject titleText = new TextObject(rootStage, 512, 64);
        // Collected in autoDisposables with the scene, as is each of the other text objects and
        // components below.
        autoDisposables.add(titleText);
        titleText.setFont(1);
        titleText.setColor(Color.WHITE);
        titleText.setText(LocalizeHolder.INSTANCE.getText("icon_text1"), 32f, 4, -1);
        window.addActor(titleText);
        PositionUtil.setAnchor(titleText, Align.topLeft, 45f, -20f);

        final TextObject countText = new TextObject(rootStage, 128, 64);
        autoDisposables.add(countText);
        countText.setFont(1);
        countText.setColor(Color.WHITE);
        // The count is read once here, so it is not refreshed while the scene stays open.
        String iconCount = String.valueOf(ProfileManager.getCountOfAvailableIcons(rootStage.gameData));
        countText.setText(LocalizeHolder.INSTANCE.getText("icon_text2", iconCount), 22f, 4, -1);
        window.addActor(countText);
        PositionUtil.setAnchor(countText, Align.top, 10f, -24f);

        // 選択中のアイコン
        selectingIconDisplay = new SelectingIconDisplay(rootStage);
        window.addActor(selectingIconDisplay);
        PositionUtil.setCenter(selectingIconDisplay, -255f, 10f);
        autoDisposables.add(selectingIconDisplay);
        // The preview starts at the icon already in use, so pressing use without picking anything
        // keeps the current icon.
        selectingIconDisplay.updateSelectingIconId(ProfileManager.getUsingIconId(rootStage.gameData));

        // 使用する
        final CommonSmallButton useButton = new CommonSmallButton(rootStage){
            @Override
            public void onClick() {
                int selectingIconId = selectingIconDisplay.getSelectingIconId();
                // Saves whatever the preview shows: the starting icon or the last icon clicked in
                // the list.
                ProfileManager.setUsingIconId(rootStage.gameData, selectingIconId);

                closeScene();
            }
        };
        useButton.setScale(useButton.getScaleX() * 0.77f);
        window.addActor(useButton);
        PositionUtil.setAnchor(useButton, Align.bottom, -255f, 25f);
        autoDisposables.add(useButton);
        final TextureAtlas common = rootStage.assetManager.get("image/common.txt");
        final AtlasImage image = new AtlasImage(common.findRegion("common_icon_base1"));
        useButton.imageGroup.addActor(image);
        PositionUtil.setCenter(image, 0f,3f);
        final TextObject textObject = new TextObject(rootStage, 128, 64);
        textObject.setFont(1);
        textObject.setColor(Color.BLACK);
        textObject.setText(LocalizeHolder.INSTANCE.getText("icon_text4"), 32f, 0, -1);
        useButton.imageGroup.addActor(textObject);
        PositionUtil.setCenter(textObject, 0f,3f);
        autoDisposables.add(textObject);

        // The same value goes to the list and to the sort component, so the grid order and the
        // highlighted sort option agree from the start.
        final IconSortType initialSortCondition = IconSortType.NUMBER;

        // アイコン一覧
        availableIconList = new AvailableIconList(rootStage, initialSortCondition){
            @Override
            public void onSelected(int iconId) {
                selectingIconDisplay.updateSelectingIconId(iconId);
            }
        };
        window.addActor(availableIconList);
        PositionUtil.setAnchor(availableIconList, Align.right, -22.5f, -37.5f);
        autoDisposables.add(availableIconList);

        // sort
        final IconSortTypeComponent iconSortTypeComponent = new IconSortTypeComponent(rootStage, initialSortCondition){
            @Override
            public void onChangeSortType(IconSortType newType) {
                // The list ignores a type equal to its current one, so choosing the active sort
                // again does not rebuild the grid.
                availableIconList.updateSortType(newType);
            }
        };
        window.addActor(iconSortTypeComponent);
        PositionUtil.setAnchor(iconSortTypeComponent, Align.topRight, -72.5f, -20f);
        autoDisposables.add(iconSortTypeComponent);

        // CloseButton
        final CloseButton closeBtn = new CloseButton(rootStage) {
            @Override
            public void onClick() {
                closeScene();
            }
        };
        window.addActor(closeBtn);
        closeBtn.setScale(0.4f);
        PositionUtil.setAnchor(closeBtn, Align.topRight, 20f, 20f);
        autoDisposables.add(closeBtn);

    }

    @Override
    protected void onBack() {
        // Back input does nothing while the block layer is visible; otherwise the default back
        // handling runs.
        if(this.rootStage.blockLayer.isVisible()) {
            return;
        }
        super.onBack();
    }

    @Override
    protected void dispose() {
        // Undoes the hiding done at the start of init.
        farmScene.iconLayer.showButtons(true);
        farmScene.mainStatus.setVisible(true);

        ResourceManager.INSTANCE.unloadTextureAtlas(ResourceManager.TextureAtlasSet.ICON_EDIT);
    }

}
