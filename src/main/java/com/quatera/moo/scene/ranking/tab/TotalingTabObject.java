/*
 * Builds the fixed content of the ranking totals tab. On the left, a label and a rank text sit
 * over a wavy strip; on the right, an icon and the user's event point total sit over a tinted
 * strip. Below come a banner with a title, a map image with a caption, and two bottom decorations.
 * Everything is created in init in the order ranking, map, under, and since a libGDX group draws
 * children in the order added, later pieces draw over earlier ones. The point total is read from
 * game data only at that time.
 */
package com.quatera.moo.scene.ranking.tab;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.BoldEdgingTextObject;
import com.quatera.moo.component.CharaImage;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.WavyRectObject;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.scene.ranking.AbstractTabContent;
import com.quatera.moo.scene.ranking.RankingEventScene;

public class TotalingTabObject extends AbstractTabContent {

	BoldEdgingTextObject rankingText;
	BoldEdgingTextObject rankingPoint;
	CharaImage charaImage;

	public TotalingTabObject(RankingEventScene rankingEventScene, Group group) {
		super(rankingEventScene, group);
	}

	@Override
	public void init() {
		initRanking();
		initMap();
		initUnder();
		refresh();
	}

	@Override
	public void onShowScene() {
	}

	public void refresh() {
	}

	@Override
	public String getTabName() {
		return LocalizeHolder.INSTANCE.getText("ranking_event07","");
	}

	private void initRanking() {
		// Rect
		final TextureAtlas atlas = this.scene.rootStage.assetManager.get("image/common.txt");
		WavyRectObject wavyRect = new WavyRectObject(this.scene.rootStage);
		// Sized 640 by 100 and then scaled by 0.5, so the strip appears 320 by 50; centred 170
		// left of the middle, it spans roughly -330 to -10.
		wavyRect.setSize(640,100);
		addActor(wavyRect);
		PositionUtil.setCenter(wavyRect, -170,80);
		wavyRect.setScale(0.5f);

		// TextObject
		String text = LocalizeHolder.INSTANCE.getText("ranking_event02");
		TextObject to = new TextObject(this.scene.rootStage,256,32);
		autoDisposables.add(to);
		to.setColor(Color.BLACK);
		to.setFont(1);
		to.setText(text,24,4,-1);
		addActor(to);
		// These positions are offsets from the tab's centre with different alignments. The label's
		// left edge sits 320 left of centre and the rank text's right edge 20 left of centre, so
		// both lie inside the left strip's span of -330 to -10.
		to.setPosition(getWidth()/2 - 320, getHeight()/2 + 80,Align.left);

		// Rank
		text = LocalizeHolder.INSTANCE.getText("ranking_event14");
		rankingText = new BoldEdgingTextObject(this.scene.rootStage,256,32);
		autoDisposables.add(rankingText);
		rankingText.setColor(TEXT_RED_COLOR);
		rankingText.setEdgeColor(Color.WHITE);
		rankingText.setFont(1);
		rankingText.setText(text,24,8,-1);
		addActor(rankingText);
		rankingText.setPosition(getWidth()/2 -20, getHeight()/2 + 80,Align.right);

		// Rect
		wavyRect = new WavyRectObject(this.scene.rootStage);
		wavyRect.setSize(640,100);
		addActor(wavyRect);
		// Only the right strip is tinted, a pale red; the left one keeps its default colour.
		wavyRect.setColor(0.98039216f,0.78431374f,0.78431374f,1);
		PositionUtil.setCenter(wavyRect, 170,80);
		wavyRect.setScale(0.5f);

		// Icon
		AtlasImage chest = new AtlasImage(atlas.findRegion("top_button_event"));
		addActor(chest);
		PositionUtil.setCenter(chest, 50,80);
		chest.setScale(0.5f);

		// Point
		final int point = this.scene.rootStage.gameData.userData.ranking_event_data.point;
		// Formats the point total, as read at this moment, into the localized text. Its right edge
		// then goes 320 right of centre, just inside the strip's end at 330.
		text = LocalizeHolder.INSTANCE.getText("ranking_event18",point);
		rankingPoint = new BoldEdgingTextObject(this.scene.rootStage,256,32);
		autoDisposables.add(rankingPoint);
		rankingPoint.setColor(TEXT_RED_COLOR);
		rankingPoint.setEdgeColor(Color.WHITE);
		rankingPoint.setFont(1);
		rankingPoint.setText(text,28,8,-1);
		addActor(rankingPoint);
		rankingPoint.setPosition(getWidth()/2 + 320, getHeight()/2 + 80,Align.right);
	}

	private void initMap(){
		final TextureAtlas atlas = this.scene.rootStage.assetManager.get("image/event.txt");
		AtlasImage atlasImage = new AtlasImage(atlas.findRegion("limiteve_banner01"));
		addActor(atlasImage);
		PositionUtil.setCenter(atlasImage, 0,180);
		// Scaling by target width over region width makes the banner render 770 wide whatever the
		// region's size; for example, a 385-wide region gets scale 2. The map below uses the same
		// method for a width of 720.
		atlasImage.setScale(770f / atlasImage.getWidth());
		atlasImage = new AtlasImage(atlas.findRegion(getLangResourceName("limiteve_tex02")));
		addActor(atlasImage);
		PositionUtil.setCenter(atlasImage, 0,170);
		atlasImage.setScale(0.8f);
		atlasImage = new AtlasImage(atlas.findRegion("limiteve_map"));
		addActor(atlasImage);
		PositionUtil.setCenter(atlasImage, 0,-50);
		atlasImage.setScale(720f / atlasImage.getWidth());

		// TextObject
		final String text = LocalizeHolder.INSTANCE.getText("ranking_event15");
		// Added after the map and centred at the same offset, so the caption draws over the map
		// image; the 1024-wide texture leaves room for a long localized line.
		BoldEdgingTextObject to = new BoldEdgingTextObject(this.scene.rootStage,1024,32);
		autoDisposables.add(to);
		to.setColor(TEXT_BLUE_COLOR);
		to.setEdgeColor(Color.WHITE);
		to.setFont(1);
		to.setText(text,22,0,-1);
		addActor(to);
		PositionUtil.setCenter(to, 0, -50);
	}

	private void initUnder(){
		final TextureAtlas atlas = this.scene.rootStage.assetManager.get("image/event.txt");

		// Deco
		AtlasImage deco = new AtlasImage(atlas.findRegion("limiteve_deco01"));
		addActor(deco);
		// The two decorations mirror each other, anchored to the bottom edge 250 left and right of
		// centre and raised by 10.
		PositionUtil.setAnchor(deco, Align.bottom, -250, 10);
		deco.setScale(0.8f);
		deco = new AtlasImage(atlas.findRegion("limiteve_deco02"));
		addActor(deco);
		PositionUtil.setAnchor(deco, Align.bottom, 250, 10);
		deco.setScale(0.8f);
	}
}
