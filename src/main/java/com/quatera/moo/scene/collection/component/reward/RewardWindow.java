/*
 * Builds the reward popup for one collection tab: a shadowed panel, a ribbon with the localized
 * tab title and a star count, the RewardComponent list and a close button, all placed inside one
 * window group. The constructor creates the component and the two shadowed images from atlases
 * already loaded in the asset manager. init() then assembles and positions them, so it has to run
 * after construction. If the finished window is taller than the game height minus a margin, this
 * whole full-screen component is scaled down around its center.
 */
package com.quatera.moo.scene.collection.component.reward;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.BitmapTextObject;
import com.quatera.moo.component.CloseButton;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.scene.collection.layout.CollectionTab;
import com.quatera.moo.scene.collection.layout.Star;

/**
 * 報酬画面のウィンドウ部分
 */
public class RewardWindow extends AbstractComponent {

    private final RootStage rootStage;
    private final RewardScene scene;
    private final CollectionTab.Type type;
    private final RewardComponent component;
    private final AtlasImage bgImage;
    private final AtlasImage ribbonImage;
    /**
     * Text objects created in init() go here and are disposed in dispose(). The star count text
     * belongs to the scene's map and is not added.
     */
    private final Array<Disposable> disposables = new Array<>();

    public RewardWindow(RootStage rootStage, CollectionTab.Type type, RewardScene scene) {
        this.rootStage = rootStage;
        this.scene = scene;
        this.type = type;
        // The list component gets whatever the scene's modelsMap holds for this tab type.
        this.component = new RewardComponent(rootStage, scene.modelsMap.get(type));
        TextureAtlas commonPop = rootStage.assetManager.get(TextureAtlasConstants.COMMON_POP, TextureAtlas.class);
        // The shadow is drawn before the panel, 10 right and 10 down at 0.55 alpha, so the panel
        // covers it and the shadow shows only at the lower right.
        this.bgImage = new AtlasImage(commonPop.findRegion("common_pop")) {
            @Override
            public void draw(Batch batch, float alpha) {
                float xOffset = 10;
                float yOffset = -10;
                final float shadowAlpha = 0.55f;
                ShadowUtils.drawShadow(this, sprite, batch, alpha, shadowAlpha, xOffset, yOffset);
                super.draw(batch, alpha);
            }
        };

        TextureAtlas commonAtlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
        TextureAtlas.AtlasRegion ribbon = commonAtlas.findRegion("common_window_ribon");
        // Same shadow technique as the panel, with half the offset to suit the smaller ribbon.
        this.ribbonImage = new AtlasImage(ribbon) {
            @Override
            public void draw(Batch batch, float alpha) {
                float xOffset = 5;
                float yOffset = -5;
                final float shadowAlpha = 0.55f;
                ShadowUtils.drawShadow(this, sprite, batch, alpha, shadowAlpha, xOffset, yOffset);
                super.draw(batch, alpha);
            }
        };

        // 親グループになるので、他のComponentとサイズを合わせる
        setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT);
    }

    @Override
    public void init() {

        Group windowGroup = new Group();
        bgImage.setScale(bgImage.getScaleX() * 0.95f / TextureAtlasConstants.COMMON_POP_SCALE);
        // scene2d scale does not change getWidth/getHeight, so the group is sized from the scaled
        // panel bounds. Later anchors and the close button are placed against this size.
        windowGroup.setSize(bgImage.getWidth() * bgImage.getScaleX(), bgImage.getHeight() * bgImage.getScaleY());
        windowGroup.addActor(bgImage);
        PositionUtil.setCenter(bgImage, 0, 0);

        float targetScale = 0.625f;
        Group ribbonGroup = new Group();
        ribbonImage.setScale(targetScale);
        ribbonGroup.setSize(ribbonImage.getWidth() * ribbonImage.getScaleX(), ribbonImage.getHeight() * ribbonImage.getScaleY());
        ribbonGroup.addActor(ribbonImage);
        // The ribbon image sits 15 below the group's center. The title text below is raised 18 and
        // the star row lowered, so both fit on the ribbon.
        PositionUtil.setAnchor(ribbonImage, Align.center, 0, -15);

        TextObject text = new TextObject(rootStage, 256, 32);
        disposables.add(text);
        text.setFont(1);
        String textStr = LocalizeHolder.INSTANCE.getText(type.getLocalizeKey());
        text.setText(textStr, 25f, 0, Color.BLACK, -1);
        ribbonGroup.addActor(text);
        PositionUtil.setAnchor(text, Align.center, 0, 18);

        Group starGroup = new Group();
        Star star = type.getStar(rootStage);
        starGroup.addActor(star);
        star.setScale(0.7f);
        PositionUtil.setAnchor(star, Align.left, 0, -15);

        String formatText = "%d/%d";
        // This gives "displayed/max", e.g. 3 displayed stars out of 10 shows "3/10".
        String starText = String.format(formatText, type.getStarDisplayCount(rootStage.gameData), type.getMaxStar(scene.model));

        // This reuses the text object the scene keeps for this tab type instead of creating one
        // here.
        BitmapTextObject starCountText = scene.starCountTexts.get(type);
        // ここでテキストを設定する
        int[] setTextSize = starCountText.setText(starText, 40, Align.bottom, Color.BLACK, -1);

        starGroup.addActor(starCountText);
        // The text starts 5 past the star's scaled right edge. For example, a 50-wide star at 0.7
        // ends at 35, so the text starts at 40.
        PositionUtil.setAnchor(starCountText, Align.left, star.getX() + star.getWidth() * star.getScaleX() + 5, -25);
        // The group width covers the scaled star, the gap and the measured text width
        // (setTextSize[0]), so centering the group centers star and count together. A 35-wide star
        // with 60-wide text gives 100.
        starGroup.setWidth(star.getWidth() * star.getScaleX() + setTextSize[0] + 5);

        ribbonGroup.addActor(starGroup);

        PositionUtil.setCenter(starGroup, 0, 0);

        windowGroup.addActor(ribbonGroup);
        PositionUtil.setAnchor(ribbonGroup, Align.top, 0, 50);

        windowGroup.addActor(component);

        // The component is scaled so its height is 70% of the window height. A 600-high window and
        // a 400-high component give 1.5 × 0.7 = 1.05, so it is shown 420 high.
        float scale = windowGroup.getHeight() / component.getHeight();
        component.setScale(scale * 0.7f);
        PositionUtil.setCenter(component, 0, 0);

        closeButton(windowGroup);

        addActor(windowGroup);
        PositionUtil.setCenter(windowGroup, 0, -20);
        // This must come last, because it reads the final window group height.
        adjustScaleToGameHeight(windowGroup);
    }

    /**
     * 画面がはみ出す場合、ウィンドウサイズを縮める
     */
    private void adjustScaleToGameHeight(Group windowGroup) {
        float yMargin = 35;
        float gameHeight = RootStage.GAME_HEIGHT - yMargin;

        // For example, a limit of 685 and a window 800 high give a ratio of about 0.856. Windows
        // that already fit are left unscaled.
        if (windowGroup.getHeight() > gameHeight) {
            float ratio = gameHeight / windowGroup.getHeight();
            setScale(ratio);
            // This component is game-sized, so a center origin shrinks it toward the middle of the
            // screen rather than toward the bottom-left corner.
            setOrigin(Align.center);
            windowGroup.moveBy(0, -10);
        }
    }

    private void closeButton(Group windowGroup) {
        CloseButton closeButton = new CloseButton(rootStage) {
            @Override
            public void onClick() {
                // Tapping the button closes the whole reward scene.
                scene.closeScene();
            }
        };
        closeButton.setScale(closeButton.getScaleX() * 3 / 4);
        windowGroup.addActor(closeButton);
        PositionUtil.setAnchor(closeButton, Align.topRight, 20, 20);
    }

    public RewardComponent getComponent() {
        return component;
    }

    @Override
    public void dispose() {
        // Owned text objects are released first, then the list component.
        for (Disposable d : disposables) {
            d.dispose();
        }
        component.dispose();
    }
}
