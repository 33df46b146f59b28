/*
 * Shows the icon currently selected in an icon-editing view: a scaled frame from the icon-edit
 * atlas, a fixed caption, the icon's priority number, its localized name and a GeneralIcon image.
 * init builds the frame and the text objects once. updateSelectingIconId then swaps in the image
 * and rewrites both texts whenever a different id is passed. The texts wrap to this component's
 * width, so init must run before the first update.
 */
package com.quatera.moo.scene.icon.component;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.GeneralIcon;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.staticdata.Icon;
import com.quatera.moo.entity.staticdata.IconHolder;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;

public class SelectingIconDisplay extends AbstractComponent {
    private TextObject iconNameText;
    private TextObject iconNumberText;
    private GeneralIcon selectingIconImage;
    private int selectingIconId = -1;

    private final RootStage rootStage;

    public SelectingIconDisplay(RootStage rootStage) {
        this.rootStage = rootStage;
    }

    @Override
    public void init() {
        TextureAtlas ta = rootStage.assetManager.get(TextureAtlasConstants.ICON_EDIT, TextureAtlas.class);
        AtlasImage selectingIconFrameImage = new AtlasImage(ta.findRegion("icon_base"));
        // The frame region is authored at the atlas scale ICON_EDIT_SCALE, so dividing by it
        // brings the frame to 0.75 of its natural on-screen size whatever that atlas scale is.
        float scale = 0.75f / TextureAtlasConstants.ICON_EDIT_SCALE;
        selectingIconFrameImage.setScale(scale);
        // In libGDX setScale leaves getWidth/getHeight unscaled, so the component's own size is
        // computed by hand as frame size times scale; later text wrapping uses this size.
        setSize(selectingIconFrameImage.getWidth() * scale, selectingIconFrameImage.getHeight() * scale);
        addActor(selectingIconFrameImage);
        PositionUtil.setCenter(selectingIconFrameImage, 0, 0);
        TextObject iconText3 = new TextObject(rootStage, 256, 64);
        iconText3.setFont(2);
        iconText3.setColor(Color.BLACK);
        iconText3.setText(LocalizeHolder.INSTANCE.getText("icon_text3", ""), 28f, 4, -1);
        addActor(iconText3);
        PositionUtil.setAnchor(iconText3, Align.topLeft, 25, 2);
        iconNumberText = new TextObject(rootStage, 128, 64);
        iconNumberText.setFont(2);
        iconNumberText.setColor(Color.BLACK);
        addActor(iconNumberText);
        PositionUtil.setAnchor(iconNumberText, Align.topLeft, 70, 0);
        iconNameText = new TextObject(rootStage, 256, 64);
        iconNameText.setFont(1);
        iconNameText.setColor(Color.BLACK);
        addActor(iconNameText);
        PositionUtil.setAnchor(iconNameText, Align.bottom, 0, 5);
    }

    public int getSelectingIconId() {
        return selectingIconId;
    }

    /**
     * 選択中のアイコン情報を更新
     */
    public void updateSelectingIconId(int selectingIconId) {
        // Reselecting the same id is a no-op, so the GeneralIcon is not rebuilt and the texts are
        // not rewritten.
        if (this.selectingIconId == selectingIconId) return;

        //アイコンの更新
        if (selectingIconImage != null) {
            // The old image is removed before the lookup, so an id IconHolder does not know leaves
            // no icon shown while selectingIconId keeps its previous value.
            selectingIconImage.remove();
        }
        Icon icon = IconHolder.INSTANCE.findById(selectingIconId);
        if (icon == null) return;

        //ヘッダー部の表示内容の更新
        if (iconNumberText != null) {
            // getWidth() is the scaled frame width set in init, used here as the wrap width so the
            // number and the name stay inside the frame.
            iconNumberText.setText(Integer.toString(icon.icon_priority),
                    25f, 4, (int)getWidth());
        }
        if (iconNameText != null) {
            iconNameText.setText(icon.getName(rootStage.gameData.sessionData.lang),
                    19f, 0, (int)getWidth());
        }

        addActor(selectingIconImage = new GeneralIcon(rootStage, GeneralIcon.IconType.ICON, icon.id, 2.2f, true));
        PositionUtil.setCenter(selectingIconImage, 0, 15);
        // The id is stored only after the new image is in place, so a failed lookup lets a later
        // call with the same id try again.
        this.selectingIconId = selectingIconId;
    }

    @Override
    public void dispose() {
        // The two text objects built in init are disposed here, with null checks in case dispose
        // runs before init.
        super.dispose();
        if (iconNumberText != null) {
            iconNumberText.dispose();
        }
        if (iconNameText != null) {
            iconNameText.dispose();
        }
    }
}
