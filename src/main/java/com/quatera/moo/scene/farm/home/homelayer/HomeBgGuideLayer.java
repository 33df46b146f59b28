/*
 * Lays a full-room overlay of tappable marks over the current room's background slots of one tab
 * and reports the pick through BgSetSelectListener. showTabNum rebuilds the children on each call.
 * Each mark is placed with HomeBgLayer.getSlotPosition, so it sits where HomeBgLayer draws that
 * slot's wall item. Either outcome hides and empties the layer before the listener runs.
 */
package com.quatera.moo.scene.farm.home.homelayer;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.FillRectObject;
import com.quatera.moo.entity.staticdata.RoomBgSet;
import com.quatera.moo.entity.staticdata.RoomBgSetHolder;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.scene.farm.home.HomeScene;

/**
 * Marks the background slots of one kind in the room so the player can pick where a wall item
 * goes. Tapping a mark selects its slot; tapping anywhere else cancels.
 */
public class HomeBgGuideLayer extends Group {
	private static final float MARK_SIZE = 80f;
	private final RootStage rootStage;
	private final HomeScene homeScene;

	public interface BgSetSelectListener {
		void onSelect(RoomBgSet bgset);

		void onCancel();
	}

	public HomeBgGuideLayer(RootStage rootStage, HomeScene homeScene) {
		this.rootStage = rootStage;
		this.homeScene = homeScene;
		setSize(HomeScene.HOME_WIDTH, HomeScene.HOME_HEIGHT);
		setVisible(false);
	}

	/**
	 * Shows one mark for every slot of the current room whose category_tab is tabNumber.
	 */
	public void showTabNum(int tabNumber, final BgSetSelectListener listener, int homeBgId) {
		// Drops the marks of a previous call, so only this tab's slots show.
		clearChildren();
		// Added first and covering the whole room, so a tap that misses every mark lands here and
		// cancels.
		final Actor catcher = new Actor();
		catcher.setSize(getWidth(), getHeight());
		catcher.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				hide();
				listener.onCancel();
			}
		});
		addActor(catcher);

		final float[] pos = new float[2];
		for (final RoomBgSet set : RoomBgSetHolder.INSTANCE.findByRoomId(homeScene.currentRoom.id)) {
			if (set.category_tab != tabNumber) {
				continue;
			}
			final FillRectObject mark = new FillRectObject(1f, 1f, 0.4f, 0.6f);
			mark.setSize(MARK_SIZE, MARK_SIZE);
			HomeBgLayer.getSlotPosition(set, pos);
			mark.setPosition(pos[0], pos[1], Align.bottom);
			mark.addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					// Stops the event so listeners further up, such as the room's gesture
					// listener, don't also take this tap.
					event.stop();
					// Hidden before the listener runs, so a listener that opens the guide again
					// isn't undone by this hide.
					hide();
					listener.onSelect(set);
				}
			});
			addActor(mark);
		}
		setTouchable(Touchable.enabled);
		setVisible(true);
	}

	public void hide() {
		setVisible(false);
		clearChildren();
	}
}
