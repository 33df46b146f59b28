/*
 * Builds one reward cell. The constructor picks a picture and a localized name from the present
 * type and code. init frames the picture in a shadowed cell and shrinks it to fit. showAmount and
 * showName add optional labels afterwards. Item, decoration and home rewards parse the present
 * code as a numeric ID and fall back to 0 when it is not a number; XP, shell, ruby and ticket
 * rewards use fixed icons from the common atlas. The amount and name text objects are created up
 * front and released in dispose whether or not they were ever shown.
 */
package com.quatera.moo.scene.purchase.layout;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.DecoImage;
import com.quatera.moo.component.EdgingTextObject;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.home.HomeBgDecoImage;
import com.quatera.moo.component.home.HomeDecoImage;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.remotedata.WelcomePackage;
import com.quatera.moo.entity.staticdata.Home;
import com.quatera.moo.entity.staticdata.HomeBg;
import com.quatera.moo.entity.staticdata.HomeBgHolder;
import com.quatera.moo.entity.staticdata.HomeHolder;
import com.quatera.moo.entity.staticdata.Item;
import com.quatera.moo.entity.staticdata.ItemHolder;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.entity.staticdata.Shop;
import com.quatera.moo.entity.staticdata.ShopHolder;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.ShadowUtils;

public class WelcomePackageItemIcon extends AbstractComponent {
    private final RootStage rootStage;
    /**
     * Supplies present_type and present_code at construction and value for the amount label.
     */
    private final WelcomePackage entity;
    /**
     * Created in the constructor but attached only by showAmount.
     */
    private final EdgingTextObject amount;
    /**
     * Text is set in the constructor for every listed type, but the default branch leaves it
     * empty; it is attached only by showName.
     */
    private final TextObject name;
    /**
     * Final, so every switch branch must assign it exactly once. It is a plain image for icons and
     * a wrapping Group for shop and home decorations.
     */
    private final Actor image;

    public WelcomePackageItemIcon(RootStage rootStage, WelcomePackage entity) {
        this.rootStage = rootStage;
        this.entity = entity;
        this.amount = new EdgingTextObject(rootStage, 128, 32);
        this.name = new TextObject(rootStage, 256, 32);
        this.name.setFont(1);

        // Unknown types get an empty Actor and no name text, so the cell shows only its frame.
        switch (entity.present_type) {
            case 2: {
                final TextureAtlas atlas = rootStage.assetManager.get("image/common_1.txt", TextureAtlas.class);
                this.image = new AtlasImage(atlas.findRegion("common_icon_XP"));
                this.image.setScale(this.image.getScaleX() * 0.9f);
                final String text = LocalizeHolder.INSTANCE.getText("in_xp");
                this.name.setText(text, 20, 0, -1);
                break;
            }

            case 3: {
                final TextureAtlas atlas = rootStage.assetManager.get("image/common_1.txt", TextureAtlas.class);
                this.image = new AtlasImage(atlas.findRegion("common_icon_money1"));
                final String text = LocalizeHolder.INSTANCE.getText("in_shell");
                this.name.setText(text, 20, 0, -1);
                break;
            }

            case 4: {
                final TextureAtlas atlas = rootStage.assetManager.get("image/common_1.txt", TextureAtlas.class);
                this.image = new AtlasImage(atlas.findRegion("common_icon_money2"));
                final String text = LocalizeHolder.INSTANCE.getText("in_ruby");
                this.name.setText(text, 20, 0, -1);
                break;
            }

            case 5:
            case 7:
            case 8:
            case 12: {
                final TextureAtlas atlas = rootStage.assetManager.get(TextureAtlasConstants.ITEM, TextureAtlas.class);
                // The atlas region is looked up from the raw code string, while the name lookup
                // below uses the parsed number.
                this.image = new AtlasImage(atlas.findRegion("entry" + entity.present_code));
                this.image.setScale(this.image.getScaleX() * 0.9f);
                int id = 0;
                try {
                    id = Integer.parseInt(entity.present_code);
                } catch (NumberFormatException ex) {
                    Logger.debug("Failed to parse presentCode as entry ID", ex);
                }
                Item item = ItemHolder.INSTANCE.findById(id);
                this.name.setText(item.getName(rootStage.gameData.sessionData.lang), 20, 0, -1);
                break;
            }

            case 6: {
                // The decoration is wrapped in a group of its own size and anchored at the bottom,
                // so init can center and scale the wrapper as one unit.
                Group g = new Group();
                this.image = g;
                int id = 0;
                try {
                    id = Integer.parseInt(entity.present_code);
                } catch (NumberFormatException ex) {
                    Logger.debug("Failed to parse presentCode as deco ID", ex);
                }
                DecoImage deco = DecoImage.create(rootStage.assetManager, id);
                g.addActor(deco);
                g.setSize(deco.getWidth(), deco.getHeight());
                PositionUtil.setAnchor(deco, Align.bottom, 0, 0);
                Shop shop = ShopHolder.INSTANCE.findById(id);
                this.name.setText(shop.getName(rootStage.gameData.sessionData.lang), 20, 0, -1);
                break;
            }

            case 9: {
                final TextureAtlas atlas = rootStage.assetManager.get(TextureAtlasConstants.ITEM, TextureAtlas.class);
                // Types 9 and 10 ignore present_code and always show items 10021 and 10022
                // respectively.
                this.image = new AtlasImage(atlas.findRegion("entry10021"));
                this.image.setScale(this.image.getScaleX() * 0.9f);
                Item item = ItemHolder.INSTANCE.findById(10021);
                this.name.setText(item.getName(rootStage.gameData.sessionData.lang), 20, 0, -1);
                break;
            }

            case 10: {
                final TextureAtlas atlas = rootStage.assetManager.get(TextureAtlasConstants.ITEM, TextureAtlas.class);
                this.image = new AtlasImage(atlas.findRegion("entry10022"));
                this.image.setScale(this.image.getScaleX() * 0.9f);
                Item item = ItemHolder.INSTANCE.findById(10022);
                this.name.setText(item.getName(rootStage.gameData.sessionData.lang), 20, 0, -1);
                break;
            }

            case 11: {
                final TextureAtlas atlas = rootStage.assetManager.get("image/common_1.txt", TextureAtlas.class);
                this.image = new AtlasImage(atlas.findRegion("common_icon_ticket"));
                final String text = LocalizeHolder.INSTANCE.getText("in_ticket");
                this.name.setText(text, 20, 0, -1);
                break;
            }

            case 13: {
                Group g = new Group();
                this.image = g;
                int id = 0;
                try {
                    id = Integer.parseInt(entity.present_code);
                } catch (NumberFormatException ex) {
                    Logger.debug("Failed to parse presentCode as home deco ID", ex);
                }
                HomeDecoImage deco = HomeDecoImage.createHomeDecoImage(rootStage.assetManager, id);
                g.addActor(deco);
                g.setSize(deco.getWidth(), deco.getHeight());
                PositionUtil.setAnchor(deco, Align.bottom, 0, 0);
                Home home = HomeHolder.INSTANCE.findById(id);
                this.name.setText(home.getName(rootStage.gameData.sessionData.lang), 20, 0, -1);
                break;
            }

            case 14: {
                int id = 0;
                try {
                    id = Integer.parseInt(entity.present_code);
                } catch (NumberFormatException ex) {
                    Logger.debug("Failed to parse presentCode as home bg deco ID", ex);
                }
                // Background decorations are used directly, with no wrapping group.
                this.image = HomeBgDecoImage.createHomeDecoImage(rootStage.assetManager, id);
                HomeBg home = HomeBgHolder.INSTANCE.findById(id);
                this.name.setText(home.getName(rootStage.gameData.sessionData.lang), 20, 0, -1);
                break;
            }
            default:
                this.image = new Actor();
                break;
        }
    }

    @Override
    public void init() {
        // Lays out the frame and places the image prepared by the constructor, so it must run
        // after construction.
        final TextureAtlas common = rootStage.assetManager.get("image/common_1.txt", TextureAtlas.class);
        AtlasImage img = new AtlasImage(common.findRegion("limit_cel")) {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.3f, 4, -4);

                super.draw(batch, parentAlpha);
            }
        };
        addActor(img);
        img.setScale(img.getScaleX() * 0.49f);
        // The cell size is the scaled frame plus 5 px; the dialog reads this width to space its
        // row of icons.
        setSize(img.getWidth() * img.getScaleX() + 5, img.getHeight() * img.getScaleY() + 5);
        PositionUtil.setAnchor(img, Align.center, 0, 0);

        // set image
        addActor(this.image);
        float w = this.image.getWidth();
        float h = this.image.getHeight();
        // The picture must fit within the cell less 40 px on each axis. Only the longer side is
        // tested, and a square image is checked by height.
        final float boundW = getWidth() - 40;
        final float boundH = getHeight() - 40;
        if (w > h) {
            if (w > boundW) {
                // Uniform shrink based on the unscaled width. For example, an image 200 px wide at
                // scale 1 with boundW 100 gets scale 0.5 and ends up 100 px wide.
                this.image.setScale(this.image.getScaleX() / w * boundW);
            }
        } else {
            if (h > boundH) {
                // Uses scaleY as the base because height decides in this branch; setScale applies
                // the result to both axes.
                this.image.setScale(this.image.getScaleY() / h * boundH);
            }
        }
        PositionUtil.setAnchor(this.image, Align.center, 0, 0);
    }

    public void showAmount() {
        // The label is added 0.1 s later through this actor's action queue, so it appears only
        // once the actor's act runs.
        addAction(Actions.delay(0.1f, Actions.run(new Runnable() {
            @Override
            public void run() {
                addActor(amount);
                amount.setFont(2);
                amount.setColor(Color.BLACK);
                amount.setEdgeColor(Color.WHITE);
                // For value 3 this shows ×3 in black with a white edge, offset 40, -60 from the
                // cell center.
                final String text = String.format("×%d", entity.value);
                amount.setText(text, 32, 0, -1);
                amount.setScale(amount.getScaleX() * 1.1f);
                PositionUtil.setAnchor(amount, Align.center, 40, -60);
            }
        })));
    }

    public void showName() {
        final TextureAtlas common = rootStage.assetManager.get("image/common_1.txt", TextureAtlas.class);
        // The ribbon is shrunk to 0.23 and hangs 15 px below the cell bottom; the name sits 5 px
        // higher on top of it.
        AtlasImage img = new AtlasImage(common.findRegion("common_window_ribon"));
        addActor(img);
        img.setScale(img.getScaleX() * 0.23f);
        PositionUtil.setAnchor(img, Align.bottom, 0, -15);

        addActor(this.name);
        this.name.setColor(Color.BLACK);
        PositionUtil.setAnchor(this.name, Align.bottom, 0, -10);
    }

    @Override
    public void dispose() {
        super.dispose();
        // amount and name are released directly here because they may never have been attached by
        // showAmount or showName.
        this.amount.dispose();
        this.name.dispose();
    }
}
