/*
 * Shows a boss sprite with a looping hop and one of three emotion icons above it, and picks which
 * icon to show from cargo data. A forever action re-checks the data every half second: with a
 * ViewFarmLayer it reads that user's cargo and calls updateStateWithFriend, otherwise it reads the
 * player's own boss and calls updateStateWith. Both reduce the cargo to a DisplayType and pass it
 * to setState, the one place that sets the visibility of the group and icons and records what
 * getState returns. Taps from the first pointer are forwarded to whichever layer was supplied.
 */
package com.quatera.moo.component;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.api.groke.cargo.model.Cargo;
import com.quatera.moo.api.groke.cargo.model.Slot;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.GrokeEventDataManager;
import com.quatera.moo.scene.farm.farmlayer.FarmLayer;
import com.quatera.moo.scene.grokeevent.GrokeEventManager;
import com.quatera.moo.scene.social2.view.valley.ViewFarmLayer;

/**
 * Bossの表示を担う.
 * ローカルFarm、Valleyで表示する.
 */
public class BossObject extends Group {

	/* 表示するタイルサイズを指定 */
	public static final int TILE_X = 72, TILE_Y = 60;

	/**
	 * HIDE hides the whole group; NORMAL, LIGHT and COMPLETE show the boss with the bad, light or
	 * heart icon.
	 */
	public enum DisplayType {
		HIDE, NORMAL, LIGHT, COMPLETE
	}

	final private RootStage rootStage;
	final private AssetManager assetManager;
	/**
	 * Either layer may be null; the tap listener and the polling loop check each one, while draw
	 * looks only at farmLayer.
	 */
	final private FarmLayer farmLayer;
	final private ViewFarmLayer viewFarmLayer;

	private EmoObject badEmo;
	private EmoObject okEmo;
	private EmoObject lightEmo;

	/**
	 * Stays HIDE until the first poll finds a usable cargo, because the constructor ends with
	 * setState(HIDE).
	 */
	private DisplayType currentDisplayType = DisplayType.HIDE;

	public BossObject(RootStage rootStage, FarmLayer farmLayer, ViewFarmLayer viewFarmLayer) {
		this.rootStage = rootStage;
		this.assetManager = rootStage.assetManager;
		this.farmLayer = farmLayer;
		this.viewFarmLayer = viewFarmLayer;

		setSize(300, 300);
		setTouchable(Touchable.enabled);

		TextureAtlas.AtlasRegion atlasRegion = GrokeEventDataManager.getNormalBossAtlasRegion(rootStage);
		AtlasImage image = new AtlasImage(atlasRegion);
		image.setScale(1f / TextureAtlasConstants.GROKE_EVENT_SCALE);
		addActor(image);
		image.setFlip(true);
		// Align.bottom at half the width centres the sprite across the 300x300 group with its base
		// at y=0.
		image.setPosition(getWidth() / 2, 0, Align.bottom);
		image.addAction(createJumpAction());

		badEmo = new EmoObject(rootStage, EmoObject.EmoType.BAD);
		addActor(badEmo);
		badEmo.setPosition(230, 230, Align.bottomLeft);
		badEmo.addAction(createEmoAnime(badEmo));

		// okEmo and lightEmo share the spot at 220,230; this works because setState never shows
		// more than one icon at a time.
		okEmo = new EmoObject(rootStage, EmoObject.EmoType.HEART);
		addActor(okEmo);
		okEmo.setPosition(220, 230, Align.bottomLeft);
		okEmo.addAction(createEmoAnime(okEmo));

		lightEmo = new EmoObject(rootStage, EmoObject.EmoType.LIGHT);
		addActor(lightEmo);
		lightEmo.setPosition(220, 230, Align.bottomLeft);
		lightEmo.addAction(createEmoAnime(lightEmo));

		addListener(new ActorGestureListener() {
			@Override
			public void tap(InputEvent event, float x, float y, int pointer, int button) {
				// Only the first pointer counts, so a second finger tapping the boss is ignored.
				if (event.getPointer() > 0) return;
				if (farmLayer != null) farmLayer.onTapBoss();
				if (viewFarmLayer != null) viewFarmLayer.onTapBoss();
			}
		});

		// Actions.forever with a 0.5 second delay runs the check about twice a second while the
		// actor is acting.
		addAction(Actions.forever(Actions.delay(0.5f, Actions.run(new Runnable() {
			@Override
			public void run() {
				if (viewFarmLayer != null) {
					/* ViewFarmLayerの場合はCargo次第。*/
					Cargo friendRequest = viewFarmLayer.getCurrentUsersCargo();
					if (friendRequest != null) {
						Cargo myBoss = GrokeEventDataManager.getMyBoss(rootStage.gameData);
						if (myBoss != null) {
							// When the friend's cargo has the same code as the player's own boss,
							// nothing is updated and the icon keeps its previous state.
							if (myBoss.code != friendRequest.code) {
								updateStateWithFriend(friendRequest);
							}
						} else {
							updateStateWithFriend(friendRequest);
						}
					}
				} else {
					/* ローカルの場合は自分のboss。*/
					updateStateWith(GrokeEventDataManager.getMyBoss(rootStage.gameData));
				}
			}
		}))));
		setState(DisplayType.HIDE);
	}

	/**
	 * Returns HIDE for a null, slotless or disabled cargo, COMPLETE when every slot is filled,
	 * LIGHT when any slot can be filled with items held now, and NORMAL otherwise; for example,
	 * three slots with one filled and items on hand for another gives LIGHT.
	 */
	public void updateStateWith(Cargo cargo) {
		if (cargo == null || cargo.slots == null || cargo.slots.length == 0) {
			setState(DisplayType.HIDE);
			return;
		}
		if (GrokeEventManager.isEnabledCargo(rootStage.gameData) == false) {
			setState(DisplayType.HIDE);
			return;
		}

		boolean allFilled = true;
		for (Slot slot : cargo.slots) {
			if (GrokeEventManager.isFilledSlot(slot) == false) {
				allFilled = false;
				break;
			}
		}
		if (allFilled) {
			setState(DisplayType.COMPLETE);
			return;
		}

		boolean hasItemsToFillSlotNow = false;
		for (Slot slot : cargo.slots) {
			if (GrokeEventManager.hasItemsToFillSlotNow(rootStage.gameData, slot)) {
				hasItemsToFillSlotNow = true;
				break;
			}
		}
		if (hasItemsToFillSlotNow) {
			setState(DisplayType.LIGHT);
		} else {
			setState(DisplayType.NORMAL);
		}
	}

	/**
	 * Works like updateStateWith but counts only slots whose helpState is 1 in both checks, so a
	 * cargo whose unfilled slots all have another helpState counts as COMPLETE.
	 */
	public void updateStateWithFriend(Cargo cargo) {
		if (cargo == null || cargo.slots == null || cargo.slots.length == 0) {
			setState(DisplayType.HIDE);
			return;
		}
		if (GrokeEventManager.isEnabledCargo(rootStage.gameData) == false) {
			setState(DisplayType.HIDE);
			return;
		}

		boolean allFilled = true;
		for (Slot slot : cargo.slots) {
			if (GrokeEventManager.isFilledSlot(slot) == false && slot.helpState == 1) {
				allFilled = false;
				break;
			}
		}
		if (allFilled) {
			setState(DisplayType.COMPLETE);
			return;
		}

		boolean hasItemsToFillSlotNow = false;
		for (Slot slot : cargo.slots) {
			if (GrokeEventManager.hasItemsToFillSlotNow(rootStage.gameData, slot) && slot.helpState == 1) {
				hasItemsToFillSlotNow = true;
				break;
			}
		}
		if (hasItemsToFillSlotNow) {
			setState(DisplayType.LIGHT);
		} else {
			setState(DisplayType.NORMAL);
		}
	}

	/**
	 * 状態を切り替える
	 *
	 * @param displayType 表示タイプ
	 */
	public void setState(DisplayType displayType) {
		// Recorded before the switch, so getState also reports HIDE.
		currentDisplayType = displayType;
		switch (displayType) {
		case NORMAL:
			setVisible(true);
			badEmo.setVisible(true);
			lightEmo.setVisible(false);
			okEmo.setVisible(false);
			break;
		case LIGHT:
			setVisible(true);
			badEmo.setVisible(false);
			lightEmo.setVisible(true);
			okEmo.setVisible(false);
			break;
		case COMPLETE:
			setVisible(true);
			badEmo.setVisible(false);
			lightEmo.setVisible(false);
			okEmo.setVisible(true);
			break;
		default:
			// Only the group is hidden; the icons keep their last flags but are not drawn while
			// the parent is invisible.
			setVisible(false);
			break;
		}
	}

	/**
	 * 現在の状態
	 *
	 * @return 表示タイプ
	 */
	public DisplayType getState() {
		return currentDisplayType;
	}

	/**
	 * Emoに対するアニメーション作成
	 *
	 * @return アニメーション
	 */
	private Action createEmoAnime(EmoObject emoObj) {
		// The scale at creation time is the rest size; each icon shrinks to 75% over 1s and grows
		// back over 1s, a 2s pulse that loops forever.
		final float originScale = emoObj.getScaleX();
		float targetScale = originScale * 0.75f;
		SequenceAction anime = new SequenceAction();
		anime.addAction(Actions.scaleTo(targetScale, targetScale, 1f, Interpolation.fade));
		anime.addAction(Actions.scaleTo(originScale, originScale, 1f, Interpolation.fade));
		return Actions.forever(anime);
	}

	private Action createJumpAction() {
		// Each cycle waits 2s and then makes two 10-pixel hops of 0.28s each, so one cycle takes
		// about 2.56s.
		return Actions.forever(Actions.sequence(
				Actions.delay(2f),
				Actions.moveBy(0, 10, 0.14f, Interpolation.pow2),
				Actions.moveBy(0, -10, 0.14f, Interpolation.pow2),
				Actions.moveBy(0, 10, 0.14f, Interpolation.pow2),
				Actions.moveBy(0, -10, 0.14f, Interpolation.pow2)
		));
	}

	/**
	 * Only drawing is skipped while the farm story is active; actions, including the polling, keep
	 * running.
	 */
	@Override
	public void draw(Batch batch, float parentAlpha) {
		// ストーリー表示中は非表示にする
		if (farmLayer != null && farmLayer.farmScene.storyManager.isActive()) {
			return;
		}
		super.draw(batch, parentAlpha);
	}
}
