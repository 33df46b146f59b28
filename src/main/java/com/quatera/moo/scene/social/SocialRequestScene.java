/*
 * Shows the friend request window: a shared SocialBg, a title, a centred 800×400 group with the
 * invite-code prompt, a code window image and two localised lines, a row of share buttons and a
 * close button. initButtons builds one SquareButton for every ButtonType into the buttons map.
 * Each button shows its type's icon from socialAtlas, and a click passes to that enum constant.
 * Only the FACEBOOK button is placed in the row here.
 */
package com.quatera.moo.scene.social;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.CloseButton;
import com.quatera.moo.component.SquareButton;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.constant.ColorConstants;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SceneObject;
import com.quatera.moo.scene.social.layout.SocialBg;

import java.util.HashMap;
import java.util.Map;

public class SocialRequestScene extends SceneObject {

	private static final float FONTSIZE_L = 28f;
	private static final float FONTSIZE_M = 22f;
	private static final float FONTSIZE_S = 18f;
	private TextureAtlas socialAtlas;
	/**
	 * Filled by initButtons with one button per ButtonType and read by type when the row is built;
	 * a second call replaces the entries.
	 */
	private final Map<ButtonType, SquareButton> buttons = new HashMap<ButtonType, SquareButton>();

	public SocialRequestScene(RootStage rootStage) {
		super(rootStage);
	}

	@Override
	protected void init(Group contentLayer) {
		setSize(getParent().getWidth(), getParent().getHeight());
		// Assigned first because each share button reads this atlas for its icon.
		this.socialAtlas = rootStage.assetManager.get("image/social_1.txt", TextureAtlas.class);

		{
			SocialBg bg = new SocialBg(rootStage, ColorConstants.SOCIAL_BG);
			bg.setSize(getParent().getWidth(), getParent().getHeight());
			contentLayer.addActor(bg);
			PositionUtil.setCenter(bg, 0, 0);
		}

		{
			TextObject title = new TextObject(rootStage, 512, 64);
			autoDisposables.add(title);
			title.setFont(1);
			title.setText("友達申請", 40f, 0, Color.WHITE, -1);
			title.setColor(1, 1, 1, 1);
			contentLayer.addActor(title);
			PositionUtil.setAnchor(title, Align.top, 0, -20f);;
		}

		{
			Group group = new Group();
			// The 800×400 group is centred on screen, so the children's setCenter offsets are
			// taken from the window's centre.
			group.setSize(800, 400);
			contentLayer.addActor(group);
			PositionUtil.setCenter(group, 0, 0);

			{
				TextObject hint = new TextObject(rootStage, 512, 64);
				autoDisposables.add(hint);
				hint.setFont(1);
				hint.setText("友達の招待コード入力", FONTSIZE_M, 0, Color.WHITE, -1);
				hint.setColor(1, 1, 1, 1);
				group.addActor(hint);
				PositionUtil.setCenter(hint, 0, 100);
			}

			{
				TextureAtlas.AtlasRegion region = rootStage.assetManager.get(
					"image/social_1.txt", TextureAtlas.class).findRegion("social_window_coad1");
				AtlasImage window = new AtlasImage(region);
				// Shown at 66% of its starting scale.
				window.setScale(window.getScaleX() * 0.66f);
				group.addActor(window);
				PositionUtil.setCenter(window, 0, 50);
			}

			{
				TextObject requestText5 = new TextObject(rootStage, 1024, 64);
				autoDisposables.add(requestText5);
				requestText5.setFont(1);
				// Text comes from LocalizeHolder by key, so its length is not fixed; the 1024-wide
				// text object leaves room.
				String local = LocalizeHolder.INSTANCE.getText("s_request_text5");
				requestText5.setText(local, FONTSIZE_S, 0, Color.WHITE, -1);
				requestText5.setColor(1, 1, 1, 1);
				group.addActor(requestText5);
				PositionUtil.setCenter(requestText5, 0, -30f);
			}

			{
				TextObject requestText6 = new TextObject(rootStage, 1024, 64);
				autoDisposables.add(requestText6);
				requestText6.setFont(1);
				String local = LocalizeHolder.INSTANCE.getText("s_request_text6");
				requestText6.setText(local, FONTSIZE_S, 0, Color.WHITE, -1);
				requestText6.setColor(1, 1, 1, 1);
				group.addActor(requestText6);
				PositionUtil.setCenter(requestText6, 0, -60f);
			}

			{
				HorizontalGroup hg = new HorizontalGroup();
				// Must run before buttons.get, which would otherwise return null.
				initButtons();
				hg.addActor(buttons.get(ButtonType.FACEBOOK));
				// Negative spacing overlaps neighbouring buttons by 50 units.
				hg.space(-50f);
				// Sizing the group to its preferred size lets setCenter centre the real content;
				// the row goes on contentLayer, 210 below the screen centre.
				hg.setSize(hg.getPrefWidth(), hg.getPrefHeight());
				contentLayer.addActor(hg);
				PositionUtil.setCenter(hg, 0, -210f);
			}


		}


		{
			CloseButton btn = new CloseButton(rootStage) {
				@Override
				public void onClick() {
					SocialRequestScene.this.closeScene();
				}
			};
			btn.setScale(btn.getScaleX() * 0.79f);
			contentLayer.addActor(btn);
			PositionUtil.setAnchor(btn, Align.topRight, -5f, -5f);
		}
	}

	@Override
	protected void dispose() {

	}

	private void initButtons() {
		for(final ButtonType type: ButtonType.values()) {
			SquareButton button = new SquareButton(rootStage) {
				@Override
				public void init() {
					super.init();
					// Runs when the button initialises and looks up the icon in the outer scene's
					// socialAtlas.
					TextureAtlas.AtlasRegion region = SocialRequestScene.this.socialAtlas.findRegion(type.getRegionName());
					AtlasImage img = new AtlasImage(region);
					imageGroup.addActor(img);
					PositionUtil.setCenter(img, 0, 0);
				}

				@Override
				public void onClick() {
					// Each button captures its own loop value of type, so a click reaches the
					// matching constant.
					type.onClicked();
				}
			};

			buttons.put(type, button);
		}
	}

	/**
	 * Each constant pairs an icon region name with a click action; all four clicks only write a
	 * debug log line.
	 */
	private enum ButtonType {
		MAIL {
			@Override
			void onClicked() {
				Logger.debug("MAIL clicked");
			}

			@Override
			String getRegionName() {
				return "social_icon_mail";
			}
		}, FACEBOOK {
			@Override
			void onClicked() {
				Logger.debug("FACEBOOK clicked");
			}

			@Override
			String getRegionName() {
				return "social_icon_facebook";
			}
		}, TWITTER {
			@Override
			void onClicked() {
				Logger.debug("TWITTER clicked");
			}

			@Override
			String getRegionName() {
				return "social_icon_twitter";
			}
		}, LINE {
			@Override
			void onClicked() {
				Logger.debug("LINE clicked");
			}

			@Override
			String getRegionName() {
				return "social_icon_LINE";
			}
		};

		abstract void onClicked();

		abstract String getRegionName();
	}
}
