/*
 * Provides the header above the friend list: a translucent tile with column titles and a sort
 * toggle. The titles are placed at x = 90, 260 and 425, and the last two match the level and
 * last-login columns in `RowBase`. The toggle state is held in `isSorting`, which the inner
 * `SortButton` flips on each click; the button then recolours itself and passes the new state to
 * the scene through `FriendHeaderCallback.onSort`. The labels built here and inside the button
 * share one `disposables` list, which `dispose` frees.
 */
package com.quatera.moo.scene.social.layout;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.BoldEdgingTextObject;
import com.quatera.moo.component.CommonSmallButton;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.scene.social.SocialFriendListScene;

public class RowHeader extends AbstractComponent {
    private static final int FONT_SIZE = 25;
    private final Array<Disposable> disposables = new Array<>();
    private final RootStage rootStage;
    private final SocialFriendListScene.FriendHeaderCallback callback;
    /**
     * Starts as false, which matches the light-gray tint the sort button gets in `init`. The two
     * must stay in step, or the first click would show the wrong tint.
     */
    private boolean isSorting = false;
    private SortButton button;

    public RowHeader(final RootStage rootStage, final SocialFriendListScene.FriendHeaderCallback callback) {
        this.rootStage = rootStage;
        this.callback = callback;
    }

    @Override
    public void init() {
        final Tile tile = new Tile(rootStage);
        // The header tile is tinted black at 0.15 alpha, making it a faint band instead of the
        // opaque row tile.
        tile.setColor(0, 0, 0, 0.15f);
        this.setSize(tile.getWidth(), tile.getHeight());
        this.addActor(tile);
        PositionUtil.setCenter(tile, 0, 0);

        {
            TextObject text = new TextObject(rootStage, 64, 64);
            disposables.add(text);
            text.setFont(1);
            String textVal = LocalizeHolder.INSTANCE.getText("s_friends_text1", "");
            text.setText(textVal, FONT_SIZE, 0, -1);
            this.addActor(text);
            PositionUtil.setAnchor(text, 8, 90, 0);
        }
        {
            TextObject text = new TextObject(rootStage, 128, 64);
            disposables.add(text);
            text.setFont(1);
            String textVal = LocalizeHolder.INSTANCE.getText("s_friends_text2", "");
            text.setText(textVal, FONT_SIZE, 0, -1);
            this.addActor(text);
            PositionUtil.setAnchor(text, 8, 260, 0);
        }
        {
            TextObject text = new TextObject(rootStage, 128, 64);
            disposables.add(text);
            text.setFont(1);
            String textVal = LocalizeHolder.INSTANCE.getText("s_friends_text5", "");
            text.setText(textVal, FONT_SIZE, 0, -1);
            this.addActor(text);
            PositionUtil.setAnchor(text, 8, 425, 0);
        }

        {
            button = new SortButton(rootStage);
            this.addActor(button);
            // Alignment 16 is `Align.right`. The button is anchored to the right side, 30 units in
            // from where a zero offset would place it.
            PositionUtil.setAnchor(button, 16, -30, 0);
        }
    }

    @Override
    public void dispose() {
        for (Disposable disposable : disposables) {
            disposable.dispose();
        }
    }

    private class SortButton extends CommonSmallButton {

        public SortButton(final RootStage rootStage) {
            super(rootStage);
        }

        @Override
        public void onClick() {
            sort();

        }

        @Override
        public void init() {
            super.init();
            setScale(0.66f);
            // Light gray marks the inactive state, and `sort` switches the tint to white while
            // sorting is on.
            this.image.setColor(Color.LIGHT_GRAY);
            {
                final TextureAtlas.AtlasRegion region = ((TextureAtlas) rootStage.assetManager.get("image/social_1.txt", TextureAtlas.class)).findRegion("social_icon_favorite1");
                final AtlasImage icon = new AtlasImage(region) {
                    @Override
                    public void draw(Batch batch, float parentAlpha) {
                        ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.66f, 2, -2);
                        super.draw(batch, parentAlpha);
                    }
                };
                icon.setScale(0.8f);
                this.imageGroup.addActor(icon);
                PositionUtil.setAnchor(icon, 8, 5, 0);
            }
            {
                BoldEdgingTextObject text = new BoldEdgingTextObject(rootStage, 128, 128);
                // This label goes into the header's `disposables` list instead of the button's own
                // list, so `RowHeader.dispose` frees it.
                disposables.add(text);
                text.setFont(1);
                text.setEdgeColor(Color.WHITE);
                String textVal = LocalizeHolder.INSTANCE.getText("s_friends_text7", "");
                text.setText(textVal, 32, 0, Color.BLACK, -1);
                this.imageGroup.addActor(text);
                PositionUtil.setAnchor(text, 16, 0, 0);
            }
        }

        /**
         * Each click flips the state, so clicks alternate: the first turns sorting on with a white
         * tint, and the second turns it off with a light-gray tint. The callback receives the
         * state after the flip.
         */
        private void sort() {
            isSorting = !isSorting;
            if (isSorting) {
                image.setColor(Color.WHITE);
            } else {
                image.setColor(Color.LIGHT_GRAY);
            }
            callback.onSort(isSorting);
        }
    }
}
