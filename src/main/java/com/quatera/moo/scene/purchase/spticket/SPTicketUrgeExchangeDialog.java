/*
 * Shows a modal prompt about one SP ticket item: a title, the item's icon, its end time, a message
 * naming the item it converts to, and one button. The button's label and action both depend on
 * whether the warehouse still holds the item: with stock it opens SPTicketExchangeScene, otherwise
 * InfoScene. When either child scene is disposed, it closes this dialog without animation and
 * queues onFinish on the farm scene. While the child is shown, the dialog hides its content and
 * keeps only the dark backdrop.
 */
package com.quatera.moo.scene.purchase.spticket;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.CommonButton;
import com.quatera.moo.component.GeneralItemIcon;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.dialog.CommonWindow;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.DatetimeUtils;
import com.quatera.moo.logic.WarehouseManager;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.info.InfoScene;
import com.quatera.moo.scene.purchase.spticket.model.SPTicketModel;

import java.util.TimeZone;

public class SPTicketUrgeExchangeDialog extends CommonWindow {

    private final FarmScene farmScene;
    private final SPTicketModel model;
    /**
     * Run after the child scene closes, through a farm-scene action; the shorter constructor
     * passes a no-op.
     */
    private final Runnable onFinish;

    public SPTicketUrgeExchangeDialog(final RootStage rootStage, final FarmScene farmScene, final SPTicketModel model) {
        this(rootStage, farmScene, model, new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    public SPTicketUrgeExchangeDialog(final RootStage rootStage, final FarmScene farmScene,
                                      final SPTicketModel model, final Runnable onFinish) {
        super(rootStage, true);
        this.farmScene = farmScene;
        this.model = model;
        this.onFinish = onFinish;
    }

    @Override
    protected void init(final Group root) {
        super.init(root);
        initTitle();
        initImage();
        initEndDate();
        initMessage();
        initExchangeOrGotoInboxButton();
    }

    private void initTitle() {
        TextObject text = new TextObject(rootStage, 512, 64);
        String title = LocalizeHolder.INSTANCE.getText("spticket_alert1");
        text.setFont(1);
        text.setText(title, 24, 0, Color.BLACK, -1);
        window.addActor(text);
        PositionUtil.setAnchor(text, Align.top, 0, -40);
        autoDisposables.add(text);
    }

    private void initImage() {
        GeneralItemIcon itemImage = GeneralItemIcon.create(rootStage.assetManager, model.itemId, 1.25f, 0.55f, 2f);
        window.addActor(itemImage);
        PositionUtil.setAnchor(itemImage, Align.center, 0, 50);
    }

    private void initEndDate() {
        TextObject limitText = new TextObject(rootStage, 512, 64);
        TimeZone tm = rootStage.environment.getTimeZone();
        // endDate is multiplied by 1000 because it is held in seconds while the formatter takes
        // milliseconds; the time is formatted in the environment's time zone.
        String limitDateStr = DatetimeUtils.formatDateAsMilliSec("MM/dd HH:mm", tm, model.endDate * 1000L);
        String title = LocalizeHolder.INSTANCE.getText("spticket_alert2", limitDateStr);
        limitText.setFont(1);
        limitText.setText(title, 16, 0, Color.BLACK, -1);
        window.addActor(limitText);
        PositionUtil.setAnchor(limitText, Align.center, 0, -20);
        autoDisposables.add(limitText);
    }

    private void initMessage() {
        TextObject message = new TextObject(rootStage, 512, 64);
        String term = getSubstitutionName();
        // The localized text takes the converted item's name, in the session language, as its
        // argument.
        String title = LocalizeHolder.INSTANCE.getText("spticket_alert3", term);
        message.setFont(1);
        message.setText(title, 16, 0, Color.BLACK, -1);
        window.addActor(message);
        PositionUtil.setAnchor(message, Align.center, 0, -60);
        autoDisposables.add(message);
    }

    private String getSubstitutionName() {
        return model.getConvertItemName(rootStage.gameData.sessionData.lang);
    }

    private void initExchangeOrGotoInboxButton() {
        CommonButton button = new CommonButton(rootStage) {
            @Override
            public void onClick() {
                SPTicketUrgeExchangeDialog.this.click();
            }
        };
        window.addActor(button);
        // Multiplies the current scale, so any base scale the button already has is kept and
        // enlarged by 1.2.
        button.setScale(button.getScaleX() * 1.2f);
        PositionUtil.setAnchor(button, Align.bottom, 0, 40);
        autoDisposables.add(button);

        TextureAtlas atlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
        {
            AtlasImage bg = new AtlasImage(atlas.findRegion("common_icon_base6"));
            bg.setScale(1.2f, 0.8f);
            button.imageGroup.addActor(bg);
            PositionUtil.setAnchor(bg, Align.center, 0, 0);
        }

        TextObject buttonText = new TextObject(rootStage, 512, 64);
        // The label is chosen once when the dialog is built, but click checks the stock again, so
        // the action follows the stock at click time.
        String buttonTextKey = existsInWarehouse() ? "spticket_alert4" : "spticket_alert5";
        String text = LocalizeHolder.INSTANCE.getText(buttonTextKey);
        buttonText.setFont(1);
        buttonText.setText(text, 24, 0, Color.BLACK, -1);
        button.imageGroup.addActor(buttonText);
        PositionUtil.setCenter(buttonText, 0, 0);
        autoDisposables.add(buttonText);
    }

    private boolean existsInWarehouse() {
        return WarehouseManager.getWarehouse(rootStage.gameData, model.itemId) > 0;
    }

    private void click() {
        // A stock of zero or less counts as absent and leads to InfoScene.
        if (existsInWarehouse()) {
            showSPTicketExchangeScene();
        } else {
            showInfoScene();
        }
    }

    private void showSPTicketExchangeScene() {
        SPTicketExchangeScene scene = new SPTicketExchangeScene(rootStage, farmScene, model, true) {
            @Override
            protected void dispose() {
                super.dispose();
                // The dialog vanishes under the child without its own closing animation.
                SPTicketUrgeExchangeDialog.this.useAnimation = false;
                SPTicketUrgeExchangeDialog.this.closeSe = null; //SPTicketUrgeExchangeDialog側でcloseSeの再生を抑制する
                // Order matters: super.dispose tears down the child first, then this dialog
                // closes, and onFinish is queued on farmScene so it runs on a later update after
                // both are gone.
                SPTicketUrgeExchangeDialog.this.closeScene();
                SPTicketUrgeExchangeDialog.this.farmScene.addAction(Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        SPTicketUrgeExchangeDialog.this.onFinish.run();
                    }
                }));
            }
        };

        contentLayer.setVisible(false); //黒背景のみ表示して他処理ができないようにして、処理をscene側へ移譲する。
        scene.showScene(SPTicketUrgeExchangeDialog.this);
    }

    private void showInfoScene() {
        InfoScene scene = new InfoScene(rootStage, farmScene) {
            @Override
            protected void dispose() {
                super.dispose();
                // Same closing sequence as the exchange path, so the caller sees one finish
                // whichever branch the click took.
                SPTicketUrgeExchangeDialog.this.useAnimation = false;
                SPTicketUrgeExchangeDialog.this.closeSe = null; //SPTicketUrgeExchangeDialog側でcloseSeの再生を抑制する
                SPTicketUrgeExchangeDialog.this.closeScene();
                farmScene.addAction(Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        SPTicketUrgeExchangeDialog.this.onFinish.run();
                    }
                }));
            }
        };

        contentLayer.setVisible(false); //黒背景のみ表示して他処理ができないようにして、処理をscene側へ移譲する。
        scene.showScene(SPTicketUrgeExchangeDialog.this);
    }

    /**
     * Back input is ignored, so the dialog can only be left through its button.
     */
    @Override
    protected void onBack() {
        //do nothing.
    }

}
