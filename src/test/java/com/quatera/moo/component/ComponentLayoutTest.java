/*
 * Checks where the custom horizontal and vertical groups place plain sized actors, how the item
 * move action eases an actor to its target, and when a component runs its init. Each layout case
 * adds children, sets space, pads and alignment, and sizes the group. It then calls validate so
 * that positions exist before they are read. The move case advances time by calling act directly.
 * The attach case counts init calls through a captured array, and no state is shared between the
 * tests.
 */
package com.quatera.moo.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup2;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup2;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.action.ItemMoveAction;

import org.junit.Test;

/** Layout groups, the move action and component attach as the game's scenes use them. */
public class ComponentLayoutTest {
    /**
     * Gives a bare actor a fixed size, so every expected position below follows from these widths
     * and heights alone.
     */
    private static Actor box(float w, float h) {
        Actor actor = new Actor();
        actor.setSize(w, h);
        return actor;
    }

    /** What drawing does: each widget group lays itself out, then its children do. */
    private static void validate(Actor actor) {
        // The parent is laid out before its children; the parent's layout sets each nested group's
        // size, and the child then arranges its own children inside that size, as the grid case
        // relies on.
        if (actor instanceof WidgetGroup) {
            ((WidgetGroup) actor).validate();
        }
        // Recursion reaches groups at any depth, including plain Groups that are not widget groups
        // themselves.
        if (actor instanceof Group) {
            for (Actor child : ((Group) actor).getChildren()) {
                validate(child);
            }
        }
    }

    @Test
    public void horizontalGroupPlacesARowWithSpacePadsAndVerticalAlignment() {
        // The warehouse tab row: spaced, bottom aligned, sized to its preferred size.
        HorizontalGroup2 tabs = new HorizontalGroup2();
        Actor a = box(100, 80);
        Actor b = box(120, 60);
        Actor c = box(90, 70);
        tabs.addActor(a);
        tabs.addActor(b);
        tabs.addActor(c);
        tabs.space(10);
        tabs.bottom();
        // Sizing to the preferred size leaves no spare width, so alignment only shows vertically.
        tabs.setSize(tabs.getPrefWidth(), tabs.getPrefHeight());
        // Three widths plus one space for each of the two gaps gives 310, and the preferred height
        // is the tallest child, 80.
        assertEquals(100 + 120 + 90 + 2 * 10, tabs.getPrefWidth(), 0.001f);
        assertEquals(80, tabs.getPrefHeight(), 0.001f);
        validate(tabs);
        // Each x is the previous x plus that child's width plus the space: 0, then 0 + 100 + 10 =
        // 110, then 110 + 120 + 10 = 240.
        assertEquals(0, a.getX(), 0.001f);
        assertEquals(110, b.getX(), 0.001f);
        assertEquals(240, c.getX(), 0.001f);
        // Bottom alignment puts the shorter children at y 0 inside the 80-high row.
        assertEquals(0, b.getY(), 0.001f);
        assertEquals(0, c.getY(), 0.001f);

        // The warehouse poles: top aligned below padTop in a full-height group, after padLeft.
        HorizontalGroup2 poles = new HorizontalGroup2();
        Actor p1 = box(40, 300);
        Actor p2 = box(40, 200);
        poles.addActor(p1);
        poles.addActor(p2);
        poles.top();
        poles.space(194);
        poles.padLeft(25);
        poles.padTop(13);
        // The height is fixed well above the tallest child, so top alignment has room to show.
        poles.setHeight(720);
        poles.setWidth(poles.getPrefWidth());
        // padLeft adds to the preferred width, while padTop does not.
        assertEquals(25 + 40 + 194 + 40, poles.getPrefWidth(), 0.001f);
        validate(poles);
        assertEquals(25, p1.getX(), 0.001f);
        assertEquals(25 + 40 + 194, p2.getX(), 0.001f);
        // Top alignment places each child at height minus padTop minus its own height, for example
        // 720 - 13 - 300 = 407.
        assertEquals(720 - 13 - 300, p1.getY(), 0.001f);
        assertEquals(720 - 13 - 200, p2.getY(), 0.001f);

        // The shelves: overlapping by one with pads on both sides; no alignment centres them.
        HorizontalGroup2 shelves = new HorizontalGroup2();
        Actor s1 = box(200, 100);
        Actor s2 = box(200, 50);
        shelves.addActor(s1);
        shelves.addActor(s2);
        // A negative space pulls the second shelf one unit back over the first.
        shelves.space(-1);
        shelves.padLeft(40);
        shelves.padRight(30);
        shelves.setSize(shelves.getPrefWidth(), shelves.getPrefHeight());
        assertEquals(40 + 200 - 1 + 200 + 30, shelves.getPrefWidth(), 0.001f);
        validate(shelves);
        assertEquals(40, s1.getX(), 0.001f);
        // 40 + 200 - 1 = 239.
        assertEquals(239, s2.getX(), 0.001f);
        // No vertical alignment is set, so the 50-high shelf is centred in the 100-high group:
        // (100 - 50) / 2 = 25.
        assertEquals(25, s2.getY(), 0.001f);
    }

    @Test
    public void verticalGroupStacksFromTheTopAndNestsInARow() {
        // The warehouse background: rows stacked downwards, centred, the odd row shifted by its pad.
        VerticalGroup2 rows = new VerticalGroup2();
        rows.space(2.5f);
        rows.center();
        HorizontalGroup2 row1 = new HorizontalGroup2();
        row1.space(2.5f);
        row1.addActor(box(100, 40));
        row1.addActor(box(100, 40));
        row1.setSize(row1.getPrefWidth(), row1.getPrefHeight());
        HorizontalGroup2 row2 = new HorizontalGroup2();
        row2.space(2.5f);
        row2.padLeft(84);
        row2.addActor(box(100, 40));
        row2.setSize(row2.getPrefWidth(), row2.getPrefHeight());
        rows.addActor(row1);
        rows.addActor(row2);
        rows.setSize(rows.getPrefWidth(), rows.getPrefHeight());
        // The preferred width is that of the widest row: row1 is 100 + 2.5 + 100 = 202.5, and row2
        // is 84 + 100 = 184.
        assertEquals(202.5f, rows.getPrefWidth(), 0.001f);
        assertEquals(40 + 2.5f + 40, rows.getPrefHeight(), 0.001f);
        validate(rows);
        // The first child is stacked at the top, at 82.5 - 40 = 42.5, and the second child sits at
        // 0.
        assertEquals(42.5f, row1.getY(), 0.001f);
        assertEquals(0, row2.getY(), 0.001f);
        assertEquals(0, row1.getX(), 0.001f);
        // Centring shifts the narrower row by half the spare width, (202.5 - 184) / 2 = 9.25.
        assertEquals((202.5f - 184) / 2, row2.getX(), 0.001f);
        // Child x is relative to row2, so its pad of 84 still applies inside the shifted row.
        assertEquals(84, row2.getChildren().get(0).getX(), 0.001f);

        // The warehouse item grid: a top-aligned row of columns; a short column hangs from the top.
        HorizontalGroup2 grid = new HorizontalGroup2();
        grid.top();
        grid.space(4.6f);
        VerticalGroup2 full = new VerticalGroup2();
        full.space(8);
        Actor top = box(150, 150);
        Actor bottom = box(150, 150);
        full.addActor(top);
        full.addActor(bottom);
        VerticalGroup2 part = new VerticalGroup2();
        part.space(8);
        Actor only = box(150, 150);
        part.addActor(only);
        grid.addActor(full);
        grid.addActor(part);
        // The grid is sized larger than its content, so the top alignment decides where the
        // columns go.
        grid.setSize(400, 624);
        validate(grid);
        assertEquals(0, full.getX(), 0.001f);
        // 150 + 4.6 = 154.6.
        assertEquals(154.6f, part.getX(), 0.001f);
        // The full column's height is two boxes plus one space: 150 + 8 + 150 = 308.
        assertEquals(308, full.getHeight(), 0.001f);
        assertEquals(624 - 308, full.getY(), 0.001f);
        // The short column is only 150 high, so top alignment puts it at 624 - 150 = 474.
        assertEquals(624 - 150, part.getY(), 0.001f);
        // In column coordinates the top box sits above the bottom box and the space, at 150 + 8 =
        // 158.
        assertEquals(158, top.getY(), 0.001f);
        assertEquals(0, bottom.getY(), 0.001f);
        assertEquals(0, only.getY(), 0.001f);
    }

    @Test
    public void itemMoveActionEasesTheAlignedPointFromWhereItStartsToTheEnd() {
        Actor item = box(40, 20);
        // The target 300, 200 is given for the point chosen by the alignment below, here the
        // actor's centre.
        ItemMoveAction move = new ItemMoveAction(300, 200);
        move.setAlignment(Align.center);
        // As in the party scene, the action is added before the actor is put at its start.
        item.addAction(move);
        item.setPosition(100, 100, Align.center);

        // 0.2 s is a quarter of the 0.8 s run, and an eighth of the way gives 100 + 200 / 8 = 125
        // for x and 100 + 100 / 8 = 112.5 for y, which shows the start is the centre set just
        // before the first act.
        item.act(0.2f);
        // pow2 eases in: a quarter of the time covers an eighth of the way.
        assertEquals(125, item.getX(Align.center), 0.01f);
        assertEquals(112.5f, item.getY(Align.center), 0.01f);
        // A further 0.6 s brings the total to the full 0.8 s, so the actor lands exactly on the
        // target.
        item.act(0.6f);
        assertEquals(300, item.getX(Align.center), 0.01f);
        assertEquals(200, item.getY(Align.center), 0.01f);
        // Once finished, the action is removed from the actor.
        assertEquals("done after 0.8 s", 0, item.getActions().size);
    }

    @Test
    public void componentBuildsItselfEachTimeItIsAttached() {
        // A one-element array lets init count its calls, because the anonymous class can only
        // capture an effectively final local.
        int[] inits = new int[1];
        AbstractComponent component = new AbstractComponent() {
            @Override
            public void init() {
                inits[0]++;
            }
        };
        // Constructing the component does not call init.
        assertEquals(0, inits[0]);
        Group parent = new Group();
        parent.addActor(component);
        assertEquals(1, inits[0]);
        // Removal does not call init again.
        component.remove();
        assertEquals(1, inits[0]);
        assertFalse(component.hasParent());
        // Attaching the component to another group runs init a second time, so init runs on each
        // attach and not once per object.
        new Group().addActor(component);
        assertEquals(2, inits[0]);
        assertTrue(component.hasParent());
    }
}
