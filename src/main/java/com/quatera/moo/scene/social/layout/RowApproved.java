/*
 * Provides a friend-list row for an accepted friend, adding delete, view and favourite buttons to
 * the columns that `RowBase` already lays out. Each button reports the friend's code to the
 * scene's `FriendListCallback`, and the row performs no action of its own. The favourite state
 * lives in this row's `favorite` field, which is seeded from the model, read by the favourite
 * button when it builds its icons, and changed only when the callback runs the `Runnable` passed
 * along with the toggle request.
 */
package com.quatera.moo.scene.social.layout;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.CommonSmallButton;
import com.quatera.moo.component.RoundButton;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.scene.social.SocialFriendListScene;
import com.quatera.moo.scene.social.model.FriendModel;

public class RowApproved extends RowBase {

    /**
     * Local copy of the favourite flag. The inner `FavoriteButton` reads and flips this field, and
     * writes it back into the model only once the callback confirms the change.
     */
    private boolean favorite;
    private final SocialFriendListScene.FriendListCallback callback;

    public RowApproved(RootStage rootStage, FriendModel model, SocialFriendListScene.FriendListCallback callback) {
        super(rootStage, model);
        this.favorite = model.isFavorite();
        this.callback = callback;
    }

    @Override
    public void init() {
        // The base `init` must run first, because it creates the tile and sets the row size that
        // the buttons below are anchored against.
        super.init();
        {
            DeleteButton button = new DeleteButton(rootStage);
            this.addActor(button);
            // Alignment 8 is `Align.left`. The three buttons are placed left-aligned at x = 620,
            // 770 and 910, to the right of the level column at 260 and the last-login column at
            // 425 laid out by the base row.
            PositionUtil.setAnchor(button, 8, 620, 0);
        }
        {
            ViewButton button = new ViewButton(rootStage);
            this.addActor(button);
            PositionUtil.setAnchor(button, 8, 770, 0);
        }
        {
            FavoriteButton button = new FavoriteButton(rootStage);
            this.addActor(button);
            PositionUtil.setAnchor(button, 8, 910, 0);
        }
    }

    private class DeleteButton extends CommonSmallButton {

        public DeleteButton(final RootStage rootStage) {
            super(rootStage);
        }

        @Override
        public void init() {
            super.init();
            setScale(0.66f);
            {
                TextureAtlas.AtlasRegion region = ((TextureAtlas) rootStage.assetManager.get("image/common_1.txt", TextureAtlas.class)).findRegion("common_icon_base2");
                AtlasImage image = new AtlasImage(region);
                this.imageGroup.addActor(image);
                PositionUtil.setCenter(image, 0, 0);
            }

            TextObject text = new TextObject(rootStage, 128, 64);
            // The label is added to the row's `disposables` list, which is declared in `RowBase`,
            // so `RowBase.dispose` frees it along with the row's own labels.
            disposables.add(text);
            text.setFont(1);
            String textVal = LocalizeHolder.INSTANCE.getText("s_friends_text10", "");
            text.setText(textVal, 40, 0, Color.BLACK, -1);
            this.imageGroup.addActor(text);
            PositionUtil.setCenter(text, 0, 0);
        }

        @Override
        public void onClick() {
            // Passes only the friend's code, so any confirmation step and the removal itself are
            // left to the scene's callback.
            callback.onTapDelete(model.getCode());
        }
    }


    private class ViewButton extends CommonSmallButton {

        public ViewButton(final RootStage rootStage) {
            super(rootStage);
        }

        @Override
        public void init() {
            super.init();
            setScale(0.66f);

            {
                TextureAtlas.AtlasRegion region = ((TextureAtlas) rootStage.assetManager.get("image/common_1.txt", TextureAtlas.class)).findRegion("common_icon_base1");
                AtlasImage image = new AtlasImage(region);
                this.imageGroup.addActor(image);
                PositionUtil.setCenter(image, 0, 0);
            }
            {
                TextObject text = new TextObject(rootStage, 256, 64);
                disposables.add(text);
                text.setFont(1);
                String textVal = LocalizeHolder.INSTANCE.getText("s_friends_text11", "");
                text.setText(textVal, 37, 0, Color.BLACK, -1);
                this.imageGroup.addActor(text);
                PositionUtil.setCenter(text, 0, 0);
            }
        }

        @Override
        public void onClick() {
            callback.onTapView(model.getCode());
        }
    }

    /**
     * Round toggle button that shows one of two stacked icons. `imageOn` is visible when
     * `favorite` is true and `imageOff` when it is false, and both are scaled by 1.7 and offset 2
     * units right.
     */
    private class FavoriteButton extends RoundButton {

        private AtlasImage imageOn;
        private AtlasImage imageOff;

        public FavoriteButton(RootStage rootStage) {
            super(rootStage);
        }

        @Override
        public void init() {
            super.init();
            // The button is scaled to 0.33 while its icons are scaled up by 1.7, so each icon
            // appears at about 0.56 of its atlas size.
            setScale(0.33f);
            TextureAtlas.AtlasRegion region;
            TextureAtlas atlas = rootStage.assetManager.get("image/social_1.txt", TextureAtlas.class);
            region = atlas.findRegion("social_icon_favorite1");
            imageOn = new AtlasImage(region);
            imageOn.setScale(1.7f);
            imageGroup.addActor(imageOn);
            PositionUtil.setCenter(imageOn, 2, 0);
            imageOn.setVisible(favorite);

            region = atlas.findRegion("social_icon_favorite2");
            imageOff = new AtlasImage(region);
            imageOff.setScale(1.7f);
            imageGroup.addActor(imageOff);
            PositionUtil.setCenter(imageOff, 2, 0);
            imageOff.setVisible(!favorite);
        }

        @Override
        public void onClick() {
            // Requests the opposite of the current state, for example `true` when not yet a
            // favourite. The flag, the model and the icons change only if the callback runs the
            // `Runnable`, so a rejected or failed request leaves the row as it was.
            callback.onTapFavorite(model.getCode(), !favorite, new Runnable() {
                @Override
                public void run() {
                    favorite = !favorite;
                    model.setFavorite(favorite);
                    imageOn.setVisible(favorite);
                    imageOff.setVisible(!favorite);
                }
            });
        }
    }


}
