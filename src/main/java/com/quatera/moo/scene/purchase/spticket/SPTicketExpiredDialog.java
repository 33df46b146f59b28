/*
 * Shows a modal notice that a ticket has expired, and what it was converted into. init builds a
 * title, a message naming the converted item, an icon chosen by the model's convertType, an
 * optional count, a closing comment and an OK button that closes the window. The icon comes from
 * common atlas regions or from item and decoration factories keyed by convertCode. Decoration
 * images are shrunk to fit within 75 units.
 */
package com.quatera.moo.scene.purchase.spticket;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.BoldEdgingTextObject;
import com.quatera.moo.component.CommonButton;
import com.quatera.moo.component.DecoImage;
import com.quatera.moo.component.GeneralIcon;
import com.quatera.moo.component.GeneralItemIcon;
import com.quatera.moo.component.SquareDecoThumbImage;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.dialog.CommonWindow;
import com.quatera.moo.component.home.HomeBgDecoImage;
import com.quatera.moo.component.home.HomeDecoImage;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.scene.purchase.spticket.model.SPTicketModel;

public class SPTicketExpiredDialog extends CommonWindow {
    /**
     * Edge colour for the count label, built from a packed int through libGDX's Color(int)
     * constructor.
     */
    private static final Color ITEM_COUNT_TEXT_COLOR = new Color(1061782271);
    private final SPTicketModel model;

    /**
     * The true flag is passed to CommonWindow unchanged; the model supplies the converted item's
     * type, code, value and name.
     */
    public SPTicketExpiredDialog(RootStage rootStage, SPTicketModel model) {
        super(rootStage, true);
        this.model = model;
    }

    @Override
    protected void init(Group window) {
        super.init(window);

        // Every step adds to window, which super.init prepares first; because the count label is
        // added after the image, it draws above it.
        initTitle();
        initMessage();
        initImage();
        initCountLabel();
        initComment();
        initOkButton();
    }

    private void initTitle() {
        final TextObject title = new TextObject(rootStage, 512, 64);
        final String text = LocalizeHolder.INSTANCE.getText("spticket_overdue1");
        title.setFont(1);
        title.setText(
                text,
                24,
                0,
                Color.BLACK,
                -1
        );
        window.addActor(title);
        PositionUtil.setAnchor(title, Align.top, 0, -40);
        autoDisposables.add(title);
    }

    private void initMessage() {
        final TextObject title = new TextObject(rootStage, 512, 64);
        // The converted item's name is resolved for the session language and substituted into the
        // overdue2 text.
        final String convertItemName = model.getConvertItemName(rootStage.gameData.sessionData.lang);
        final String text = LocalizeHolder.INSTANCE.getText("spticket_overdue2", convertItemName);
        title.setFont(1);
        title.setText(
                text,
                16,
                0,
                Color.BLACK,
                -1
        );
        window.addActor(title);
        PositionUtil.setAnchor(title, Align.center, 0, 70);
        autoDisposables.add(title);
    }

    private void initImage() {
        Actor image = createImage();
        window.addActor(image);
        PositionUtil.setAnchor(image, Align.center, 0, 0);
    }

    private Actor createImage() {
        TextureAtlas commonAtlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
        // Picks the icon by convertType; any value not listed falls through to the debug log of
        // type, value and code and returns null.
        switch (model.convertType) {
            case 2: {
                // Each atlas icon calls ShadowUtils.drawShadow with 0.5 and offset (4, -4) before
                // super.draw, so the shadow is drawn beneath the image.
                Image image = new Image(commonAtlas.findRegion("common_icon_XP")) {
                    @Override
                    public void draw(Batch batch, float parentAlpha) {
                        ShadowUtils.drawShadow(this, batch, parentAlpha, 0.5f, 4, -4);
                        super.draw(batch, parentAlpha);
                    }
                };
                image.setSize(60f, 40.7f);
                return image;
            }

            case 3: {
                Image image = new Image(commonAtlas.findRegion("common_icon_money1")) {
                    @Override
                    public void draw(Batch batch, float parentAlpha) {
                        ShadowUtils.drawShadow(this, batch, parentAlpha, 0.5f, 4, -4);
                        super.draw(batch, parentAlpha);
                    }
                };
                image.setSize(56f, 56f);
                return image;
            }

            case 4: {
                Image image = new Image(commonAtlas.findRegion("common_icon_money2")) {
                    @Override
                    public void draw(Batch batch, float parentAlpha) {
                        ShadowUtils.drawShadow(this, batch, parentAlpha, 0.5f, 4, -4);
                        super.draw(batch, parentAlpha);
                    }
                };
                image.setSize(56, 56);
                return image;
            }

            case 6: {
                DecoImage decoImage = DecoImage.create(rootStage.assetManager, Integer.valueOf(model.convertCode));
                // Divides the size by the current scale before setScale fits the image within 75,
                // e.g. width 40 at scaleX 0.5 becomes 80.
                decoImage.setSize(decoImage.getWidth() / decoImage.getScaleX(), decoImage.getHeight() / decoImage.getScaleY());
                setScale(decoImage);

                return decoImage;
            }
            case 5:
            case 7:
            case 8:
            case 12:
            case 17:
            case 18: {
                // Integer.valueOf throws NumberFormatException, a RuntimeException, for a
                // non-numeric convertCode; the catch covers that and any other runtime failure
                // from the icon factory with an empty 60 by 60 actor.
                try {
                    // itemIdの変換ができないときがある
                    return GeneralItemIcon.create(rootStage.assetManager, Integer.valueOf(model.convertCode), 0.9375f, 0.55f, 2.5f);
                } catch (RuntimeException e) {
                    Actor image = new Actor();
                    image.setSize(60, 60);
                    return image;
                }
            }
            case 11: {
                Image ticketImage = new Image(commonAtlas.findRegion("common_icon_ticket")) {
                    @Override
                    public void draw(Batch batch, float parentAlpha) {
                        ShadowUtils.drawShadow(this, batch, parentAlpha, 0.5f, 2, -2);
                        super.draw(batch, parentAlpha);
                    }
                };
                // Scaled to half rather than given a fixed size, and its shadow uses the smaller
                // offset of (2, -2).
                ticketImage.setScale(0.5f);

                return ticketImage;
            }
            case 13: {
                HomeDecoImage homeDecoImage = HomeDecoImage.createHomeDecoImage(rootStage.assetManager, Integer.valueOf(model.convertCode));

                setScale(homeDecoImage);

                return homeDecoImage;
            }
            case 14: {
                HomeBgDecoImage homeBgDecoImage = HomeBgDecoImage.createHomeDecoImage(rootStage.assetManager, Integer.valueOf(model.convertCode));

                setScale(homeBgDecoImage);

                return homeBgDecoImage;
            }
            case 15: {
                // The thumbnail sits inside a fixed 60 by 60 group, and only the thumbnail itself
                // is scaled to fit within 75.
                Group homeRoomIconGroup = new Group();
                homeRoomIconGroup.setSize(60, 60);

                SquareDecoThumbImage squareDecoThumbImage = new SquareDecoThumbImage(rootStage.assetManager, Integer.valueOf(model.convertCode));
                homeRoomIconGroup.addActor(squareDecoThumbImage);

                setScale(squareDecoThumbImage);

                return homeRoomIconGroup;
            }
            case 16: {
                Group accessoryIconGroup = new Group();

                // The group takes the icon's size, so anchoring the group places the icon, which
                // is centred 2 units up inside it.
                GeneralIcon accessoryIcon = new GeneralIcon(rootStage, GeneralIcon.IconType.ICON, Integer.valueOf(model.convertCode), 1.0f, true);
                accessoryIconGroup.addActor(accessoryIcon);
                accessoryIconGroup.setSize(accessoryIcon.getWidth(), accessoryIcon.getHeight());

                PositionUtil.setCenter(accessoryIcon, 0, 2);

                return accessoryIconGroup;
            }
        }

        Logger.debug(String.format("Unexpected SP Ticket exchange type[%d] is not defined(Type=%d, Count=%d Id=%s).",
                model.convertType,
                model.convertType,
                model.convertValue,
                model.convertCode));
        return null;
    }

    /**
     * Fits the actor within 75 by 75 using one uniform scale. Each axis keeps the actor's current
     * scale unless its unscaled size exceeds 75, and the smaller of the two results is applied.
     * For example, 150 by 100 at scale 1 gives 0.5 and 0.75, so 0.5 is used, while a 50 by 50
     * actor at scale 1 stays at 1.
     */
    private void setScale(Actor actor) {
        final float IMAGE_MAX_DIMENSION = 75f;

        float widthScale = actor.getScaleX();
        float heightScale = actor.getScaleY();

        if (IMAGE_MAX_DIMENSION < actor.getWidth()) {
            widthScale = IMAGE_MAX_DIMENSION / actor.getWidth();
        }

        if (IMAGE_MAX_DIMENSION < actor.getHeight()) {
            heightScale = IMAGE_MAX_DIMENSION / actor.getHeight();
        }

        float scale = (widthScale < heightScale) ? widthScale : heightScale;
        actor.setScale(scale);
    }

    private void initCountLabel() {
        // Values below 2 add no label, so a value of 1 shows only the icon while a value of 3
        // shows x3.
        if (model.convertValue < 2) {
            return;
        }

        BoldEdgingTextObject countLabel = new BoldEdgingTextObject(rootStage, 128, 64);
        countLabel.setTouchable(Touchable.disabled);
        countLabel.setFont(2);
        countLabel.setColor(Color.WHITE);
        countLabel.setEdgeColor(ITEM_COUNT_TEXT_COLOR);
        // The text is the letter x followed by convertValue, drawn in font 2 and left aligned, in
        // white with the edge colour above, and it ignores touches.
        countLabel.setText("x" + model.convertValue, 20, Align.left, -1);
        window.addActor(countLabel);
        PositionUtil.setAnchor(countLabel, Align.center, -20, -30);
        autoDisposables.add(countLabel);
    }

    private void initComment() {
        final TextObject title = new TextObject(rootStage, 512, 64);
        final String text = LocalizeHolder.INSTANCE.getText("spticket_overdue3");
        title.setFont(1);
        title.setText(
                text,
                16,
                0,
                Color.BLACK,
                -1
        );
        window.addActor(title);
        PositionUtil.setAnchor(title, Align.center, 0, -70);
        autoDisposables.add(title);
    }

    private void initOkButton() {
        CommonButton okButton = new CommonButton(rootStage) {
            @Override
            public void onClick() {
                click();
            }
        };
        window.addActor(okButton);
        // The OK button is enlarged to 1.2 times its scale and placed 40 above the bottom; its
        // base image is squashed to 0.8 height with the OK text centred over it.
        okButton.setScale(okButton.getScaleX() * 1.2f);
        PositionUtil.setAnchor(okButton, Align.bottom, 0, 40);
        autoDisposables.add(okButton);

        TextureAtlas commonAtlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
        AtlasImage okImage = new AtlasImage(commonAtlas.findRegion("common_icon_base6"));
        okImage.setScale(1, 0.8f);
        okButton.imageGroup.addActor(okImage);
        PositionUtil.setAnchor(okImage, Align.center, 0, 0);

        TextObject okText = new TextObject(rootStage, 512, 64);
        final String text = LocalizeHolder.INSTANCE.getText("button_ok", "");
        okText.setFont(1);
        okText.setText(
                text,
                36,
                0,
                Color.BLACK,
                -1
        );
        okButton.imageGroup.addActor(okText);
        PositionUtil.setCenter(okText, 0, 0);
        autoDisposables.add(okText);
    }

    /**
     * Closing the window is the only action; nothing is written back to the model.
     */
    private void click() {
        closeScene();
    }
}
