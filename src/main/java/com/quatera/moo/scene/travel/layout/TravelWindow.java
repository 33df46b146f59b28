/*
 * Shows a travel window panel: before a destination is picked it shows a prompt, and after that it
 * lists up to four required items, up to four rewards and the destination icon, with cancel and
 * execute buttons. The constructor builds every actor and adds a forever action that checks
 * model.getIndex() each frame and calls update() when it changes. init() lays the panel out and,
 * after a 0.1 second delay, builds the detail layer and places the letter group; isReady() turns
 * true only then. Everything listed in autoDisposables is released in dispose(), and onCancel,
 * onExecute and onClickLetterButton are hooks that subclasses can override.
 */
package com.quatera.moo.scene.travel.layout;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.IntIntMap;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.BitmapTextObject;
import com.quatera.moo.component.BubbleObject;
import com.quatera.moo.component.CommonInformationBalloon;
import com.quatera.moo.component.CommonInformationButton;
import com.quatera.moo.component.ItemInformationBalloon;
import com.quatera.moo.component.RoundButton;
import com.quatera.moo.component.SpriteRegionObject;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.dialog.ShortItemDialog;
import com.quatera.moo.component.shader.ShaderProgramHolder;
import com.quatera.moo.constant.ColorConstants;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.staticdata.Item;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.entity.staticdata.Setting;
import com.quatera.moo.entity.staticdata.SettingHolder;
import com.quatera.moo.framework.ApiCause;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.logic.WarehouseManager;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.travel.TravelCancelDialog;
import com.quatera.moo.scene.travel.TravelScene;
import com.quatera.moo.scene.travel.logic.TravelLogic;
import com.quatera.moo.scene.travel.model.TravelWindowModel;

public class TravelWindow extends AbstractComponent {
	private final RootStage rootStage;
	private final TravelWindowModel model;
	/**
	 * The last index seen by the polling action. The constructor copies it from the model, so
	 * update() runs only once the model's index differs from this value, and nothing else calls
	 * update().
	 */
	private int index;

	private final TextObject unselectText;
	private final TextObject beginnerBonusText;
	public final IconRoundButton cancelButton;
	public final IconRoundButton executeButton;
	private final AtlasImage dstIcon;
	private final BubbleObject bubbleObject;
	public final TravelLetterGroup letter;
	private final TextObject islandLetterWarning;
	public final ItemInformationBalloon balloon;

	/**
	 * Red used for the owned count when it falls short of the required count; each channel is a 0
	 * to 255 value divided by 255, e.g. 192/255 ≈ 0.753.
	 */
	private final Color SHORT_COLOR = new Color(192f / 255, 39f / 255, 36f / 255, 1f);
	/**
	 * Called by cancelButton with the model's index, and only while model.isSelected() is true; it
	 * does nothing here.
	 */
	public void onCancel(final int index) {
	}

	public void onClickLetterButton() {}

	/**
	 * A round button that shows an icon and lays a grey, semi-transparent copy of the button image
	 * over it while disabled. It is abstract, so each button here is an anonymous subclass that
	 * supplies onClick.
	 */
	public abstract class IconRoundButton extends RoundButton {
		private final AtlasImage icon;
		private final AtlasImage white;

		public IconRoundButton(RootStage rootStage, AtlasImage icon) {
			super(rootStage);
			this.icon = icon;
			TextureAtlas texture = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
			white = new AtlasImage(texture.findRegion("common_button_round")) {
				@Override
				public void draw(Batch batch, float parentAlpha) {
					// The overlay is drawn in one flat colour, and the shader is reset to null
					// straight after so the actors drawn later keep the default shader.
					batch.setShader(ShaderProgramHolder.getSingleColorShader());
					super.draw(batch, parentAlpha);
					batch.setShader(null);
				}
			};
			// white must be assigned before this call, because the final setEnabled below reads
			// it; buttons therefore start disabled with the veil showing.
			setEnabled(false);
		}

		@Override
		public void init() {
			super.init();
			imageGroup.addActor(icon);
			PositionUtil.setCenter(icon, 0, 0);

			imageGroup.addActor(white);
			white.setColor(0.8f, 0.8f, 0.8f, 0.64f);
			white.setScale(white.getScaleX() * 1.01f);

			// The touch area is made as wide as the scaled button image and then recentred, so
			// taps match what is drawn.
			touchArea.setWidth(image.getWidth() * image.getScaleX());
			PositionUtil.setCenter(touchArea, 0, 0);
		}

		@Override
		public final void setEnabled(boolean enabled) {
			super.setEnabled(enabled);
			// The veil is visible exactly when the button is disabled.
			white.setVisible(!enabled);
		}
	}

	/**
	 * One required-item slot: an icon, a tick when enough is owned, and an "owned / required"
	 * count. Pressing the slot opens the shared item balloon for its item, and releasing closes
	 * it.
	 */
	private class RequiredItem extends AbstractComponent {
		private final AtlasImage icon;
		private final BitmapTextObject slash = new BitmapTextObject(rootStage, 16, 32);
		private final BitmapTextObject possession = new BitmapTextObject(rootStage, 64, 32);
		private final BitmapTextObject required = new BitmapTextObject(rootStage, 64, 32);
		private final AtlasImage tick;
		private TravelWindowModel.RequiredItemModel reqModel = null;

		public RequiredItem()  {
			setSize(70, 90);
			TextureAtlas atlas = rootStage.assetManager.get(TextureAtlasConstants.ITEM, TextureAtlas.class);
			// The first region in the atlas is only a placeholder until update() swaps in the real
			// item.
			TextureAtlas.AtlasRegion region = atlas.getRegions().first();
			icon = new AtlasImage(region) {
				@Override
				public void draw(Batch batch, float parentAlpha) {
					ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 2, -2);
					super.draw(batch, parentAlpha);
				}
			};

			TextureAtlas commonAtlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
			tick = new AtlasImage(commonAtlas.findRegion("common_icon_ok")) {
				@Override
				public void draw(Batch batch, float parentAlpha) {
					ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 2, -2);
					super.draw(batch, parentAlpha);
				}
			};

			addListener(new ActorGestureListener(15, 0.2f, 0.1f, 0.0f) {
				@Override
				public void touchUp(final InputEvent event, final float x, final float y, final int pointer, final int button) {
					closeInformation();
				}
				@Override
				public void touchDown(final InputEvent event, final float x, final float y, final int pointer, final int button) {
					Vector2 stagePosition = new Vector2(0, 0);
					// Converts the slot's local origin (its bottom-left corner) to stage
					// coordinates, so the balloon is placed at the slot.
					localToStageCoordinates(stagePosition);
					// reqModel is set only by update(). Slots are reached only after update() has
					// made the detail layer visible, and by then every slot that is still visible
					// has been filled.
					showInformation(stagePosition.x, stagePosition.y, reqModel.item);
				}
			});
		}

		public void showInformation(final float x, final float y, final Item item) {
			// The balloon width is the game width minus 1.4 times the sensor-housing offset, and
			// GAME_HEIGHT is passed as its height bound.
			float width = RootStage.GAME_WIDTH - PositionUtil.IPhoneX.getSensorHousingOffset() * 1.4f;
			balloon.show(x, y, item, RootStage.GAME_HEIGHT, width, 400f);
		}

		public void closeInformation() {
			balloon.close();
		}

		@Override
		public void init() {
			// The icon is shrunk to 45% and pinned to the top centre of the 70 × 90 slot.
			icon.setScale(icon.getScaleX() * 0.45f);
			addActor(icon);
			PositionUtil.setAnchor(icon, Align.top, 0, 0);

			// The origin is bottom-left, so the 0.3 scale shrinks the tick toward its
			// bottom-left corner.
			tick.setOrigin(Align.bottomLeft);
			tick.setScale(tick.getScaleX() * 0.3f);
			addActor(tick);
			PositionUtil.setAnchor(tick, Align.left, 5, -5);

			addActor(possession);
			addActor(slash);
			addActor(required);
		}

		@Override
		public void dispose() {
			slash.dispose();
			possession.dispose();
			required.dispose();
		}

		/**
		 * Fills the slot from one requirement. It reads the warehouse count once and uses it for
		 * the tick, the count text and the count colour.
		 */
		private void update(TravelWindowModel.RequiredItemModel reqModel) {
			Logger.debug(reqModel.item.name_ja);
			this.reqModel = reqModel;

			setVisible(true);
			TextureAtlas atlas = rootStage.assetManager.get(TextureAtlasConstants.ITEM, TextureAtlas.class);
			icon.updateAtlasRegion(atlas.findRegion(reqModel.getKey()));

			int warehouse = WarehouseManager.getWarehouse(rootStage.gameData, reqModel.getId());

			tick.setVisible(reqModel.isEnough(warehouse));

			possession.setFont(2);
			slash.setFont(2);
			required.setFont(2);
			// "possession / required" laid out side by side, centred as a whole
			int[] widths = new int[3];
			widths[0] = possession.setText(Integer.toString(warehouse), 25, 0, Color.BLACK, -1)[0];
			widths[1] = slash.setText("/", 25, 0, Color.BLACK, -1)[0];
			widths[2] = required.setText(Integer.toString(reqModel.required), 25, 0, Color.BLACK, -1)[0];
			// The three texts are placed left to right as one centred block. With widths 30, 10
			// and 20, startX is -30, so the owned count is centred at -15, the slash at 5 and the
			// required count at 20; integer division drops any odd half pixel.
			int startX = -(widths[0] + widths[1] + widths[2]) / 2;
			PositionUtil.setAnchor(possession, Align.bottom, startX + widths[0] / 2, -8);
			startX += widths[0];
			PositionUtil.setAnchor(slash, Align.bottom, startX + (widths[1]) / 2, -8);
			startX += widths[1];
			PositionUtil.setAnchor(required, Align.bottom, startX + (widths[2]) / 2, -8);
			possession.setColor(reqModel.isEnough(warehouse) ? Color.BLACK : SHORT_COLOR);
		}

	}

	/**
	 * Set only at the end of initDetailLayer, which runs 0.1 seconds after init().
	 */
	private boolean ready;
	/**
	 * Everything disposed in dispose(). Each short-item dialog that opens adds one more text here,
	 * and those texts are released only when the window is disposed.
	 */
	private final Array<Disposable> autoDisposables = new Array<Disposable>(false, 16, Disposable.class);

	/**
	 * Holds the required items, rewards and destination icon; update() shows it only while an
	 * index is selected.
	 */
	private final Group detailLayer = new Group();
	private CommonInformationBalloon informationBalloon;
	/**
	 * A full-size layer whose touchable flag also records whether the information balloon is
	 * showing.
	 */
	private final Group informationBalloonLayer = new Group();

	/**
	 * Four slots created up front. update() only ever fills indexes 0 to 3, so entries past the
	 * fourth in the model are never shown.
	 */
	private final Array<RequiredItem> requiredItems = new Array<RequiredItem>(true, 4, RequiredItem.class);
	private final Array<AtlasImage> rewardItems = new Array<AtlasImage>(true, 4, AtlasImage.class);
	public TravelWindow(RootStage rooStage, FarmScene farmScene, TravelWindowModel model) {
		this.rootStage = rooStage;
		this.model = model;
		index = model.getIndex();

		{
			unselectText = new TextObject(rooStage, 512, 256);
			autoDisposables.add(unselectText);
			// The bonus text exists only if the bonus could be won when the window was built;
			// otherwise it stays null, and every later use checks for null.
			if(TravelLogic.canWinBeginnerBonus(rooStage.gameData)) {
				beginnerBonusText = new TextObject(rooStage, 512, 256);
				autoDisposables.add(beginnerBonusText);
			} else {
				beginnerBonusText = null;
			}
		}

		for(int i=0;i<4;i++) {
			RequiredItem item = new RequiredItem();
			autoDisposables.add(item);
			requiredItems.add(item);
		}

		for(int i=0;i<4;i++) {
			TextureAtlas atlas = rooStage.assetManager.get(TextureAtlasConstants.ITEM, TextureAtlas.class);
			// Reward images start hidden with a placeholder region until update() gives them a
			// real item.
			AtlasImage item = new AtlasImage(atlas.findRegion("item10011")) {
				@Override
				public void draw(Batch batch, float parentAlpha) {
					ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 2, -2);
					super.draw(batch, parentAlpha);
				}
			};
			item.setVisible(false);
			rewardItems.add(item);
		}

		TextureAtlas atlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);

		AtlasImage cancel = new AtlasImage(atlas.findRegion("common_icon_cancell")) {
			@Override
			public void draw(Batch batch, float parentAlpha) {
				ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 4, -4);
				super.draw(batch, parentAlpha);
			}
		};
		cancel.setScale(cancel.getScaleX() * 1.4f);
		cancelButton = new IconRoundButton(rootStage, cancel) {
			@Override
			public void onClick() {
				// Clicks are ignored while no destination is selected.
				if(!model.isSelected()) {
					return;
				}
				onCancel(model.getIndex());
			}
		};
		cancelButton.se = "se/dialog2.wav";

		AtlasImage ok = new AtlasImage(atlas.findRegion("common_icon_ok")) {
			@Override
			public void draw(Batch batch, float parentAlpha) {
				super.draw(batch, parentAlpha);
				ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 4, -4);
				super.draw(batch, parentAlpha);
			}
		};
		ok.setScale(ok.getScaleX() * 1.25f);

		executeButton = new IconRoundButton(rootStage, ok) {
			@Override
			public void onClick() {
				if(!model.isSelected()) {
					return;
				}
				// If any required item is short, a payment dialog opens first and execution
				// continues from afterPaid. Otherwise onExecute() runs at once.
				IntIntMap shortItems = model.getShortItems();
				if(shortItems.size > 0) {
					Logger.debug("Short items");
					ApiCause apiCause = new ApiCause(ApiCause.CauseType.EXPLORE, "explore_id=" + model.explore.id);
					ShortItemDialog shortItemDialog = new ShortItemDialog(rootStage, farmScene, "", shortItems, apiCause) {
						@Override
						protected void init(final Group parent) {
							super.init(parent);

							TextObject note2 = new TextObject(rooStage, 256, 32);
							autoDisposables.add(note2);
							note2.setFont(1);
							note2.setText(LocalizeHolder.INSTANCE.getText("ep_text20"), 20, 0, Color.BLACK, -1);
							button.imageGroup.addActor(note2);

							note2.setScale(note2.getScaleX() * 1.3f);
							PositionUtil.setCenter(note2, 0, -13);
						}

						@Override
						protected void afterPaid() {
							super.afterPaid();
							// The dialog's close sound is cleared before handing over to
							// onExecute(), which plays its own sound.
							closeSe = null;
							TravelWindow.this.onExecute();
						}

						@Override
						protected boolean canPay() {
							boolean can = super.canPay();
							if(can) {
								// When payment is possible, the dialog button's own sound is
								// cleared.
								button.se = null;
							}
							return can;
						}

						@Override
						protected void showTitle(final String titleKey) {
							// The titleKey argument is ignored; the title always comes from
							// "ep_text5".
							String title = LocalizeHolder.INSTANCE.getText("ep_text5", "");
							super.showTitle(title);
							this.title.setText(title, 26, 0, Color.BLACK, -1);
						}
					};
					// Here this is the execute button, whose parent scene hosts the dialog.
					shortItemDialog.showScene(TravelLayoutUtil.getParentScene(this));
					return;
				}
				onExecute();
			}
		};
		// No click sound; onExecute() plays "se/ok.wav" itself.
		executeButton.se = null;

		TextureAtlas texture = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
		dstIcon = new AtlasImage(texture.getRegions().first()) {
			@Override
			public void draw(Batch batch, float parentAlpha) {
				ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 2, -2);
				super.draw(batch, parentAlpha);
			}
		};

		bubbleObject = new BubbleObject(rootStage);
		// When the letter group reports an update, the bubble is tinted cream if a letter was sent
		// and white if not.
		letter = new TravelLetterGroup(rootStage, model.letter) {
			@Override
			public void onClickLetterButton() {
				TravelWindow.this.onClickLetterButton();
			}

			@Override
			public void onUpdate(final boolean isSentLetter) {
				if (isSentLetter) {
					TravelWindow.this.bubbleObject.setColor(new Color(1f, 249f / 255, 223f / 255, 1f));
				} else {
					TravelWindow.this.bubbleObject.setColor(Color.WHITE);
				}
			}
		};
		autoDisposables.add(letter);
		islandLetterWarning = new TextObject(rootStage, 512, 128);
		autoDisposables.add(islandLetterWarning);
		islandLetterWarning.setFont(1);
		islandLetterWarning.setColor(ColorConstants.SHORT_COLOR);

		balloon = new ItemInformationBalloon(rootStage);
		autoDisposables.add(balloon);
		balloon.setVisible(false);

		// This runs on every act() and is the only place update() is called from. dispose() clears
		// it through clearActions().
		addAction(Actions.forever(Actions.run(new Runnable() {
			@Override
			public void run() {
				final int currentIndex = model.getIndex();
				if(index != currentIndex) {
					Logger.debug("Switch index:" + currentIndex);
					index = currentIndex;
					update();
				}
			}
		})));
	}

	@Override
	public void init() {
		setSize(500, 425);

		bubbleObject.setScale(bubbleObject.getScaleX() * 0.65f);
		bubbleObject.setRotation(-90);
		bubbleObject.setShadowOffset(5, 5);
		// The bubble is rotated by -90°, so its width and height are swapped, and both are divided
		// by the 0.65 scale. For example, setSize(653.8, 769.2) scaled to 0.65 gives 425 × 500,
		// which after rotation covers the 500 × 425 window.
		bubbleObject.setSize(getHeight() / 0.65f, getWidth() / 0.65f);
		bubbleObject.setPointerPosition(100);
		addActor(bubbleObject);
		PositionUtil.setCenter(bubbleObject, 0, 0);

		String textStr = LocalizeHolder.INSTANCE.getText("ep_text8", "");
		TextObject text = new TextObject(rootStage, 256, 32);
		autoDisposables.add(text);
		text.setFont(1);
		text.setText(textStr, 28, 4, Color.BLACK, -1);
		addActor(text);
		PositionUtil.setAnchor(text, Align.topLeft, 18, -18);

		final TextureAtlas texture = rootStage.assetManager.get("image/product.txt", TextureAtlas.class);
		TextureAtlas.AtlasRegion key = texture.findRegion("product_window_infomation3");
		AtlasImage information = new AtlasImage(key);
		information.setScaleX(0.75f);
		information.setScaleY(0.6f);
		addActor(information);
		PositionUtil.setAnchor(information, Align.topLeft, 18, -52);

		SpriteRegionObject frame = new SpriteRegionObject(key);
		frame.setTextureRegionSize(0.43f, 1f);
		frame.setScaleX(0.7f);
		frame.setScaleY(0.7f);
		addActor(frame);
		// The frame sits 3 pixels to the right of the scaled information image.
		frame.setPosition(information.getX() + information.getWidth() * information.getScaleX() + 3,
						  information.getY() + frame.getHeight() * frame.getScaleY() / 2);

		String unselectDescription = LocalizeHolder.INSTANCE.getText("ep_text9", "");
		unselectText.setFont(1);
		unselectText.setText(unselectDescription, 22, 5, Color.BLACK, -1);
		addActor(unselectText);
		PositionUtil.setAnchor(unselectText, Align.topLeft, 18, -70);

		if(beginnerBonusText != null) {
			beginnerBonusText.setFont(1);
			beginnerBonusText.setText(createBeginnerBonusDescription(), 22, 5, Color.BLACK, -1);
			addActor(beginnerBonusText);
			beginnerBonusText.setColor(new Color(0x3e88c6ff));
			PositionUtil.setAnchor(beginnerBonusText, Align.topLeft, 18, -255);
		}

		addActor(detailLayer);
		detailLayer.setVisible(false);
		// The detail layer is built 0.1 seconds later; until then isReady() stays false.
		addAction(Actions.delay(0.1f, Actions.run(new Runnable() {
			@Override
			public void run() {
				initDetailLayer();
			}
		})));

		addActor(letter);
		addActor(islandLetterWarning);
		islandLetterWarning.setVisible(false);
		// letter.initAfter() and the placement of the letter and warning are also deferred by 0.1
		// seconds.
		addAction(Actions.delay(0.1f, Actions.run(new Runnable() {
			@Override
			public void run() {
				letter.initAfter();
				PositionUtil.setAnchor(letter, Align.bottom, -150, 30);
				PositionUtil.setAnchor(islandLetterWarning, Align.bottom, 25, 0);
			}
		})));

		addActor(cancelButton);
		cancelButton.setDefaultScale(0.75f);
		// The anchor offset adds width/16 to -145; a 100-wide button gives -138.75, and the height
		// term adds height/16 to 12 in the same way.
		PositionUtil.setAnchor(cancelButton, Align.bottomRight, -145 - cancelButton.getWidth() * -0.25f / 4, 12 - cancelButton.getHeight() * -0.25f / 4);
		cancelButton.icon.moveBy(4,0);
		cancelButton.icon.setScale(cancelButton.icon.getScaleX() * 1.15f);

		addActor(executeButton);
		executeButton.setDefaultScale(0.75f);
		PositionUtil.setAnchor(executeButton, Align.bottomRight, -22 - executeButton.getWidth() * -0.25f / 4, 12 - executeButton.getHeight() * -0.25f / 4);

		addActor(informationBalloonLayer);
		informationBalloonLayer.setSize(getWidth(), getHeight());
		PositionUtil.setCenter(informationBalloonLayer, 0, 0);
		// The layer starts untouchable, which is the hidden state. While it is enabled, any tap on
		// it hides the balloon.
		informationBalloonLayer.setTouchable(Touchable.disabled);
		informationBalloonLayer.addListener(new ActorGestureListener() {
			@Override
			public void tap(final InputEvent event, final float x, final float y, final int count, final int button) {
				hideTravelInformation();
			}
		});
		CommonInformationButton button = new CommonInformationButton(rootStage) {
			@Override
			public void onClick() {
				// The info button toggles the balloon, using the layer's touchable flag as its
				// state.
				if (isShowingTravelInformation()) {
					hideTravelInformation();
				} else {
					showTravelInfomation();
				}
			}
		};

		addActor(button);
		button.setScale(button.getScaleX() * 0.44f);
		PositionUtil.setAnchor(button, Align.topRight, -125, -30);
	}

	private void initDetailLayer() {
		detailLayer.setSize(getWidth(), getHeight());

		String requiredMaterials = LocalizeHolder.INSTANCE.getText("ep_text10", "");
		TextObject reqText = new TextObject(rootStage, 256, 32);
		autoDisposables.add(reqText);
		reqText.setFont(1);
		reqText.setText(requiredMaterials, 22, 0, Color.BLACK, -1);
		detailLayer.addActor(reqText);
		PositionUtil.setAnchor(reqText, Align.top, -80, -75);

		for(RequiredItem item : requiredItems) {
			detailLayer.addActor(item);
		}

		TextureAtlas atlas = rootStage.assetManager.get("image/product.txt", TextureAtlas.class);
		AtlasImage window = new AtlasImage(atlas.findRegion("product_window_infomation3"));
		window.setScaleX(0.75f);
		window.setScaleY(0.6f);
		detailLayer.addActor(window);
		PositionUtil.setAnchor(window, Align.topLeft, 18, -212);

		String rewardText = LocalizeHolder.INSTANCE.getText("ep_text11", "");
		TextObject rewardTO = new TextObject(rootStage, 256, 32);
		autoDisposables.add(rewardTO);
		rewardTO.setFont(1);
		rewardTO.setText(rewardText, 22, 0, Color.BLACK, -1);
		detailLayer.addActor(rewardTO);
		PositionUtil.setAnchor(rewardTO, Align.top, -80, -232);

		for(AtlasImage item : rewardItems) {
			detailLayer.addActor(item);
		}
		// The scale is multiplied rather than set, and this is correct because initDetailLayer
		// runs once per init().
		dstIcon.setScale(dstIcon.getScaleX() * 0.69f);
		detailLayer.addActor(dstIcon);
		PositionUtil.setAnchor(dstIcon, Align.center, 165f, 0f);

		ready = true;
	}

	@Override
	public void dispose() {
		super.dispose();
		// Stops the polling action so update() cannot run against disposed actors.
		clearActions();
		for(Disposable disposable : autoDisposables) {
			disposable.dispose();
		}
	}

	private void update() {
		// A negative index means nothing is selected; the prompt and bonus texts then show, and
		// the detail layer and both buttons turn off.
		final boolean active = index >= 0;

		unselectText.setVisible(!active);
		if(beginnerBonusText != null) {
			beginnerBonusText.setVisible(!active);
		}
		detailLayer.setVisible(active);

		cancelButton.setEnabled(active);
		executeButton.setEnabled(active);

		// The letter is reset to visible on every update, and is hidden again below only for the
		// island destination.
		letter.setVisible(true);
		islandLetterWarning.setVisible(false);

		if(active) {
			if(model.explore != null && model.explore.isNyoroIsland()) {
				letter.setVisible(false);
				islandLetterWarning.setVisible(true);
				// The warning text depends on whether the letter already has a sent character.
				if (letter.model.getSentChara() != null) {
					islandLetterWarning.setText(LocalizeHolder.INSTANCE.getText("ep_text30"), 20, 4, -1);
				} else {
					islandLetterWarning.setText(LocalizeHolder.INSTANCE.getText("ep_text29"), 20, 4, -1);
				}
			}

			final TextureAtlas texture = rootStage.assetManager.get("image/explore.txt", TextureAtlas.class);
			dstIcon.updateAtlasRegion(texture.findRegion(model.getIconKey()));
			PositionUtil.setAnchor(dstIcon, Align.center, 165, 0);

			// items are spread horizontally, centred around x = -80
			for(int i=0;i<4;i++) {
				RequiredItem item = requiredItems.get(i);
				if (i < model.required.size) {
					item.update(model.required.get(i));
					// With 3 items of width 70 the centres are -160, -80 and 0. With 2 items,
					// integer division and the (n % 2) - 1 term give -125 and -45. The y position
					// is 55.
					PositionUtil.setAnchor(item, Align.center, (i - model.required.size / 2) * (item.getWidth() + 10) - item.getWidth() * ((model.required.size % 2) - 1) / 2 - 80, 55);
				} else {
					item.setVisible(false);
				}
			}

			for(int i=0;i<4;i++) {
				AtlasImage item = rewardItems.get(i);
				int n = model.reward.size;
				if(i < model.reward.size) {
					int itemId = model.reward.get(i);
					TextureAtlas itemTexture = rootStage.assetManager.get(TextureAtlasConstants.ITEM, TextureAtlas.class);
					item.updateAtlasRegion(itemTexture.findRegion("item" + itemId));
					// The scale is set to 0.4 outright rather than multiplied, so repeated updates
					// do not shrink the image further.
					item.setScale(0.4f);
					item.setVisible(true);
					float size = item.getWidth() * item.getScaleX();

					// Spread with the same formula as the required items, but using the scaled
					// width and a y position of -80.
					PositionUtil.setAnchor(item, Align.center, (i - n / 2) * (size + 10) - size * ((n % 2) - 1) / 2 - 80, -80);
				} else {
					item.setVisible(false);
				}
			}

		}
	}

	public void showCancelDialog(final TravelScene scene, final TravelDestination destination) {
		// A new cancel dialog is built on every call.
		new TravelCancelDialog(rootStage, destination, model).showScene(scene);
	}

	/**
	 * The default action logs and plays "se/ok.wav". It is reached directly or after a short-item
	 * payment.
	 */
	public void onExecute() {
		Logger.debug("Execute index:" + model.getIndex());
		rootStage.seManager.play("se/ok.wav");
	}

	public boolean isReady() {
		return ready;
	}

	boolean isShowingTravelInformation() {
		return this.informationBalloonLayer.getTouchable() == Touchable.enabled;
	}

	void showTravelInfomation() {
		// The balloon is created on first use and then reused; later calls only make it visible.
		if (informationBalloon == null) {
			informationBalloon = new CommonInformationBalloon(rootStage, LocalizeHolder.INSTANCE.getText("info_text6"), 19);
			informationBalloon.setTouchable(Touchable.disabled);
			informationBalloonLayer.addActor(informationBalloon);
			autoDisposables.add(informationBalloon);
			PositionUtil.setCenter(informationBalloon, 0, 0);
		}

		informationBalloonLayer.setTouchable(Touchable.enabled);
		informationBalloon.setVisible(true);
	}

	void hideTravelInformation() {
		informationBalloonLayer.setTouchable(Touchable.disabled);
		if (informationBalloon != null) {
			informationBalloon.setVisible(false);
		}
	}

	/**
	 * Picks the text key from which bonuses are non-zero: both gives beginner_bonus1, shell only
	 * gives beginner_bonus2, XP only gives beginner_bonus3, each filled with beginner_level. If
	 * both are zero it returns the empty string.
	 */
	private static String createBeginnerBonusDescription() {
		Setting setting = SettingHolder.INSTANCE.getSetting();
		boolean isBonusXp = (setting.beginner_bonus_xp != 0);
		boolean isBonusShell = (setting.beginner_bonus_shell != 0);

		String bonus = "";
		if (isBonusShell == true && isBonusXp == true) {
			bonus = LocalizeHolder.INSTANCE.getText("beginner_bonus1", String.valueOf(setting.beginner_level));
		} else if (isBonusShell == true) {
			bonus = LocalizeHolder.INSTANCE.getText("beginner_bonus2", String.valueOf(setting.beginner_level));
		} else if (isBonusXp == true) {
			bonus = LocalizeHolder.INSTANCE.getText("beginner_bonus3", String.valueOf(setting.beginner_level));
		}
		return bonus;
	}
}
