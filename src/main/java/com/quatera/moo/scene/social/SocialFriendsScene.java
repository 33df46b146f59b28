/*
 * Builds a full-screen friend list window over a layered, partly animated background. init sizes
 * the scene to its parent and loads the social and common atlases, then adds the background,
 * title, a wavy divider, a scrolling list of rows and a close button to the content layer. Scene2d
 * draws later actors over earlier ones, so this order sets the layering. The friends come from
 * getFriendsList, and each friend becomes a row from createRow holding a RowBg; all rows sit
 * top-down in one group that ScrollPaneV scrolls.
 */
package com.quatera.moo.scene.social;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.CloseButton;
import com.quatera.moo.component.FillRectObject;
import com.quatera.moo.component.ScrollPaneV;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.WavyBorderObject;
import com.quatera.moo.constant.ColorConstants;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SceneObject;
import com.quatera.moo.scene.social.model.FriendModel;

import java.util.Date;

public class SocialFriendsScene extends SceneObject {

	private static final String REGION = "common_window_tile";
	private static final float FONTSIZE_L = 28f;
	private static final float FONTSIZE_M = 22f;
	private static final float FONTSIZE_S = 18f;
	/**
	 * Vertical gap between rows; init adds it to ROW_HEIGHT to get an 82-unit step per row.
	 */
	static final int LINE_MARGIN = 10;
	private static final float SCROLL_WIDTH = 928f;
	private static final float SCROLL_HEIGHT = 470f;
	/**
	 * Row size shared by createRow and RowBg; 896 is 32 narrower than the 928-wide list group the
	 * rows sit in.
	 */
	public static final float ROW_WIDTH = 896f;
	public static final float ROW_HEIGHT = 72f;
	private TextureRegion region;
	private TextureAtlas socialAtlas;

	public SocialFriendsScene(RootStage rootStage) {
		super(rootStage);
	}

	@Override
	protected void init(Group contentLayer) {
		// Has to run before initBackGround, whose drifting image moves to getWidth() and would
		// otherwise target a stale width.
		setSize(getParent().getWidth(), getParent().getHeight());
		this.socialAtlas = rootStage.assetManager.get("image/social_1.txt", TextureAtlas.class);
		TextureAtlas common = rootStage.assetManager.get("image/common_1.txt", TextureAtlas.class);
		region = common.findRegion(REGION);

		initBackGround(contentLayer);

		{
			TextObject title = new TextObject(rootStage, 512, 64);
			autoDisposables.add(title);
			title.setFont(1);
			title.setText("友達リスト", 40f, 0, Color.WHITE, -1);
			title.setColor(1, 1, 1, 1);
			contentLayer.addActor(title);
			PositionUtil.setAnchor(title, Align.top, 0, -20f);;
		}
		{
			WavyBorderObject wavy = new WavyBorderObject(rootStage, RootStage.GAME_WIDTH, 79f);
			wavy.setColor(0, 0, 0, 0.15f);
			wavy.setFlip(false, true);
			contentLayer.addActor(wavy);
			PositionUtil.setAnchor(wavy, Align.top, 0f, -80f);
		}
		{
			Group linesGroup = new Group();


			Array<FriendModel> friendModels = getFriendsList();
			float y = 0;
			float ROW_HEIGHT_MARGIN = ROW_HEIGHT + LINE_MARGIN;
			// The list height is rows × 82, so ten friends give 820, taller than the 470 viewport,
			// which makes the pane scroll.
			linesGroup.setSize(SCROLL_WIDTH, ROW_HEIGHT_MARGIN * friendModels.size);
			for (FriendModel model : friendModels) {
				Group lineGroup = createRow(model);
				linesGroup.addActor(lineGroup);
				// Each row hangs y below the group's top-left corner: row 0 at 0, row 1 at -82,
				// row 2 at -164.
				PositionUtil.setAnchor(lineGroup, Align.topLeft, 0f, -y);
				y += ROW_HEIGHT_MARGIN;
			}
			ScrollPaneV scroll = new ScrollPaneV(rootStage, linesGroup);
			contentLayer.addActor(scroll);
			scroll.setSize(SCROLL_WIDTH, SCROLL_HEIGHT);
			PositionUtil.setCenter(scroll, 0, -40f);

		}

		{
			CloseButton btn = new CloseButton(rootStage) {
				@Override
				public void onClick() {
					SocialFriendsScene.this.closeScene();
				}
			};
			// Shrinks the button to 79% of whatever scale it starts with.
			btn.setScale(btn.getScaleX() * 0.79f);
			contentLayer.addActor(btn);
			PositionUtil.setAnchor(btn, Align.topRight, -5f, -5f);
		}
	}

	@Override
	protected void dispose() {

	}

	/**
	 * Stacks a solid colour fill, four illustration layers and a top wavy border. The second layer
	 * loops forever, so this method leaves a running action on the stage.
	 */
	private void initBackGround(final Group contentLayer) {

		Color color = ColorConstants.SOCIAL_BG;
		// The fill covers the whole parent, so any area the illustrations leave open shows
		// SOCIAL_BG.
		FillRectObject bgcolor = new FillRectObject(color.r, color.g, color.b, 1);
		bgcolor.setSize(getParent().getWidth(), getParent().getHeight());
		contentLayer.addActor(bgcolor);

		// all background layers share the scale that fits background2 to the game width
		final float bgScale;
		final AtlasImage img3;
		{
			AtlasImage img = new AtlasImage(socialAtlas.findRegion("social_illust_background2"));
			// For example, a 640-wide region at scale 1 with a game width of 1280 gives bgScale 2,
			// so the image spans the game width exactly.
			bgScale = img.getScaleX() * RootStage.GAME_WIDTH / img.getWidth();
			img.setScale(bgScale);
			contentLayer.addActor(img);
			PositionUtil.setCenter(img, 0, 95 - 15);

			// drifts to the right edge, then restarts from the left
			img3 = new AtlasImage(socialAtlas.findRegion("social_illust_background1"));
			img3.setScale(bgScale);
			contentLayer.addActor(img3);
			PositionUtil.setAnchor(img3, Align.left, -img3.getWidth() * 0.7f, 230f);
			// moveTo runs for 30 s at constant speed. The Runnable then snaps the image back to
			// its start offset, and a 1 s pause comes before the next pass.
			img3.addAction(Actions.forever(
					Actions.sequence(
							Actions.moveTo(getWidth(), img3.getY(), 30f, Interpolation.linear),
							Actions.run(new Runnable() {
								@Override
								public void run() {
									PositionUtil.setAnchor(img3, Align.left, -img3.getWidth() * 0.7f, 230f);
								}
							}),
							Actions.delay(1.0f)
					)
			));
			// Advancing 12 of the 30 seconds up front makes the first pass start 40% of the way
			// across rather than off-screen at the left.
			img3.act(12f);
		}

		{
			AtlasImage img = new AtlasImage(socialAtlas.findRegion("social_illust_background3"));
			img.setScale(bgScale);
			color = ColorConstants.SOCIAL_BG;
			// Tinted with the background colour at 80% alpha, so this layer blends into the fill
			// behind it.
			img.setColor(color.r, color.g, color.b, 0.8f);
			contentLayer.addActor(img);
			// Shifted right of centre by 1.3 times its scaled width.
			PositionUtil.setCenter(img, img.getWidth() * img.getScaleX() * 1.3f, -20f);
		}

		{
			final AtlasImage img = new AtlasImage(socialAtlas.findRegion("social_illust_background4"));
			img.setScale(bgScale);
			contentLayer.addActor(img);
			PositionUtil.setAnchor(img, Align.bottom, 0, 0);
		}

		{
			WavyBorderObject wavy = new WavyBorderObject(rootStage, RootStage.GAME_WIDTH, 79f);
			wavy.setColor(0, 0, 0, 0.15f);
			wavy.setFlip(false, true);
			contentLayer.addActor(wavy);
			// Sits flush with the top edge; init later adds a second border 80 units lower.
			PositionUtil.setAnchor(wavy, Align.top, 0, 0);
		}

	}

	/**
	 * Returns a new array of ten FriendModel entries on each call, each stamped with the current
	 * time and with all three flags true.
	 */
	private Array<FriendModel> getFriendsList(){
		Array<FriendModel> friends = new Array<FriendModel>
				(new FriendModel[]{
						new FriendModel("AAAAAA","ダミー0", 10, 30, new Date(System.currentTimeMillis()), true,  true,  true),
						new FriendModel("BBBBBB","ダミー1", 11, 29, new Date(System.currentTimeMillis()), true,  true,  true),
						new FriendModel("CCCCCC","ダミー2", 12, 28, new Date(System.currentTimeMillis()), true,  true,  true),
						new FriendModel("DDDDDD","ダミー3", 13, 27, new Date(System.currentTimeMillis()), true,  true,  true),
						new FriendModel("EEEEEE","ダミー4", 14, 26, new Date(System.currentTimeMillis()), true,  true,  true),
						new FriendModel("FFFFFF","ダミー5", 15, 25, new Date(System.currentTimeMillis()), true,  true,  true),
						new FriendModel("GGGGGG","ダミー6", 16, 24, new Date(System.currentTimeMillis()), true,  true,  true),
						new FriendModel("HHHHHH","ダミー7", 17, 23, new Date(System.currentTimeMillis()), true,  true,  true),
						new FriendModel("IIIIII","ダミー8", 18, 22, new Date(System.currentTimeMillis()), true,  true,  true),
						new FriendModel("JJJJJJ","ダミー9", 19, 21, new Date(System.currentTimeMillis()), true,  true,  true),
				});
		return friends;
	}

	/**
	 * Builds one ROW_WIDTH × ROW_HEIGHT group holding a RowBg; init positions it.
	 */
	private Group createRow(FriendModel model){
		Group line = new Group();
		model.getName();
		RowBg rowBg = new RowBg();
		rowBg.setSize(ROW_WIDTH, ROW_HEIGHT);
		line.setSize(ROW_WIDTH, ROW_HEIGHT);
		line.addActor(rowBg);
		return line;
	}

	/**
	 * Row frame made of three wavy borders. Two are rotated a quarter turn in opposite directions
	 * to form the left and right edges, and the third runs the full row width.
	 */
	private class RowBg extends AbstractComponent {

		@Override
		public void init() {

			setSize(ROW_WIDTH, ROW_HEIGHT);


			{
				Group right = new Group();
				WavyBorderObject wavy = new WavyBorderObject(SocialFriendsScene.this.rootStage, ROW_HEIGHT, 50f);
				right.addActor(wavy);
				// The rotation turns the ROW_HEIGHT-long border upright; the holder keeps the
				// border's unrotated size for anchoring.
				right.setRotation(-90f);
				right.setSize(wavy.getWidth(), wavy.getHeight());
				addActor(right);
				// Anchored 50 units in from the right edge; the left border mirrors this with +50.
				PositionUtil.setAnchor(right, Align.right, -50f, 0f);
			}


			{
				Group left = new Group();
				WavyBorderObject wavy = new WavyBorderObject(SocialFriendsScene.this.rootStage, ROW_HEIGHT, 50f);
				left.addActor(wavy);
				left.setRotation(90f);
				left.setSize(wavy.getWidth(), wavy.getHeight());
				addActor(left);
				PositionUtil.setAnchor(left, Align.left, 50f, 0);
			}

			{
				// Given no anchor, so it stays at the row's bottom-left origin.
				WavyBorderObject wavy = new WavyBorderObject(SocialFriendsScene.this.rootStage, ROW_WIDTH, 40f);
				addActor(wavy);
			}


		}
	}
}
