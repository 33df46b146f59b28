/*
 * Renders one leaderboard entry 750 wide and 50 tall: a rank label, the user's icon, their name, a
 * follow button and a point badge. Only the background object is made in `init`; the visible
 * content is built by a runnable that runs after `delay` seconds, so a list of rows can appear one
 * after another. Text objects made in that runnable are collected and disposed once the row is
 * detached from its parent. `getFollowButton` and `getCode` let the owning tab reach the button
 * and the user code of a row.
 */
package com.quatera.moo.scene.ranking.tab;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.BoldEdgingTextObject;
import com.quatera.moo.component.FollowButton;
import com.quatera.moo.component.GeneralIcon;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.WavyRectObject;
import com.quatera.moo.constant.Lang;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.RankingEventManager;
import com.quatera.moo.scene.grokeevent.FollowUnfollowExecutor;
import com.quatera.moo.scene.ranking.AbstractTabContent;
import com.quatera.moo.scene.ranking.RankingEventScene;

class RankingRow extends AbstractComponent {
    WavyRectObject wavyBg;
    Array<Disposable> autoDisposables = new Array<>();
    private final RankingEventManager.RankingRowData data;
    private final RankingEventScene scene;
    /**
     * Seconds to wait after `init` before the row's content is built.
     */
    private final float delay;
    private final AbstractTabContent parent;
    private FollowButton followButton;
    private final RootStage rootStage;

    public RankingRow(RankingEventScene scene, AbstractTabContent parent, RankingEventManager.RankingRowData data, float delay) {
        this.rootStage = scene.rootStage;
        this.scene = scene;
        this.parent = parent;
        this.data = data;
        setSize(750, 50);
        this.delay = delay;
    }

    @Override
    public void init() {
        wavyBg = new WavyRectObject(rootStage);
        // Nothing is visible until the delayed action runs. `wavyBg` is created here rather than
        // there, so `setColor` can be called right after `init`.
        addAction(Actions.delay(delay, Actions.run(createAction())));
    }

    @Override
    public void setColor(float r, float g, float b, float a) {
        super.setColor(r, g, b, a);
        wavyBg.setColor(r, g, b, a);
    }

    @Override
    public void setColor(Color color) {
        super.setColor(color);
        wavyBg.setColor(color);
    }

    @Override
    protected void setParent(Group parent) {
        super.setParent(parent);
        if (parent == null) {
            this.dispose();
        }
    }

    @Override
    public void dispose() {
        for (Disposable d : autoDisposables) {
            d.dispose();
        }
    }

    /**
     * Returns null for the player's own row, and for any row before its delayed build has run.
     */
    FollowButton getFollowButton() {
        return followButton;
    }

    String getCode() {
        return data.code;
    }

    private Runnable createAction() {
        return new Runnable() {
            @Override
            public void run() {
                WavyRectObject shadow = new WavyRectObject(rootStage);
                addActor(shadow);
                addActor(wavyBg);
                // As in the reward rows, both backgrounds are sized at twice the row and scaled by
                // 0.5. The shadow is half-transparent black, offset (3, -3).
                shadow.setSize(RankingRow.this.getWidth() * 2, RankingRow.this.getHeight() * 2);
                wavyBg.setSize(RankingRow.this.getWidth() * 2, RankingRow.this.getHeight() * 2);
                shadow.setScale(0.5f);
                wavyBg.setScale(0.5f);
                shadow.setColor(0, 0, 0, 0.5f);
                shadow.setPosition(3, -3);


                // The rank label's wording comes from the owning tab's `rankingText`.
                final String rank = parent.rankingText(data.rank);
                TextObject rankText = new TextObject(rootStage, 128, 32);
                autoDisposables.add(rankText);
                rankText.setColor(Color.BLACK);
                // Thai text uses 15 instead of 20 to fit the 128-wide label.
                final int fontSize = rootStage.gameData.sessionData.lang == Lang.TH ? 15 : 20;
                rankText.setText(rank, fontSize, 0, -1);
                addActor(rankText);
                rankText.setPosition(0, RankingRow.this.getHeight() / 2, Align.left);

                createSocialIcon();

                String dispName = data.name;
                TextObject nameText = new TextObject(rootStage, 512, 64);
                autoDisposables.add(nameText);
                nameText.setColor(Color.BLACK);
                // Name text starts 185 from the left, after the rank label and the icon at 115.
                nameText.setText(dispName, 20f, 4, 320);
                addActor(nameText);
                nameText.setPosition(185, RankingRow.this.getHeight() / 2, Align.left);

                createFollowButton();

                final TextureAtlas uiAtlas = scene.rootStage.assetManager.get("image/common.txt");
                final TextureAtlas eventAtlas = scene.rootStage.assetManager.get("image/event.txt");
                // Point badge: a shadowed base at offset 250 with the event icon at 200, each with
                // a black copy offset by (3, -3) beneath.
                final AtlasImage shadow2 = new AtlasImage(eventAtlas.findRegion("event_pt_base"));
                final AtlasImage plate = new AtlasImage(eventAtlas.findRegion("event_pt_base"));
                addActor(shadow2);
                addActor(plate);
                PositionUtil.setCenter(shadow2, 253, -3);
                PositionUtil.setCenter(plate, 250, 0);
                shadow2.setScale(0.7f);
                plate.setScale(0.7f);
                shadow2.setColor(0, 0, 0, 0.5f);

                final AtlasImage ptiShadow = new AtlasImage(uiAtlas.findRegion("top_button_event"));
                final AtlasImage pti = new AtlasImage(uiAtlas.findRegion("top_button_event"));
                addActor(ptiShadow);
                addActor(pti);
                ptiShadow.setScale(0.33f);
                pti.setScale(0.33f);
                PositionUtil.setCenter(ptiShadow, 203, -3);
                PositionUtil.setCenter(pti, 200, 0);
                ptiShadow.setColor(0, 0, 0, 0.5f);

                // The raw point total, red with a white edge, centred at offset 260 over the
                // badge.
                String pointStr = Integer.toString(data.point);
                BoldEdgingTextObject pointText = new BoldEdgingTextObject(scene.rootStage, 128, 32);
                autoDisposables.add(pointText);
                pointText.setColor(AbstractTabContent.TEXT_RED_COLOR);
                pointText.setEdgeColor(Color.WHITE);
                pointText.setFont(1);
                pointText.setText(pointStr, 20f, 0, -1);
                addActor(pointText);
                PositionUtil.setCenter(pointText, 260, 0);
            }

            private void createSocialIcon() {
                // Anchored by its left side, 115 in from the row's left.
                final GeneralIcon userIcon = new GeneralIcon(rootStage, GeneralIcon.IconType.ICON, data.iconId, 0.8f, true);
                addActor(userIcon);
                PositionUtil.setAnchor(userIcon, Align.left, 115, 0);
            }

            // no follow button on the player's own row
            private void createFollowButton() {
                // The row's user code is compared with the player's own code.
                if (data.code.equals(scene.rootStage.gameData.coreData.code)) return;
                FollowUnfollowExecutor executor = new FollowUnfollowExecutor(rootStage);
                followButton = new FollowButton(rootStage, data.code, executor);
                followButton.setScale(0.25f);
                addActor(followButton);
                PositionUtil.setCenter(followButton, 160, 0);
            }
        };
    }
}
