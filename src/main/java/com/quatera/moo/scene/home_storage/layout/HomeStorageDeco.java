/*
 * Builds one card in the home storage list for a single decoration model. The card shows the
 * decoration image, an optional new marker, its name and a count line, plus an info button for
 * functional models. A transparent actor covering the whole card takes taps and sends them to the
 * model's callback; on the debug tab it first adds one item to storage. Touching the card removes
 * the new marker once and tells the model. Cards with nothing left in storage are greyed out and
 * stop taking taps, and dispose frees the two text objects built in init.
 */
package com.quatera.moo.scene.home_storage.layout;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.NewIcon;
import com.quatera.moo.component.RoundButton;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.home.HomeBgDecoImage;
import com.quatera.moo.component.home.HomeDecoImage;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.HomeDataManager;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.scene.home_storage.HomeStorageDecoCallback;
import com.quatera.moo.scene.home_storage.model.HomeBgDecoModel;
import com.quatera.moo.scene.home_storage.model.HomeDecoModel;
import com.quatera.moo.scene.home_storage.model.HomeStorageDecoModel;
import com.quatera.moo.scene.home_storage.model.HomeStorageTabModel;

public class HomeStorageDeco extends AbstractComponent {
	private final RootStage rootStage;
	private final Array<Disposable> disposables = new Array<>();

	public final HomeStorageDecoModel model;
	private final HomeStorageDecoCallback callback;
	private Actor touchArea;
	private NewIcon newIcon;
	public Actor infoIcon;
	private final HomeStorageTabModel.HomeStorageTabType tabType;

	HomeStorageDeco(final RootStage rootStage, final HomeStorageTabModel.HomeStorageTabType tabType, final HomeStorageDecoModel model) {
		this.rootStage = rootStage;
		this.tabType = tabType;
		this.model = model;
		this.callback = model.getDecoCallBack();
	}

	@Override
	public void init() {
		Actor deco;
		if (model instanceof HomeDecoModel) {
			deco = HomeDecoImage.createHomeDecoImage(rootStage.assetManager, model.getId());
		} else if (model instanceof HomeBgDecoModel) {
			deco = HomeBgDecoImage.createHomeDecoImage(rootStage.assetManager, model.getId());
		} else {
			deco = null;
		}
		// Touch is turned off on the image so taps fall through to touchArea, which covers the
		// whole card.
		deco.setTouchable(Touchable.disabled);
		final int maxHeight = RootStage.GAME_HEIGHT - 180 - 100;
		// If the scaled image is taller than the limit, one scale is set for both axes to fit it.
		// For example, a limit of 500 and an image 600 tall gives a scale of about 0.83.
		if (maxHeight < deco.getHeight() * deco.getScaleY()) {
			deco.setScale(maxHeight / deco.getHeight());
		}

		// The card is at least 256 wide, the same as the name text box, with 10 extra for spacing.
		final float width = Math.max(deco.getWidth() * deco.getScaleX(), 256);
		setSize(width + 10, RootStage.GAME_HEIGHT - 180);
		addActor(deco);
		PositionUtil.setAnchor(deco, Align.bottom, 0, 100);

		if (model.isNew(rootStage.gameData)) {
			newIcon = new NewIcon(rootStage);
			newIcon.setScale(0.7f);
			addActor(newIcon);
			PositionUtil.setAnchor(newIcon, Align.bottom, 0, 80);
		}

		int fontSize = 24;
		int[] size;
		final TextObject textObject = new TextObject(rootStage, 256, 32);
		textObject.setFont(1);
		// setText returns the drawn size, with width at index 0 and height at index 1.
		size = textObject.setText(model.getName(rootStage.gameData.sessionData.lang), fontSize,
				0, Color.WHITE, -1);
		// shrink the font until the name fits in 256px
		while (size[0] > 256 && --fontSize > 0) {
			size = textObject.setText(model.getName(rootStage.gameData.sessionData.lang), fontSize,
					0, Color.WHITE, -1);
		}
		addActor(textObject);
		PositionUtil.setAnchor(textObject, Align.bottom, 0, 45);
		textObject.setSize(size[0], size[1]);
		disposables.add(textObject);

		// Added after the image and texts, so it sits above them and gets the taps. The info
		// button is added later still, so it stays above touchArea and gets its own taps.
		touchArea = new Actor();
		touchArea.addListener(new HomeStorageDecoClickListener());
		touchArea.setSize(getWidth(), getHeight());
		addActor(touchArea);

		infoIcon = createIcon();
		if (infoIcon != null) {
			addActor(infoIcon);
			// Shifting right by half the icon's width plus half the name's width puts the icon
			// just past the right edge of the name.
			PositionUtil.setAnchor(infoIcon, Align.bottom,
					infoIcon.getWidth() / 2 + textObject.getWidth() / 2,
					40);
		}

		// 一つも所持していない場合もここが通る
		final TextureAtlas.AtlasRegion region = rootStage.assetManager.get("image/common.txt", TextureAtlas.class).findRegion("shop_icon_box");
		final AtlasImage haveBoxImage = new AtlasImage(region) {
			@Override
			public void draw(Batch batch, float parentAlpha) {
				ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 1, -1);
				super.draw(batch, parentAlpha);
			}
		};
		// Scales the box so it is 32 tall. For example, a 64-high region gets a scale of 0.5.
		float boxScale = 32 / haveBoxImage.getHeight();
		haveBoxImage.setScale(boxScale);
		addActor(haveBoxImage);
		// These offsets use getWidth(), so setSize above must run first.
		PositionUtil.setAnchor(haveBoxImage, Align.bottomRight, -(getWidth() / 2) - 35, 0);

		TextObject ownStorage = new TextObject(rootStage, 256, 32);
		ownStorage.setFont(1);
		// The two arguments are the stored count and the total of stored plus deployed. For
		// example, 2 stored and 3 deployed passes "2" and "5".
		ownStorage.setText(LocalizeHolder.INSTANCE.getText("home_box6", Integer.toString(model.ownStorage),
				Integer.toString(model.ownStorage + model.ownDeployed)), 24, 4, Color.WHITE, -1);
		addActor(ownStorage);
		PositionUtil.setAnchor(ownStorage, Align.bottomLeft, (getWidth() / 2) - 30, 0);
		disposables.add(ownStorage);

		// With touchArea turned off, neither clicked nor touchDown runs, so the new marker stays.
		// The info button can still be tapped.
		if (model.ownStorage <= 0) {
			deco.setColor(Color.GRAY);
			textObject.setColor(Color.BLACK);
			touchArea.setTouchable(Touchable.disabled);
		}
	}

	private class HomeStorageDecoClickListener extends ClickListener  {
		@Override
		public void clicked(InputEvent event, float x, float y) {
			// Only the first pointer reacts, so second and later fingers are ignored.
			if (event.getPointer() > 0) {
				return;
			}
			Logger.debug("click:" + model.getName(rootStage.gameData.sessionData.lang));

			// 部屋モードのデバッグ配置以外は無制限ではない
			if (tabType == HomeStorageTabModel.HomeStorageTabType.debug) {
				if (model instanceof HomeDecoModel) {
					HomeDataManager.HomeDecoStrage.addStorage(rootStage.gameData, model.getId(), 1);
				} else if (model instanceof HomeBgDecoModel) {
					HomeDataManager.HomeBgStrage.addStorage(rootStage.gameData, model.getId(), 1);
				}
			}
			// Runs on every tab; only the debug tab adds to storage before it.
			callback.onClickDeco(HomeStorageDeco.this);
		}

		@Override
		public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
			// super runs first so ClickListener records the press for every pointer, which clicked
			// depends on.
			boolean superResult = super.touchDown(event, x, y, pointer, button);
			if (event.getPointer() > 0) {
				return superResult;
			}
			Logger.debug("touchDown:" + model.getName(rootStage.gameData.sessionData.lang));

			// Setting the field to null means onRemoveNewIcon is called at most once per card.
			if (newIcon != null) {
				newIcon.remove();
				newIcon = null;
				model.onRemoveNewIcon();
			}
			return superResult;
		}
	}

	private Actor createIcon() {
		// Returns null for models that are not functional; init checks for this and skips the
		// button.
		if (!model.isFunctional()) {
			return null;
		}
		final InfoIcon infoIcon = new InfoIcon(createFunctionalIcon());
		RoundButton roundButton = new RoundButton(rootStage) {
			@Override
			public void init() {
				super.init();
				// Sets the icon's scale to about 2.86 inside the button's image group.
				infoIcon.setScale(2.0f / 0.7f);
				imageGroup.addActor(infoIcon);
				PositionUtil.setCenter(infoIcon, -1, 8);
			}

			@Override
			public void onClick() {
				callback.onClickInfoIcon(HomeStorageDeco.this);
			}
		};
		roundButton.se = "se/ok_mes.wav";
		roundButton.setDefaultScale(0.66f);
		roundButton.setSize(65, 90);
		PositionUtil.setCenter(roundButton.imageGroup, 0, 0);
		// The touch area is 30 larger each way than the 65 by 90 button, so 95 by 120, centred on
		// it.
		roundButton.setTouchSize(roundButton.getWidth() + 30, roundButton.getHeight() + 30);
		PositionUtil.setCenter(roundButton.touchArea, 0, 0);
		return roundButton;
	}

	private AtlasImage createFunctionalIcon() {
		final TextureAtlas commonAtlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
		AtlasImage image = new AtlasImage(commonAtlas.findRegion("common_icon_i"));
		// Multiplies the current scale rather than replacing it.
		image.setScale(image.getScaleX() * 0.68f);
		return image;
	}

	/** 説明アイコン */
	private class InfoIcon extends Group {
		/**
		 * Touch is off so taps reach the round button that holds this group.
		 */
		private InfoIcon(AtlasImage image) {
			setTouchable(Touchable.disabled);
			final TextureAtlas commonAtlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
			final AtlasImage bg = new AtlasImage(commonAtlas.findRegion("common_icon_info")) {
				@Override
				public void draw(Batch batch, float parentAlpha) {
					ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 1, -2);
					super.draw(batch, parentAlpha);
				}
			};
			bg.setScale(bg.getScaleX() * 0.7f);
			// Sized to the scaled background plus 10 of padding, so centring inside it works.
			setSize(bg.getWidth() * bg.getScaleX() + 10, bg.getHeight() * bg.getScaleY() + 10);
			addActor(bg);
			PositionUtil.setCenter(bg, 0, 0);

			addActor(image);
			PositionUtil.setCenter(image, 4, -1);
		}
	}

	@Override
	public void dispose() {
		// Disposes only the text objects collected in init.
		for (Disposable disposable : disposables) {
			disposable.dispose();
		}
	}
}
