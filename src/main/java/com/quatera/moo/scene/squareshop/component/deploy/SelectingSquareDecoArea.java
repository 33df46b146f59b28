/*
 * Shows the decoration picked from the shop list: a scaled preview image, the status panel with
 * its deploy button, optional info and land buttons, and a popup info window. Before any pick,
 * only a placeholder message is visible. init sizes the area and builds the message and status
 * panel. setSelectingSquareShopListItem then rebuilds the preview and buttons for each new pick.
 * Buttons and the window are created lazily, reused across picks and collected in disposables,
 * which dispose releases. Deploy clicks are passed up with the picked model through the abstract
 * onClickedDeployButton.
 */
package com.quatera.moo.scene.squareshop.component.deploy;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.LandButton;
import com.quatera.moo.component.SquareDecoThumbImage;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.entity.staticdata.SquareShop;
import com.quatera.moo.entity.staticdata.SquareShopHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.ChangeLandManager;
import com.quatera.moo.scene.squareshop.component.SquareShopInfoButton;
import com.quatera.moo.scene.squareshop.component.SquareShopInfoWindow;
import com.quatera.moo.scene.squareshop.model.SquareShopModel;

/**
 * 選択された商品の情報を表示する領域のコンポーネント.
 */
public abstract class SelectingSquareDecoArea extends AbstractComponent {

    private final RootStage rootStage;

    /**
     * Null until the first call to setSelectingSquareShopListItem.
     */
    SquareShopListItem selectingSquareShopListItem;
    private Actor selectingSquareDecoImage;
    private TextObject noSelectedSquareDecoMessage;
    private DeployTargetSquareDecoStatus squareDecoStatus;
    private SquareShopInfoButton squareInfoButton;
    private LandButton normalLandButton;
    private LandButton snowLandButton;
    private LandButton autumnLandButton;
    private SquareShopInfoWindow squareInfoWindow;
    /**
     * Each child that must be disposed is added here once, in creation order, and all are released
     * together in dispose.
     */
    private final Array<Disposable> disposables;
    private HorizontalGroup infoButtons;

	public SelectingSquareDecoArea(RootStage rootStage) {
        this.rootStage = rootStage;
        this.disposables = new Array<>();
    }

    public SquareShopListItem getSelectingSquareShopListItem() {
        return selectingSquareShopListItem;
    }

    @Override
    public void init() {
        // Must come first, because initNoSelectedDecoMessage and initDecoStatus both read
        // getWidth. Height is capped at 500; for example, when GAME_HEIGHT - 180 is 400, the area
        // is 400 tall.
        setSize(250, Math.min(RootStage.GAME_HEIGHT - 180, 500));

        initNoSelectedDecoMessage();
        initDecoStatus();
        infoButtons = new HorizontalGroup();
        infoButtons.space(18);
        // The group is built here but attached only by setupInfoButtons, and only when it has at
        // least one button.
        infoButtons.setScale(0.55f);
    }

    private void initNoSelectedDecoMessage() {
        noSelectedSquareDecoMessage = new TextObject(rootStage, 256, 256);
        noSelectedSquareDecoMessage.setFont(1);
        noSelectedSquareDecoMessage.setText(LocalizeHolder.INSTANCE.getText("wh_text1"), 22, 0, (int) getWidth());
        addActor(noSelectedSquareDecoMessage);
        disposables.add(noSelectedSquareDecoMessage);
        PositionUtil.setCenter(noSelectedSquareDecoMessage, 0, 15);
    }

    private void initDecoStatus() {
        squareDecoStatus = new DeployTargetSquareDecoStatus(rootStage, getWidth(), 155) {
            @Override
            protected void onDeployButtonClicked() {
                // Reached only after a selection exists, because the deploy button stays disabled
                // until setSelectingSquareShopListItem passes a model to the status panel.
                SelectingSquareDecoArea.this.onClickedDeployButton(selectingSquareShopListItem.model);
            }
        };
        addActor(squareDecoStatus);
        disposables.add(squareDecoStatus);
        PositionUtil.setAnchor(squareDecoStatus, Align.bottom, 0, 0);
    }

    /**
     * 配置ボタンがクリックされたときに呼び出される.
     *
     * @param model 配置ボタンをクリックした際の装飾の情報
     */
    protected abstract void onClickedDeployButton(SquareShopModel model);

    public void setSelectingSquareShopListItem(SquareShopListItem squareShopListItem) {
        // Reference check: picking the same item again keeps the current image, buttons and any
        // open info window. The item must not be null, since its model is read below.
        if (this.selectingSquareShopListItem == squareShopListItem) {
            return;
        }
        if (selectingSquareDecoImage != null) {
            selectingSquareDecoImage.remove();
        }
        // Worked sizes with a 155-tall status panel, width 250 and height 500: the status top is
        // 110, and the image box is 245 wide and 500 - 110 - 45 = 345 tall. The image centre then
        // sits 110 / 2 - 5 = 50 above the area centre.
        final float squareDecoStatusTopY = squareDecoStatus.getHeight() - 45;
        final float imageOkoboreX = getWidth() - 5;
        final float imageOkoboreY = getHeight() - squareDecoStatusTopY - 45;
        Actor selectingSquareDecoImage = createDecoImage(squareShopListItem.model.getSquareShop().id, imageOkoboreX, imageOkoboreY);
        this.selectingSquareShopListItem = squareShopListItem;
        this.selectingSquareDecoImage = selectingSquareDecoImage;
        addActor(this.selectingSquareDecoImage);
        PositionUtil.setAnchor(this.selectingSquareDecoImage, Align.center, 0, squareDecoStatusTopY / 2 - 5);

        SquareShopModel selectingModel = this.selectingSquareShopListItem.model;
        squareDecoStatus.update(selectingModel);
        // Brings the panel over the new preview, which was just added on top of it.
        squareDecoStatus.toFront();

        setupInfoButtons(selectingModel);
        // Closes any info window left from the previous item, since its text would no longer
        // match.
        hideShopInfoWindow();

        noSelectedSquareDecoMessage.setVisible(false);
    }

    /**
     * Returns a group as wide as the area and imageOkoboreY tall, holding the thumbnail scaled to
     * fit the box while keeping its aspect ratio. Any exception while loading or sizing yields an
     * empty Actor, so the selection still completes without a preview.
     */
    private Actor createDecoImage(int squareShopId, final float imageOkoboreX, final float imageOkoboreY) {
        final Group group = new Group();
        group.setSize(getWidth(), imageOkoboreY);
        try {
            SquareShop maxRare = getSameKindMaxRare(squareShopId);
            // A lower-rarity item is first given the thumbnail size of the top item in its series,
            // so items of one series keep their relative sizes once scaled.
            if (maxRare.id != squareShopId) {
                // 同じシリーズの最高レア度の装飾と同じ大きさで表示する
                SquareDecoThumbImage superRare = new SquareDecoThumbImage(rootStage.assetManager, maxRare.id);
                superRare.adjustSizeForThumbImage();
                SquareDecoThumbImage current = new SquareDecoThumbImage(rootStage.assetManager, squareShopId);
                current.setSize(superRare.getWidth(), superRare.getHeight());
                current.refreshImagePosition();
                // The smaller axis ratio wins; for example, a 300 x 200 thumbnail in a 245 x 345
                // box scales by min(0.82, 1.73) = 0.82.
                float ratio = Math.min(imageOkoboreX / current.getWidth(), imageOkoboreY / current.getHeight());
                current.setScale(ratio);
                current.setTouchable(Touchable.disabled);
                group.addActor(current);
                PositionUtil.setAnchor(current, Align.center, 0, 0);
                return group;
            } else {
                SquareDecoThumbImage current = new SquareDecoThumbImage(rootStage.assetManager, squareShopId);
                current.adjustSizeForThumbImage();
                float ratio = Math.min(imageOkoboreX / current.getWidth(), imageOkoboreY / current.getHeight());
                current.setScale(ratio);
                current.setTouchable(Touchable.disabled);
                group.addActor(current);
                PositionUtil.setAnchor(current, Align.center, 0, 0);
                return group;
            }
        } catch (Exception e) {
            return new Actor();
        }
    }

    /**
     * Scans every shop entry for the same series_id with a strictly higher rare. On ties the
     * earlier entry is kept, and the item itself is returned when nothing in its series ranks
     * above it.
     */
    private static SquareShop getSameKindMaxRare(int squareShopId) {
        SquareShop squareShop = SquareShopHolder.INSTANCE.findById(squareShopId);
        SquareShop maxRare = squareShop;
        for (SquareShop s : SquareShopHolder.INSTANCE.findAll()) {
            if (maxRare.series_id == s.series_id && maxRare.rare < s.rare) {
                maxRare = s;
            }
        }
        return maxRare;
    }

    private void setupInfoButtons(SquareShopModel selectingModel) {
        // Empties the group and detaches it, so it stays off the area when the new model needs no
        // buttons.
        infoButtons.clear();
        infoButtons.remove();
        // Buttons appear in a fixed order: info, snow, normal, autumn. Each land button is
        // included only for models limited to that land.
        if (selectingModel.hasDescription()) {
            infoButtons.addActor(getShopInfoButton());
        }
        if (selectingModel.isForOnlySnowLand()) {
            infoButtons.addActor(getSnowLandButton());
        }
        if (selectingModel.isForOnlyNormalLand()) {
            infoButtons.addActor(getNormalLandButton());
        }
        if (selectingModel.isForOnlyAutumnLand()) {
            infoButtons.addActor(getAutumnLandButton());
        }
        if (infoButtons.getChildren().size == 0) {
            return;
        }
        // pack sizes the group to its children, so the top-right anchor uses the real width.
        infoButtons.pack();
        addActor(infoButtons);
        PositionUtil.setAnchor(infoButtons, Align.topRight, 0, 0);
    }


    /**
     * Each getter builds its button on first need, registers it for disposal once, and returns the
     * same instance afterwards.
     */
    private SquareShopInfoButton getShopInfoButton() {
        if (squareInfoButton != null) {
            return squareInfoButton;
        }
        squareInfoButton = createShopInfoButton();
        disposables.add(squareInfoButton);
        return squareInfoButton;
    }

    private LandButton getNormalLandButton() {
        if (normalLandButton != null) {
            return normalLandButton;
        }
        normalLandButton = createLandButton(ChangeLandManager.LandType.NORMAL, LocalizeHolder.INSTANCE.getText("sh_text26"));
        disposables.add(normalLandButton);
        return normalLandButton;
    }

    private LandButton getSnowLandButton() {
        if (snowLandButton != null) {
            return snowLandButton;
        }
        snowLandButton = createLandButton(ChangeLandManager.LandType.SNOW, LocalizeHolder.INSTANCE.getText("sh_text23"));
        disposables.add(snowLandButton);
        return snowLandButton;
    }

    private LandButton getAutumnLandButton() {
        if (autumnLandButton != null) {
            return autumnLandButton;
        }
        autumnLandButton = createLandButton(ChangeLandManager.LandType.AUTUMN, LocalizeHolder.INSTANCE.getText("sh_text31"));
        disposables.add(autumnLandButton);
        return autumnLandButton;
    }

    /**
     * The message is fixed when the button is built, so each land button always shows the same
     * text.
     */
    private LandButton createLandButton(ChangeLandManager.LandType landType, final String message) {
        return new LandButton(rootStage, landType) {
            private boolean inited = false;

            @Override
            public void init() {
                // Only the first init does any work. The same instance is reused across
                // selections, so later calls return at once.
                if (inited) {
                    return;
                }
                super.init();
                inited = true;
            }

            @Override
            public void onClick() {
                showShopInfoWindow(message);
            }
        };
    }

    private SquareShopInfoButton createShopInfoButton() {
        return new SquareShopInfoButton(rootStage) {
            private boolean inited = false;

            @Override
            public void init() {
                if (inited) {
                    return;
                }
                super.init();
                inited = true;
            }

            @Override
            public void onClick() {
                // Reads the selection at click time, so the text follows the item picked now, not
                // the one picked when the button was made.
                SquareShopListItem selectingItem = getSelectingSquareShopListItem();
                if (selectingItem == null) {
                    hideShopInfoWindow();
                } else {
                    String description = selectingItem.model.getPopupText();
                    showShopInfoWindow(description);
                }
            }
        };
    }

    void showShopInfoWindow(String description) {
        // The window is built and anchored only once, and its close action just hides it for
        // reuse.
        if (squareInfoWindow == null) {
            squareInfoWindow = new SquareShopInfoWindow(rootStage, new Runnable() {
                @Override
                public void run() {
                    hideShopInfoWindow();
                }
            });
            addActor(squareInfoWindow);
            squareInfoWindow.setScale(0.7f);
            disposables.add(squareInfoWindow);
            PositionUtil.setAnchor(squareInfoWindow, Align.center, 0, 20);
        }
        // Every call refreshes the text, shows the window and lifts it above the preview and
        // buttons.
        squareInfoWindow.updateText(description);
        squareInfoWindow.setVisible(true);
        squareInfoWindow.toFront();
    }

    void hideShopInfoWindow() {
        // There is nothing to hide before the first window has been shown.
        if (squareInfoWindow == null) {
            return;
        }
        squareInfoWindow.setVisible(false);
    }

    @Override
    public void dispose() {
        super.dispose();
        // Releases everything in disposables, including lazily built buttons and the window,
        // whether or not they are currently attached.
        for (Disposable d : disposables) {
            d.dispose();
        }
    }
}
