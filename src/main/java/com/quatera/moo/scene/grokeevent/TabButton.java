/*
 * Tab header button that owns one AbstractTabContent. Selecting it shows that content, disables
 * the button so the active tab can't be pressed again, and shows a white, blue-edged label on a
 * light-blue-tinted background. Deselecting hides the content and restores a black label on a
 * white background. init must run before setSelected, because refresh uses the background and
 * label that init creates, and disposing the button also disposes its content.
 */
package com.quatera.moo.scene.grokeevent;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.BoldEdgingTextObject;
import com.quatera.moo.component.CommonSmallButton;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;

public abstract class TabButton extends CommonSmallButton {

    /**
     * Content panel whose visibility follows the selected flag.
     */
    private final AbstractTabContent tab;

    private BoldEdgingTextObject text;
    private AtlasImage bg;
    private boolean selected;

    public TabButton(RootStage rootStage, AbstractTabContent tab) {
        super(rootStage);
        this.tab = tab;
        setScale(getScaleX() * 0.9f);
    }

    public boolean isSelected() {
        return selected;
    }

    @Override
    public void init() {
        super.init();

        TextureAtlas atlas = rootStage.assetManager.get("image/common.txt");
        TextureAtlas.AtlasRegion region = atlas.findRegion("common_icon_base7");
        bg = new AtlasImage(region);
        imageGroup.addActor(bg);
        PositionUtil.setCenter(bg, 0, 0);

        text = new BoldEdgingTextObject(rootStage, 256, 32);
        text.setFont(1);
        imageGroup.addActor(text);
        PositionUtil.setCenter(text, 0, 10);
        text.setScale(0.66f);

        // Applies the unselected look, since selected starts false.
        refresh();
    }

    public AbstractTabContent getTabContent() {
        return tab;
    }

    /**
     * Changes only this button and its content; other tabs are not touched here.
     */
    public void setSelected(boolean flag) {
        Logger.debug("select tab:" + tab.getTabName() + "/" + flag);
        this.selected = flag;
        setEnabled(!flag);
        tab.setVisible(flag);
        refresh();
    }

    @Override
    public void dispose() {
        super.dispose();
        text.dispose();
        tab.dispose();
    }

    private void refresh() {
        if (selected) {
            text.setColor(Color.WHITE);
            text.setEdgeColor(new Color(0.243137267f, 0.533333361f, 0.7764706f, 1));
            bg.setColor(0.705882370f, 0.917647064f, 1, 1);
        } else {
            text.setColor(0, 0, 0, 1);
            text.setEdgeColor(Color.WHITE);
            bg.setColor(Color.WHITE);
        }

        // The label is reset from the tab's name on every refresh, so a changed name appears at
        // the next selection change.
        text.setText(tab.getTabName(), 31, 0, -1);
    }
}
