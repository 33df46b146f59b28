/*
 * Base scene for browsing a list of farms by code. The constructor copies the list and selects the
 * index matching currentCode, falling back to 0. init fills the parent's size with a plain
 * background. Only with a non-empty list does it build the ViewFarmLayer inside a centered
 * FarmScroll, plus a next button when two or more farms exist. A close button is always added.
 * Subclasses implement showFarm to display friendList[currentIndex], and next cycles through the
 * list and calls it.
 */
package com.quatera.moo.scene.social.view;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.component.AbstractButton;
import com.quatera.moo.component.CloseButton;
import com.quatera.moo.component.FillRectObject;
import com.quatera.moo.constant.ColorConstants;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SceneObject;
import com.quatera.moo.scene.farm.FarmLogic;
import com.quatera.moo.scene.farm.FarmScroll;

public abstract class ViewFarmScene extends SceneObject {

    FarmScroll scroll;
    ViewFarmLayer farmLayer;
    Array<String> friendList = new Array<String>();
    int currentIndex;
    final FarmLogic farmLogic;
    GameData currentData;
    FillRectObject bgcolor;

    public ViewFarmScene(RootStage rootStage, Array<String> friendList, String currentCode) {
        super(rootStage);
        this.friendList.addAll(friendList);
        for (int i = 0; i < friendList.size; i++) {
            // The first match wins. With no match, including a null currentCode, currentIndex
            // stays 0.
            if (friendList.get(i).equals(currentCode)) {
                currentIndex = i;
                break;
            }
        }
        setName("ViewFarmScene");

        // A FarmLogic is created with a null second argument. ViewFarmLayer uses it for the
        // background and character positions.
        farmLogic = new FarmLogic(rootStage, null);
    }

    @Override
    protected void init(final Group contentLayer) {
        setSize(getParent().getWidth(), getParent().getHeight());
        // The inherited fill is hidden; bgcolor provides the backdrop instead.
        fill.setVisible(false);

        Color color = ColorConstants.PLAIN;
        bgcolor = new FillRectObject(color.r, color.g, color.b, 1f);
        bgcolor.setSize(getWidth(), getHeight());
        contentLayer.addActor(bgcolor);

        // With an empty list, farmLayer and scroll stay null. farmZoom checks for this, and the
        // subclasses call showFarm only when the list has entries.
        if (friendList.size > 0) {
            farmLayer = new ViewFarmLayer(rootStage, this);
            autoDisposables.add(farmLayer);
            scroll = new FarmScroll(farmLayer);
            scroll.setSmoothScrolling(true);
            scroll.setOverscroll(false, false);
            scroll.setSize(contentLayer.getWidth(), contentLayer.getHeight());
            // Placed right after bgcolor, so the farm draws above the background but below the
            // buttons added later.
            contentLayer.addActorAfter(bgcolor, scroll);

            // Captures a zoom baseline before any pinch happens.
            farmLayer.beginFarmScale();
            scroll.layout();
            scroll.setScrollPercentX(0.5f);
            scroll.setScrollPercentY(0.5f);
            scroll.updateVisualScroll();
            scroll.setFlingTime(0.33f);

            // A next button is only useful with at least two farms.
            if (friendList.size >= 2) {
                TextureAtlas.AtlasRegion ar = rootStage.assetManager.get("image/common_1.txt", TextureAtlas.class).findRegion("common_button_next");
                AbstractButton next = new AbstractButton(rootStage, ar) {
                    @Override
                    public void onClick() {
                        ViewFarmScene.this.next();
                    }
                };
                contentLayer.addActor(next);
                PositionUtil.setAnchor(next, Align.bottomRight, -5, 5);
                next.setDefaultScale(0.7f);
                next.image.setFlip(true);
                next.shadow.setFlip(true);
            }
        }

        CloseButton close = new CloseButton(rootStage) {
            @Override
            public void onClick() {
                closeScene();
            }
        };
        // Shrinks the close button to 79% of its current scale.
        close.setScale(close.getScaleX() * 0.79f);
        contentLayer.addActor(close);
        PositionUtil.setAnchor(close, Align.topRight, -5, -5);
    }

    @Override
    protected void dispose() {
    }

    public void farmZoom(int id, float distance) {
        // id is passed through as initialDistance, so a negative id begins a new zoom gesture
        // rather than scaling.
        if (farmLayer != null) farmLayer.farmZoom(id, distance);
    }

    public void next() {
        // Wraps around: with 3 farms, index 2 advances to 0.
        currentIndex++;
        if (currentIndex >= friendList.size) currentIndex = 0;
        showFarm();
    }

    public GameData getCurrentUserData() {
        return currentData;
    }

    public abstract void showFarm();

}
