/*
 * Renders one ranking entry, made of a wavy background with shadow, rank text, icon, name, an
 * optional follow button and a points badge. The constructor only stores data and sets the size.
 * init creates wavyBg and schedules the rest of the content to be built after delay seconds
 * through a Runnable action, which lets a list stagger its rows. Text and background objects go
 * into autoDisposables, which dispose releases. The row disposes itself when it is removed from
 * its parent. setColor forwards to wavyBg, so it must not be called before init.
 */
package com.quatera.moo.scene.grokeevent.tab;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.BoldEdgingTextObject;
import com.quatera.moo.component.FollowButton;
import com.quatera.moo.component.GeneralIcon;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.WavyRectObject;
import com.quatera.moo.constant.Lang;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.scene.grokeevent.AbstractTabContent;
import com.quatera.moo.scene.grokeevent.FollowUnfollowExecutor;
import com.quatera.moo.scene.grokeevent.GrokeEventConstants;
import com.quatera.moo.scene.grokeevent.model.RankerModel;

public class RankingRow extends AbstractComponent {

  final RootStage rootStage;
  final AbstractTabContent parent;
  final RankerModel ranker;
  private FollowButton followButton;

  /**
   * Holds the backgrounds and text objects; the images, icon and follow button are not tracked
   * here.
   */
  Array<Disposable> autoDisposables = new Array<>();
  WavyRectObject wavyBg;
  private final float delay;


  public RankingRow(RootStage rootStage, AbstractTabContent parent, RankerModel ranker, float delay) {
    this.rootStage = rootStage;
    this.parent = parent;
    this.ranker = ranker;
    // The 750x50 size is the frame that the delayed layout positions every child against.
    setSize(750, 50);
    this.delay = delay;
  }

  @Override
  public void init() {
    wavyBg = new WavyRectObject(rootStage);
    autoDisposables.add(wavyBg);
    // Nothing but wavyBg exists until the delay has elapsed and the action runs.
    addAction(Actions.delay(delay, Actions.run(createAction())));
  }

  @Override
  public void setColor(float r, float g, float b, float a) {
    super.setColor(r, g, b, a);
    // wavyBg is created in init, so calling this earlier throws NullPointerException.
    wavyBg.setColor(r, g, b, a);
  }

  @Override
  public void setColor(Color color) {
    super.setColor(color);
    wavyBg.setColor(color);
  }

  @Override
  protected void setParent(Group parent) {
    super.setParent(parent);
    // A null parent means removal from the stage tree, which releases everything in
    // autoDisposables.
    if(parent == null){
      dispose();
    }
  }

  @Override
  public void dispose() {
    for(Disposable d : autoDisposables){
      d.dispose();
    }
  }

  /**
   * Null until the delayed build has run, and it stays null on the player's own row.
   */
  FollowButton getFollowButton() {
    return followButton;
  }

  String getCode() {
    return ranker.code;
  }

  private Runnable createAction() {
    return new Runnable() {
      @Override
      public void run() {
        WavyRectObject shadowBg = new WavyRectObject(rootStage);
        autoDisposables.add(shadowBg);
        addActor(shadowBg);
        addActor(wavyBg);
        // Both backgrounds are sized at twice the row and scaled by 0.5, so they cover exactly
        // 750x50 on screen.
        shadowBg.setSize(getWidth() * 2, getHeight() * 2);
        wavyBg.setSize(getWidth() * 2, getHeight() * 2);
        shadowBg.setScale(0.5f);
        wavyBg.setScale(0.5f);
        shadowBg.setColor(0, 0, 0, 0.5f);
        // The black half-transparent copy offset by (3,-3) serves as the shadow; it was added
        // before wavyBg so it draws beneath.
        shadowBg.setPosition(3, -3);

        TextObject rankText = new TextObject(rootStage, 128, 32);
        autoDisposables.add(rankText);
        rankText.setColor(Color.BLACK);
        // Thai text uses size 15 instead of 20.
        int fontSize = rootStage.gameData.sessionData.lang == Lang.TH ? 15 : 20;
        rankText.setText(parent.rankingText(ranker.rank), fontSize, 0, -1);
        addActor(rankText);
        rankText.setPosition(0, getHeight() / 2, Align.left);

        //social icon
        createSocialIcon();

        TextObject nameText = new TextObject(rootStage, 512, 64);
        autoDisposables.add(nameText);
        nameText.setColor(Color.BLACK);
        nameText.setText(ranker.name, 20, 4, 320);
        addActor(nameText);
        // Starts at x=185, to the right of the icon anchored at 115.
        nameText.setPosition(105f + 80f, getHeight() / 2, Align.left);

        createFollowButton();

        //points
        TextureAtlas commonAtlas = rootStage.assetManager.get("image/common.txt");
        TextureAtlas atlas = rootStage.assetManager.get("image/event.txt");
        AtlasImage pointBgShadow = new AtlasImage(atlas.findRegion("event_pt_base"));
        AtlasImage pointBg = new AtlasImage(atlas.findRegion("event_pt_base"));
        addActor(pointBgShadow);
        addActor(pointBg);
        // The shadow copies sit 3 units right and 3 below their images, matching the background
        // shadow offset.
        PositionUtil.setCenter(pointBgShadow, 253, -3);
        PositionUtil.setCenter(pointBg, 250, 0);
        pointBgShadow.setScale(0.7f);
        pointBg.setScale(0.7f);
        pointBgShadow.setColor(0, 0, 0, 0.5f);

        AtlasImage pointIconShadow = new AtlasImage(commonAtlas.findRegion("top_button_event"));
        AtlasImage pointIcon = new AtlasImage(commonAtlas.findRegion("top_button_event"));
        addActor(pointIconShadow);
        addActor(pointIcon);
        pointIconShadow.setScale(0.33f);
        pointIcon.setScale(0.33f);
        PositionUtil.setCenter(pointIconShadow, 203, -3);
        PositionUtil.setCenter(pointIcon, 200, 0);
        pointIconShadow.setColor(0, 0, 0, 0.5f);

        BoldEdgingTextObject pointText = new BoldEdgingTextObject(rootStage, 128, 32);
        autoDisposables.add(pointText);
        pointText.setColor(GrokeEventConstants.TEXT_RED_COLOR);
        pointText.setEdgeColor(Color.WHITE);
        pointText.setFont(1);
        // Points are shown as the plain integer, with no grouping separators.
        pointText.setText(Integer.toString(ranker.point), 20, 0, -1);
        addActor(pointText);
        PositionUtil.setCenter(pointText, 260, 0);
      }

      private void createSocialIcon() {
        GeneralIcon socialIcon = new GeneralIcon(rootStage, GeneralIcon.IconType.ICON, ranker.iconId, 0.8f, true);
        addActor(socialIcon);
        PositionUtil.setAnchor(socialIcon, Align.left, 115, 0);
      }

      private void createFollowButton() {
        // The player never gets a follow button on their own row, so getFollowButton returns null
        // for it.
        if (ranker.code.equals(rootStage.gameData.coreData.code)) return;

        FollowUnfollowExecutor executor = new FollowUnfollowExecutor(rootStage);
        followButton = new FollowButton(rootStage, ranker.code, executor);
        followButton.setScale(0.25f);
        addActor(followButton);
        PositionUtil.setCenter(followButton, 160f, 0f);
      }
    };
  }

}
