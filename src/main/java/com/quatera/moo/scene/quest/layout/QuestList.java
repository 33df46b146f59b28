/*
 * Stacks one QuestDetail row per model, from the top down, 77 apart. init only sizes the
 * container, with 65 extra width to the left of the right-anchored rows. run builds all rows at
 * once but adds them through a sequence, one every 0.0625 s. The rows are disposed along with the
 * list.
 */
package com.quatera.moo.scene.quest.layout;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.scene.quest.model.QuestDetailModel;

public class QuestList extends AbstractComponent implements Runnable {
    private final RootStage rootStage;
    private final Array<Disposable> autoDisposables = new Array<>(false, 16);
    private final Array<QuestDetailModel> array;
    private static final float LINE_MARGIN = 1;

    public QuestList(final RootStage rootStage, final Array<QuestDetailModel> array) {
        this.rootStage = rootStage;
        this.array = array;
    }

    @Override
    public void init() {
        // Each row takes HEIGHT plus a 1-px margin; for example, 10 models give 770.
        this.setSize(QuestDetail.WIDTH + 65, array.size * (QuestDetail.HEIGHT + LINE_MARGIN));
    }

    @Override
    public void run() {
        final Array<Action> actions = Array.of(true, array.size, Action.class);
        for (int i = 0; i < array.size; i++) {
            final QuestDetailModel model = array.get(i);
            final QuestDetail questDetail = new QuestDetail(rootStage, model);
            // Rows are registered for disposal when created, before the sequence adds them.
            autoDisposables.add(questDetail);
            // The negated index puts row i at i × 77 below the top edge; row 2 is at -154.
            final int index = -i;
            actions.add(Actions.delay(0.0625f, Actions.run(new Runnable() {
                @Override
                public void run() {
                    QuestList.this.addActor(questDetail);
                    PositionUtil.setAnchor(questDetail, Align.topRight, 0,
                            index * (QuestDetail.HEIGHT + LINE_MARGIN));
                }
            })));
        }
        // Inside a sequence the delays add up, so row i appears at (i + 1) × 0.0625 s.
        this.addAction(Actions.sequence(actions.toArray()));
    }

    @Override
    public void dispose() {
        super.dispose();
        for (final Disposable disposable : autoDisposables) {
            disposable.dispose();
        }
    }
}
