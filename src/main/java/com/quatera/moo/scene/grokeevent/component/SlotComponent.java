/*
 * Draws one cargo slot as a button: a heart background chosen by the slot's help state, the
 * required item or shell icon, and overlays picked from the slot's fill and help state and from
 * whether a friend's cargo is being viewed. init() builds the icon and overlays once. refresh()
 * later re-reads the same Slot object, swaps the background and toggles the check mark and help
 * icon. Both then recompute touchability. Text labels are tracked in disposables and released by
 * dispose().
 */
package com.quatera.moo.scene.grokeevent.component;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.moo.api.groke.cargo.model.Slot;
import com.quatera.moo.component.AbstractButton;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.BoldEdgingTextObject;
import com.quatera.moo.component.GeneralIcon;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.scene.grokeevent.GrokeEventConstants;
import com.quatera.moo.scene.grokeevent.GrokeEventManager;

public class SlotComponent extends AbstractButton {
	/**
	 * Stored by reference, so refresh() sees any later changes made to this same Slot object.
	 */
	private final Slot slot;
	/**
	 * When true, the viewer is helping another player's cargo, which changes the gray-out,
	 * check-mark and touch rules below.
	 */
	private final boolean friendMode;

	private AtlasImage foregroundGray; // 選択できないスロットを暗くする
	private AtlasImage checkMark; // 未フィルかつフィルに必要なアイテムを所持している場合
	private BoldEdgingTextObject countLabel; // 必要なアイテム数
	private Group helpingIcon; // 援助依頼中のスロットに表示させる
	private BoldEdgingTextObject helperName;

	/**
	 * Holds only the text objects created here (count label, helper name), so dispose() can
	 * release them.
	 */
	private Array<Disposable> disposables;

	public SlotComponent(RootStage rootStage, Slot slot, boolean friendMode) {
		// The background must be known before the fields are assigned, which is why a static
		// helper takes the slot as a parameter.
		super(rootStage, getBackgroundAtlasRegion(rootStage, slot));
		this.slot = slot;
		this.friendMode = friendMode;
		disposables = new Array<>();
	}

	public Slot getSlot() {
		return slot;
	}

	/**
	 * helpState 1 gives "groke_event_heart2" and any other value gives "heart1". The gray overlay
	 * reuses the same region so it matches the heart's shape.
	 */
	private static TextureAtlas.AtlasRegion getBackgroundAtlasRegion(final RootStage rootStage, final Slot slot) {
		final TextureAtlas atlas = rootStage.assetManager.get(TextureAtlasConstants.GROKE_EVENT, TextureAtlas.class);

		if (slot.helpState == 1) { // 援助受付中
			return atlas.findRegion("groke_event_heart2");
		} else {
			return atlas.findRegion("groke_event_heart1");
		}
	}

	@Override
	public void onClick() {
	}

	@Override
	public void init() {
		super.init();

		// Shrinks the button by GROKE_EVENT_SCALE. For example, with a scale of 2 the default
		// scale is 0.5 and the touch area scale is 0.5 × 0.95 = 0.475, slightly smaller than the
		// drawn heart.
		setDefaultScale(1 / TextureAtlasConstants.GROKE_EVENT_SCALE);
		setSize(getWidth() / TextureAtlasConstants.GROKE_EVENT_SCALE, getHeight() / TextureAtlasConstants.GROKE_EVENT_SCALE);
		touchArea.setScale(1 / TextureAtlasConstants.GROKE_EVENT_SCALE * 0.95f);

		PositionUtil.setCenter(imageGroup, 0, 0);
		PositionUtil.setCenter(touchArea, 0, 0);
		setScale(1);

		// The item icon is added first, because scene2d draws children in the order they were
		// added, so the gray, marks and labels all appear above it.
		initItemImage();
		if (shouldShowForegroundGray() == true) {
			initForegroundGray();
		}

		// Filled slots show a helper name only when a helper is recorded. Unfilled slots show the
		// count plus at most one corner mark, and the check mark takes priority over the help
		// icon.
		if (GrokeEventManager.isFilledSlot(slot) == true) {
			if (isHelpedSlot() == true) {
				initHelperName();
			}
		} else {
			if (canBeFilledNow() == true) { // フィルしてもよい
				showCheckMark();
			} else if (isHelpingSlot() == true) { // 援助中
				showHelpingIcon();
			}
			initCountLabel();
		}

		refreshTouchable();
	}

	/**
	 * In friend mode a slot counts as fillable only if its owner has an open help request and the
	 * local player holds the items. In own mode, holding the items is enough.
	 */
	private boolean canBeFilledNow() {
		if (friendMode == true) {
			return isHelpingSlot() == true && GrokeEventManager.hasItemsToFillSlotNow(rootStage.gameData, slot) == true;
		} else {
			return GrokeEventManager.hasItemsToFillSlotNow(rootStage.gameData, slot) == true;
		}
	}

	/**
	 * Needs both a filled slot and a non-null, non-empty helperId. A slot filled by its owner has
	 * no helper and therefore fails this check.
	 */
	public boolean isHelpedSlot() {
		// フィル済みで援助者が記録されている場合
		return GrokeEventManager.isFilledSlot(slot) == true && (slot.helperId != null && slot.helperId.isEmpty() == false);
	}

	public boolean isHelpingSlot() {
		// slotState 0 means not yet finished, and helpState 1 means help is being accepted.
		return slot.slotState == 0 && slot.helpState == 1;
	}

	private void initItemImage() {
		final GeneralIcon.IconType iconType;
		if (GrokeEventManager.isShellSlot(slot) == true) {
			iconType = GeneralIcon.IconType.SHELL;
		} else {
			iconType = GeneralIcon.IconType.ITEM;
		}
		// The slot's itemId is passed for both icon types, so for a shell slot the itemId is still
		// handed to GeneralIcon.
		final GeneralIcon icon = new GeneralIcon(rootStage, iconType, slot.itemId, 1.25f, true);
		icon.setScale(TextureAtlasConstants.GROKE_EVENT_SCALE);
		imageGroup.addActor(icon);
		PositionUtil.setCenter(icon, 0, 0);
	}

	private void initForegroundGray() {
		foregroundGray = new AtlasImage(getBackgroundAtlasRegion(rootStage, slot));
		// A black tint at 50% alpha drawn over the same heart shape dims the slot.
		foregroundGray.setColor(0, 0, 0, 0.5f);
		imageGroup.addActor(foregroundGray);
	}

	private void initCountLabel() {
		countLabel = new BoldEdgingTextObject(rootStage, 128, 64);
		disposables.add(countLabel);

		countLabel.setFont(2);
		countLabel.setColor(Color.WHITE);
		countLabel.setEdgeColor(GrokeEventConstants.ITEM_COUNT_TEXT_COLOR);
		// An itemAmount of 3 produces the text "x3".
		countLabel.setText("x" + slot.itemAmount, 30, Align.left, -1);

		countLabel.setScale(TextureAtlasConstants.GROKE_EVENT_SCALE);
		imageGroup.addActor(countLabel);
		PositionUtil.setAnchor(countLabel, Align.bottomRight, -5, -17);
	}

	private void initHelperName() {
		helperName = new BoldEdgingTextObject(rootStage, 256, 64);
		disposables.add(helperName);

		helperName.setFont(1);
		helperName.setEdgeColor(Color.WHITE);
		helperName.setColor(Color.BLACK);

		String name = slot.helperName;
		// Names of 9 or more characters are cut to their first 8 plus "…". A 12-character name
		// therefore shows as 8 characters and the ellipsis.
		if (9 <= name.length()) {
			name = name.substring(0, 8) + "…";
		}

		// Wraps the text at the button's width minus 20.
		helperName.setText(name, 23, 0, (int) getWidth() - 20);
		helperName.setScale(TextureAtlasConstants.GROKE_EVENT_SCALE);
		imageGroup.addActor(helperName);
		PositionUtil.setCenter(helperName, 2, 0);
	}

	private void showHelpingIcon() {
		// Built lazily on first use. Later calls only make it visible again.
		if (helpingIcon == null) {
			helpingIcon = new Group();

			final TextureAtlas atlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
			final TextureAtlas emoAtlas = rootStage.assetManager.get(TextureAtlasConstants.EMO, TextureAtlas.class);

			final AtlasImage icon = new AtlasImage(atlas.findRegion("common_icon_info"));
			icon.setFlip(true);
			helpingIcon.setSize(icon.getWidth(), icon.getHeight());
			helpingIcon.addActor(icon);
			PositionUtil.setCenter(icon, 0, 0);

			final AtlasImage emoIcon = new AtlasImage(emoAtlas.findRegion("emo_icon", 3));
			emoIcon.setScale(0.5f);
			helpingIcon.addActor(emoIcon);
			PositionUtil.setCenter(emoIcon, -3, -2);

			imageGroup.addActor(helpingIcon);

			helpingIcon.setScale(TextureAtlasConstants.GROKE_EVENT_SCALE * 0.8f);
			// Anchored at the same top-left spot as the check mark. The init and refresh branches
			// never show both at once.
			PositionUtil.setAnchor(helpingIcon, Align.topLeft, -2, 2);
		}
		helpingIcon.setVisible(true);
	}

	private void hideHelpingIcon() {
		if (helpingIcon == null) {
			return;
		}
		helpingIcon.setVisible(false);
	}

	private void showCheckMark() {
		if (this.checkMark == null) {
			final TextureAtlas atlas = rootStage.assetManager.get(TextureAtlasConstants.GROKE_EVENT, TextureAtlas.class);
			this.checkMark = new AtlasImage(atlas.findRegion("groke_event_ok"));
			imageGroup.addActor(this.checkMark);
			PositionUtil.setAnchor(this.checkMark, Align.topLeft, -2, 2);
		}
		this.checkMark.setVisible(true);
	}

	private void hideCheckMark() {
		if (this.checkMark == null) {
			return;
		}
		this.checkMark.setVisible(false);
	}

	/**
	 * Only ever sets Touchable.disabled and never enables touch. In friend mode a slot stays
	 * touchable if it is helped or open for help. In own mode a filled slot stays touchable only
	 * if a helper filled it.
	 */
	public void refreshTouchable() {
		if (friendMode == true) {
			if (isHelpedSlot() == false && isHelpingSlot() == false) {
				setTouchable(Touchable.disabled);
			}
		} else {
			if (GrokeEventManager.isFilledSlot(slot) == true && isHelpedSlot() == false) {
				setTouchable(Touchable.disabled);
			}
		}
	}

	public void refresh() {
		final TextureAtlas.AtlasRegion atlasRegion = getBackgroundAtlasRegion(rootStage, slot);
		image.updateAtlasRegion(atlasRegion);
		shadow.updateAtlasRegion(atlasRegion);

		// The gray overlay is added at most once, the first time the slot qualifies, and the count
		// label is hidden at that moment.
		if (foregroundGray == null && shouldShowForegroundGray() == true) {
			initForegroundGray();
			countLabel.setVisible(false);
		}

		// check mark
		hideCheckMark();

		// 援助アイコン
		hideHelpingIcon();

		// Both marks were hidden just above, so a mark from an earlier state disappears unless the
		// current state shows it again.
		if (GrokeEventManager.isFilledSlot(slot) == false) { // スロットが未フィル
			if (canBeFilledNow() == true) { // フィルしてもよい
				showCheckMark();
			} else if (isHelpingSlot() == true) { // 援助中
				showHelpingIcon();
			}
		}

		refreshTouchable();
	}

	/**
	 * In friend mode every slot that is not open for help is dimmed, as well as filled ones. In
	 * own mode only filled slots are dimmed.
	 */
	private boolean shouldShowForegroundGray() {
		if (friendMode == true) {
			return GrokeEventManager.isFilledSlot(slot) == true || isHelpingSlot() == false;
		} else {
			return GrokeEventManager.isFilledSlot(slot) == true;
		}
	}

	@Override
	public void dispose() {
		super.dispose();
		// Releases the text objects after the button's own resources.
		for (final Disposable disposable : disposables) {
			disposable.dispose();
		}
	}
}
