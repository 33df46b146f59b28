/*
 * Draws a horizontal event progress bar from three stacked images (base, fill, frame) with a "0"
 * label. For each goal it places a value label and a reward bubble at a position proportional to
 * that goal's share of the last goal. calcMeterScale turns progress into the fill's horizontal
 * scale. updateMeter advances the model and recolours the labels but leaves the fill alone;
 * setMeterScale sets the fill directly. getMeter exposes the bar group and getTargetBubbles the
 * bubbles of achieved goals. init must run first, because base, meter and toZero are assigned only
 * there.
 */
package com.quatera.moo.scene.event.layout;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.moo.api.event.model.Goal;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.BitmapTextObject;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.scene.event.EventScene;
import com.quatera.moo.scene.event.model.EventModel;

public class EventMeter extends AbstractComponent {

    private static final int FONT_SIZE = 27;
    /**
     * Height above the component's bottom where each bubble's bottom-left corner sits, above the
     * goal labels.
     */
    private static final float TARGET_BUBBLE_OFFSET_Y = 58f;
    /**
     * メーター上のテキスト Y位置
     */
    private static final float TARGET_TEXT_OFFSET_Y = 32f;

    private final RootStage rootStage;
    private final EventScene scene;
    private final EventModel model;
    private final Array<Disposable> disposables = new Array<>();
    /**
     * メーター上のテキストコレクション
     */
    private final Array<BitmapTextObject> meterTexts = new Array<>(5);
    /**
     * Holds only the base, fill and frame, so getMeter returns the bar without its labels or
     * bubbles.
     */
    private final Group meterGroup = new Group();
    private final Array<Bubble> bubbles = new Array<>(true, 5, Bubble.class);
    private AtlasImage base;
    private AtlasImage meter;
    private BitmapTextObject toZero;

    public EventMeter(RootStage rootStage, EventScene scene) {
        this.rootStage = rootStage;
        this.scene = scene;
        this.model = this.scene.model;
    }

    @Override
    public void init() {
        final TextureAtlas atlas = rootStage.assetManager.get("image/event.txt", TextureAtlas.class);
        // The "event_meter" regions are used by index: 1 as the base, 2 as the fill, and 0 as the
        // frame, added last so it draws over both.
        base = new AtlasImage(atlas.findRegions("event_meter").get(1));
        this.meterGroup.addActor(base);
        this.setSize(base.getWidth(), base.getHeight());
        this.meterGroup.setSize(base.getWidth(), base.getWidth());
        PositionUtil.setCenter(base, 0, 0);
        meter = new AtlasImage(atlas.findRegions("event_meter").get(2));
        this.meterGroup.addActor(meter);
        meter.setScaleX(calcMeterScale(model.getCurrentProgress()));
        PositionUtil.setAnchor(meter, Align.left, 0, 0);
        final AtlasImage frame = new AtlasImage(atlas.findRegions("event_meter").get(0));
        this.meterGroup.addActor(frame);
        PositionUtil.setCenter(frame, 0, 0);
        this.addActor(this.meterGroup);
        PositionUtil.setCenter(meterGroup, 0, 0);
        this.toZero = new BitmapTextObject(rootStage, 64, 32);
        disposables.add(this.toZero);
        // The 0 label is black while progress is zero and gray once any progress exists;
        // updateMeter reapplies the same rule.
        final Color textColor = model.getCurrentProgress() > 0 ? Color.GRAY : Color.BLACK;
        this.toZero.setText("0", FONT_SIZE, 0, textColor, -1);
        this.addActor(this.toZero);
        PositionUtil.setAnchor(this.toZero, Align.bottomLeft, -this.toZero.getWidth() / 2f, TARGET_TEXT_OFFSET_Y);
        // Positions are proportional to the last goal, which lands on the base's right edge. With
        // a 400 px base and a last goal of 400, a goal of 100 sits at x = 100.
        int lastGoalValue = model.getLastGoal().goal;
        for (Goal g : this.rootStage.gameData.sessionData.eventData.goalList) {
            final BitmapTextObject nameText = new BitmapTextObject(rootStage, 64, 32);
            disposables.add(nameText);
            this.addActor(nameText);
            float posX = base.getWidth() * ((float) g.goal / (float) lastGoalValue);
            final Color color = model.getGoalTextColor(g);
            nameText.setText(Integer.toString(g.goal), FONT_SIZE, 0, color, -1);
            meterTexts.add(nameText);
            // The label is centred on posX, and the bubble's left edge sits 10 px to its left.
            PositionUtil.setAnchor(
                    nameText,
                    Align.bottomLeft,
                    posX - (nameText.getWidth() / 2f),
                    TARGET_TEXT_OFFSET_Y
            );
            {
                final Bubble bubble = new Bubble(g);
                this.addActor(bubble);
                bubbles.add(bubble);
                bubble.getColor().a = model.getBubbleAlphaValue(g);
                PositionUtil.setAnchor(
                        bubble,
                        Align.bottomLeft,
                        posX - 10,
                        TARGET_BUBBLE_OFFSET_Y
                );
            }
        }
    }

    /**
     * maxScale stretches the fill to exactly the base width. With a 400 px base and a 10 px fill
     * the maximum is 40; progress 150 of a last goal of 300 gives 0.5 * 40 = 20, a 200 px bar.
     * Progress past the last goal is capped at maxScale.
     */
    public float calcMeterScale(int progress) {
        float maxScale = base.getWidth() / meter.getWidth();
        return Math.min(maxScale, (float) progress / model.getLastGoal().goal * maxScale);
    }

    public void updateMeter() {
        // The model's progress is advanced before recolouring, so the colours reflect the new
        // state. The fill's scale is left unchanged here.
        model.progress();
        final Color textColor = model.getCurrentProgress() > 0 ? Color.GRAY : Color.BLACK;
        this.toZero.setColor(textColor);

        final Goal[] goalList = rootStage.gameData.sessionData.eventData.goalList;
        // init filled meterTexts in the same goal-list order, so index i pairs each label with
        // goalList[i].
        for (int i = 0; i < goalList.length; i++) {
            BitmapTextObject text = meterTexts.get(i);
            if (text != null) {
                text.setColor(model.getGoalTextColor(goalList[i]));
            }
        }
    }

    @Override
    public void dispose() {
        for (Disposable disposable : disposables) {
            disposable.dispose();
        }
    }

    public Actor getMeter() {
        return meterGroup;
    }

    public Array<Group> getTargetBubbles() {
        // Matches bubbles to achieved goals by goal value rather than identity and keeps meter
        // order. If a value appears twice in achievedGoals, the bubble is added twice.
        final Array<Group> result = new Array<>(true, bubbles.size, Group.class);
        for (Bubble bubble : bubbles) {
            for (Goal goal : model.achievedGoals) {
                if (bubble.goal.goal == goal.goal) {
                    result.add(bubble);
                }
            }
        }
        return result;
    }

    /**
     * メーターの大きさを調整する
     *
     * @param scale 横幅の大きさ
     */
    public void setMeterScale(float scale) {
        meter.setScaleX(scale);
    }

    /**
     * Fits the longer side to 75% of sizeTo and returns an absolute scale that replaces the icon's
     * own. An 80x40 icon with sizeTo 60 gives 45 / 80 = 0.5625.
     */
    private float fitScale(float width, float height, float sizeTo) {
        if (width > height) {
            return sizeTo * 0.75f / width;
        } else {
            return sizeTo * 0.75f / height;
        }
    }

    /**
     * 目標達成バブル
     */
    private class Bubble extends AbstractComponent {

        private final Goal goal;

        public Bubble(Goal _goal) {
            goal = _goal;
        }

        @Override
        public void init() {
            final TextureAtlas atlas = rootStage.assetManager.get(TextureAtlasConstants.EMO, TextureAtlas.class);
            final AtlasImage base = new AtlasImage(
                    atlas.findRegion("emo_icon_base")
            );
            base.setColor(new Color(1f, 0.9372549f, 0.7921569f, 1f));
            // The bubble takes the base image's scaled size, so centring and bottom anchoring
            // below are relative to the base's bounds.
            this.setSize(base.getWidth() * base.getScaleX(), base.getHeight() * base.getScaleY());
            this.addActor(base);
            PositionUtil.setCenter(base, 0, 0);
            float off = 0;
            // Deco and icon rewards get no count; every other type shows rewardValue under the
            // icon.
            if (goal.rewardType != EventModel.REWARD_TYPE_DECO
                    && goal.rewardType != EventModel.REWARD_TYPE_ICON) {
                final BitmapTextObject value = new BitmapTextObject(rootStage, 128, 32);
                disposables.add(value);
                this.addActor(value);
                final String text = Integer.toString(goal.rewardValue);
                int fontSize = 32;
                final int[] params = value.setText(text, 32, 0, Color.BLACK, -1);
                int textWidth = params[0];
                // shrink the font size until the value fits
                while (textWidth > value.getWidth() * 0.6f && --fontSize > 0) {
                    final int[] result = value.setText(text, fontSize, 0, Color.BLACK, -1);
                    textWidth = result[0];
                }
                value.setScale(0.75f);
                // off is the count's scaled height and lifts the icon above it. Types without a
                // count keep off at 0.
                off = value.getHeight() * value.getScaleY();
                PositionUtil.setAnchor(value, Align.bottom, 0, 10);
            }
            final Actor icon = scene.getRewardIcon(goal);
            float scale;
            // A reward type not listed below still creates the icon but never adds it, so the
            // bubble shows only its base and any count.
            switch (goal.rewardType) {
                case EventModel.REWARD_TYPE_ITEM_EX:
                case EventModel.REWARD_TYPE_ITEM_PARTY:
                case EventModel.REWARD_TYPE_ITEM_MATERIAL:
                case EventModel.REWARD_TYPE_ITEM_CHANGE_BG:
                case EventModel.REWARD_TYPE_ITEM_ITEM_ISLAND_EX:
                case EventModel.REWARD_TYPE_SQUARE_TRADE_TICKET:
                    icon.setScale(fitScale(icon.getWidth(), icon.getHeight(), base.getHeight()));
                    this.addActor(icon);
                    PositionUtil.setAnchor(icon, Align.bottom, 0, off + 10);
                    break;
                case EventModel.REWARD_TYPE_ROULETTE_TICKET:
                    icon.setScale(fitScale(icon.getWidth(), icon.getHeight(), base.getHeight()));
                    this.addActor(icon);
                    PositionUtil.setAnchor(icon, Align.bottom, 0, off + 5);
                    break;
                case EventModel.REWARD_TYPE_RUBY:
                    icon.setScale(0.5f);
                    this.addActor(icon);
                    PositionUtil.setAnchor(icon, Align.bottom, -2, off + 10);
                    break;
                case EventModel.REWARD_TYPE_SHELL:
                    icon.setScale(0.5f);
                    this.addActor(icon);
                    PositionUtil.setAnchor(icon, Align.bottom, -2, off + 10);
                    break;
                case EventModel.REWARD_TYPE_ICON:
                    this.addActor(icon);
                    PositionUtil.setAnchor(icon, Align.bottom, -1, off + 17.5f);
                    break;
                case EventModel.REWARD_TYPE_DECO:
                    // Deco icons are scaled relative to their current scale so their height
                    // becomes 1.2 times the base height. They are placed at a fixed 15 px, since
                    // deco has no count.
                    scale = (base.getHeight() * 1.2f) / icon.getHeight();
                    icon.setScale(
                            icon.getScaleX() * scale,
                            icon.getScaleY() * scale
                    );
                    this.addActor(icon);
                    PositionUtil.setAnchor(icon, Align.bottom, 0, 15);
                    break;
            }
        }
    }
}
