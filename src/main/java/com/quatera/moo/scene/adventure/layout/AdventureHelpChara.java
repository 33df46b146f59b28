/*
 * A helper character at an adventure spot that mirrors its spot model's state. A per-frame action
 * polls the model, and refresh() shows the emote and a repeating hop for HIDDEN and enables the
 * touch area for ACTIVE and HIDDEN. A first-pointer click on the emote or touch area makes the
 * moomin walk over and then plays the start dialogue. For HIDDEN, the click also stops the hop,
 * pans the camera, adds the spot effect and moves the model to ready. Dialogue pages advance
 * through listeners on the scene's touch area, while showClearTalk, showHeart, walk and
 * setupPosition are called from outside.
 */
package com.quatera.moo.scene.adventure.layout;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.CharaImage;
import com.quatera.moo.component.EmoObject;
import com.quatera.moo.component.IntimacyHeart;
import com.quatera.moo.component.TalkBalloon;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.scene.adventure.AdventureResultScene;
import com.quatera.moo.scene.adventure.AdventureScene;
import com.quatera.moo.scene.adventure.logic.AdventureLogic;
import com.quatera.moo.scene.adventure.logic.CharaQuestState;
import com.quatera.moo.scene.adventure.logic.SpotState;

/**
 * お助けキャラ
 */
public class AdventureHelpChara extends AdventureChara {
  private final AdventureScene scene;
  private final RootStage rootStage;
  private final Spot spot;
  public final EmoObject emo;
  public final TalkBalloon talkBalloon;
  private final Actor touchArea;
  private final IntimacyHeart heart;
  /**
   * The last state applied by refresh(). update() compares it with the model every frame, so
   * refresh() runs only when the state changes.
   */
  private SpotState state;
  /**
   * The loop repeats forever: a 2 s pause, then two 10-pixel hops of 0.14 s per move, so each
   * cycle lasts 2 + 4 × 0.14 = 2.56 s.
   */
  private final RepeatAction helpAction;
  /**
   * The standing image's Y before the hop starts. It is restored when the hop is removed, so an
   * interrupted hop leaves no vertical offset.
   */
  private float helpBaseY;

  public AdventureHelpChara(AdventureScene scene, Spot spot) {
    super(scene, spot.model.chara);
    this.scene = scene;
    rootStage = scene.rootStage;
    this.spot = spot;

    emo = new EmoObject(rootStage, EmoObject.EmoType.BAD);
    talkBalloon = new TalkBalloon(rootStage);
    touchArea = new Actor();
    heart = new IntimacyHeart(rootStage, spot.model.chara);

    // The state is read here so that the refresh() in init draws the starting state without
    // waiting for a change.
    state = spot.model.getState();
    helpAction = Actions.forever(Actions.sequence(
        Actions.delay(2),
        Actions.moveBy(0, 10, 0.14f, Interpolation.pow2),
        Actions.moveBy(0, -10, 0.14f, Interpolation.pow2),
        Actions.moveBy(0, 10, 0.14f, Interpolation.pow2),
        Actions.moveBy(0, -10, 0.14f, Interpolation.pow2)
        )
    );
  }

  @Override
  public void init() {
    super.init();

    ClickListener clickListener = new ClickListener() {
      @Override
      public void clicked(InputEvent event, float x, float y) {
        super.clicked(event, x, y);
        // Only pointer 0 counts; taps from extra multi-touch fingers are ignored.
        if (event.getPointer() > 0) {
          return;
        }

        onClick();
      }
    };

    addActor(emo);
    emo.setVisible(false);
    emo.setTouchable(Touchable.enabled);
    // The pulse scales between emoScale and 1.12 × emoScale. A base scale of 1 gives 0.6, with a
    // peak of 0.672.
    float emoScale = emo.getScaleX() * 0.6f;
    emo.setScale(emoScale);
    PositionUtil.setAnchor(emo, Align.top, 60, 10);
    emo.addAction(Actions.forever(
        Actions.parallel(
            Actions.sequence(
                Actions.moveBy(0,12,0.8f,Interpolation.pow2),
                Actions.moveBy(0,-12,0.8f,Interpolation.pow2)
            ),
            Actions.sequence(
                Actions.scaleTo(emoScale * 1.12f,emoScale * 1.12f,0.8f, Interpolation.fade),
                Actions.scaleTo(emoScale,emoScale,0.8f, Interpolation.fade)
            )
        )
    ));
    emo.addListener(clickListener);

    talkBalloon.setScale(talkBalloon.getScaleX() * 0.7f);

    addActor(heart);
    heart.setVisible(false);
    heart.setScale(heart.getScaleX() * 0.5f);
    PositionUtil.setAnchor(heart, Align.bottom, 0, 160);

    addActor(touchArea);
    // The touch area is sized once from the actor's size at init time and centred on it.
    touchArea.setSize(getWidth(), getHeight());
    PositionUtil.setCenter(touchArea, 0, 0);
    touchArea.addListener(clickListener);

    refresh();

    // This runs update() on every act while the actor is on stage. The polling is how model state
    // changes reach this view.
    addAction(Actions.forever(Actions.run(new Runnable() {
      @Override
      public void run() {
        update();
      }
    })));
  }

  private void update() {
    SpotState currentState = spot.model.getState();
    if (state == currentState) {
      return;
    }
    state = currentState;
    refresh();
  }

  /**
   * Any state other than ACTIVE or HIDDEN hides the touch area, so clicks are ignored. Entering
   * HIDDEN switches to the standing image and starts the hop from its current Y.
   */
  private void refresh() {
    switch (state) {
      case ACTIVE:
        touchArea.setVisible(true);
        break;
      case HIDDEN:
        emo.setVisible(true);
        // helpAction is one shared instance held in a field, so the same object can be removed
        // from the STANDING image when the player arrives.
        CharaImage helpImage = toggleCharaImage(STANDING);
        helpBaseY = helpImage.getY();
        helpImage.addAction(helpAction);
        touchArea.setVisible(true);
        break;
      default:
        touchArea.setVisible(false);
        break;
    }
  }

  private void onClick() {
    // This local shadows the field and is read fresh from the model, so a click acts on the
    // current state even before update() has caught up.
    SpotState state = spot.model.getState();
    Logger.debug("Clicked help chara:" + spot.model.adventure.chara_id + " state:" + state);
    switch (state) {
      case ACTIVE:
        rootStage.seManager.play("se/get.wav");
        // The scene's touch area is shown before the walk; processTalk later attaches its
        // page-advance listeners to it and hides it when the dialogue ends.
        scene.touchArea.setVisible(true);
        scene.layer.moomin.walkToChara(spot, new Runnable() {
          @Override
          public void run() {
            showStartTalk(null);
          }
        });
        break;

      case HIDDEN:
        rootStage.seManager.play("se/get.wav");
        scene.touchArea.setVisible(true);
        scene.layer.moomin.walkToChara(spot, new Runnable() {
          @Override
          public void run() {
            // The shared hop is removed and Y is reset to helpBaseY, so the character talks at its
            // original height.
            AdventureHelpChara.this.images.get(STANDING).removeAction(helpAction);
            AdventureHelpChara.this.images.get(STANDING).setY(helpBaseY);
            showStartTalk(new Runnable() {
              @Override
              public void run() {
                scene.layer.camera.moveTo(spot, new Runnable() {
                  @Override
                  public void run() {
                    spot.addEffect();
                    rootStage.seManager.play("se/heart.mp3");
                    scene.showMissionMessage(spot.model.adventure);
                    // Moving the model to ready changes its state, which the next update() detects
                    // and passes to refresh().
                    spot.model.toReadyState();
                  }
                });
              }
            });
          }
        });
        break;
    }
  }

  private void showStartTalk(final Runnable onFinish) {
    // The status panel's previous visibility is saved and restored after the dialogue instead of
    // being forced on.
    final boolean oldMainStatusVisible = scene.farmScene.mainStatus.isVisible();
    scene.farmScene.mainStatus.setVisible(false);
    emo.setVisible(false);
    showTalk(new Runnable() {
      @Override
      public void run() {
        final String[] talks = spot.model.adventure.getStartCharacter(rootStage.gameData.sessionData.lang);
        processTalk(talks, 0, new Runnable() {
          @Override
          public void run() {
            scene.farmScene.mainStatus.setVisible(oldMainStatusVisible);
            // After the start dialogue, both the helper and the moomin switch to walking images.
            toggleCharaImage(WALKING);
            scene.layer.moomin.toggleCharaImage(WALKING);
            if (onFinish != null) {
              onFinish.run();
            }
          }
        });
      }
    });
  }

  public void showClearTalk() {
    final boolean oldMainStatusVisible = scene.farmScene.mainStatus.isVisible();
    scene.farmScene.mainStatus.setVisible(false);
    showTalk(new Runnable() {
      @Override
      public void run() {
        final String[] talks = spot.model.adventure.getClearCharacter(rootStage.gameData.sessionData.lang);
        processTalk(talks, 0, new Runnable() {
          @Override
          public void run() {
            scene.farmScene.mainStatus.setVisible(oldMainStatusVisible);
            // This local shadows the scene field, so the adventure scene is reached through
            // AdventureHelpChara.this.scene.
            AdventureResultScene scene = new AdventureResultScene(rootStage, spot);
            scene.showScene(AdventureHelpChara.this.scene);
          }
        });
      }
    });
  }

  private void showTalk(final Runnable runnable) {
    // The balloon opens to the right if its scaled right edge fits. For example, width 400 at
    // scale 0.7 is 280, so with x = 600 the test is 610 + 280 = 890 < GAME_WIDTH. Otherwise the
    // balloon is flipped and shifted left by half its unscaled width.
    if ((getX() + 10) + (talkBalloon.getWidth() * talkBalloon.getScaleX()) < RootStage.GAME_WIDTH) {
      talkBalloon.setFlip(false);
      PositionUtil.setAnchor(talkBalloon, Align.bottomLeft, getX() + 5, getY() + getHeight() - 40);
    } else {
      talkBalloon.setFlip(true);
      PositionUtil.setAnchor(talkBalloon, Align.bottomLeft, getX() - (talkBalloon.getWidth() / 2), getY() + getHeight() - 40);
    }

    scene.layer.camera.subjectTo(talkBalloon);
    talkBalloon.show(runnable);
    toggleCharaImage(STANDING);
  }

  /**
   * Recursive pager. It shows talks[talkIndex] and, only after the text finishes, attaches a
   * listener to the scene touch area; a click advances to index + 1. Once the index reaches the
   * length, immediately for an empty array, the text and balloon are hidden, the touch area is
   * cleared and hidden, and onFinish runs, so onFinish must not be null.
   */
  private void processTalk(final String[] talks, final int talkIndex, final Runnable onFinish) {
    if (talkIndex < talks.length) {
      String name = spot.model.chara.getName(rootStage.gameData.sessionData.lang);
      String talk = talks[talkIndex];
      talkBalloon.showTalkText(name, talk, new Runnable() {
        @Override
        public void run() {
          ClickListener clickListener = new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
              super.clicked(event, x, y);
              if (event.getPointer() > 0) {
                return;
              }

              // clearListeners removes every listener on the scene touch area, not just this one,
              // so each page starts with exactly one advance listener.
              scene.touchArea.clearListeners();
              processTalk(talks, talkIndex + 1, onFinish);
            }
          };

          scene.touchArea.addListener(clickListener);
        }
      });
    } else {
      talkBalloon.hideTalkText(new Runnable() {
        @Override
        public void run() {
          talkBalloon.hide(new Runnable() {
            @Override
            public void run() {
              Logger.debug("Hide talk balloon");
              scene.touchArea.clearListeners();
              scene.touchArea.setVisible(false);
              onFinish.run();
            }
          });
        }
      });
    }
  }

  public void showHeart() {
    // The scene touch area stays visible during the heart effect and the fades that follow.
    scene.touchArea.setVisible(true);
    heart.setVisible(true);
    heart.startEffect(spot.model.adventure.add_heart, new Runnable() {
      @Override
      public void run() {
        rootStage.fadeLayer.fadeOut(new Runnable() {
          @Override
          public void run() {
            spot.model.toClearState();
            // The scene closes without animation when there is no chara-quest spot or that quest
            // is CLEAR. Otherwise the moomin is reset and this helper is hidden. Either way, the
            // screen fades back in.
            if (scene.layer.cqSpot == null || scene.layer.cqSpot != null && scene.layer.cqSpot.model.getState() == CharaQuestState.CLEAR) {
              scene.useAnimation = false;
              scene.closeScene();
            } else {
              scene.layer.resetMoomin();
              heart.setVisible(false);
              setVisible(false);
              scene.touchArea.setVisible(false);
            }
            rootStage.fadeLayer.fadeIn(null);
          }
        });
      }
    });

  }

  @Override
  public void dispose() {
    talkBalloon.dispose();
    heart.dispose();
  }

  public void walk(final Runnable runnable) {
    // flip is true when the moomin's bottom-centre X is right of the helper's. After the walk, the
    // moomin's images get the opposite flip, and then the caller's runnable runs.
    final boolean flip = scene.layer.moomin.getX(Align.bottom) > getX(Align.bottom);
    Vector2 p = scene.layer.bg.toScreenPosition(spot.model.adventure.move_chara_position);

    SequenceAction action = Actions.sequence();
    action.addAction(Actions.run(new Runnable() {
      @Override
      public void run() {
        for (CharaImage c : scene.layer.moomin.images.values()) {
          c.setFlip(!flip);
        }
      }
    }));
    action.addAction(Actions.run(runnable));

    // The speed is 110 px per second, so a 220-pixel walk takes 2 s.
    walkTo(flip, p, action);
  }

  private void walkTo(final boolean flip, Vector2 p, Action action) {
    final float x = getX(Align.bottom);
    final float y = getY(Align.bottom);

    // Moving up uses the back-facing image, flipped when the target is to the left. Moving down or
    // level uses the walking image, flipped when the target is at or right of the current X.
    boolean isUp = p.y > y;
    CharaImage c = toggleCharaImage(isUp ? WALKING_BACK : WALKING);
    if (isUp) {
      c.setFlip(p.x < x);
    } else {
      c.setFlip(p.x >= x);
    }

    addAction(Actions.sequence(
        Actions.moveToAligned(p.x, p.y, Align.bottom, p.dst(x, y) / 110f),
        Actions.run(new Runnable() {
          @Override
          public void run() {
            // On arrival, every image takes the walk's final flip and the standing image is shown
            // before the chained action runs.
            for (CharaImage c : images.values()) {
              c.setFlip(flip);
            }
            toggleCharaImage(STANDING);
          }
        }),
        action
    ));
  }

  public void setupPosition() {
    // The background converts the adventure's configured position to screen coordinates, and the
    // actor's bottom-centre is placed there.
    Vector2 p = scene.layer.bg.toScreenPosition(spot.model.adventure.set_chara_position);
    setPosition(p.x, p.y, Align.bottom);
  }

  public void setFlip(AdventureMoomin moomin) {
    for (CharaImage c : images.values()) {
      // Every image gets the same flip, computed from the bottom-centre X of the helper and the
      // moomin.
      c.setFlip(AdventureLogic.flip(getX(Align.bottom), moomin.getX(Align.bottom)));
    }
  }
}
