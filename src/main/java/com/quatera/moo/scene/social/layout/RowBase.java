/*
 * Provides the shared layout for one friend-list row: a shadowed tile, plus labels for the name,
 * the bracketed friend code, the level and the last-login text. `create` chooses the subclass from
 * the model's `isRequest` flag, and the subclasses call `init` here before adding their own
 * buttons. Every label made here, and by the subclass buttons that share the `disposables` list,
 * is freed by `dispose`.
 */
package com.quatera.moo.scene.social.layout;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.scene.social.SocialFriendListScene;
import com.quatera.moo.scene.social.SocialLogic;
import com.quatera.moo.scene.social.model.FriendModel;

public class RowBase extends AbstractComponent {
    public static final float HEIGHT = 75;
    protected final Array<Disposable> disposables = new Array<>();
    protected final RootStage rootStage;
    protected final FriendModel model;
    /**
     * The tile is created in `init`, and the row takes its size from it, so it stays null until
     * `init` runs.
     */
    protected Tile tile;

    public RowBase(final RootStage rootStage, FriendModel model) {
        this.rootStage = rootStage;
        this.model = model;
    }

    public static final RowBase create(final RootStage rootStage, FriendModel model, final SocialFriendListScene.FriendListCallback callback) {
        // A pending request becomes a `RowRequested`, and any other model becomes a `RowApproved`.
        // Both receive the same root stage, model and callback.
        return model.isRequest ? new RowRequested(rootStage, model, callback) : new RowApproved(rootStage, model, callback);
    }

    @Override
    public void init() {
        tile = new Tile(rootStage);
        tile.setShadow(3, 0.8f);
        // The row is sized from the tile before any label is anchored, because the anchors below
        // are measured against the row's bounds.
        this.setSize(tile.getWidth(), tile.getHeight());
        this.addActor(tile);
        PositionUtil.setCenter(tile, 0, 0);

        {
            TextObject text = new TextObject(rootStage, 256, 64);
            disposables.add(text);
            text.setFont(1);
            int size = 27;
            // `setText` returns an array whose first element is used as the rendered width of the
            // text at this font size.
            float width = text.setText(model.getName(), size, 0, Color.BLACK, -1)[0];
            this.addActor(text);
            // shrink the font until the name fits
            while (text.getWidth() < width) {
                if (--size <= 0) {
                    break;
                }
                width = text.setText(model.getName(), size, 0, Color.BLACK, -1)[0];
            }
            // Alignments 10 and 12 are left-top and left-bottom, which stack the name above the
            // friend code on the left side of the row.
            PositionUtil.setAnchor(text, 10, 5, 10);
        }
        {
            TextObject text = new TextObject(rootStage, 256, 64);
            disposables.add(text);
            text.setFont(1);
            text.setText("(" + model.getCode() + ")", 27, 0, Color.BLACK, -1);
            this.addActor(text);
            PositionUtil.setAnchor(text, 12, 5, -10);
        }
        {
            TextObject text = new TextObject(rootStage, 128, 64);
            disposables.add(text);
            text.setFont(1);
            // For example, a level of 12 is shown as "Lv.12".
            final String code = String.format("Lv.%d", model.getLv());
            text.setText(code, 29, 0, Color.BLACK, -1);
            this.addActor(text);
            PositionUtil.setAnchor(text, 8, 260, 0);
        }
        {
            TextObject text = new TextObject(rootStage, 128, 64);
            disposables.add(text);
            text.setFont(1);
            final String code = SocialLogic.lastLogin(model.getLastLogin());
            text.setText(code, 29, 0, Color.BLACK, -1);
            this.addActor(text);
            PositionUtil.setAnchor(text, 8, 425, 0);
        }
    }

    @Override
    public void dispose() {
        for (Disposable disposable : disposables) {
            disposable.dispose();
        }
    }
}
