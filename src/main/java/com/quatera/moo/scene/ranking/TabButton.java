/*
 * A tab button in the ranking event scene, paired with one tab content. Clicking an unselected tab
 * passes it to the scene's selectTab. setSelected shows or hides the paired content, disables the
 * button while it is selected, and recolours it. init must run before setSelected, because refresh
 * uses the text and bg created there. Disposing the button also disposes its text and its content.
 */
package com.quatera.moo.scene.ranking;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.BoldEdgingTextObject;
import com.quatera.moo.component.CommonSmallButton;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;

public class TabButton extends CommonSmallButton {
    BoldEdgingTextObject text;
    AtlasImage bg;
    private final RankingEventScene scene;
    private final AbstractTabContent tab;
    /**
     * When true the button is disabled and onClick returns early, so a selected tab never
     * re-requests selection.
     */
    private boolean selected;

    public TabButton(RootStage rootStage, RankingEventScene scene, AbstractTabContent tab) {
        super(rootStage);
        this.scene = scene;
        this.tab = tab;
        // Shrinks to 90% of the scale set by the parent constructor.
        setScale(getScaleX() * 0.9f);
    }

    @Override
    public void init() {
        super.init();

        TextureAtlas ta = rootStage.assetManager.get("image/common.txt");
        TextureAtlas.AtlasRegion textureRegion = ta.findRegion("common_icon_base7");
        bg = new AtlasImage(textureRegion);
        imageGroup.addActor(bg);
        PositionUtil.setCenter(bg, 0, 0);

        text = new BoldEdgingTextObject(rootStage, 256, 32);
        text.setFont(1);
        imageGroup.addActor(text);
        PositionUtil.setCenter(text, 0, 10);
        text.setScale(0.66f);

        refresh();
    }

    @Override
    public void onClick() {
        Logger.debug("TabButton.click:" + getTabContent().getTabName());
        if (selected) {
            return;
        }

        scene.selectTab(this);
    }

    public AbstractTabContent getTabContent() {
        return tab;
    }

    public void setSelected(boolean b) {
        Logger.debug("select tab:" + getTabContent().getTabName() + "/" + b);
        selected = b;
        // The selected tab is disabled, and the others stay clickable.
        setEnabled(!b);
        getTabContent().setVisible(b);
        refresh();
    }

    @Override
    public void dispose() {
        super.dispose();
        text.dispose();
        getTabContent().dispose();
    }

    private void refresh() {
        if (selected) {
            text.setColor(Color.WHITE);
            text.setEdgeColor(new Color(62 / 255f, 136 / 255f, 198 / 255f, 1));
            bg.setColor(180 / 255f, 234 / 255f, 1, 1);
        } else {
            text.setColor(Color.BLACK);
            text.setEdgeColor(Color.WHITE);
            bg.setColor(Color.WHITE);
        }

        // The label is set again on every refresh so it redraws in the new colours at size 31.
        text.setText(tab.getTabName(), 31, 0, -1);
    }
}
