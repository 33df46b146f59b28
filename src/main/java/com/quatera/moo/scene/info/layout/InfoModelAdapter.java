/*
 * Builds one 896x72 row of the info list, showing a reward's name and count, an optional received
 * date, a title, a note and a reward image picked by reward type. After that, `init` gives the row
 * one of two things. Reward types that the scene reports as not receivable get an info button, and
 * only the three deco types have one. Any other type gets a checkbox, which a tap anywhere on the
 * row toggles and then reports through `changedCheckState`. `setDefaultCheckState` must be called
 * before `init` to pre-check the box. Text objects, the background and the checkbox are kept in
 * `disposableArray` and freed in `dispose`, and the gray-out overlay is freed there separately.
 */
package com.quatera.moo.scene.info.layout;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.DecoImage;
import com.quatera.moo.component.GeneralIcon;
import com.quatera.moo.component.GeneralItemIcon;
import com.quatera.moo.component.SquareDecoThumbImage;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.WavyRectObject;
import com.quatera.moo.component.home.HomeBgDecoImage;
import com.quatera.moo.component.home.HomeDecoImage;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.InfoData;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.DatetimeUtils;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.scene.info.InfoScene;
import com.quatera.moo.scene.info.model.InfoModel;

import java.util.TimeZone;

public class InfoModelAdapter extends AbstractComponent {
	public final InfoData infoData;
	private final InfoModel model;
	private final RootStage rootStage;
	private final InfoScene infoScene;

	/**
	 * Holds the children that `dispose` frees. The reward image and the info button are never
	 * added to it.
	 */
	private final Array<Disposable> disposableArray = new Array<>();

	public static final float ROW_WIDTH = 896;
	public static final float ROW_HEIGHT = 72;
	/**
	 * These limits are compared with the first value returned by `TextObject.setText`, so they are
	 * measured in the same units as that rendered text width.
	 */
	private static final float ITEM_NAME_WIDTH = 200;
	private static final float TITLE_WIDTH = 400;
	private static final float MESSAGE_WIDTH = 480;

	/**
	 * Read twice: once in `init`, when the checkbox is built, and again by `isChecked` when the
	 * row has no checkbox.
	 */
	private boolean defaultCheckState = false;
	private CheckBox checkBox;

	/**
	 * Created lazily by the first `setGrayOut(true)` call and reused after that.
	 */
	private WavyRectObject grayoutWavy;

	public InfoModelAdapter(RootStage rootStage, InfoScene infoScene, InfoData infoData) {
		this.rootStage = rootStage;
		this.infoData = infoData;
		this.model = new InfoModel(infoData, rootStage);
		this.infoScene = infoScene;
	}

	@Override
	public void init() {
		setSize(ROW_WIDTH, ROW_HEIGHT);

		WavyRectObject bg = new WavyRectObject(rootStage);
		bg.setSize(ROW_WIDTH, ROW_HEIGHT);
		addActor(bg);
		PositionUtil.setCenter(bg, 0, 0);
		disposableArray.add(bg);

		TextObject itemNameTextObject = itemName();
		addActor(itemNameTextObject);
		disposableArray.add(itemNameTextObject);
		PositionUtil.setAnchor(itemNameTextObject, Align.left, 221, 0);

		//受け取り日
		if(infoData.createDateTime != 0) {
			// Created only when `createDateTime` is nonzero, so zero means the entry has no date
			// to show.
			TextObject created = created();
			addActor(created);
			disposableArray.add(created);
			PositionUtil.setAnchor(created, Align.left | Align.top, 426, 12);
		}

		//タイトル
		TextObject titleTextObject = createTitleTextObject();
		addActor(titleTextObject);
		disposableArray.add(titleTextObject);
		// Shares the date's top offset and starts 85 units to its right, so the date and title
		// read as one line above the note.
		PositionUtil.setAnchor(titleTextObject, Align.left | Align.top, 426 + 85, 12);

		//メッセージ
		TextObject messageTextObject = createMessageTextObject();
		addActor(messageTextObject);
		disposableArray.add(messageTextObject);
		PositionUtil.setAnchor(messageTextObject, Align.left, 426, -12);

		//受取可能InventoryTypeの場合はチェックボックスを表示
		//受取不可能な場合はチェックボックスは表示しない
		final Actor drawable = createInfoDataItemImage();
		// Null is returned for reward types `createInfoDataItemImage` does not handle, and in that
		// case the row shows no image.
		if(drawable != null) {
			addActor(drawable);
			PositionUtil.setAnchor(drawable, Align.center, -265, 0);
		}


		// The label is chosen only for `HOME_DECO`, `HOME_BG_DECO` and `SQUARE_DECO`. Any other
		// not-receivable type keeps an empty label, so its row gets neither a button nor a
		// checkbox.
		if(infoScene.getNotReceivableTypes().contains(model.infoData.rewardType) ) {
			String labelId = "";
			switch(model.infoData.rewardType) {
			case InfoData.RewardType.HOME_DECO:
			case InfoData.RewardType.HOME_BG_DECO:
				labelId = "co_text13";
				break;
			case InfoData.RewardType.SQUARE_DECO:
				labelId = "co_text15";
				break;
			}

			if(!labelId.isEmpty()) {
				final InfoButton infoButton = new InfoButton(rootStage, infoScene, labelId);
				addActor(infoButton);
				PositionUtil.setAnchor(infoButton, Align.left, 53.25f, 0);
			}
		}else {
			checkBox = new CheckBox(rootStage.assetManager);
			addActor(checkBox);
			disposableArray.add(checkBox);
			PositionUtil.setAnchor(checkBox, Align.left, 50, 0);
			// The listener sits on the whole row, not on the checkbox, so a tap anywhere toggles
			// the mark and then calls the hook. Disabling touch on the row in `setGrayOut` stops
			// this.
			addListener(new ActorGestureListener(){
				@Override
				public void tap(InputEvent event, float x, float y, int count, int button) {
					super.tap(event, x, y, count, button);
					checkBox.onTap();
					changedCheckState();
				}
			});

			// A new checkbox starts unchecked, so one toggle applies the default. This path skips
			// `changedCheckState`.
			if(defaultCheckState) {
				this.checkBox.onTap();
			}
		}
	}

	/**
	 * アイテム名を生成します.
	 */
	private TextObject itemName() {
		TextObject tObj = new TextObject(rootStage, 512, 64);
		tObj.setFont(1);
		// Item names wider than `ITEM_NAME_WIDTH` are shrunk uniformly. For example, a measured
		// width of 300 gives a scale of 200/300, about 0.667.
		int[] lines = tObj.setText(String.format("%s x%d", model.getName(), infoData.rewardCount), 28, 4, Color.BLACK, 0xffffffff);
		if (ITEM_NAME_WIDTH < lines[0]) {
			tObj.setScale(ITEM_NAME_WIDTH / lines[0]);
		}
		tObj.setColor(0f, 0f, 0f, 1f);
		tObj.setTouchable(Touchable.disabled);

		return tObj;
	}

	private TextObject created() {
		TextObject tObj = new TextObject(rootStage, 256, 64);
		final TimeZone tz = rootStage.environment.getTimeZone();
		tObj.setFont(1);
		// `createDateTime` is in seconds. Multiplying by the long literal `1000L` makes the
		// product a long millisecond value, which is then formatted in the environment's time
		// zone.
		tObj.setText(DatetimeUtils.formatDateAsMilliSec("yyyy/M/d : ", tz, infoData.createDateTime * 1000L), 14, 4, Color.BLACK, 0xffffffff);
		tObj.setColor(0f, 0f, 0f, 1f);
		// Squeezes only the horizontal axis, to 87.5%, so the date takes less room before the
		// title.
		tObj.setScale(0.875f, 1.0f);
		tObj.setTouchable(Touchable.disabled);

		return tObj;
	}

	/**
	 * タイトル文字列を生成します.
	 */
	private TextObject createTitleTextObject() {
		TextObject tObj = new TextObject(rootStage, 512, 64);
		tObj.setFont(1);
		int size = 18;
		int[] lines = tObj.setText(infoData.title, size, 4, Color.BLACK, 0xffffffff);
		if (TITLE_WIDTH < lines[0]) {
			// Redraws with the font one step smaller until the text fits. For example, if size 18
			// measures 430 wide, the loop tries 17, then 16, and stops at the first size that
			// measures 400 or less.
			while(TITLE_WIDTH < lines[0]) {
				lines = tObj.setText(infoData.title, --size, 4, Color.BLACK, 0xffffffff);
			}
		}
		tObj.setColor(0f, 0f, 0f, 1f);
		tObj.setTouchable(Touchable.disabled);
		return tObj;
	}

	/**
	 * メッセージ文字列を生成します.
	 */
	private TextObject createMessageTextObject() {
		TextObject tObj = new TextObject(rootStage, 512, 64);
		tObj.setFont(1);
		int size = 14;
		int[] lines = tObj.setText(infoData.note, size, 4, Color.BLACK, 0xffffffff);
		if (MESSAGE_WIDTH < lines[0]) {
			// Uses the same shrink-to-fit loop as the title, but starts at size 14 and stops at a
			// width of 480.
			while(MESSAGE_WIDTH < lines[0]) {
				lines = tObj.setText(infoData.note, --size, 4, Color.BLACK, 0xffffffff);
			}
		}
		tObj.setColor(0f, 0f, 0f, 1f);
		tObj.setTouchable(Touchable.disabled);
		return tObj;
	}

	/**
	 * Returns an actor that is roughly 60 units in its larger dimension, or null if the type is
	 * unknown. The `AssetManager.get` calls below require both atlases to be loaded already.
	 */
	public Actor createInfoDataItemImage() {
		final TextureAtlas common = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
		final TextureAtlas itemTextureAtlas = rootStage.assetManager.get(TextureAtlasConstants.ITEM, TextureAtlas.class);

		switch (infoData.rewardType) {
		case InfoData.RewardType.SHELL:
			// The anonymous subclass draws a half-alpha shadow offset by (4, -4) before the icon
			// itself. The other image cases repeat this with their own offsets.
			final Image money1 = new Image(common.findRegion("common_icon_money1")) {
				@Override
				public void draw(Batch batch, float parentAlpha) {
					ShadowUtils.drawShadow(this, batch, parentAlpha, 0.5f, 4, -4);
					super.draw(batch, parentAlpha);
				}
			};
			money1.setSize(56, 56);
			return money1;
		case InfoData.RewardType.RUBY:
			final Image money2 = new Image(common.findRegion("common_icon_money2")) {
				@Override
				public void draw(Batch batch, float parentAlpha) {
					ShadowUtils.drawShadow(this, batch, parentAlpha, 0.5f, 4, -4);
					super.draw(batch, parentAlpha);
				}
			};
			money2.setSize(56, 56);
			return money2;
		case InfoData.RewardType.ITEM:
		case InfoData.RewardType.EXPANSION:
		case InfoData.RewardType.DINNER:
		case InfoData.RewardType.EGG:
		case InfoData.RewardType.GOLD_EGG:
		case InfoData.RewardType.MATERIAL:
		case InfoData.RewardType.BG_COLOR_CHANGE_ITEM:
		case InfoData.RewardType.ISLAND_EXPANSION:
		case InfoData.RewardType.SP_TICKET:
		case InfoData.RewardType.SQUARE_TRADE_TICKET: {
			try {
				return GeneralItemIcon.create(rootStage.assetManager, infoData.rewardId, 15.0f/16, 11.0f/20, 2.5f);
			}catch(RuntimeException e) {
				Actor emptyAction = new Actor();
				emptyAction.setSize(60, 60);
				return emptyAction;
			}
		}
		case InfoData.RewardType.DECO: {
			final DecoImage di = DecoImage.create(rootStage.assetManager, infoData.rewardId);
			// Divides the size by the current scale before `setScale` fits it to 60. For example,
			// 30 wide at scale 0.5 becomes a size of 60.
			di.setSize(di.getWidth() / di.getScaleX(), di.getHeight() / di.getScaleY());
			setScale(di);
			return di;
		}
		case InfoData.RewardType.XP: {
			final Image expImage = new Image(common.findRegion("common_icon_XP")) {
				@Override
				public void draw(Batch batch, float parentAlpha) {
					ShadowUtils.drawShadow(this, batch, parentAlpha, 0.5f, 4, -4);
					super.draw(batch, parentAlpha);
				}
			};
			expImage.setSize(60, 40.7f);
			return expImage;
		}
		case InfoData.RewardType.ROULETTE_TICKET:
			final Image ticketImage = new Image(common.findRegion("common_icon_ticket")) {
				@Override
				public void draw(Batch batch, float parentAlpha) {
					ShadowUtils.drawShadow(this, batch, parentAlpha, 0.5f, 2, -2);
					super.draw(batch, parentAlpha);
				}
			};
			// Shrinks the ticket by scale rather than by size, and uses a smaller shadow offset to
			// match.
			ticketImage.setScale(0.5f);
			return ticketImage;
		case InfoData.RewardType.HOME_DECO: {
			final HomeDecoImage homeDecoImage = HomeDecoImage.createHomeDecoImage(rootStage.assetManager, infoData.rewardId);
			setScale(homeDecoImage);
			return homeDecoImage;
		}
		case InfoData.RewardType.HOME_BG_DECO: {
			final HomeBgDecoImage homeDecoImage = HomeBgDecoImage.createHomeDecoImage(rootStage.assetManager, infoData.rewardId);
			setScale(homeDecoImage);
			return homeDecoImage;
		}
		case InfoData.RewardType.SQUARE_DECO: {
			Group squareDecoGroup = new Group();
			// The fixed 60x60 group gives the anchor in `init` a constant footprint, whatever size
			// the scaled thumbnail ends up.
			squareDecoGroup.setSize(60, 60);

			SquareDecoThumbImage squareDecoThumbImage = new SquareDecoThumbImage(rootStage.assetManager, infoData.rewardId);
			squareDecoGroup.addActor(squareDecoThumbImage);
			setScale(squareDecoThumbImage);
			return squareDecoGroup;
		}
		case InfoData.RewardType.ICON: {
			final Group iconImageGroup = new Group();
			final GeneralIcon iconImage = new GeneralIcon(rootStage, GeneralIcon.IconType.ICON, infoData.rewardId, 1.0f, true);
			iconImageGroup.addActor(iconImage);
			iconImageGroup.setSize(iconImage.getWidth(), iconImage.getHeight());
			// The group takes the icon's size and the icon is centered in it, raised 2 units.
			PositionUtil.setCenter(iconImage, 0, 2);
			return iconImageGroup;
		}
		default:
			// Unknown types are only logged. The null return makes `init` skip the image.
			Logger.debug(String.format("Unexpected coupon reward type[%d] is not defined(rewardType=%d, rewardCount=%d rewardId=%d)."
					, infoData.rewardType, infoData.rewardType, infoData.rewardCount, infoData.rewardId));
			return null;
		}
	}

	@Override
	public void dispose() {
		// `grayoutWavy` is not in `disposableArray`, so it is freed on its own after the
		// registered children.
		super.dispose();
		for (Disposable disposable : disposableArray) {
			disposable.dispose();
		}
		if(this.grayoutWavy != null) {
			this.grayoutWavy.dispose();
		}
	}

	private void setScale(Actor image) {
		// Each axis larger than 60 gets 60/size, and an axis within 60 keeps its current scale.
		// The smaller factor is applied to both axes. For example, 120x80 gives 0.5 and 0.75, so
		// it becomes 60x40.
		final float wScale = 60 < image.getWidth() ? 60 / image.getWidth() : image.getScaleX();
		final float hScale = 60 < image.getHeight() ? 60 / image.getHeight() : image.getScaleY();

		image.setScale(wScale < hScale ? wScale : hScale);
	}

	public boolean isChecked() {
		// Rows without a checkbox, that is rows built as not receivable or rows not yet
		// initialized, report the default state.
		if(this.checkBox == null) {
			return this.defaultCheckState;
		}
		return this.checkBox.isChecked();
	}

	/**
	 * 初期化時のCheck状態をセットします
	 */
	public void setDefaultCheckState(boolean state) {
		// Affects the checkbox only if set before `init`. After `init` it matters only to rows
		// without a checkbox.
		this.defaultCheckState = state;
	}

	public void setGrayOut(boolean b) {
		if(b) {
			this.setTouchable(Touchable.disabled);
			// When called after `init`, the overlay is added after the row's children, so it draws
			// over them at 75% black.
			if(this.grayoutWavy == null) {
				this.grayoutWavy = new WavyRectObject(rootStage);
				grayoutWavy.setSize(ROW_WIDTH, ROW_HEIGHT);
				grayoutWavy.setColor(0, 0, 0, 0.75f);
				addActor(grayoutWavy);
				PositionUtil.setCenter(grayoutWavy, 0, 0);
				grayoutWavy.setTouchable(Touchable.disabled);
			}
			this.grayoutWavy.setVisible(true);
		}else {
			this.setTouchable(Touchable.enabled);
			if(this.grayoutWavy != null) {
				this.grayoutWavy.setVisible(false);
			}
		}
	}

	/**
	 * チェック状態が変更されたタイミングで下請け呼び出しされます.
	 */
	protected void changedCheckState() {
		//doNothing
	}

	/**
	 * The check mark is created lazily on the first check. Until then, `isChecked` returns false
	 * and `uncheck` does nothing.
	 */
	private static class CheckBox extends AbstractComponent {
		private AtlasImage checkMark;
		private final AssetManager assetManager;

		public CheckBox(AssetManager assetManager) {
			this.assetManager = assetManager;
		}

		@Override
		public void init() {
			final TextureAtlas common = assetManager.get("image/common.txt", TextureAtlas.class);
			final AtlasImage base = new AtlasImage(common.findRegion("common_checkbox"));
			base.setScale(0.7f);
			addActor(base);
			// The size is set to the scaled base size because `setScale` does not change the
			// reported width and height, and the anchor in `init` uses that size.
			setSize(base.getWidth() * 0.7f, base.getHeight() * 0.7f);
			PositionUtil.setCenter(base, 0, 0);
		}

		public void onTap() {
			if(this.isChecked()) {
				this.uncheck();
			}else {
				this.check();
			}
		}

		private void check() {
			if(this.checkMark == null) {
				initCheckMark();
			}
			checkMark.setVisible(true);
		}

		private void initCheckMark() {
			final TextureAtlas common = assetManager.get("image/common.txt", TextureAtlas.class);
			checkMark = new AtlasImage(common.findRegion("common_icon_ok"));
			checkMark.setScale(0.5f);
			addActor(checkMark);
			PositionUtil.setCenter(checkMark, 0, 0);
		}

		private void uncheck() {
			if(this.checkMark == null) {
				return;
			}
			checkMark.setVisible(false);
		}

		public boolean isChecked() {
			if(checkMark == null) {
				return false;
			}
			return checkMark.isVisible();
		}
	}

}
