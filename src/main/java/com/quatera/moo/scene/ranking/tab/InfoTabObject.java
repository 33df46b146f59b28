/*
 * Builds the information tab of the ranking event scene. The top part is a banner with a title
 * image for the current language, followed by a map with the event start time printed over it. Two
 * decorations are pinned to the bottom edge. init builds the top part, then the bottom part, then
 * calls refresh. Every image comes from the event atlas, which must already be loaded in the
 * stage's asset manager.
 */
package com.quatera.moo.scene.ranking.tab;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.BoldEdgingTextObject;
import com.quatera.moo.component.CharaImage;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.logic.DatetimeUtils;
import com.quatera.moo.scene.ranking.AbstractTabContent;
import com.quatera.moo.scene.ranking.RankingEventScene;

public class InfoTabObject extends AbstractTabContent {
  public InfoTabObject(RankingEventScene scene, Group parentGroup) {
    super(scene, parentGroup);
  }

  @Override
  public void init() {
    initMap();
    initUnder();
    refresh();
  }

  @Override
  public void onShowScene() {

  }

  @Override
  public String getTabName() {
    // The tab label takes no parameter, so an empty string fills the template argument.
    return LocalizeHolder.INSTANCE.getText("ranking_event07", "");
  }

  private void initMap() {
    TextureAtlas atlas = scene.rootStage.assetManager.get("image/event.txt");
    AtlasImage image = new AtlasImage(atlas.findRegion("limiteve_banner01"));
    addActor(image);
    PositionUtil.setCenter(image, 0, 180);
    // The banner is scaled uniformly so that its width becomes 770. For example, a region 385 wide
    // gets a scale of 2.
    image.setScale(770f / image.getWidth());
    AtlasImage image2 = new AtlasImage(atlas.findRegion(getLangResourceName("limiteve_tex06")));
    addActor(image2);
    PositionUtil.setCenter(image2, 0, 170);
    image2.setScale(0.8f);
    AtlasImage image3 = new AtlasImage(atlas.findRegion("limiteve_map"));
    addActor(image3);
    PositionUtil.setCenter(image3, 0, -50);
    // The map is scaled to a width of 720 in the same way. Its center is at y -50, the same height
    // as the start text added below, so the text sits on top of the map.
    image3.setScale(720f / image3.getWidth());

    // The event start is a millisecond timestamp formatted in the stage's time zone, in the same
    // pattern that EventEndTime uses for the end time.
    String start = DatetimeUtils.formatDateAsMilliSec("MM/dd HH:mm", scene.rootStage.environment.getTimeZone(), scene.rankingEventInfo.start);
    String text = LocalizeHolder.INSTANCE.getText("ranking_event17", start);
    BoldEdgingTextObject startText = new BoldEdgingTextObject(scene.rootStage, 1024, 32);
    // The start text is registered in autoDisposables alongside the tab's other disposable
    // objects.
    autoDisposables.add(startText);
    startText.setColor(TEXT_BLUE_COLOR);
    startText.setEdgeColor(Color.WHITE);
    startText.setFont(1);
    startText.setText(text, 22, 0, -1);
    addActor(startText);
    PositionUtil.setCenter(startText, 0, -50);
  }

  private void initUnder() {
    TextureAtlas atlas = scene.rootStage.assetManager.get("image/event.txt");
    AtlasImage image4 = new AtlasImage(atlas.findRegion("limiteve_deco03"));
    addActor(image4);
    // The two decorations mirror each other: each is anchored by its bottom edge 10 above the
    // bottom, one 250 left of center and the other 250 right.
    PositionUtil.setAnchor(image4, Align.bottom, -250, 10);
    image4.setScale(0.8f);
    AtlasImage image5 = new AtlasImage(atlas.findRegion("limiteve_deco02"));
    addActor(image5);
    PositionUtil.setAnchor(image5, Align.bottom, 250, 10);
    image5.setScale(0.8f);
  }

  CharaImage charaImage;
  BoldEdgingTextObject rankingPoint;
  BoldEdgingTextObject rankingText;

  public void refresh() {
  }
}
