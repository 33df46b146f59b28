/*
 * Plays a frame-by-frame curtain animation as a full-screen component, optionally with a figure
 * that moves across the screen and a rope drawn frame by frame. init picks one of two scripted
 * timelines, jumpingMy or runningMy, and each builds one scene2d sequence of run steps separated
 * by equal delays; every step hides the previous step's atlas frames and adds or re-shows the next
 * ones. Curtain frames are drawn twice, once in a plain group and once in a horizontally mirrored
 * group, so one left-side layout gives both halves. Near the end the sequence calls the
 * onOpenAnimation hook, one delay later onOpenAnimationComplete, and then removes the component
 * from its parent. Instances come only from the static factories, whose anonymous subclasses
 * supply those hooks and may splice in an extra action through closedCurtainAction.
 */
package com.quatera.moo.component.curtain;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;

/**
 * The constructor is private, so the four static factories are the only way to create one; each
 * returns an anonymous subclass that forwards the hooks to the callbacks it was given.
 */
public class CurtainAnimation extends AbstractComponent {

  /**
   * Supplies the asset manager, which must already hold the roulette atlases, and the sound
   * manager used for the curtain, jump and pull sounds.
   */
  private final RootStage rootStage;
  /**
   * When false, every figure and rope step in jumpingMy is skipped and the ROULETTE_MY atlas is
   * never fetched; runningMy uses the figure without checking this flag, which works because the
   * one factory that sets runThrough also sets withMy.
   */
  private final boolean withMy;
  /**
   * Fixed at 14; it divides the requested duration in the constructor and is also added to myX as
   * a pixel correction in several jumpingMy steps.
   */
  private final int frameSize;
  /**
   * Per-step delay, already divided in the constructor; it spaces every pair of steps and also
   * times the ribbon's drop.
   */
  private final float duration;
  /**
   * Makes init run the runningMy timeline instead of jumpingMy.
   */
  private final boolean runThrough;

  /**
   * Built in init, rebuilt in the first step of runningMy, and hidden near the end of both
   * timelines.
   */
  private AtlasImage ribbon;
  /**
   * Figure frames from the ROULETTE_MY atlas; each stays null until the step that creates it has
   * run, so later steps rely on the sequence order. runningMy creates only my0 to my3 and then
   * reuses them by moving and re-showing them.
   */
  private AtlasImage my0;
  private AtlasImage my1;
  private AtlasImage my2;
  private AtlasImage my3;
  private AtlasImage my4;
  private AtlasImage my5;
  private AtlasImage my6;
  /**
   * Rope frames; jumpingMy uses all ten and runningMy only rope0 to rope5, and the last rope frame
   * shown is never hidden, so it stays on screen until the component is removed.
   */
  private AtlasImage rope0;
  private AtlasImage rope1;
  private AtlasImage rope2;
  private AtlasImage rope3;
  private AtlasImage rope4;
  private AtlasImage rope5;
  private AtlasImage rope6;
  private AtlasImage rope7;
  private AtlasImage rope8;
  private AtlasImage rope9;
  /**
   * Left-half curtain images for atlas indices 1, 3 and 4; the R fields hold the matching copies
   * placed in the mirrored right group.
   */
  private AtlasImage curtain0;
  private AtlasImage curtain1;
  private AtlasImage curtain2;
  private AtlasImage curtainR0;
  private AtlasImage curtainR1;
  private AtlasImage curtainR2;
  /**
   * Curtain index 2 for each half; shown once as the second frame and again near the end, before
   * curtain0 returns, so the frames play back in reverse.
   */
  private AtlasImage curtainFromAnother;
  private AtlasImage curtainFromAnotherR;

  /**
   * Horizontal anchor offset of the figure, reset to 510 at the start of each timeline and reduced
   * by 0.95 of each shown frame's scaled width. Example: a region 100 wide at SCALE is about 84
   * wide on screen, so one step moves the figure about 79.8 to the left.
   */
  private float myX;
  /**
   * Vertical anchor offset shared by all figure frames except my6, which is placed at MY_Y + 100,
   * that is -50.
   */
  private static final float MY_Y = -150f;
  /**
   * Region names in the atlases: MY and ROPE are indexed sequences read with
   * findRegions(...).get(i), CURTAIN is looked up per index with findRegion, and RIBBON is a
   * single region.
   */
  private static final String MY = "roulette_my";
  private static final String ROPE = "roulette_rope";
  private static final String CURTAIN = "roulette_curtain";
  private static final String RIBBON = "roulette_ribbon";
  /**
   * Scale applied to every figure and rope frame; the offset formulas multiply getWidth() by
   * getScaleX() so that they use the on-screen width.
   */
  private final float SCALE = 0.84000003f;

  /**
   * Converts the requested total into one delay per step: a duration of 2800 becomes 2800 / 14000
   * = 0.2, which scene2d actions treat as seconds.
   */
  private CurtainAnimation(RootStage rootStage, boolean withMy,
      boolean runThrough, float duration) {
    this.rootStage = rootStage;
    this.withMy = withMy;
    this.frameSize = 14;
    this.runThrough = runThrough;
    this.duration = duration / (frameSize * 1000);
  }

  /**
   * Curtain-only animation: onOpen runs in the step where curtain frame 1 reappears and
   * onOpenComplete one delay later, just before removal. Neither callback may be null, since the
   * overrides call run() on them without a check.
   */
  public static CurtainAnimation withoutMy(RootStage rootStage, float duration, Runnable onOpen, Runnable onOpenComplete) {
    return new CurtainAnimation(rootStage, false, false, duration) {

      @Override
      public void onOpenAnimation() {
        onOpen.run();
      }

      @Override
      public void onOpenAnimationComplete() {
        onOpenComplete.run();
      }
    };
  }

  /**
   * Curtain-only variant that puts the caller's Action into the timeline right after the step
   * where rope5 would appear; the sequence waits until that action finishes, so a long action
   * lengthens the whole animation. onOpenAnimationComplete keeps its empty default here.
   */
  public static CurtainAnimation withoutMy(RootStage rootStage, float duration, Action closedCurtain, Runnable onOpen) {
    return new CurtainAnimation(rootStage, false, false, duration) {

      @Override
      public void onOpenAnimation() {
        onOpen.run();
      }

      @Override
      public Action closedCurtainAction() {
        return closedCurtain;
      }
    };
  }

  /**
   * Runs the jumpingMy timeline with figure and rope frames, so the jump and pull sounds play as
   * well.
   */
  public static CurtainAnimation withMy(RootStage rootStage, float duration, Runnable onOpen, Runnable onOpenComplete) {
    return new CurtainAnimation(rootStage, true, false, duration) {

      @Override
      public void onOpenAnimation() {
        onOpen.run();
      }

      @Override
      public void onOpenAnimationComplete() {
        onOpenComplete.run();
      }
    };
  }

  /**
   * The only factory that sets runThrough, and it also sets withMy, which runningMy needs because
   * it reads the figure atlas without checking the flag.
   */
  public static CurtainAnimation withMyRunningThrough(RootStage rootStage, float duration, Runnable onOpen, Runnable onOpenComplete) {
    return new CurtainAnimation(rootStage, true, true, duration) {

      @Override
      public void onOpenAnimation() {
        onOpen.run();
      }

      @Override
      public void onOpenAnimationComplete() {
        onOpenComplete.run();
      }
    };
  }

  /**
   * Called in the step that hides curtain frame 2 and shows frame 1 again; the component stays on
   * stage for one more delay after it.
   */
  public void onOpenAnimation() {}

  /**
   * Called in the last step, immediately before the component removes itself from its parent.
   */
  public void onOpenAnimationComplete() {}

  /**
   * Called once while a timeline is being built, not when the sequence reaches it. The default is
   * a run action with an empty body, which completes on its first act and so adds no time.
   */
  public Action closedCurtainAction() {
    return Actions.run(new Runnable() {

      @Override
      public void run() {
      }
    });
  }

  @Override
  public void init() {
    // Gives the component the full game size before the timelines run, since both curtain groups
    // take the same size.
    setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT);

    rootStage.seManager.play("se/curtain.mp3");

    // The chosen timeline adds its two curtain groups before the ribbon below is added, so the
    // ribbon is drawn above the curtains; figure and rope frames are added later, inside steps,
    // and are drawn above both.
    if (runThrough) {
      runningMy();
    } else {
      jumpingMy();
    }
    // AssetManager.get throws if the ROULETTE_ANIMATION atlas has not finished loading, so it has
    // to be loaded before init runs.
    TextureAtlas atlas = rootStage.assetManager.get(TextureAtlasConstants.ROULETTE_ANIMATION, TextureAtlas.class);
    ribbon = new AtlasImage(atlas.findRegion(RIBBON));
    // Uniform scale that makes the ribbon as wide as the game; a 640-wide region in a 1280-wide
    // game gets a scale of 2.
    float scale = RootStage.GAME_WIDTH / ribbon.getWidth();
    ribbon.setScale(scale);
    addActor(ribbon);
    // Anchored at the top with an offset of 100; after one delay it drops 50 over two delays with
    // a bounce easing.
    PositionUtil.setAnchor(ribbon, Align.top, 0f, 100f);
    ribbon.addAction(
        Actions.sequence(
            Actions.delay(duration, Actions.moveBy(0f, -50f, duration * 2, Interpolation.bounce))
        )
    );
  }

  /**
   * Result is 0 when curtain() used its width-based scale, because the scaled width is then
   * exactly 51% of the game width; when the height-based scale was larger, the result is negative
   * by the extra width. With a game width of 1000, a frame scaled to 600 wide gets 510 - 600 =
   * -90.
   */
  private float getXOffset(AtlasImage image) {
    return (RootStage.GAME_WIDTH * 0.51f) - image.getWidth() * image.getScaleX();
  }

  /**
   * Creates a new image for one curtain frame on each call. It first scales the region so its
   * width is 51% of the game width; if the height would then fall short of the game height, it
   * scales to the full height instead, which makes it wider. Example in a 1000 by 600 game: a 300
   * by 300 region gets 510 / 300 = 1.7, its height 510 is under 600, so the scale becomes 2.
   */
  private AtlasImage curtain(int index) {
    TextureAtlas atlas = rootStage.assetManager.get(TextureAtlasConstants.ROULETTE_ANIMATION, TextureAtlas.class);
    AtlasImage image = new AtlasImage(atlas.findRegion(CURTAIN, index));
    float scale = (RootStage.GAME_WIDTH * 0.51f) / image.getWidth();
    if ((image.getHeight() * scale) < RootStage.GAME_HEIGHT) scale = RootStage.GAME_HEIGHT / image.getHeight();
    image.setScale(scale);
    return image;
  }

  /**
   * Default timeline: curtain frames 1 to 4 play over the first four steps while the figure moves
   * left. Frame 4 is then held while the rope frames and the jump play, and finally frames 2 and 1
   * are shown again before the hooks run and the component removes itself. All layout happens
   * inside run steps, so it is computed when the sequence reaches each step, not when this method
   * runs.
   */
  private void jumpingMy() {
    myX = 510f;
    // Left null when there is no figure; every use of it below sits inside a withMy check.
    final TextureAtlas atlas = withMy ? rootStage.assetManager.get(TextureAtlasConstants.ROULETTE_MY, TextureAtlas.class) : null;

    setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT);
    // The negative x scale flips this group, so a curtain frame placed with the same left-side
    // offset appears mirrored on the other half of the screen.
    final Group rightGroup = new Group();
    rightGroup.setScale(-1, 1);
    rightGroup.setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT);
    addActor(rightGroup);
    PositionUtil.setCenter(rightGroup, 0, 0);

    final Group leftGroup = new Group();
    leftGroup.setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT);
    addActor(leftGroup);
    PositionUtil.setCenter(leftGroup, 0, 0);
    addAction(
        Actions.sequence(
            Actions.run(
                new Runnable() {

                  @Override
                  public void run() {

                    if (withMy) {
                      my0 = new AtlasImage(atlas.findRegions(MY).get(0));
                      addActor(my0);
                      my0.setScale(SCALE);
                      PositionUtil.setAnchor(my0, Align.center, myX, MY_Y);
                    }

                    // Both halves use the same curtain index and the same offset; the mirroring
                    // comes only from the right group's scale.
                    curtain0 = curtain(1);
                    leftGroup.addActor(curtain0);
                    PositionUtil.setAnchor(curtain0, Align.topLeft, getXOffset(curtain0), 0f);

                    curtainR0 = curtain(1);
                    rightGroup.addActor(curtainR0);
                    PositionUtil.setAnchor(curtainR0, Align.topLeft, getXOffset(curtainR0), 0f);
                  }
                }
            ),
            Actions.delay(duration),
            Actions.run(
                new Runnable() {

                  @Override
                  public void run() {

                    // Frames are only hidden, never removed, so every image created here stays a
                    // child until the component itself is removed.
                    curtain0.setVisible(false);
                    curtainR0.setVisible(false);

                    if (withMy) {
                      my0.setVisible(false);

                      rope0 = new AtlasImage(atlas.findRegions(ROPE).get(0));
                      addActor(rope0);
                      rope0.setScale(SCALE);
                      float widthRope0 = rope0.getWidth() * rope0.getScaleX();
                      // With a game width of 1280 and a rope frame scaled to 200 wide, this gives
                      // -(320 + 50) = -370. Each rope frame uses its own fraction of its scaled
                      // width and its own pixel nudge, tied to the size of that frame's region.
                      PositionUtil.setAnchor(rope0, Align.top, -((RootStage.GAME_WIDTH / 4f) + widthRope0 / 4f), 0f);

                      my1 = new AtlasImage(atlas.findRegions(MY).get(1));
                      addActor(my1);
                      my1.setScale(SCALE);
                      // First move from the starting 510: the figure shifts left by 0.95 of my1's
                      // scaled width.
                      myX -= (my1.getWidth() * my1.getScaleX()) * 0.95f;
                      PositionUtil.setAnchor(my1, Align.center, myX, MY_Y);
                    }

                    curtainFromAnother = curtain(2);
                    leftGroup.addActor(curtainFromAnother);
                    PositionUtil.setAnchor(curtainFromAnother, Align.topLeft, getXOffset(curtainFromAnother), 0f);

                    curtainFromAnotherR = curtain(2);
                    rightGroup.addActor(curtainFromAnotherR);
                    PositionUtil.setAnchor(curtainFromAnotherR, Align.topLeft, getXOffset(curtainFromAnotherR), 0f);
                  }
                }
            ),
            Actions.delay(duration),
            Actions.run(
                new Runnable() {

                  @Override
                  public void run() {

                    curtainFromAnother.setVisible(false);
                    curtainFromAnotherR.setVisible(false);

                    if (withMy) {
                      rope0.setVisible(false);
                      my1.setVisible(false);

                      rope1 = new AtlasImage(atlas.findRegions(ROPE).get(1));
                      addActor(rope1);
                      rope1.setScale(SCALE);
                      PositionUtil.setAnchor(rope1, Align.top, -(RootStage.GAME_WIDTH / 4f), 0f);

                      my2 = new AtlasImage(atlas.findRegions(MY).get(2));
                      addActor(my2);
                      my2.setScale(SCALE);
                      myX -= (my2.getWidth() * my2.getScaleX()) * 0.95f;
                      // From this step on, jumpingMy adds back a small amount after each move (14
                      // here, then 16 and 18), so the figure moves less than 0.95 of a frame width
                      // per step.
                      myX += frameSize;
                      PositionUtil.setAnchor(my2, Align.center, myX, MY_Y);
                    }

                    // Curtain frame 3 replaces frame 2 on both halves.
                    curtain1 = curtain(3);
                    leftGroup.addActor(curtain1);
                    PositionUtil.setAnchor(curtain1, Align.topLeft, getXOffset(curtain1), 0f);

                    curtainR1 = curtain(3);
                    rightGroup.addActor(curtainR1);
                    PositionUtil.setAnchor(curtainR1, Align.topLeft, getXOffset(curtainR1), 0f);
                  }
                }
            ),
            Actions.delay(duration),
            Actions.run(
                new Runnable() {

                  @Override
                  public void run() {

                    curtain1.setVisible(false);
                    curtainR1.setVisible(false);

                    if (withMy) {
                      rope1.setVisible(false);
                      my2.setVisible(false);

                      rope2 = new AtlasImage(atlas.findRegions(ROPE).get(2));
                      addActor(rope2);
                      rope2.setScale(SCALE);
                      float widthRope2 = rope2.getWidth() * rope2.getScaleX();
                      PositionUtil.setAnchor(rope2, Align.top, -((RootStage.GAME_WIDTH / 4f) - widthRope2), 0f);

                      my3 = new AtlasImage(atlas.findRegions(MY).get(3));
                      addActor(my3);
                      my3.setScale(SCALE);
                      myX -= (my3.getWidth() * my3.getScaleX()) * 0.95f;
                      myX += frameSize + 2;
                      PositionUtil.setAnchor(my3, Align.center, myX, MY_Y);
                    }

                    // Frame 4 is the last curtain frame to appear; it stays visible until the step
                    // that brings frame 2 back.
                    curtain2 = curtain(4);
                    leftGroup.addActor(curtain2);
                    PositionUtil.setAnchor(curtain2, Align.topLeft, getXOffset(curtain2), 0f);

                    curtainR2 = curtain(4);
                    rightGroup.addActor(curtainR2);
                    PositionUtil.setAnchor(curtainR2, Align.topLeft, getXOffset(curtainR2), 0f);
                  }
                }
            ),
            Actions.delay(duration),
            Actions.run(
                new Runnable() {

                  @Override
                  public void run() {

                    // The curtain no longer changes from here until near the end; when withMy is
                    // false this step and the next ones do nothing but keep the timing.
                    if (withMy) {
                      rope2.setVisible(false);
                      my3.setVisible(false);

                      rope3 = new AtlasImage(atlas.findRegions(ROPE).get(3));
                      addActor(rope3);
                      rope3.setScale(SCALE);
                      float widthRope3 = rope3.getWidth() * rope3.getScaleX();
                      PositionUtil.setAnchor(rope3, Align.top, -((RootStage.GAME_WIDTH / 4f) - widthRope3 * 12f / 13f) - 7, 0f);
                      // my2 is reused instead of a new frame: it moves further left and is shown
                      // again.
                      myX -= (my2.getWidth() * my2.getScaleX()) * 0.95f;
                      myX += frameSize + 4;
                      PositionUtil.setAnchor(my2, Align.center, myX, MY_Y);
                      my2.setVisible(true);
                    }
                  }
                }
            ),
            Actions.delay(duration),
            Actions.run(
                new Runnable() {

                  @Override
                  public void run() {

                    if (withMy) {
                      rope3.setVisible(false);
                      my2.setVisible(false);

                      rope4 = new AtlasImage(atlas.findRegions(ROPE).get(4));
                      addActor(rope4);
                      rope4.setScale(SCALE);
                      float widthRope4 = rope4.getWidth() * rope4.getScaleX();
                      // Like the other rope frames, rope4's x combines a quarter of the game width
                      // with a fraction of its own scaled width, here three quarters, plus a
                      // 2-pixel nudge.
                      PositionUtil.setAnchor(rope4, Align.top, -((RootStage.GAME_WIDTH / 4f) - widthRope4 * 3f / 4f) + 2, 0f);

                      my4 = new AtlasImage(atlas.findRegions(MY).get(4));
                      addActor(my4);
                      my4.setScale(SCALE);
                      myX -= (my4.getWidth() * my4.getScaleX()) * 0.95f;
                      myX += frameSize + 4;
                      PositionUtil.setAnchor(my4, Align.center, myX, MY_Y);
                    }
                  }
                }
            ),
            Actions.delay(duration),
            Actions.run(
                new Runnable() {

                  @Override
                  public void run() {

                    if (withMy) {
                      rope4.setVisible(false);
                      my4.setVisible(false);

                      rope5 = new AtlasImage(atlas.findRegions(ROPE).get(5));
                      addActor(rope5);
                      rope5.setScale(SCALE);
                      float widthRope5 = rope5.getWidth() * rope5.getScaleX();
                      // Unlike the other rope frames, this one is measured from a fifth of the
                      // game width instead of a quarter.
                      PositionUtil.setAnchor(rope5, Align.top, -((RootStage.GAME_WIDTH / 5f) - widthRope5 * 15f / 32f), 0f);

                      my5 = new AtlasImage(atlas.findRegions(MY).get(5));
                      addActor(my5);
                      my5.setScale(SCALE);

                      // my5 is anchored at the current myX without moving the figure further.
                      PositionUtil.setAnchor(my5, Align.center, myX, MY_Y);
                    }
                  }
                }
            ),
            closedCurtainAction(),
            Actions.delay(duration),
            Actions.run(
                new Runnable() {

                  // Runs one delay after closedCurtainAction; because the sequence acts that
                  // action first, a custom action finishes before this delay starts.
                  @Override
                  public void run() {

                    if (withMy) {
                      my5.setVisible(false);

                      my6 = new AtlasImage(atlas.findRegions(MY).get(6));
                      addActor(my6);
                      my6.setScale(SCALE);

                      // my6 ignores myX: it is anchored at an x offset of 0 and 100 above the
                      // other frames, and the jump sound plays with it.
                      PositionUtil.setAnchor(my6, Align.center, 0, MY_Y + 100f);
                      rootStage.seManager.play("se/jump.wav");
                    }
                  }
                }
            ),
            Actions.delay(duration),
            Actions.run(
                new Runnable() {

                  @Override
                  public void run() {

                    if (withMy) {
                      my6.setVisible(false);
                      rope5.setVisible(false);

                      rope6 = new AtlasImage(atlas.findRegions(ROPE).get(6));
                      addActor(rope6);
                      rope6.setScale(SCALE);
                      float widthRope6 = rope6.getWidth() * rope6.getScaleX();
                      // Rope frame 6 uses a little more than its full scaled width (33/32) in its
                      // offset, plus the same 2-pixel nudge as rope4.
                      PositionUtil.setAnchor(rope6, Align.top, -((RootStage.GAME_WIDTH / 4f) - widthRope6 * 33f / 32f) + 2, 0f);
                    }
                  }
                }
            ),
            Actions.delay(duration),
            Actions.run(
                new Runnable() {

                  @Override
                  public void run() {

                    if (withMy) {
                      rope6.setVisible(false);

                      rope7 = new AtlasImage(atlas.findRegions(ROPE).get(7));
                      addActor(rope7);
                      rope7.setScale(SCALE);
                      float widthRope7 = rope7.getWidth() * rope7.getScaleX();
                      float offset = 1f / 2;
                      float widthRope7Corrected = widthRope7 * (1f - offset);
                      // Only half of rope7's scaled width enters the offset, followed by a nudge
                      // of 27; the pull sound plays with this frame.
                      PositionUtil.setAnchor(rope7, Align.top, -((RootStage.GAME_WIDTH / 4f) - widthRope7Corrected) + 27, 0f);

                      rootStage.seManager.play("se/pull.wav");
                    }
                  }
                }
            ),
            Actions.delay(duration),
            Actions.run(
                new Runnable() {

                  @Override
                  public void run() {

                    if (withMy) {
                      rope7.setVisible(false);

                      rope8 = new AtlasImage(atlas.findRegions(ROPE).get(8));
                      addActor(rope8);
                      rope8.setScale(SCALE);
                      float widthRope8 = rope8.getWidth() * rope8.getScaleX();
                      // Rope frame 8 is shifted the other way, adding an eighth of its scaled
                      // width to the quarter of the game width.
                      PositionUtil.setAnchor(rope8, Align.top, -((RootStage.GAME_WIDTH / 4f) + widthRope8 * 1f / 8f), 0f);
                    }
                  }
                }
            ),
            Actions.delay(duration),
            Actions.run(
                new Runnable() {

                  @Override
                  public void run() {

                    // Curtain frame 4 and the ribbon are hidden while frame 2 comes back, starting
                    // the reverse playback; rope9, the last rope frame, is left visible.
                    curtain2.setVisible(false);
                    curtainR2.setVisible(false);
                    if (ribbon != null) ribbon.setVisible(false);

                    if (withMy) {
                      rope8.setVisible(false);

                      rope9 = new AtlasImage(atlas.findRegions(ROPE).get(9));
                      addActor(rope9);
                      rope9.setScale(SCALE);
                      float widthRope9 = rope9.getWidth() * rope9.getScaleX();
                      PositionUtil.setAnchor(rope9, Align.top, -((RootStage.GAME_WIDTH / 4f) + widthRope9 * 73f / 128f) - 4, 0f);
                    }

                    curtainFromAnother.setVisible(true);
                    curtainFromAnotherR.setVisible(true);
                  }
                }
            ),
            Actions.delay(duration),
            Actions.run(
                new Runnable() {

                  @Override
                  public void run() {

                    curtainFromAnother.setVisible(false);
                    curtainFromAnotherR.setVisible(false);
                    // Curtain frame 1 returns on both halves before onOpenAnimation is called.
                    curtain0.setVisible(true);
                    curtainR0.setVisible(true);
                    onOpenAnimation();
                  }
                }
            ),
            Actions.delay(duration),
            Actions.run(
                new Runnable() {

                  @Override
                  public void run() {

                    // The completion hook runs while the component is still attached; remove()
                    // then detaches it from its parent, which ends the animation.
                    onOpenAnimationComplete();
                    remove();
                  }
                }
            )
        )
    );
  }

  /**
   * Running timeline: the same curtain frames as jumpingMy, but the figure cycles through my0 to
   * my3 and back while only rope frames 0 to 5 are used. Every figure move subtracts the full 0.95
   * of a scaled frame width, with no frameSize correction. It reads the figure atlas without a
   * withMy check, so it relies on withMyRunningThrough setting both flags.
   */
  private void runningMy() {
    // Eleven moves follow; if every figure frame were 84 wide on screen, each would move 79.8 and
    // myX would end at 510 - 877.8 = -367.8.
    myX = 510f;
    // Non-null here, because runThrough is only set together with withMy.
    final TextureAtlas atlas = withMy ? rootStage.assetManager.get(TextureAtlasConstants.ROULETTE_MY, TextureAtlas.class) : null;

    setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT);
    final Group rightGroup = new Group();
    rightGroup.setScale(-1, 1);
    rightGroup.setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT);
    addActor(rightGroup);
    PositionUtil.setCenter(rightGroup, 0, 0);

    final Group leftGroup = new Group();
    leftGroup.setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT);
    addActor(leftGroup);
    PositionUtil.setCenter(leftGroup, 0, 0);
    addAction(
        Actions.sequence(
            Actions.run(
                new Runnable() {

                  @Override
                  public void run() {

                    // Unlike jumpingMy, the figure's first frame is created without checking
                    // withMy.
                    my0 = new AtlasImage(atlas.findRegions(MY).get(0));
                    addActor(my0);
                    my0.setScale(SCALE);
                    PositionUtil.setAnchor(my0, Align.center, myX, MY_Y);

                    curtain0 = curtain(1);
                    leftGroup.addActor(curtain0);
                    PositionUtil.setAnchor(curtain0, Align.topLeft, getXOffset(curtain0), 0f);

                    curtainR0 = curtain(1);
                    rightGroup.addActor(curtainR0);
                    PositionUtil.setAnchor(curtainR0, Align.topLeft, getXOffset(curtainR0), 0f);

                    // The ribbon is rebuilt inside the first step, replacing the one built in init,
                    // so it appears on the first act of the sequence.
                    if (ribbon != null) ribbon.remove();
                    // The new ribbon is added after the curtain groups and my0, so it is drawn
                    // above them but below every frame added in later steps.
                    ribbon = new AtlasImage(rootStage.assetManager.get(TextureAtlasConstants.ROULETTE_ANIMATION, TextureAtlas.class).findRegion(RIBBON));
                    float scale = RootStage.GAME_WIDTH / ribbon.getWidth();
                    ribbon.setScale(scale);
                    addActor(ribbon);
                    PositionUtil.setAnchor(ribbon, Align.top, 0f, 100f);
                    ribbon.addAction(
                        Actions.sequence(
                            Actions.delay(duration, Actions.moveBy(0f, -50f, duration * 2, Interpolation.bounce))
                        )
                    );
                  }
                }
            ),
            Actions.delay(duration),
            Actions.run(
                new Runnable() {

                  @Override
                  public void run() {

                    curtain0.setVisible(false);
                    curtainR0.setVisible(false);

                    my0.setVisible(false);

                    rope0 = new AtlasImage(atlas.findRegions(ROPE).get(0));
                    addActor(rope0);
                    rope0.setScale(SCALE);
                    float widthRope0 = rope0.getWidth() * rope0.getScaleX();
                    PositionUtil.setAnchor(rope0, Align.top, -((RootStage.GAME_WIDTH / 4f) + widthRope0 / 4f), 0f);

                    my1 = new AtlasImage(atlas.findRegions(MY).get(1));
                    addActor(my1);
                    my1.setScale(SCALE);
                    myX -= (my1.getWidth() * my1.getScaleX()) * 0.95f;
                    PositionUtil.setAnchor(my1, Align.center, myX, MY_Y);

                    curtainFromAnother = curtain(2);
                    leftGroup.addActor(curtainFromAnother);
                    PositionUtil.setAnchor(curtainFromAnother, Align.topLeft, getXOffset(curtainFromAnother), 0f);

                    curtainFromAnotherR = curtain(2);
                    rightGroup.addActor(curtainFromAnotherR);
                    PositionUtil.setAnchor(curtainFromAnotherR, Align.topLeft, getXOffset(curtainFromAnotherR), 0f);
                  }
                }
            ),
            Actions.delay(duration),
            Actions.run(
                new Runnable() {

                  @Override
                  public void run() {

                    curtainFromAnother.setVisible(false);
                    curtainFromAnotherR.setVisible(false);

                    rope0.setVisible(false);
                    my1.setVisible(false);

                    rope1 = new AtlasImage(atlas.findRegions(ROPE).get(1));
                    addActor(rope1);
                    rope1.setScale(SCALE);
                    PositionUtil.setAnchor(rope1, Align.top, -(RootStage.GAME_WIDTH / 4f), 0f);

                    my2 = new AtlasImage(atlas.findRegions(MY).get(2));
                    addActor(my2);
                    my2.setScale(SCALE);
                    myX -= (my2.getWidth() * my2.getScaleX()) * 0.95f;
                    // No frameSize correction here, unlike the matching jumpingMy step.
                    PositionUtil.setAnchor(my2, Align.center, myX, MY_Y);

                    curtain1 = curtain(3);
                    leftGroup.addActor(curtain1);
                    PositionUtil.setAnchor(curtain1, Align.topLeft, getXOffset(curtain1), 0f);

                    curtainR1 = curtain(3);
                    rightGroup.addActor(curtainR1);
                    PositionUtil.setAnchor(curtainR1, Align.topLeft, getXOffset(curtainR1), 0f);
                  }
                }
            ),
            Actions.delay(duration),
            Actions.run(
                new Runnable() {

                  @Override
                  public void run() {

                    curtain1.setVisible(false);
                    curtainR1.setVisible(false);

                    rope1.setVisible(false);
                    my2.setVisible(false);

                    rope2 = new AtlasImage(atlas.findRegions(ROPE).get(2));
                    addActor(rope2);
                    rope2.setScale(SCALE);
                    float widthRope2 = rope2.getWidth() * rope2.getScaleX();
                    PositionUtil.setAnchor(rope2, Align.top, -((RootStage.GAME_WIDTH / 4f) - widthRope2), 0f);

                    my3 = new AtlasImage(atlas.findRegions(MY).get(3));
                    addActor(my3);
                    my3.setScale(SCALE);
                    myX -= (my3.getWidth() * my3.getScaleX()) * 0.95f;
                    PositionUtil.setAnchor(my3, Align.center, myX, MY_Y);

                    curtain2 = curtain(4);
                    leftGroup.addActor(curtain2);
                    PositionUtil.setAnchor(curtain2, Align.topLeft, getXOffset(curtain2), 0f);

                    curtainR2 = curtain(4);
                    rightGroup.addActor(curtainR2);
                    PositionUtil.setAnchor(curtainR2, Align.topLeft, getXOffset(curtainR2), 0f);
                  }
                }
            ),
            Actions.delay(duration),
            Actions.run(
                new Runnable() {

                  @Override
                  public void run() {

                    rope2.setVisible(false);
                    my3.setVisible(false);

                    rope3 = new AtlasImage(atlas.findRegions(ROPE).get(3));
                    addActor(rope3);
                    rope3.setScale(SCALE);
                    float widthRope3 = rope3.getWidth() * rope3.getScaleX();
                    // Same fraction as rope3 in jumpingMy, but without its -7 nudge.
                    PositionUtil.setAnchor(rope3, Align.top, -((RootStage.GAME_WIDTH / 4f) - widthRope3 * 12f / 13f), 0f);

                    // From here the figure frames are reused in the order my2, my1, my0, my1, my2,
                    // my3, my2, my1; each step hides the previous frame, moves the next one left
                    // and shows it.
                    myX -= (my2.getWidth() * my2.getScaleX()) * 0.95f;
                    PositionUtil.setAnchor(my2, Align.center, myX, MY_Y);
                    my2.setVisible(true);
                  }
                }
            ),
            Actions.delay(duration),
            Actions.run(
                new Runnable() {

                  @Override
                  public void run() {

                    rope3.setVisible(false);
                    my2.setVisible(false);

                    rope4 = new AtlasImage(atlas.findRegions(ROPE).get(4));
                    addActor(rope4);
                    rope4.setScale(SCALE);
                    float widthRope4 = rope4.getWidth() * rope4.getScaleX();
                    // Same fraction as rope4 in jumpingMy, but without its 2-pixel nudge.
                    PositionUtil.setAnchor(rope4, Align.top, -((RootStage.GAME_WIDTH / 4f) - widthRope4 * 3f / 4f), 0f);

                    myX -= (my1.getWidth() * my1.getScaleX()) * 0.95f;
                    PositionUtil.setAnchor(my1, Align.center, myX, MY_Y);
                    my1.setVisible(true);
                  }
                }
            ),
            Actions.delay(duration),
            Actions.run(
                new Runnable() {

                  @Override
                  public void run() {

                    rope4.setVisible(false);
                    my1.setVisible(false);

                    rope5 = new AtlasImage(atlas.findRegions(ROPE).get(5));
                    addActor(rope5);
                    rope5.setScale(SCALE);
                    float widthRope5 = rope5.getWidth() * rope5.getScaleX();
                    // rope5 is the last rope frame in this timeline; it is placed here and later
                    // only moved, never hidden.
                    PositionUtil.setAnchor(rope5, Align.top, -((RootStage.GAME_WIDTH / 5f) - widthRope5 * 15f / 32f), 0f);

                    myX -= (my1.getWidth() * my0.getScaleX()) * 0.95f;
                    PositionUtil.setAnchor(my0, Align.center, myX, MY_Y);
                    my0.setVisible(true);
                  }
                }
            ),
            closedCurtainAction(),
            Actions.delay(duration),
            Actions.run(
                new Runnable() {

                  @Override
                  public void run() {
                    // withMy is always true in this timeline, so this check never skips the step.
                    if (withMy) {
                      my0.setVisible(false);

                      myX -= (my1.getWidth() * my1.getScaleX()) * 0.95f;
                      PositionUtil.setAnchor(my1, Align.center, myX, MY_Y);
                      my1.setVisible(true);
                    }
                  }
                }
            ),
            Actions.delay(duration),
            Actions.run(
                new Runnable() {

                  @Override
                  public void run() {

                    my1.setVisible(false);

                    // The figure keeps walking while the curtain holds frame 4; these steps change
                    // only figure frames.
                    myX -= (my2.getWidth() * my2.getScaleX()) * 0.95f;
                    PositionUtil.setAnchor(my2, Align.center, myX, MY_Y);
                    my2.setVisible(true);
                  }
                }
            ),
            Actions.delay(duration),
            Actions.run(
                new Runnable() {

                  @Override
                  public void run() {

                    my2.setVisible(false);

                    myX -= (my3.getWidth() * my3.getScaleX()) * 0.95f;
                    PositionUtil.setAnchor(my3, Align.center, myX, MY_Y);
                    my3.setVisible(true);
                  }
                }
            ),
            Actions.delay(duration),
            Actions.run(
                new Runnable() {

                  @Override
                  public void run() {

                    my3.setVisible(false);

                    myX -= (my2.getWidth() * my2.getScaleX()) * 0.95f;
                    PositionUtil.setAnchor(my2, Align.center, myX, MY_Y);
                    my2.setVisible(true);
                  }
                }
            ),
            Actions.delay(duration),
            Actions.run(
                new Runnable() {

                  @Override
                  public void run() {

                    my2.setVisible(false);

                    curtain2.setVisible(false);
                    curtainR2.setVisible(false);
                    if (ribbon != null) ribbon.setVisible(false);

                    // While curtain frame 2 returns and the ribbon is hidden, rope5 keeps its x
                    // and gets half its scaled height as its y offset.
                    float widthRope5 = rope5.getWidth() * rope5.getScaleX();
                    float heightRope5 = rope5.getHeight() * rope5.getScaleY();
                    PositionUtil.setAnchor(rope5, Align.top, -((RootStage.GAME_WIDTH / 5f) - widthRope5 * 15f / 32f), heightRope5 / 2f);

                    curtainFromAnother.setVisible(true);
                    curtainFromAnotherR.setVisible(true);

                    // my1 is the last figure frame shown; like rope5, it stays visible until the
                    // component is removed.
                    myX -= (my1.getWidth() * my1.getScaleX()) * 0.95f;
                    PositionUtil.setAnchor(my1, Align.center, myX, MY_Y);
                    my1.setVisible(true);
                  }
                }
            ),
            Actions.delay(duration),
            Actions.run(
                new Runnable() {

                  @Override
                  public void run() {

                    curtainFromAnother.setVisible(false);
                    curtainFromAnotherR.setVisible(false);
                    curtain0.setVisible(true);
                    // Curtain frame 1 returns on both halves before onOpenAnimation is called,
                    // matching the end of jumpingMy.
                    curtainR0.setVisible(true);

                    onOpenAnimation();
                  }
                }
            ),
            Actions.delay(duration),
            Actions.run(
                new Runnable() {

                  @Override
                  public void run() {

                    // Same ending as jumpingMy: the completion hook runs first, then the component
                    // detaches itself.
                    onOpenAnimationComplete();
                    remove();
                  }
                }
            )
        )
    );
  }
}
