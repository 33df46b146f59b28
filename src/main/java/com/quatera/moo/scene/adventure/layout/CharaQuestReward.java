/*
 * Shows one quest reward as an icon fitted into the component's box, with a count label when more
 * than one item is given, and later plays the matching collect effect. init builds the icon
 * through getImage, which picks an atlas region for currency, ticket and item rewards (drawn with
 * a shadow) or a deco image. For a deco it also records the deco as purchased and badges the farm
 * menu the first time. flyingReward reads the icon set by init, so init must run first. Count
 * labels are collected in disposeItem and released by dispose.
 */
package com.quatera.moo.scene.adventure.layout;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.DecoImage;
import com.quatera.moo.component.EdgingTextObject;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.constant.TicketType;
import com.quatera.moo.entity.staticdata.Shop;
import com.quatera.moo.entity.staticdata.ShopHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.CollectionManager;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.scene.adventure.logic.CharaQuestRewardType;
import com.quatera.moo.scene.adventure.model.CharaQuestRewardModel;
import com.quatera.moo.scene.farm.FarmScene;

public class CharaQuestReward extends AbstractComponent {
    private final RootStage rootStage;
    /**
     * Holds what init creates that needs releasing, which here is only the count label; dispose
     * walks this list.
     */
    private final Array<Disposable> disposeItem = new Array<>();
    private FarmScene farmScene;

    public final CharaQuestRewardModel model;

    /**
     * Set in init and read by flyingReward, so it stays null until init has run.
     */
    public Actor image;

    public CharaQuestReward(RootStage rootStage, CharaQuestRewardModel model, int width, int height, FarmScene farmScene) {
        this.rootStage = rootStage;
        this.model = model;
        this.farmScene = farmScene;

        setSize(width, height);
    }

    @Override
    public void init() {
        image = getImage();
        addActor(image);

        if (model.reward_item_type == CharaQuestRewardType.DECO) {
            // Each ratio divides a box side by the image side at scale 1, found by dividing by the
            // current scale. The smaller ratio wins so the whole deco fits. Example: box 200x100
            // and image 400x100 give 0.5 by width and 1 by height, so the scale is 0.5.
            float scaleByHeight = getHeight() / (image.getHeight() / image.getScaleY());
            float scaleByWidth = getWidth() / (image.getWidth() / image.getScaleX());

            if (scaleByWidth < scaleByHeight) {
                image.setScale(scaleByWidth);
            } else {
                image.setScale(scaleByHeight);
            }
            // Decos stand on the bottom edge, while the other icons are centred.
            PositionUtil.setAnchor(image, Align.bottom, 0, 0);
        } else {
            // Non-deco icons are only shrunk, never enlarged; see fitScale.
            image.setScale(fitScale(image.getWidth(), image.getHeight()));
            PositionUtil.setAnchor(image, Align.center, 0, 0);
        }
        // A single item shows no count; the label appears only from two upward.
        if (1 < model.reward_item_number) {
            EdgingTextObject text = new EdgingTextObject(rootStage, 128, 32);
            text.setFont(2);
            // The count is shown as a prefix character followed by the number, so 3 items give the
            // prefix then "3".
            String countText = "\u00D7" + model.reward_item_number;
            text.setEdgeColor(Color.WHITE);
            text.setText(countText, 32, 4, Color.BLACK, -1);
            addActor(text);
            // Places the label right of and below the centre so it sits by the icon's lower right
            // corner.
            PositionUtil.setAnchor(text, Align.center, 120, -75);

            disposeItem.add(text);
        }
    }

    private Actor getImage() {
        boolean useAtlasImage = false;
        TextureAtlas.AtlasRegion region = null;
        Actor result = null;
        switch (model.reward_item_type) {
            case RUBY:
                useAtlasImage = true;
                // Ruby, shell and ticket all come from the same common atlas, each under its own
                // region name.
                region = rootStage.assetManager.get("image/common.txt", TextureAtlas.class).findRegion("common_icon_money2");
                break;
            case SHELL:
                useAtlasImage = true;
                region = rootStage.assetManager.get("image/common.txt", TextureAtlas.class).findRegion("common_icon_money1");
                break;
            case ROULETTE_TICKET:
                useAtlasImage = true;
                region = rootStage.assetManager.get("image/common.txt", TextureAtlas.class).findRegion("common_icon_ticket");
                break;
            case ITEM:
                useAtlasImage = true;
                // Item regions are looked up by the "item" prefix plus the reward id, so id 12
                // reads region "item12".
                region = rootStage.assetManager.get(TextureAtlasConstants.ITEM, TextureAtlas.class).findRegion("item" + model.reward_item_id);
                break;
            case DECO:
                result = DecoImage.create(rootStage.assetManager, model.reward_item_id);
                Shop shop = ShopHolder.INSTANCE.findById(model.reward_item_id);
                // The purchase check makes this side effect happen only once per deco, even if the
                // reward is built again.
                if (!CollectionManager.isDecoPurchased(rootStage.gameData, shop)) {
                    CollectionManager.setDecoPurchased(rootStage.gameData, shop);
                    farmScene.iconLayer.showMenuBadge(true);
                }
                break;
        }

        // Atlas-based rewards get an anonymous subclass that draws a shadow before the sprite. For
        // a deco the DecoImage is returned as is.
        return useAtlasImage ? new AtlasImage(region) {
            @Override
            public void draw(Batch batch, float alpha) {
                ShadowUtils.drawShadow(this, sprite, batch, alpha, 0.75f, 4, -4);
                super.draw(batch, alpha);
            }
        } : result;
    }

    /**
     * Compares the longer side with the component width only. Example: with width 150, a 300x150
     * icon gives 0.5, while a 100x80 icon keeps scale 1.
     */
    private float fitScale(float w, float h) {
        float max = Math.max(w, h);
        if (max <= getWidth()) {
            return 1f;
        }
        return getWidth() / max;
    }

    public void flyingReward(RootStage rootStage, FarmScene farmScene) {
        // Starts from the icon's position inside this component and converts it to stage
        // coordinates, which the effect layer receives as ints.
        Vector2 rewardPos = new Vector2(image.getX(), image.getY());
        localToStageCoordinates(rewardPos);
        // DECO has no case here, so a deco reward plays no flying effect.
        switch (model.reward_item_type) {
            case RUBY:
                rootStage.effectLayer.showGetRuby(farmScene, model.reward_item_number, (int) rewardPos.x, (int) rewardPos.y, 0f);
                break;
            case SHELL:
                rootStage.effectLayer.showGetShell(farmScene, model.reward_item_number, (int) rewardPos.x, (int) rewardPos.y, 0f);
                break;
            case ROULETTE_TICKET:
                rootStage.effectLayer.showGetTicket(farmScene, model.reward_item_number, TicketType.roulette, (int) rewardPos.x, (int) rewardPos.y, 0f);
                break;
            case ITEM:
                rootStage.effectLayer.showGetItem(farmScene, model.reward_item_id, model.reward_item_number, (int) rewardPos.x, (int) rewardPos.y, 0f);
                break;
        }
    }

    @Override
    public void dispose() {
        // Releases everything added to disposeItem during init.
        for (final Disposable d : disposeItem) {
            d.dispose();
        }
    }
}
