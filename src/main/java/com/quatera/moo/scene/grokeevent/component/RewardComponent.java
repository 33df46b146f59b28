/*
 * Builds one reward tile: a shadowed decoration base with the reward's icon centred on it and, for
 * counts of two or more, an "x<count>" label at the top right. Both public constructors reduce
 * their source to a present type, an id and a count, and pass them to the private constructor.
 * init() then lays out the tile from those three values. createRewardImage() picks the icon kind
 * and scale from the resolved reward type, and returns an empty 64x64 actor if the icon cannot be
 * built.
 */
package com.quatera.moo.scene.grokeevent.component;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.api.groke.ranking.model.MilestoneReward;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.BoldEdgingTextObject;
import com.quatera.moo.component.GeneralIcon;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.scene.grokeevent.model.GrokeEventModel;
import com.quatera.moo.scene.grokeevent.model.GrokeEventRewardType;

public class RewardComponent extends AbstractComponent {
    private final RootStage rootStage;
    private final GrokeEventRewardType rewardType;
    private final int id;
    private final int count;

    private BoldEdgingTextObject countText;

    public RewardComponent(RootStage rootStage, MilestoneReward milestone) {
        // presentCode arrives here as a string, so it is converted to the numeric id that the
        // other constructor receives directly.
        this(rootStage, milestone.presentType, convertPresentCodeToInt(milestone.presentCode), milestone.value);
    }

    private static int convertPresentCodeToInt(String str) {
        // A null or empty code becomes id 0; any other non-numeric text makes Integer.parseInt
        // throw NumberFormatException, which aborts construction.
        return (str == null || str.isEmpty()) ? 0 : Integer.parseInt(str);
    }

    public RewardComponent(RootStage rootStage, GrokeEventModel.GrokeEventRankinReward source) {
        this(rootStage, source.getPresentType(), source.getPresentCode(), source.getValue());
    }

    private RewardComponent(RootStage rootStage, int presentType, int id, int count) {
        this.rootStage = rootStage;
        // Resolved once here; createRewardImage() switches on this value and throws for a type it
        // does not list.
        this.rewardType = GrokeEventRewardType.getGrokeEventType(presentType);
        this.id = id;
        this.count = count;
    }

    @Override
    public void init() {
        final TextureAtlas atlas = rootStage.assetManager.get(TextureAtlasConstants.GROKE_EVENT, TextureAtlas.class);
        final AtlasImage deco = new AtlasImage(atlas.findRegion("groke_event_deco_base")) {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                // The shadow is drawn first so the base image covers it; the 0.3f strength and the
                // 2/-2 offsets go straight to ShadowUtils.
                ShadowUtils.drawShadow(this, this.sprite, batch, parentAlpha, 0.3f, 2f, -2f);
                super.draw(batch, parentAlpha);
            }
        };
        final float scale = 0.65f / TextureAtlasConstants.GROKE_EVENT_SCALE;
        deco.setScale(scale);
        addActor(deco);
        // The tile's own size is the scaled base size, so the centring below and the count anchor
        // are measured against the visible base rather than the raw region.
        setSize(deco.getWidth() * scale, deco.getHeight() * scale);
        PositionUtil.setCenter(deco, 0, 0);

        final Actor rewardIcon = createRewardImage();
        addActor(rewardIcon);
        PositionUtil.setCenter(rewardIcon, 0, 0);

        // A count of 1 or less shows no label; a count of 5 shows "x5".
        if (shouldShowCount()) {
            countText = new BoldEdgingTextObject(rootStage, 256, 64);
            countText.setFont(2);
            countText.setColor(Color.BLACK);
            countText.setEdgeColor(Color.WHITE);
            countText.setText("x" + String.valueOf(count), 22, 9, -1);
            addActor(countText);
            PositionUtil.setAnchor(countText, Align.topRight, 0, -5);
        }
    }

    private Actor createRewardImage() {
        final GeneralIcon.IconType iconType;
        final float scale;
        switch (rewardType) {
            case SHELL:
                iconType = GeneralIcon.IconType.SHELL;
                scale = 1.0f;
                break;
            case RUBY:
                iconType = GeneralIcon.IconType.RUBY;
                scale = 1.0f;
                break;
            // Decoration-style rewards are drawn at 1.1, slightly larger than currency, XP and
            // item icons at 1.0.
            case DECO:
                iconType = GeneralIcon.IconType.DECO;
                scale = 1.1f;
                break;
            case HOME_DECO:
                iconType = GeneralIcon.IconType.HOME_DECO;
                scale = 1.1f;
                break;
            case HOME_BG:
                iconType = GeneralIcon.IconType.HOME_BG;
                scale = 1.1f;
                break;
            case SQUARE_DECO:
                iconType = GeneralIcon.IconType.S_DECO;
                scale = 1.1f;
                break;
            case ICON:
                iconType = GeneralIcon.IconType.ICON;
                scale = 1.1f;
                break;
            case XP:
                iconType = GeneralIcon.IconType.XP;
                scale = 1f;
                break;
            // All these item-like types share the generic ITEM icon kind and differ only by the id
            // passed to GeneralIcon.
            case ITEM:
            case EXPANTION_ITEM:
            case PARTY_ITEM:
            case HOME_DECO_MATERIAL:
            case EGG:
            case GOLDEN_EGG:
            case CHANGE_BG_ITEM:
            case ISLAND_EXPANSION_ITEM:
            case SQUARE_TRADE_TICKET: {
                iconType = GeneralIcon.IconType.ITEM;
                scale = 1.0f;
                break;
            }
            case ROULETTE_TICKET: {
                iconType = GeneralIcon.IconType.TICKET;
                scale = 1.0f;
                break;
            }
            default:
                throw new IllegalArgumentException();
        }

        try {
            return new GeneralIcon(rootStage, iconType, id, scale, true);
        } catch (NullPointerException e) {
            // Fall back to an empty placeholder when the reward image is missing
            Logger.debug("モランイベント：報酬アイテムの画像が見つかりませんでした。", e);
            Actor dummy = new Actor();
            // The placeholder is given a 64x64 size so the centring call in init() still has
            // bounds to work with.
            dummy.setSize(64, 64);
            return dummy;
        }
    }

    private boolean shouldShowCount() {
        return count >= 2;
    }

    @Override
    public void dispose() {
        super.dispose();
        // countText exists only when init() chose to show a count, so it can be null here.
        if (countText != null) {
            countText.dispose();
        }
    }
}
