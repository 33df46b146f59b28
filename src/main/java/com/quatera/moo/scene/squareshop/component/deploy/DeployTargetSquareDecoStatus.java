/*
 * Shows the status panel for the decoration chosen for deployment: a background, the name, a
 * currency icon with price, a new mark, a rarity icon and a deploy button. init builds the fixed
 * actors once and must run before update. Each update then replaces the per-model icons and lays
 * the name out again. The nested button forwards clicks to the abstract onDeployButtonClicked
 * hook, and its label and touchability follow the same model.
 */
package com.quatera.moo.scene.squareshop.component.deploy;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.CommonButton;
import com.quatera.moo.component.NewIcon;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.WavyRectObject;
import com.quatera.moo.component.shader.ShaderProgramHolder;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.scene.squareshop.component.RarityIcon;
import com.quatera.moo.scene.squareshop.model.SquareShopModel;

/**
 * 配置候補の装飾の情報を表示する箇所のコンポーネント．
 */
public abstract class DeployTargetSquareDecoStatus extends AbstractComponent {

    private TextObject decoName;
    private TextObject priceText;
    private WavyRectObject wavy;
    private NewIcon newIcon;
    private DeployButton deployButton;
    private AtlasImage showingIconImage;
    private RarityIcon rarityIcon;

    private final RootStage rootStage;

    /**
     * Stores the stage that every child built in init uses. The size set here is what init and
     * initStatusBackgroundImage read through getWidth and getHeight, so it must be in place before
     * init runs.
     */
    public DeployTargetSquareDecoStatus(RootStage rootStage, float youkoHaba, float height) {
        this.rootStage = rootStage;
        setSize(youkoHaba, height);
        // childrenOnly lets taps reach the deploy button while the panel itself ignores them.
        setTouchable(Touchable.childrenOnly);
    }

    @Override
    public void init() {
        // The background is added first so the texts and button added after it draw on top of it.
        initStatusBackgroundImage();
        decoName = new TextObject(rootStage, 256, 64);
        decoName.setFont(1);
        decoName.setTouchable(Touchable.disabled);
        addActor(decoName);
        PositionUtil.setAnchor(decoName, Align.top, 0, -15);

        priceText = new TextObject(rootStage, 256, 64);
        priceText.setFont(2);
        priceText.setTouchable(Touchable.disabled);
        addActor(priceText);
        PositionUtil.setAnchor(priceText, Align.top, 20, -45);

        initDeployButton();
    }

    private void initStatusBackgroundImage() {
        wavy = new WavyRectObject(rootStage);
        wavy.setSize(getWidth(), getHeight() - 25);
        wavy.setColor(new Color(102));

        addActor(wavy);
        PositionUtil.setAnchor(wavy, Align.bottom, 0, 0);
    }

    private void initDeployButton() {
        deployButton = new DeployButton(rootStage) {
            @Override
            public void onClick() {
                DeployTargetSquareDecoStatus.this.onDeployButtonClicked();
            }
        };
        addActor(deployButton);
        // Multiplies whatever scale the button already has, making it 5% larger rather than
        // setting an absolute scale.
        deployButton.setScale(deployButton.getScaleX() * 1.05f);
        PositionUtil.setAnchor(deployButton, Align.bottom, 0, 15);
    }

    /**
     * Expects a non-null model, since its shop entry and name are read. The previous currency icon
     * is removed before a new one is created, so at most one is attached at a time.
     */
    public void update(SquareShopModel selectingModel) {
        if (showingIconImage != null) {
            showingIconImage.remove();
            showingIconImage = null;
        }
        showingIconImage = createIconImage(selectingModel);
        // A currency icon exists only for items sold by ruby or shell. With an icon, the name sits
        // near the top (offset -14) and the price is shown beside the icon. Without one, the name
        // drops to -30 to fill the space and the price is hidden.
        if (showingIconImage != null) {
            PositionUtil.setAnchor(decoName, Align.top, 0, -14);
            addActor(showingIconImage);
            PositionUtil.setAnchor(showingIconImage, Align.top, -40, -63);
            priceText.setVisible(true);
            priceText.setText(String.valueOf(selectingModel.getSquareShop().price), 23, 0, Color.WHITE, -1);
        } else {
            PositionUtil.setAnchor(decoName, Align.top, 0, -30);
            priceText.setVisible(false);
        }
        decoName.setText(selectingModel.getName(), 22, 0, 256);
        updateNewIcon(selectingModel);
        updateRarityIcon(selectingModel);
        // Switches the button label between the deployed and not-deployed texts and enables the
        // button.
        deployButton.update(selectingModel);
    }

    /**
     * Ruby is checked before shell, so a model reporting both gets the first icon. Returns null
     * when neither applies.
     */
    private AtlasImage createIconImage(SquareShopModel selectingModel) {
        if (selectingModel.isBeingSoldByRuby()) {
            AtlasImage image = new AtlasImage(rootStage.assetManager.get("image/common.txt", TextureAtlas.class).findRegion("common_icon_money2"));
            image.setScale(0.3f);
            return image;
        }
        if (selectingModel.isBeingSoldByShell()) {
            AtlasImage image = new AtlasImage(rootStage.assetManager.get("image/common.txt", TextureAtlas.class).findRegion("common_icon_money1"));
            image.setScale(0.3f);
            return image;
        }
        return null;
    }

    private void updateNewIcon(SquareShopModel selectingModel) {
        if (newIcon != null) {
            newIcon.remove();
            newIcon = null;
        }
        // Debug models never get the new mark, even when flagged new.
        if (!selectingModel.isForDebug() && selectingModel.isNew()) {
            newIcon = new NewIcon(rootStage);
            addActor(newIcon);
            newIcon.setScale(0.65f);
            PositionUtil.setAnchor(newIcon, Align.topLeft, 0, 0);
        }
    }

    /**
     * Unlike the new mark, a rarity icon is recreated on every update. The old one is disposed and
     * detached first.
     */
    private void updateRarityIcon(SquareShopModel selectingModel) {
        if (rarityIcon != null) {
            rarityIcon.dispose();
            rarityIcon.remove();
        }
        rarityIcon = new RarityIcon(selectingModel.getRarity(), rootStage.assetManager, rootStage.gameData.sessionData.lang);
        addActor(rarityIcon);
        rarityIcon.setScale(0.45f);
        PositionUtil.setAnchor(rarityIcon, Align.topRight, 0, 0);
    }

    /**
     * 配置ボタンクリック時に呼び出される.
     */
    protected abstract void onDeployButtonClicked();

    @Override
    public void dispose() {
        super.dispose();
        wavy.dispose();
        decoName.dispose();
        priceText.dispose();
        deployButton.dispose();
        // rarityIcon stays null until the first update, hence the check.
        if (rarityIcon != null) {
            rarityIcon.dispose();
        }
    }

    /**
     * Deploy button with a shadowed base, a text label and a grey overlay that is shown only while
     * the button is disabled. Subclasses supply onClick.
     */
    private static abstract class DeployButton extends CommonButton {

        private TextObject label;
        private AtlasImage white;

        public DeployButton(RootStage rootStage) {
            super(rootStage);
        }

        @Override
        public void init() {
            super.init();

            TextureAtlas atlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
            AtlasImage base = new AtlasImage(atlas.findRegion("common_icon_base4")) {
                @Override
                public void draw(Batch batch, float parentAlpha) {
                    // Draws the shadow pass first and then the base sprite over it.
                    ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.75f, 2, -2);
                    super.draw(batch, parentAlpha);
                }
            };
            imageGroup.addActor(base);
            PositionUtil.setCenter(base, 0, 1);

            label = new TextObject(rootStage, 256, 64);
            label.setFont(1);
            imageGroup.addActor(label);
            PositionUtil.setCenter(label, 0, 0);

            white = new AtlasImage(atlas.findRegion("common_button_halfsquare2")) {
                @Override
                public void draw(Batch batch, float parentAlpha) {
                    // Renders the overlay through the single-color shader, then resets the shader
                    // to null so later actors draw with the batch's default shader.
                    batch.setShader(ShaderProgramHolder.getSingleColorShader());
                    super.draw(batch, parentAlpha);
                    batch.setShader(null);
                }
            };
            // Tints the overlay a translucent grey (alpha 0.66), so the button beneath stays
            // partly visible.
            white.setColor(0.7f, 0.7f, 0.7f, 0.66f);
            imageGroup.addActor(white);
            PositionUtil.setCenter(white, 0, 0);

            // Runs last because the overridden setTouchable toggles white, which must already
            // exist. The button therefore starts disabled, with the not-deployed label, until a
            // model arrives.
            update(null);
        }

        /**
         * A null model disables the button. Any model enables it, with the label chosen by
         * isDeployed.
         */
        public void update(SquareShopModel selectingModel) {
            if (selectingModel == null) {
                label.setText(LocalizeHolder.INSTANCE.getText("square_text11"), 34, 0, Color.BLACK, -1);
                setTouchable(Touchable.disabled);
            } else {
                if (selectingModel.isDeployed()) {
                    label.setText(LocalizeHolder.INSTANCE.getText("square_text12"), 34, 0, Color.BLACK, -1);
                } else {
                    label.setText(LocalizeHolder.INSTANCE.getText("square_text11"), 34, 0, Color.BLACK, -1);
                }
                setTouchable(Touchable.enabled);
            }
        }

        @Override
        public void setTouchable(Touchable touchable) {
            super.setTouchable(touchable);
            // Keeps the overlay tied to touchability: disabled shows it, while enabled or
            // childrenOnly hides it.
            white.setVisible(touchable == Touchable.disabled);
        }

        @Override
        public void dispose() {
            super.dispose();
            label.dispose();
        }
    }
}
