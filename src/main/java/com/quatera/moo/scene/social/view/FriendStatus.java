/*
 * Status panel showing the level and name of the farm owner being viewed. init builds a shadow and
 * a window image at 0.75 scale, a fixed "Lv" label and the two text fields, then shows
 * placeholders. update must not run before init, because the text objects it writes are created
 * there. FriendViewFarmScene calls update(null) while a farm loads and update(data) once it
 * arrives.
 */
package com.quatera.moo.scene.social.view;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.BitmapTextObject;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;

public class FriendStatus extends AbstractComponent {

    private final RootStage rootStage;
    private final ViewFarmScene farmScene;
    BitmapTextObject lvLabelTextObject;
    BitmapTextObject lvTextObject;
    TextObject nameTextObject;

    public FriendStatus(RootStage rootStage, ViewFarmScene farmScene) {
        this.rootStage = rootStage;
        this.farmScene = farmScene;
    }

    public void update(GameData gameData) {
        if (gameData == null) {
            // Null means no data yet. Both fields show "-" with the same styling as real values,
            // so the placeholder and the loaded text look alike.
            lvTextObject.setText("-", 48, 0, Color.BLACK, -1);
            nameTextObject.setText("-", 28.0F, 4, Color.BLACK, 330);
        } else {
            String lvText = Integer.toString(gameData.coreData.lv);
            lvTextObject.setText(lvText, 48, 0, Color.BLACK, -1);
            String nameText = gameData.coreData.user_name;
            nameTextObject.setText(nameText, 28.0F, 4, Color.BLACK, 330);
        }
    }

    @Override
    public void init() {
        TextureAtlas common = rootStage.assetManager.get("image/common_1.txt", TextureAtlas.class);
        TextureAtlas.AtlasRegion ar = common.findRegion("common_window_status_shadow");
        AtlasImage image = new AtlasImage(ar);
        image.setOrigin(Align.left);
        image.setScale(0.75f);
        addActor(image);
        // The shadow is added first, so it draws beneath the window. It sits 3 units right of and
        // 3 units lower than the window (-16 against -13).
        image.setPosition(3, -16);

        ar = common.findRegion("common_window_status");
        image = new AtlasImage(ar);
        image.setOrigin(Align.left);
        image.setScale(0.75f);
        addActor(image);
        image.setPosition(0, -13);

        // The size is the window image's size times its 0.75 scale, so anchoring the panel uses
        // the drawn size rather than the atlas region size.
        setSize(image.getWidth() * image.getScaleX(), image.getHeight() * image.getScaleY());

        lvLabelTextObject = new BitmapTextObject(rootStage, 32, 32);
        lvLabelTextObject.setFont(2);
        lvLabelTextObject.setText("Lv", 21, 0, Color.BLACK, -1);
        addActor(lvLabelTextObject);
        PositionUtil.setAnchor(lvLabelTextObject, Align.left, 40, 18);

        lvTextObject = new BitmapTextObject(rootStage, 64, 64);
        lvTextObject.setFont(2);
        lvTextObject.setColor(0, 0, 0, 1);
        addActor(lvTextObject);
        PositionUtil.setAnchor(lvTextObject, Align.left, 25, -13);

        nameTextObject = new TextObject(rootStage, 512, 64);
        nameTextObject.setFont(1);
        nameTextObject.setColor(0, 0, 0, 1);
        addActor(nameTextObject);
        PositionUtil.setAnchor(nameTextObject, Align.left, 80, 0);

        // Fills both fields with "-" until the first update with data.
        update(null);
    }

    @Override
    public void dispose() {
        nameTextObject.dispose();
        Logger.debug("FriendStatus#dispose");
    }
}
