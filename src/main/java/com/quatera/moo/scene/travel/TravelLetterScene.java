/*
 * A selection dialog: the player picks one character from a row, then pays rubies to send that
 * character a letter. After sending, the selection layer is swapped for a second layer that plays
 * a flying-letter animation. Clicking a character only reports the choice to the model. A
 * per-frame action polls model.getCurrent() and refreshes the highlights and the send button only
 * when the selected index changes. The send button checks the selection, layout readiness and ruby
 * shortage before it sends, deducts the cost and briefly blocks input while the send layer is
 * shown.
 */
package com.quatera.moo.scene.travel;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.*;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.BitmapTextObject;
import com.quatera.moo.component.CharaImage;
import com.quatera.moo.component.CloseButton;
import com.quatera.moo.component.CommonButton;
import com.quatera.moo.component.EdgingTextObject;
import com.quatera.moo.component.EventIcon;
import com.quatera.moo.component.FillRectObject;
import com.quatera.moo.component.IconMasu;
import com.quatera.moo.component.ScrollPaneH;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.dialog.CommonMessageDialog;
import com.quatera.moo.component.shader.ShaderProgramHolder;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.staticdata.AnimationCharaHolder;
import com.quatera.moo.entity.staticdata.Chara;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.purchase.PurchaseScene;
import com.quatera.moo.scene.travel.model.TravelLetterModel;

public class TravelLetterScene extends CommonMessageDialog {
	private final SendButton sendButton;
	private final TravelLetterModel model;
	private final FarmScene farmScene;
	/**
	 * Built in the same order as model.charas; LetterCharacter.update uses the model's selected
	 * index as a position in this array, so the two orders must match.
	 */
	private final Array<LetterCharacter> charas = new Array<>(true, 64, LetterCharacter.class);
	private final Group selectLayer;
	private final Group sendLayer;
	/**
	 * -1 means no selection. Because it starts at -1, the poll does nothing until the model
	 * reports a selection, and the send button stays disabled as its constructor left it.
	 */
	private int index = -1;

	/**
	 * Animation number used both to check whether a character has an animation and to build its
	 * CharaImage, here and in showSendLayer.
	 */
	private static final int STANDING = 6;

	/**
	 * Colour for the cost text when the player's ruby count is below the cost.
	 */
	private final Color SHORT_COLOR = new Color(192f / 255f, 39f / 255f, 36f / 255f, 1f);

	public TravelLetterScene(RootStage rootStage, FarmScene farmScene, TravelLetterModel model) {
		super(rootStage,
				LocalizeHolder.INSTANCE.getText("ep_text21", ""),
				LocalizeHolder.INSTANCE.getText("ep_text14", ""));
		this.selectLayer = new Group();
		this.sendLayer = new Group();
		this.farmScene = farmScene;
		this.model = model;
		this.openSe = "se/dialog1.wav";
		this.sendButton = new SendButton(rootStage);
		// Creates one LetterCharacter per model entry; each builds its own icon and texts at once,
		// before init has run.
		for (TravelLetterModel.LetterCharacterModel charaModel : model.charas) {
			charas.add(new LetterCharacter(charaModel));
		}
	}

	@Override
	protected void init(Group parent) {
		super.init(parent);
		window.addActor(selectLayer);
		// The two layers are filled 0.43 s and 0.45 s after init, so they stay empty until then;
		// the send layer only gets its size at that point, which isReadyToShowSendLayer relies on.
		addAction(delay(0.43f, run(new Runnable() {
			@Override
			public void run() {
				initSelectLayer();
			}
		})));
		window.addActor(sendLayer);
		addAction(delay(0.45f, run(new Runnable() {
			@Override
			public void run() {
				initSendLayer();
			}
		})));
		final CloseButton closeButton = new CloseButton(rootStage) {
			@Override
			public void onClick() {
				closeScene();
			}
		};
		closeButton.setScale(closeButton.getScaleX() * 0.79f);
		// Clearing se gives the close button no click sound of its own.
		closeButton.se = null;
		window.addActor(closeButton);
		PositionUtil.setAnchor(closeButton, Align.topRight, 5, 5);
		// Runs every frame; it compares the model's current selection index with the cached index.
		addAction(forever(run(new Runnable() {
			@Override
			public void run() {
				TravelLetterModel.LetterCharacterModel currentSelected = model.getCurrent();
				int newIndex = -1;
				if (currentSelected != null) {
					newIndex = currentSelected.index;
				}
				// Skipping unchanged frames means update() runs only on a change of selection,
				// including a change back to -1.
				if (index == newIndex) return;
				index = newIndex;
				update();
			}
		})));
	}

	private void initSelectLayer() {
		selectLayer.setSize(window.getWidth(), window.getHeight());
		Group charaRow = new Group();
		final ScrollPaneH scrollPaneH = new ScrollPaneH(rootStage, charaRow);
		scrollPaneH.setSize(600, 170);
		charaRow.setHeight(scrollPaneH.getHeight());
		// Each entry sits at width * i using its own scaled width, so entries line up only while
		// all have the same size. With 150-wide entries at scale 1 they sit at 0, 150 and 300, and
		// the row grows to 450.
		for (int i = 0; i < charas.size; i++) {
			final LetterCharacter letterChar = charas.get(i);
			float width = letterChar.getWidth() * letterChar.getScaleX();
			charaRow.sizeBy(width, 0);
			charaRow.addActor(letterChar);
			letterChar.setPosition(width * i, 0);
		}
		Group group;
		// Only a row wider than 600 goes inside the scroll pane. Four 150-wide entries make
		// exactly 600 and are added directly; five make 750 and scroll.
		if (charaRow.getWidth() > scrollPaneH.getWidth()) {
			group = scrollPaneH;
		} else {
			group = charaRow;
		}
		selectLayer.addActor(group);
		PositionUtil.setCenter(group, 0, -12);

		// The scroll arrows are added only in the scrolling case, anchored inside the select
		// layer's left and right edges.
		if (charaRow.getWidth() > scrollPaneH.getWidth()) {
			final AtlasImage[] arrows = scrollPaneH.getAtlasImageArrows();
			selectLayer.addActor(arrows[0]);
			selectLayer.addActor(arrows[1]);
			PositionUtil.setAnchor(arrows[0], Align.left, 60, 0);
			PositionUtil.setAnchor(arrows[1], Align.right, -60 - 10, 0);
		}

		selectLayer.addActor(sendButton);
		sendButton.setDefaultScale(1.3f);
		PositionUtil.setAnchor(sendButton, Align.bottom, 0, 80);
	}

	private void initSendLayer() {
		sendLayer.setSize(window.getWidth(), window.getHeight());
		// Hidden until showSendLayer swaps it with the select layer.
		sendLayer.setVisible(false);
		final LetterAbstractButton backButton = new LetterAbstractButton(rootStage) {
			@Override
			public void onClick() {
				// Clearing closeSe makes this button close the scene without the close sound.
				closeSe = null;
				closeScene();
			}
		};
		sendLayer.addActor(backButton);
		backButton.setDefaultScale(1.3f);
		PositionUtil.setAnchor(backButton, Align.bottom, 0, 80);

		TextureAtlas atlas = rootStage.assetManager.get(TextureAtlasConstants.TRAVEL, TextureAtlas.class);
		final AtlasImage icon = new AtlasImage(atlas.findRegion("travel_icon_post"));
		sendLayer.addActor(icon);
		icon.setScale(0.68f);
		PositionUtil.setCenter(icon, 0, 0);

		TextObject text = new TextObject(rootStage, 64, 32);
		autoDisposables.add(text);
		text.setFont(2);
		text.setText(LocalizeHolder.INSTANCE.getText("button_ok", ""), 30, 0, Color.BLACK, -1);
		text.setScale(1.4f);
		// The OK label is added to the back button's image group, so it scales and moves with the
		// button art.
		backButton.imageGroup.addActor(text);
		PositionUtil.setCenter(text, 0, 0);
	}


	private class LetterCharacter extends Group {

		private final TravelLetterModel.LetterCharacterModel model;
		private final IconMasu selectBase;
		private final CharaImage image;

		private LetterCharacter(TravelLetterModel.LetterCharacterModel model) {
			this.setSize(150, 150);
			this.model = model;

			selectBase = new IconMasu(rootStage);
			addActor(selectBase);
			selectBase.setScale(selectBase.getScaleX() * 0.65f);
			PositionUtil.setCenter(selectBase, 0, -3);
			selectBase.setVisible(false);

			// A character with no standing animation gets a translucent red box filling its 150 by
			// 150 cell, and image stays null.
			if (AnimationCharaHolder.INSTANCE.findAnimation(model.chara.id, STANDING) == null) {
				image = null;
				final FillRectObject redBox = new FillRectObject(1f, 0, 0, 0.8f);
				addActor(redBox);
				redBox.setSize(getWidth(), getHeight());
			} else {
				image = new CharaImage(rootStage.assetManager, model.chara, STANDING);
				// The scale is based on this group's scale, not on the image's own starting scale.
				image.setScale(getScaleX() * 0.55f);
				addActor(image);
				PositionUtil.setAnchor(image, Align.bottom, 0, 0);
			}
			// Event characters get an event icon, blue progress text and a flipped arrow marker.
			if (model.isEventChara()) {
				EventIcon eventIcon = new EventIcon(rootStage);
				addActor(eventIcon);
				eventIcon.setScale(eventIcon.getScaleX() * 0.7f);
				PositionUtil.setAnchor(eventIcon, Align.bottomRight, -45, 115);
			}

			TextureAtlas atlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
			AtlasImage icon = new AtlasImage(atlas.findRegion("common_icon_smallheart"));
			addActor(icon);
			icon.setScale(icon.getScaleX() * 0.8f);

			EdgingTextObject text = new EdgingTextObject(rootStage, 128, 32);
			autoDisposables.add(text);
			text.setFont(2);
			// setText returns the drawn size; textSize[0] serves below as the text width.
			int[] textSize = text.setText(model.getProgressText(), 30, 0, -1);
			if (model.isEventChara()) {
				text.setColor(new Color(15f / 255f, 107f / 255f, 185f / 255f, 1f));
			} else {
				text.setColor(Color.BLACK);
			}
			text.setEdgeColor(Color.WHITE);
			addActor(text);

			// Centres the heart icon and the progress text as one pair, using textSize[0] as the
			// text width. For an icon 40 wide and text 80 wide, total is 60, so the icon sits at
			// -42 and the text at 22.
			float iconWidth = icon.getWidth() * icon.getScaleX();
			float total = (textSize[0] + iconWidth) / 2f;
			PositionUtil.setAnchor(icon, Align.bottom, iconWidth / 2f - total - 2, 0);
			// textSize[0] / 2 is integer division, so an odd width loses half a pixel.
			PositionUtil.setAnchor(text, Align.bottom, textSize[0] / 2 - total + iconWidth + 2, -4);

			if (model.isEventChara()) {
				TextureAtlas tutorialAtlas = rootStage.assetManager.get("image/tutorial.txt", TextureAtlas.class);
				AtlasImage newIcon = new AtlasImage(tutorialAtlas.findRegion("tutori_icon_arrow")) {
					@Override
					public void draw(Batch batch, float parentAlpha) {
						ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.66f, 1.0f, -1f);
						super.draw(batch, parentAlpha);
					}
				};
				addActor(newIcon);
				newIcon.setVFlip(true);
				newIcon.setScale(0.19f, 0.17f);
				PositionUtil.setAnchor(newIcon, Align.bottomRight, 3, 10);
			}

			addListener(new ClickListener() {
				@Override
				public void clicked(final InputEvent event, final float x, final float y) {
					// Clicks from any pointer beyond the first are ignored, so only a single touch
					// selects.
					if (event.getPointer() > 0) {
						return;
					}
					onClick();
				}
			});
		}

		private void onClick() {
			rootStage.seManager.play("se/hold.wav");
			// Only tells the outer model which entry was chosen; the highlight changes later, when
			// the outer poll sees the new index.
			TravelLetterScene.this.model.update(model);
		}

		private void update() {
			// The highlight shows only on the entry at the outer selected index.
			selectBase.setVisible(this == charas.get(index));
		}
	}

	@Override
	protected void showContent(String text) {
		// The content text starts at alpha 0 and fades in over 0.3 s, placed 110 below the
		// window's top.
		content = new TextObject(rootStage, 512, 64);
		content.setFont(1);
		content.setText(text, 22, 5, Color.BLACK, 500);
		autoDisposables.add(content);
		content.getColor().a = 0;
		window.addActor(content);
		PositionUtil.setAnchor(content, Align.top, 0, -110);
		content.addAction(fadeIn(0.3f, Interpolation.fade));
	}

	private void update() {
		// Sending is possible only while some character is selected.
		sendButton.setEnabled(index >= 0);
		for (LetterCharacter charas : charas) {
			charas.update();
		}
	}

	// The send layer gets the window's size once initSendLayer has run
	private boolean isReadyToShowSendLayer() {
		return sendLayer.getWidth() == window.getWidth();
	}


	private abstract class LetterAbstractButton extends CommonButton {

		public LetterAbstractButton(RootStage rootStage) {
			super(rootStage);
		}

		@Override
		public void init() {
			super.init();
			// The button art is stretched 1.3 times vertically, and the touch area is made 1.6
			// times taller and 1.2 times wider to match.
			image.setScaleY(image.getScaleY() * 1.3f);
			shadow.setScaleY(shadow.getScaleY() * 1.3f);
			touchArea.setScaleY(touchArea.getScaleY() * 1.6f);
			touchArea.setScaleX(touchArea.getScaleX() * 1.2f);
			PositionUtil.setCenter(image, 0, 0);
			PositionUtil.setCenter(shadow, 7, -7);

			TextureAtlas atlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
			// Base art drawn with a shadow under it, added to the image group of both the send and
			// back buttons.
			final AtlasImage baseImage = new AtlasImage(atlas.findRegion("common_icon_base6")) {
				@Override
				public void draw(Batch batch, float parentAlpha) {
					ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 3, -2);
					super.draw(batch, parentAlpha);
				}
			};
			imageGroup.addActor(baseImage);
			PositionUtil.setCenter(baseImage, 0, 4);
		}
	}

	private class SendButton extends LetterAbstractButton {

		private BitmapTextObject costText;
		private final AtlasImage white;

		public SendButton(RootStage rootStage) {
			super(rootStage);
			TextureAtlas atlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
			white = new AtlasImage(atlas.findRegion("common_button_halfsquare2")) {
				@Override
				public void draw(Batch batch, float parentAlpha) {
					// The single-colour shader paints the overlay as a flat tint. It is reset to
					// null afterwards so later draws in the same batch use the default shader.
					batch.setShader(ShaderProgramHolder.getSingleColorShader());
					super.draw(batch, parentAlpha);
					batch.setShader(null);
				}
			};
			// Starts disabled with the grey overlay shown, until a character is selected.
			this.setEnabled(false);
		}

		@Override
		public void init() {
			super.init();
			
			TextureAtlas atlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
			final AtlasImage coin = new AtlasImage(atlas.findRegion("common_icon_money2"));
			imageGroup.addActor(coin);
			coin.setScale(coin.getScaleX() * 0.55f);
			PositionUtil.setCenter(coin, -30, 22);

			costText = new BitmapTextObject(rootStage, 64, 32);
			TravelLetterScene.this.autoDisposables.add(costText);
			costText.setFont(2);
			// The cost text is set only once here; the per-frame update below changes only its
			// colour.
			String text = Integer.toString(model.getCost());
			costText.setText(text, 32, 4, Color.BLACK, -1);
			costText.setScale(1.5f);
			imageGroup.addActor(costText);
			PositionUtil.setCenter(costText, 45, 24);

			TextObject sendText = new TextObject(rootStage, 256, 32);
			TravelLetterScene.this.autoDisposables.add(sendText);
			sendText.setFont(1);
			sendText.setText(LocalizeHolder.INSTANCE.getText("ep_text13", ""), 24, 0, Color.BLACK, -1);
			sendText.setScale(1.4f);
			imageGroup.addActor(sendText);
			PositionUtil.setCenter(sendText, 0, -24);

			imageGroup.addActor(white);
			// The overlay is grey and translucent. It is scaled 1.01 times, and vertically by the
			// same 1.3 stretch as the button art, so it fully covers the button.
			white.setColor(0.8f, 0.8f, 0.8f, 0.64f);
			white.setScaleX(white.getScaleX() * 1.01f);
			white.setScaleY(white.getScaleY() * 1.3f * 1.01f);
			PositionUtil.setCenter(white, 0, 0);

			addAction(forever(run(new Runnable() {
				@Override
				public void run() {
					update();
				}
			})));
		}

		private void update() {
			// A cost equal to the ruby count counts as enough and stays black; only a larger cost
			// turns red.
			if (model.getCost() > rootStage.gameData.coreData.ruby) {
				costText.setColor(SHORT_COLOR);
			} else {
				costText.setColor(Color.BLACK);
			}
		}

		@Override
		public final void setEnabled(boolean enabled) {
			super.setEnabled(enabled);
			white.setVisible(!enabled);
		}

		@Override
		public void onClick() {
			final TravelLetterModel.LetterCharacterModel current = model.getCurrent();
			if (current == null) return;
			// Sending is ignored while nothing is selected or until initSendLayer has sized the
			// send layer, since showSendLayer draws into that layer.
			if (!isReadyToShowSendLayer()) return;

			// When rubies fall short, the purchase scene opens over this dialog and nothing is
			// sent or charged.
			if (model.getShortRubyCount() > 0) {
				new PurchaseScene(rootStage, farmScene).showScene(TravelLetterScene.this);
				return;
			}

			Logger.debug("Send a letter to " + current.chara.name_en);
			// The model records the send first, then the cost is taken off through the main status
			// as a negative addRuby.
			model.send(current);
			farmScene.mainStatus.addRuby(-model.getCost());

			// Input is blocked at once. After 0.1 s the same sequence shows the send layer and
			// then hides the block layer again.
			rootStage.blockLayer.setVisible(true);
			TravelLetterScene.this.addAction(
					delay(0.1f, sequence(
							run(new Runnable() {
								@Override
								public void run() {
									showSendLayer(current.chara);
								}
							}),
							Actions.addAction(
									visible(false),
									rootStage.blockLayer
							))));
		}
	}

	private void showSendLayer(Chara chara) {
		selectLayer.setVisible(false);
		sendLayer.setVisible(true);

		// The name comes from model.getCurrent() rather than the chara argument, so the selection
		// must still be set when this runs.
		String charName = model.getCurrent().chara.getName(rootStage.gameData.sessionData.lang);
		String title_text = LocalizeHolder.INSTANCE.getText("ep_text15", charName);
		title.setText(title_text, 32, 0, -1);
		String text = LocalizeHolder.INSTANCE.getText("ep_text16", charName);
		content.setText(text, 22, 5, 500);

		TextureAtlas atlas = rootStage.assetManager.get(TextureAtlasConstants.TRAVEL, TextureAtlas.class);
		final AtlasImage letter = new AtlasImage(atlas.findRegion("travel_icon_letter"));
		sendLayer.addActor(letter);
		letter.setScale(0.69f);
		PositionUtil.setCenter(letter, -92, -10);

		Runnable playSeRunnable = new Runnable() {
			@Override
			public void run() {
				rootStage.seManager.play("se/production_end.wav");
			}
		};
		// After 0.3 s the letter moves 138 to the right over 0.8 s while rising 30 and then
		// falling 20, for a net 10 up. It shrinks to nothing at the same time, and the sound plays
		// at the end.
		letter.addAction(sequence(delay(0.3f),
				parallel(
						Actions.moveBy(138, 0, 0.8f, Interpolation.fade),
						sequence(
								Actions.moveBy(0, 30, 0.4f, Interpolation.fade),
								Actions.moveBy(0, -20, 0.4f, Interpolation.fade)
						),
						scaleTo(0, 0, 0.8f)
				),
				run(playSeRunnable)
		));

		// The character image appears only when its standing animation exists; unlike the
		// selection row, there is no fallback box here.
		if (AnimationCharaHolder.INSTANCE.findAnimation(chara.id, STANDING) != null) {
			final CharaImage charaImage = new CharaImage(rootStage.assetManager, chara, STANDING);
			sendLayer.addActor(charaImage);
			charaImage.setScale(charaImage.getScaleX() * 0.7f);
			PositionUtil.setCenter(charaImage, 100, 20);
		}
	}
}
