/*
 * Builds the invitation tab, a strip as wide as the game and 162 tall. It holds an info background
 * with invitation text, a sharing area chosen by platform, the player's own code with a title, and
 * a copy button. Button actions go to InvitationTabLogic, created in the constructor so the layout
 * classes can reach it through the package-visible logic field. Text objects made here, in the
 * layouts and in the copy button's init are collected in disposables, which dispose frees after
 * the base dispose. update does nothing, so this tab does not react to follow events.
 */
package com.quatera.moo.scene.social2.social2tab;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.moo.component.AbstractButton;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.BoldEdgingTextObject;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.scene.social2.Social2Scene;
import com.quatera.moo.scene.social2.Social2TabContent;
import com.quatera.moo.scene.social2.model.Social2Model;
import com.quatera.moo.scene.social2.model.Social2User;

public class InvitationTab extends Social2TabContent {
	/**
	 * Text objects registered by this tab and by the layout classes; dispose frees each of them.
	 */
	protected Array<Disposable> disposables = new Array<>();
	private final RootStage rootStage;
	private final Social2Model model;
	final InvitationTabLogic logic;

	public InvitationTab(RootStage rootStage, Social2Model model) {
		this.rootStage = rootStage;
		this.model = model;
		logic = new InvitationTabLogic(this.rootStage);
	}

	@Override
	public void init() {
		setSize(RootStage.GAME_WIDTH, 162);
		// The SOCIAL2 atlas, like the common atlas below, must already be loaded in the asset
		// manager before init runs.
		final TextureAtlas socialAtlas = rootStage.assetManager.get(TextureAtlasConstants.SOCIAL2, TextureAtlas.class);

		TextObject invitationText = new TextObject(rootStage, 256, 128);
		invitationText.setFont(1);
		invitationText.setText(LocalizeHolder.INSTANCE.getText("s_code_text14"), 20, Align.bottom, Color.BLACK, 175);
		invitationText.setPosition(60, 60);

		AtlasImage titleBg = new AtlasImage(socialAtlas.findRegion("social_window_infomation"));
		// The background is added before the invitation text so the text draws on top of it.
		addActor(titleBg);
		titleBg.setScale(1.0f / TextureAtlasConstants.SOCIAL2_SCALE);
		PositionUtil.setAnchor(titleBg, Align.bottomLeft, 20, 60);
		addActor(invitationText);

		disposables.add(invitationText);

		// iOS gets the four share buttons; Android and every other platform type get the single
		// SNS button.
		switch (Gdx.app.getType()) {
			case iOS:
				new InvitationIosLayout(this, rootStage, socialAtlas).draw();
				break;
			case Android:
				new InvitationAndroidLayout(this, rootStage, socialAtlas).draw();
				break;
			default:
				// other platforms use the Android layout
				new InvitationAndroidLayout(this, rootStage, socialAtlas).draw();
				break;
		}

		// Groups the code title, code box and code text so they can be anchored together at the
		// bottom right.
		Group idGroup = new Group();

		TextObject idTitle = new TextObject(rootStage, 256, 32);
		idTitle.setFont(1);
		idTitle.setText(LocalizeHolder.INSTANCE.getText("s_code_text2"), 18, Align.left, Color.BLACK, -1);
		idGroup.addActor(idTitle);
		idTitle.setOrigin(Align.right);
		// With the origin at the right, the title's right edge sits at 256/2 - 50 = 78 inside the
		// group, 32 up, left of the code box.
		idTitle.setPosition(idTitle.getWidth() / 2 - 50, 32, Align.right);

		disposables.add(idTitle);

		AtlasImage idImg = new AtlasImage(socialAtlas.findRegion("social_window_coad2"));
		idImg.setScale(0.5f / TextureAtlasConstants.SOCIAL2_SCALE);
		idGroup.addActor(idImg);
		PositionUtil.setAnchor(idImg, Align.left, -47.5f, 0);

		TextObject idText = new TextObject(rootStage, 256, 32);
		idText.setFont(2);
		// The player's own code from the core data, converted to text and shown over the code box
		// image.
		idText.setText(String.valueOf(rootStage.gameData.coreData.code), 20, Align.bottom, Color.BLACK, -1);
		idGroup.addActor(idText);
		idText.setOrigin(Align.left);
		idText.setPosition(-35, 0, Align.left);

		disposables.add(idText);

		addActor(idGroup);
		PositionUtil.setAnchor(idGroup, Align.bottomRight, -160, 110);

		final TextureAtlas commonAtlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);

		AbstractButton buttonCopy = new AbstractButton(rootStage, commonAtlas.findRegion("common_button_halfsquare1")) {
			@Override
			public void onClick() {
				logic.copyInviteCode();
			}

			@Override
			public void init() {
				super.init();

				BoldEdgingTextObject buttonText = new BoldEdgingTextObject(rootStage, 128, 64);
				buttonText.setScale(2.0f);
				buttonText.setFont(1);
				buttonText.setText(LocalizeHolder.INSTANCE.getText("s_code_text3"), 22, 0, Color.BLACK, -1);
				buttonText.setEdgeColor(Color.WHITE);
				imageGroup.addActor(buttonText);
				PositionUtil.setAnchor(buttonText, Align.center, 0, 0);
				disposables.add(buttonText);
			}
		};
		buttonCopy.setScale(0.6f);
		addActor(buttonCopy);
		PositionUtil.setAnchor(buttonCopy, Align.bottomRight, -93.5f, 25);
	}

	@Override
	public void update(Social2Scene.UpdateEvent event, Social2User user) {
	}

	@Override
	public void dispose() {
		super.dispose();
		for (Disposable d : disposables) {
			d.dispose();
		}
	}
}
