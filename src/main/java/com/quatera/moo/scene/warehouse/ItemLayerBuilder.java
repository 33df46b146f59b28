/*
 * Builds the warehouse item grid as columns of four items each, laid out side by side in a scaled
 * horizontal group. Items are added by a repeating action, and each item widget is registered with
 * the scene for auto-disposal. After the last item, the action pads the last column with blank 150
 * by 150 actors and removes itself. Fields index, col and endAction are never reset, so each
 * builder supports one create call.
 */
package com.quatera.moo.scene.warehouse;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup2;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup2;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.scene.warehouse.layout.WareHouseItem;
import com.quatera.moo.scene.warehouse.model.ItemData;

public class ItemLayerBuilder {
    private static final float SPACE_X = 4.6f;
    private static final float SPACE_Y = 8f;
    private static final int ROW = 4;
    private final RootStage rootStage;
    private final WarehouseScene scene;
    private final Array<ItemData> items;
    private int index = 0;
    VerticalGroup2 col;
    Action setupAction;
    private boolean endAction;

    public ItemLayerBuilder(RootStage rootStage, WarehouseScene scene, Array<ItemData> items) {
        this.rootStage = rootStage;
        this.scene = scene;
        this.items = items;
    }

    public HorizontalGroup2 create() {
        // An empty list returns a bare group with no scale, size or setup action.
        if (items.size == 0) {
            return new HorizontalGroup2();
        }

        final HorizontalGroup2 result = new HorizontalGroup2();
        result.top();
        result.space(SPACE_X);
        result.setScale(0.64f);

        // Ten items give ceil(10 / 4) = 3 columns, for a width of 3 * 150 + 2 * 4.6 = 459.2 before
        // the 0.64 scale.
        final int columns = (int) Math.ceil(items.size * 1f / ROW);
        result.setSize(columns * (150) + (columns - 1) * SPACE_X, 624);

        // Adds one item per frame; once all are added, pads the last column with empty actors
        result.addAction(setupAction = Actions.forever(Actions.run(new Runnable() {
            @Override
            public void run() {
                if (endAction) {
                    // Padding runs only once, on the frame after the last item is placed, because
                    // the action is removed here.
                    result.removeAction(setupAction);
                    final int ceiling = WarehouseScene.ceiling(items.size, ROW);
                    // Blank actors fill the positions from the current index up to the value
                    // returned by ceiling, keeping the last column the same height as the full
                    // ones.
                    for (int i = index; i < ceiling; i++) {
                        Actor actor = new Actor();
                        actor.setSize(150, 150);
                        col.addActor(actor);
                    }
                    return;
                }
                // A new column starts on the first item and whenever index is a multiple of ROW.
                // For example, index 4 opens the second column.
                if (col == null || index % ROW == 0) {
                    col = new VerticalGroup2();
                    col.space(SPACE_Y);
                    result.addActor(col);
                }
                ItemData itemData = items.get(index);
                WareHouseItem item = new WareHouseItem(scene, rootStage, itemData);
                col.addActor(item);
                scene.addAutoDisposable(item);
                index++;
                // endAction is only set here, so padding and removal happen on the following run
                // instead of the same frame.
                if (items.size == index) {
                    endAction = true;
                }
            }
        })));

        return result;
    }
}
