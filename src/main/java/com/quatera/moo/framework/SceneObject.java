/*
 * Implements a modal scene: an overlay the size of its parent, whose fill closes the scene when
 * left-clicked, with subclass content built into contentLayer. showScene attaches the scene, calls
 * initInternal, registers the scene on the root stage stack and plays an opening animation.
 * closeScene unregisters it, fades out, then disposes and removes it. While either animation runs,
 * the root stage's blockLayer is shown, and isOpening and isClosed stop repeated show, back or
 * click calls from acting twice.
 */
package com.quatera.moo.framework;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.AlphaAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.moo.component.FillRectObject;
import com.quatera.moo.component.effect.KiraKiraEffectObject;

public abstract class SceneObject extends Group {
	public final RootStage rootStage;
	public final Group contentLayer;
	public boolean useAnimation = true;
	public boolean useKiraEffect = false;

	/**
	 * Each entry is disposed in disposeInternal before the subclass dispose hook runs.
	 */
	protected Array<Disposable> autoDisposables = new Array<>();
	protected FillRectObject fill;
	/**
	 * Set by the first closeScene call, so later close and back calls return early.
	 */
	boolean isClosed;
	private boolean isOpening;

	private Runnable onClose;

	public SceneObject(final RootStage rootStage) {
		this.rootStage = rootStage;
		contentLayer = new Group();
	}

	@Override
	public void addActor(final Actor actor) {
		// Children must go to contentLayer; the scene adds its own fill and content layer through
		// super.addActor or addActorInternal.
		throw new RuntimeException("sceneobject#addactor Deprecated\nuse contentLayer#addActor");
	}

	public final void initInternal() {
		// Requires a parent, which is why showScene adds the scene to its target before calling
		// this.
		setSize(getParent().getWidth(), getParent().getHeight());

		fill = new FillRectObject(0, 0, 0, 0.5f);
		fill.setSize(getParent().getWidth(), getParent().getHeight());
		fill.setOrigin(Align.center);
		// Dividing by the combined scale cancels the scaling of the ancestors and of this group,
		// so the fill keeps its unscaled size on screen; e.g. a total scale of 0.5 gives the fill
		// a scale of 2.
		fill.setScale(1 / calcTotalScale());
		super.addActor(fill);
		fill.addListener(new ClickListener(Input.Buttons.LEFT) {
			@Override
			public void clicked(final InputEvent event, final float x, final float y) {
				closeScene();
			}
		});
		super.addActor(contentLayer);
		contentLayer.setSize(getWidth(), getHeight());
		init(contentLayer);
	}

	protected float calcParentTotalScale() {
		Actor p = getParent();
		float total = 1;
		// Multiplies the X scale of each ancestor up to the root; e.g. a parent at 2 and a
		// grandparent at 0.5 give 1. Y scales are not used.
		while(p != null) {
			total *= p.getScaleX();
			p = p.getParent();
		}
		return total;
	}

	protected float calcTotalScale() {
		return calcParentTotalScale() * getScaleX();
	}

	@Override
	public void setScale(float scaleXY) {
		super.setScale(scaleXY);
		// fill is null until initInternal runs, so a scale change before then affects only the
		// group.
		if(fill != null) {
			fill.setScale(1 / calcTotalScale());
		}
	}

	public final void disposeInternal() {
		for(final Disposable d : autoDisposables) {
			d.dispose();
		}
		dispose();
	}

	public void showScene(final Group target) {
		if(isOpening) {
			return;
		}

		Logger.debug("showScene-" + getClass());
		// A SceneObject target rejects addActor, so the internal path is used.
		if(target instanceof SceneObject) {
			((SceneObject)target).addActorInternal(this);
		} else {
			target.addActor(this);
		}
		initInternal();
		fill.setColor(0, 0, 0, 0);
		contentLayer.setOrigin(Align.center);

		rootStage.pushStack(this);

		if(!useAnimation) {
			fill.getColor().a = 1;
			onShowAnimationComplete();
			return;
		}

		isOpening = true;
		rootStage.blockLayer.setVisible(true);
		// Content grows from a quarter of its size to full size over 0.5 s while the fill fades
		// in.
		contentLayer.setScale(0.25f);
		final AlphaAction fillFadeIn = Actions.fadeIn(0.5f, Interpolation.fade);
		fill.addAction(fillFadeIn);
		Action action = Actions.scaleTo(1, 1, 0.5f, Interpolation.swingOut);
		if(useKiraEffect) {
			final KiraKiraEffectObject kira = new KiraKiraEffectObject(rootStage);
			kira.setScale(0.8f);
			// The sparkle effect is added to contentLayer when the scale action starts, running
			// alongside it.
			action = Actions.parallel(Actions.scaleTo(1, 1, 0.5f, Interpolation.swingOut), Actions.run(new Runnable() {
				@Override
				public void run() {
					contentLayer.addActor(kira);
					PositionUtil.setCenter(kira, 0, 0);
				}
			}));
		}

		// Runs after the scale finishes: it hides the block layer and clears isOpening so back
		// presses work again, then calls the hook.
		final SequenceAction seq = Actions.sequence(action, Actions.run(new Runnable() {
			@Override
			public void run() {
				rootStage.blockLayer.setVisible(false);
				isOpening = false;
				onShowAnimationComplete();
			}
		}));

		contentLayer.addAction(seq);
	}

	public void showQueue() {
		rootStage.postQueue(this);
	}

	public void closeScene() {
		if(isClosed) {
			return;
		}
		isClosed = true;

		Logger.debug("closeScene-" + getClass());

		rootStage.removeFromStack(this);
		onCloseAnimation();

		// Without animation the scene is torn down at once. Otherwise the content hides
		// immediately, and closeImpl waits the 0.5 s that the fill fade-out takes.
		if(!useAnimation) {
			closeImpl();
			return;
		}

		rootStage.blockLayer.setVisible(true);
		final AlphaAction fillFadeOut = Actions.fadeOut(0.5f, Interpolation.fade);
		fill.addAction(fillFadeOut);
		contentLayer.setVisible(false);
		addAction(Actions.delay(0.5f, Actions.run(new Runnable() {
			@Override
			public void run() {
				closeImpl();
			}
		})));
	}

	/**
	 * The onClose callback runs last, after resources are disposed and the scene is detached from
	 * its parent.
	 */
	private void closeImpl() {
		rootStage.blockLayer.setVisible(false);
		disposeInternal();
		remove();
		if(onClose != null) {
			onClose.run();
		}
	}

	public void addActorInternal(final Actor actor) {
		super.addActor(actor);
	}

	public void setOnClose(final Runnable onClose) {
		this.onClose = onClose;
	}

	public void backInternal() {
		Logger.debug("backInternal-" + getClass());
		// Back is ignored once the scene is closed or while it is opening. onBack closes the scene
		// unless a subclass overrides it.
		if(isClosed) {
			return;
		}
		if(isOpening) {
			return;
		}
		onBack();
	}

	protected void onBack() {
		closeScene();
	}

	protected abstract void init(Group parent);

	protected abstract void dispose();

	public void onCloseAnimation() {}
	public void onShowAnimationComplete() {}
}
