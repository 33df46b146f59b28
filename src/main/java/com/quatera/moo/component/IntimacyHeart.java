/*
 * Shows a heart gauge filled in proportion to a point count out of 100, with a "current/required"
 * label underneath, and animates points being added to it. init must run first, because it builds
 * the layered heart and the label that later updates draw into. startEffect or startEventEffect
 * then drive a repeating action that adds one point per update, redraws the fill and label, and
 * hands off to either a level-up sequence or a delayed finish action that runs the caller's
 * callback. The started flag and eventEffectStartMillis are shared between these steps, and
 * dispose cancels the running actions and frees the text objects.
 */
package com.quatera.moo.component;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.IntArray;
import com.quatera.moo.component.effect.FlareEffectObject;
import com.quatera.moo.component.effect.HaloEffectObject;
import com.quatera.moo.component.effect.KiraEffectObject;
import com.quatera.moo.component.effect.KiraKiraEffectObject;
import com.quatera.moo.entity.staticdata.Chara;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.CollectionManager;

import java.util.LinkedHashMap;
import java.util.Map;

public class IntimacyHeart extends AbstractComponent {

    /**
     * ハートの中の表示を変更する
     */
    private AtlasImageRegionObject progressHeart;

    /**
     * 現在のハート/レベルアップまでのハートを描画
     */
    private EdgingTextObject currentProgress;

    /**
     * エフェクト制御に使うアクション
     */
    private Action upAction;
	/**
	 * Holds the currently scheduled finish, level-up or second-step action so that dispose can
	 * remove it; each newly scheduled one overwrites it.
	 */
	private Action finishAction;

    /**
     * 表示の都合で最低限必要だった時間
     */
    private static final long EVENT_FINISH_WAIT_MILLIS = 2000;

    /**
     * -1 means no event popup is running; it is set when the popup's first action runs and reset
     * to -1 when the finish action fires.
     */
    private long eventEffectStartMillis = -1;

	/**
	 * Text objects that dispose frees; a popup text removes itself from this list when its fade
	 * ends, so it is never disposed twice.
	 */
	private final Array<Disposable> disposeComponent = new Array<>();

    /**
     * ハートの実態
     */
    private Group heart;

	/**
	 * While true, further startEffect calls are ignored entirely, including their callbacks; only
	 * the finish action clears it.
	 */
	private boolean started = false;

    private final RootStage rootStage;

    /**
     * effect中に変化する必要のあるパラメータ
     */
    private final int requirePoint;
    /**
     * Can rise above requirePoint during an event effect; the fill and label clamp it to 100 when
     * drawing.
     */
    private int currentPoint;

    private static final Color EDGE = Color.WHITE;
    private static final Color BASIC = Color.BLACK;
    private static final Color LEVEL_UP = new Color(0.1764706f, 0.53333336f, 0.9019608f, 1f);

    public IntimacyHeart(final RootStage rootStage) {
        // Starts the gauge at zero points.
        this(rootStage, 0);
    }

    public IntimacyHeart(final RootStage rootStage, Chara chara) {
        // The starting points come from the saved game data for this character's id.
        this(rootStage, CollectionManager.getCharaProgressInStatus(rootStage.gameData, chara.id));
    }

    public IntimacyHeart(final RootStage rootStage, final int progress) {
        this.rootStage = rootStage;
        // The draw methods clamp at the literal 100, so they agree with this value only while it
        // stays 100.
        this.requirePoint = 100;
        this.currentPoint = progress;
    }

    @Override
    public void init() {
        // The heart must exist before setSize, because this component takes its size from the
        // heart group.
        heart = makeHeart();
        setSize(heart.getWidth(), heart.getHeight());
        addActor(heart);
        PositionUtil.setCenter(heart, 0, 0);

        currentProgress = new EdgingTextObject(rootStage, 256, 64);
        currentProgress.setFont(2);
        currentProgress.setEdgeColor(EDGE);

        {
            // Pads the current value to three characters, e.g. 5 gives "  5/100"; updateText does
            // not pad later values.
            final String progressText = String.format("%3d/%d", this.currentPoint, requirePoint);
            currentProgress.setText(progressText, 60, 0, BASIC, -1);
        }
        currentProgress.setScale(1.2f);
        addActor(currentProgress);
        PositionUtil.setAnchor(currentProgress, Align.bottom, 0, -60);

        disposeComponent.add(currentProgress);
    }

    /**
     * Builds the heart from three atlas layers, with the fill layer B between A and C, and sizes
     * the group to layer A's original size.
     */
    private Group makeHeart() {
        final Group group = new Group();
        final Map<String, Vector2> images = new LinkedHashMap<>();
        images.put("common_icon_heartA", new Vector2(0, 0));
        images.put("common_icon_heartB", new Vector2(-3, 1));
        images.put("common_icon_heartC", new Vector2(-3, 1));

        final TextureAtlas atlas = rootStage.assetManager.get("image/common.txt");
        boolean setWidth = false;
        for (final Map.Entry<String, Vector2> entry : images.entrySet()) {
            // Layer B is skipped here and added below as a separately controllable region object.
            if ("common_icon_heartB".equals(entry.getKey())) continue;

            final TextureAtlas.AtlasRegion region = atlas.findRegion(entry.getKey());
            if (!setWidth) {
                group.setSize(region.originalWidth, region.originalHeight);
                setWidth = true;
            }
            final AtlasImage image = new AtlasImage(region);
            group.addActor(image);
            PositionUtil.setCenter(image, entry.getValue().x, entry.getValue().y);
        }

        {
            final TextureAtlas.AtlasRegion region = atlas.findRegion("common_icon_heartB");
            progressHeart = new AtlasImageRegionObject(region);
            // Index 1 places the fill above layer A and below layer C.
            group.addActorAt(1, progressHeart);
            final Vector2 position = images.get("common_icon_heartB");
            PositionUtil.setAnchor(progressHeart, Align.center, position.x, position.y);
        }

        // レイアウトが決まってから描画
        updateHeart();
        return group;
    }

	public void startEffect(final int addPoint, final Runnable event) {
		startEffect(EffectMode.NORMAL, addPoint, event);
	}

    public void startEventEffect(final IntArray points, final Runnable event) {
        startEventEffect(points, new Runnable() {
            @Override
            public void run() {

            }
        }, event);
    }

    /**
     * @param onFirstFinish 最初の１回目の過程が完了したときに呼ばれる
     * @param event 2回目の加算が終了したときに呼ばれる
     */
    public void startEventEffect(final IntArray points, final Runnable onFirstFinish, final Runnable event) {
        // Reversing makes each pop return the elements in their original order, e.g. [30, 50]
        // becomes [50, 30], so the first pop gives 30 and the later one gives 50. The array needs
        // at least two values and is changed in place.
        points.reverse();
        final int first = points.pop();
        // The first step runs in EVENT_FIRST mode, so crossing 100 here never triggers the
        // level-up sequence.
        startEffect(EffectMode.EVENT_FIRST, first, new Runnable() {
            @Override
            public void run() {
                onFirstFinish.run();

				// The finish action has already cleared started, so the second startEffect, 1.3
				// seconds later, is not ignored.
				finishAction = Actions.delay(1.3f, Actions.run(new Runnable() {
					@Override
					public void run() {
						final int score = points.pop();
						startEffect(EffectMode.EVENT_SECOND, score, event);
					}
				}));
				IntimacyHeart.this.addAction(finishAction);
            }
        });
    }

	private enum EffectMode {
		NORMAL,
		EVENT_FIRST,
		EVENT_SECOND
	}

	private void startEffect(final EffectMode mode, final int addPoint, final Runnable event) {
		if (started) return;
		started = true;

		rootStage.seManager.play("se/heart.mp3");
        // Target total. For example, 90 plus 20 gives 110, but in NORMAL or EVENT_SECOND mode
        // counting stops at 100 when the level-up branch fires.
        final int addedPoint = currentPoint + addPoint;

        upAction = Actions.forever(new SequenceAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                // One point per tick. When the target is reached without a level-up, or always in
                // EVENT_FIRST mode, counting stops and the finish is scheduled.
                if (currentPoint < addedPoint) {
                    currentPoint += 1;
                } else if (mode == EffectMode.EVENT_FIRST || !isLevelUp()) {
                    removeAction(upAction);
					finishAction = createFinishAction(event);
                    addAction(finishAction);
                }

                Color color = BASIC;
                // Once 100 is reached outside EVENT_FIRST, counting stops and the level-up
                // sequence is scheduled, replacing any finish action set just above.
                if (mode != EffectMode.EVENT_FIRST && isLevelUp()) {
                    color = LEVEL_UP;

                    removeAction(upAction);
                    rootStage.seManager.play("se/success3.mp3");

					finishAction = createLevelUpAction(event);
					addAction(finishAction);
                }

                updateHeart();
                updateText(color);
            }
        }
        )));
        addAction(upAction);

		// The popup starts right away, in parallel with the counting.
		showUpValueEffect(addPoint, mode);
    }

	private void showUpValueEffect(final int addPoint, final EffectMode mode) {
		switch (mode) {
			case NORMAL:
			case EVENT_FIRST:
				showNormalUpValueEffect(addPoint);
				break;
			case EVENT_SECOND:
				showEventUpValueEffect(addPoint);
				break;
		}
	}

	/**
	 * Shows "+N" rising 35 pixels and fading over 2 seconds, a short pulse on the heart, and a
	 * sparkle flare.
	 */
	private void showNormalUpValueEffect(final int addPoint) {
		final EdgingTextObject upText = new EdgingTextObject(rootStage, 256, 128);
		upText.setFont(2);
		upText.setEdgeColor(Color.WHITE);
		upText.setText("+" + String.valueOf(addPoint), 85, 0, Color.BLACK, -1);
		upText.setScale(0.7f);
		addActor(upText);
		PositionUtil.setAnchor(upText, Align.top, 0, 0);
		upText.addAction(Actions.sequence(Actions.parallel(Actions.moveBy(0, 35, 2), Actions.fadeOut(2)), Actions.run(new Runnable() {
			@Override
			public void run() {
				upText.remove();
				// removeValue fails if dispose already ran and freed this text, so it is not
				// disposed a second time.
				if (disposeComponent.removeValue(upText, true)) {
					upText.dispose();
				}
			}
		})));
		disposeComponent.add(upText);

		// The heart grows by 0.2 and shrinks back, taking 0.4 seconds in all.
		heart.addAction(Actions.sequence(Actions.scaleBy(0.2f, 0.2f, 0.2f), Actions.scaleBy(-0.2f, -0.2f, 0.2f)));

		final KiraKiraFlareEffectObject flare = new KiraKiraFlareEffectObject(rootStage);
		addActor(flare);
		PositionUtil.setCenter(flare, 0, 0);
	}

	/**
	 * The event popup groups the localized text and a flare so that they rise 80 pixels and fade
	 * together over 2 seconds.
	 */
	private void showEventUpValueEffect(int addPoint) {
		final Group group = new Group();
		group.setSize(256, 256);
		addActor(group);
		PositionUtil.setCenter(group, 0, 0);

		group.addAction(Actions.parallel(Actions.run(new Runnable() {
			@Override
			public void run() {
				// The start time is recorded when the group first acts, and createFinishAction
				// uses it to keep the popup on screen long enough.
				eventEffectStartMillis = System.currentTimeMillis();
			}
		}), Actions.moveBy(0, 80, 2), Actions.fadeOut(2)));

		final BoldEdgingTextObject boldText = new BoldEdgingTextObject(rootStage, 256, 256);
		disposeComponent.add(boldText);
		boldText.setScale(1.2f);
		boldText.setFont(1);
		boldText.setEdgeColor(Color.WHITE);
		// The localized text sits on the first line, and the added points appear below it as "+N".
		boldText.setText(LocalizeHolder.INSTANCE.getText("limited_event10") + "\n+" + String.valueOf(addPoint), 50, 0, new Color(0.05882353f, 0.41960785f, 0.7254902f, 1.0f), 500);
		group.addActor(boldText);
		PositionUtil.setAnchor(boldText, Align.top, 0, 0);

		final KiraKiraFlareEffectObject flare = new KiraKiraFlareEffectObject(rootStage);
		group.addActor(flare);
		PositionUtil.setCenter(flare, 0, 0);

		heart.addAction(Actions.sequence(Actions.scaleBy(0.2f, 0.2f, 0.2f), Actions.scaleBy(-0.2f, -0.2f, 0.2f)));
	}

	/**
	 * Plays the level-up visuals, waits 2 seconds, then runs the normal finish.
	 */
	private Action createLevelUpAction(final Runnable event) {
        return Actions.sequence(Actions.run(new Runnable() {
            @Override
            public void run() {
                showLevelUpEffect();
            }
        }), Actions.delay(2), createFinishAction(event));
    }

    /**
     * イベント演出中は、演出開始から一定時間が経つまで完了を待つ
     */
    private Action createFinishAction(final Runnable event) {
        // The wait is computed when the action is created. If a popup started 1500 ms ago, the
        // wait is 500 ms; after 2000 ms or more it is 0; with no popup running it is a fixed 1000
        // ms.
        final long diff = eventEffectStartMillis != -1 ? Math.max(0, EVENT_FINISH_WAIT_MILLIS - (System.currentTimeMillis() - eventEffectStartMillis)) : 1000;
        return Actions.sequence(Actions.delay(diff / 1000f), Actions.run(new Runnable() {
            @Override
            public void run() {
                // Cleared before the callback so that the callback itself can start a new effect.
                started = false;
                eventEffectStartMillis = -1;
                if (event == null) {
                    return;
                }

                event.run();
            }
        }));
    }

    @Override
    public void dispose() {
        // Only the tracked actions are removed; effect actors already added and the heart's pulse
        // stay in place.
        removeAction(upAction);
		removeAction(finishAction);
		for (Disposable disposable : disposeComponent) {
			disposable.dispose();
		}
		disposeComponent.clear();
	}

	private void updateText(final Color textColor) {
        // The displayed current value is capped at 100 even when currentPoint is higher.
        final String progressText = String.format("%d/%d", Math.min(100, currentPoint), requirePoint);
        currentProgress.setText(progressText, 60, 0, textColor, -1);
    }

    private void updateHeart() {
        // Fill ratio, e.g. 45 points gives 0.45 and 130 gives 1.0; it is passed as the second size
        // factor, with 1 for the first.
        final float rate = Math.min(100, currentPoint) * 1.0f / requirePoint;
        progressHeart.setTextureRegionSize(1, rate);
    }

    private void showLevelUpEffect() {
        final KiraKiraEffectObject kira = new KiraKiraEffectObject(rootStage);
        kira.setScale(1.0f);
        addActor(kira);
        PositionUtil.setCenter(kira, 0, 0);

        // This pulse repeats forever, and nothing shown here removes it.
        heart.addAction(Actions.forever(Actions.sequence(Actions.scaleBy(0.1f, 0.1f, 0.5f), Actions.scaleBy(-0.1f, -0.1f, 0.5f))));

        final HaloEffectObject halo = new HaloEffectObject(rootStage);
        halo.setScale(0.9f);
        // The halo goes at index 0, behind the heart, and the second sparkle sits just above it.
        addActorAt(0, halo);
        PositionUtil.setCenter(halo, 0, 0);

        final KiraEffectObject kira2 = new KiraEffectObject(rootStage.assetManager);
        kira2.setScale(1.0f);
        addActorAt(1, kira2);
        PositionUtil.setCenter(kira2, 0, 0);
    }

    private boolean isLevelUp() {
        return requirePoint <= currentPoint;
    }

    /**
     * キラキラ＋フレア
     */
    private static class KiraKiraFlareEffectObject extends AbstractComponent {

        private final RootStage rootStage;

        public KiraKiraFlareEffectObject(final RootStage rootStage) {
            this.rootStage = rootStage;
        }

        @Override
        public void init() {
            final KiraKiraEffectObject kiraKira = new KiraKiraEffectObject(rootStage);
            setSize(kiraKira.getWidth(), kiraKira.getHeight());
            setOrigin(Align.center);
            setTouchable(Touchable.disabled);

            kiraKira.setOrigin(Align.bottomLeft);
            addActor(kiraKira);
            PositionUtil.setCenter(kiraKira, 0, 0);

            final FlareEffectObject flare = new FlareEffectObject(rootStage);
            addActor(flare);

            // The flare is scaled so that its width matches the sparkle's width.
            final float scale = kiraKira.getWidth() / flare.getWidth();
            flare.setScale(scale);
            PositionUtil.setCenter(flare, 0, 0);

        }
    }
}
