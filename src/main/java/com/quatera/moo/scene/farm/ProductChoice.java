/*
 * Builds a full-screen overlay holding one row of item cells, plus an optional upgrade button. The
 * overlay's own click listener, each cell's tap and the upgrade button all go through close(),
 * which detaches the overlay and disposes what it created before any Listener callback runs. One
 * balloon serves every cell: a long press places it above the pressed cell, and releasing the
 * finger hides it again.
 */
package com.quatera.moo.scene.farm;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup2;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.moo.component.CommonSmallButton;
import com.quatera.moo.component.GeneralItemIcon;
import com.quatera.moo.component.ItemInformationBalloon;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.entity.staticdata.Item;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;

/**
 * The products a function deco can start, in a row at the foot of the farm: a tap on one starts
 * it, a long press shows its ItemInformationBalloon (time, factory, ingredients), a tap beside the
 * row closes it. With upgradeText, an upgrade button follows the products.
 */
public class ProductChoice extends Group {
	public interface Listener {
		void onChoose(Item item);

		void onUpgrade();
	}

	private final Array<Disposable> disposables = new Array<>();

	public ProductChoice(final RootStage rootStage, Array<Item> items, String upgradeText, final Listener listener) {
		setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT);
		addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// The target is the overlay itself only when the touch hits none of its children,
				// that is, when it lands beside the row and the balloon.
				if (event.getTarget() == ProductChoice.this) {
					close();
				}
			}
		});
		final ItemInformationBalloon balloon = new ItemInformationBalloon(rootStage);
		disposables.add(balloon);
		final HorizontalGroup2 row = new HorizontalGroup2();
		row.space(30);
		for (final Item item : items) {
			final Group cell = new Group();
			cell.setSize(100, 100);
			// The scale 100 / GeneralItemIcon.WIDTH fits the icon into the 100 by 100 cell.
			final Actor icon = GeneralItemIcon.create(rootStage.assetManager, item.id, 100 / GeneralItemIcon.WIDTH);
			cell.addActor(icon);
			PositionUtil.setCenter(icon, 0, 0);
			// The taps allow 15 pixels of drift and 0.2 s between taps, and a long press fires
			// after 0.5 s.
			cell.addListener(new ActorGestureListener(15, .2f, .5f, 0) {
				@Override
				public void tap(InputEvent event, float x, float y, int count, int button) {
					close();
					listener.onChoose(item);
				}

				@Override
				public boolean longPress(Actor actor, float x, float y) {
					// The top centre of the cell is converted to stage coordinates, so the balloon
					// opens just above the cell wherever the row sits.
					final Vector2 pos = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight()));
					balloon.show(pos.x, pos.y, item);
					return true;
				}

				@Override
				public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
					// touchUp follows every press, both taps and long presses, so the balloon
					// shows only while the finger stays down.
					balloon.close();
				}
			});
			row.addActor(cell);
		}
		if (upgradeText != null) {
			final CommonSmallButton upgrade = new CommonSmallButton(rootStage) {
				@Override
				public void onClick() {
					close();
					listener.onUpgrade();
				}
			};
			final TextObject label = new TextObject(rootStage, 128, 32);
			label.setText(upgradeText, 20, 0, Color.WHITE, -1);
			// The label is added to disposables so that close() frees it together with the
			// balloon.
			disposables.add(label);
			upgrade.imageGroup.addActor(label);
			PositionUtil.setCenter(label, 0, 0);
			row.addActor(upgrade);
		}
		// The row is given its preferred size so that the bottom anchor, 40 up, places the whole
		// row.
		row.setSize(row.getPrefWidth(), row.getPrefHeight());
		addActor(row);
		PositionUtil.setAnchor(row, Align.bottom, 0, 40);
		// The balloon is added after the row, so it draws above the cells. It stays hidden until a
		// long press.
		addActor(balloon);
		balloon.setVisible(false);
	}

	public void close() {
		remove();
		for (Disposable disposable : disposables) {
			disposable.dispose();
		}
	}
}
