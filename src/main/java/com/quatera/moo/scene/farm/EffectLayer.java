package com.quatera.moo.scene.farm;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.SquareDecoThumbImage;
import com.quatera.moo.component.action.ItemMoveAction;
import com.quatera.moo.component.effect.FlyingEventIconImage;
import com.quatera.moo.component.effect.FlyingItemImage;
import com.quatera.moo.component.effect.FlyingRouletteTicketImage;
import com.quatera.moo.component.effect.FlyingRubyImage;
import com.quatera.moo.component.effect.FlyingShellImage;
import com.quatera.moo.component.effect.FlyingXpImage;
import com.quatera.moo.component.effect.KiraKiraEffectObject;
import com.quatera.moo.constant.TicketType;
import com.quatera.moo.entity.staticdata.Item;
import com.quatera.moo.entity.staticdata.ItemHolder;
import com.quatera.moo.framework.RootStage;

/**
 * Layer above the scenes for short effects. A gain pops up where it was earned after its delay,
 * then flies to its counter in the farm's status bar, which counts the amount only on arrival
 * (the saved data was already changed by the caller). Items and event points have no counter:
 * they rise and fade out.
 */
public class EffectLayer extends Group {
	private static final float POP_TIME = 0.3f;
	private static final float STAY_TIME = 0.4f;
	private static final float FADE_TIME = 0.8f;

	private final RootStage rootStage;

	public EffectLayer(RootStage rootStage) {
		this.rootStage = rootStage;
		// The full-size layer itself takes no touches, so empty areas pass them to the layers
		// beneath; scenes shown in it still get theirs.
		setTouchable(Touchable.childrenOnly);
	}

	/**
	 * Drops every running and pending effect. Removed flying images dispose their texts.
	 */
	public void clearEffectLayer() {
		clearActions();
		clearChildren();
	}

	public void showGetXp(final FarmScene farmScene, final int xp, int x, int y, float delay) {
		final MainStatus mainStatus = farmScene.mainStatus;
		flyTo(new FlyingXpImage(rootStage, xp), x, y, delay, mainStatus.xpIcon, new Runnable() {
			@Override
			public void run() {
				mainStatus.addXp(xp);
			}
		});
	}

	public void showGetShell(final FarmScene farmScene, final int shell, int x, int y, float delay) {
		final MainStatus mainStatus = farmScene.mainStatus;
		flyTo(new FlyingShellImage(rootStage, shell), x, y, delay, mainStatus.shellIcon, new Runnable() {
			@Override
			public void run() {
				mainStatus.addShell(shell);
			}
		});
	}

	public void showGetRuby(final FarmScene farmScene, final int ruby, int x, int y, float delay) {
		final MainStatus mainStatus = farmScene.mainStatus;
		flyTo(new FlyingRubyImage(rootStage, ruby), x, y, delay, mainStatus.rubyIcon, new Runnable() {
			@Override
			public void run() {
				mainStatus.addRuby(ruby);
			}
		});
	}

	public void showGetTicket(final FarmScene farmScene, final int ticket, final TicketType type, int x, int y, float delay) {
		final MainStatus mainStatus = farmScene.mainStatus;
		flyTo(new FlyingRouletteTicketImage(rootStage, ticket), x, y, delay, mainStatus.ticketStatus, new Runnable() {
			@Override
			public void run() {
				mainStatus.ticketStatus.addTicket(type, ticket);
			}
		});
	}

	/**
	 * An unknown item id shows nothing.
	 */
	public void showGetItem(FarmScene farmScene, int itemId, int count, float x, float y, float delay) {
		final Item item = ItemHolder.INSTANCE.findById(itemId);
		if (item == null) {
			return;
		}
		riseAndFade(new FlyingItemImage(rootStage, item, count), x, y, delay);
	}

	public void showGetEventPoint(FarmScene farmScene, int point, int x, int y, float delay) {
		riseAndFade(new FlyingEventIconImage(rootStage, point), x, y, delay);
	}

	/**
	 * One sparkle centred on (x, y); it removes itself when its animation ends.
	 */
	public void showKirakira(float x, float y, float scale) {
		final KiraKiraEffectObject kirakira = new KiraKiraEffectObject(rootStage);
		addActor(kirakira);
		kirakira.setScale(scale);
		kirakira.setPosition(x, y, Align.center);
	}

	/**
	 * A square deco taken off the farm flies from (x, y) into the shop button, where the storage
	 * is.
	 */
	public void showStoreSquareDeco(IconLayer iconLayer, int squareDecoId, final float x, final float y, float delay) {
		final SquareDecoThumbImage image = new SquareDecoThumbImage(rootStage.assetManager, squareDecoId);
		image.adjustSizeForThumbImage();
		image.setTouchable(Touchable.disabled);
		image.setOrigin(Align.center);
		image.setScale(0.5f);
		flyTo(image, x, y, delay, iconLayer.shopButton, null);
	}

	/**
	 * After the delay the effect pops up centred on (x, y), stays a moment and moves to the centre
	 * of target while shrinking; onArrive then runs and the effect is removed.
	 */
	private void flyTo(final Actor effect, final float x, final float y, float delay, final Actor target, final Runnable onArrive) {
		addAction(Actions.delay(delay, Actions.run(new Runnable() {
			@Override
			public void run() {
				addActor(effect);
				effect.setPosition(x, y, Align.center);
				final float scale = effect.getScaleX();
				effect.setScale(0);

				// Read when the effect starts, so a status bar moved meanwhile is still hit.
				final Vector2 dst = new Vector2(target.getWidth() / 2, target.getHeight() / 2);
				target.localToStageCoordinates(dst);
				stageToLocalCoordinates(dst);
				final ItemMoveAction move = new ItemMoveAction(dst.x, dst.y);
				move.setAlignment(Align.center);

				effect.addAction(Actions.sequence(
						Actions.scaleTo(scale, scale, POP_TIME, Interpolation.swingOut),
						Actions.delay(STAY_TIME),
						Actions.parallel(move, Actions.scaleTo(scale * 0.5f, scale * 0.5f, move.getDuration())),
						Actions.run(new Runnable() {
							@Override
							public void run() {
								if (onArrive != null) {
									onArrive.run();
								}
							}
						}),
						Actions.removeActor()));
			}
		})));
	}

	private void riseAndFade(final Actor effect, final float x, final float y, float delay) {
		addAction(Actions.delay(delay, Actions.run(new Runnable() {
			@Override
			public void run() {
				addActor(effect);
				effect.setPosition(x, y, Align.center);
				final float scale = effect.getScaleX();
				effect.setScale(0);
				effect.addAction(Actions.sequence(
						Actions.scaleTo(scale, scale, POP_TIME, Interpolation.swingOut),
						Actions.delay(STAY_TIME),
						Actions.parallel(Actions.moveBy(0, 80, FADE_TIME, Interpolation.pow2Out), Actions.fadeOut(FADE_TIME)),
						Actions.removeActor()));
			}
		})));
	}
}
