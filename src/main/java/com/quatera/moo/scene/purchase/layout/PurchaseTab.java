/*
 * Drives one tab button in the purchase scene: it owns one tab model and lazily builds the
 * horizontally scrolling content for that tab. A click either opens the expansion item shop scene
 * or reports a tab switch through the callback. Selecting and unselecting handle the ticket-trade
 * tutorial and new-lineup state. The removal methods delete one item model and rebuild the scroll
 * content in the same scroll pane, while `refreshTab` swaps this tab for a new one built from a
 * fresh model. `items` holds the item actors currently built; they are disposed whenever content
 * is rebuilt or the tab is disposed.
 */
package com.quatera.moo.scene.purchase.layout;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.BadgeObject;
import com.quatera.moo.component.CommonSmallButton;
import com.quatera.moo.component.ScrollPaneH;
import com.quatera.moo.component.shader.ShaderProgramHolder;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.logic.TicketTradeManager;
import com.quatera.moo.scene.expansionshop.ExpansionItemShopScene;
import com.quatera.moo.scene.purchase.PurchaseCallback;
import com.quatera.moo.scene.purchase.PurchaseScene;
import com.quatera.moo.scene.purchase.model.tab.PurchaseItemModel;
import com.quatera.moo.scene.purchase.model.tab.PurchaseTabModel;
import com.quatera.moo.scene.purchase.recycle.layout.RecycleTab;
import com.quatera.moo.scene.purchase.recycle.model.RecyclableDecoType;

public class PurchaseTab extends CommonSmallButton {
	private final PurchaseScene parent;
	private final PurchaseTabModel model;
	/**
	 * Created for every tab, but added to the button, with an exclamation image, only under the
	 * ticket-trade condition in `init`.
	 */
	public BadgeObject badge;

	private final PurchaseCallback purchaseCallback;
	/**
	 * Ordered, typed array with initial capacity 512, filled only by `createHorizontalItemGroup`.
	 */
	private final Array<PurchaseItem> items = new Array<>(true, 512, PurchaseItem.class);
	/**
	 * Null until `getScroll` is first called; until then `resetScroll` does nothing.
	 */
	private ScrollPaneH scroll;
	private Array<Disposable> disposables = new Array<>();
	private AtlasImage blinkImage;

	public PurchaseTab(PurchaseScene parent, RootStage rootStage, PurchaseTabModel model, PurchaseCallback purchaseCallback) {
		super(rootStage);
		this.parent = parent;
		this.model = model;
		this.purchaseCallback = purchaseCallback;
		se = "se/select.wav";
	}

	@Override
	public void init() {
		super.init();

		// The atlas name comes from the model, so that atlas must already be loaded;
		// `AssetManager.get` throws for an unloaded asset.
		final TextureAtlas atlas = rootStage.assetManager.get(model.findAtlasName(), TextureAtlas.class);
		final AtlasImage icon = new AtlasImage(atlas.findRegion(model.type.getIconKey())) {
			@Override
			public void draw(Batch batch, float parentAlpha) {
				// The shadow is drawn before the icon so the icon sits on top of it.
				ShadowUtils.drawShadow(this, this.sprite, batch, parentAlpha, 0.55f, 2f, -3f);
				super.draw(batch, parentAlpha);
			}
		};
		// Icons taller than 85 shrink to height 85: a 170-high icon gets scale 0.5.
		if (icon.getHeight() > 85) {
			icon.setScale(85 / icon.getHeight());
		}
		imageGroup.addActor(icon);
		PositionUtil.setAnchor(icon, Align.center, 0, 3);

		badge = new BadgeObject(rootStage);

		// The badge appears only for the ticket-trade tab, after its tutorial is finished and
		// while the lineup is new.
		if (model.type == PurchaseTabModel.TabType.TICKET_TRADE &&
				TicketTradeManager.hasNotFinishedTutorial(rootStage.gameData) == false &&
				TicketTradeManager.isNewLineup(rootStage.gameData.userData)) {
			badge.setScale(0.5f);
			imageGroup.addActor(badge);
			PositionUtil.setAnchor(badge, Align.top, 50, 30);

			final TextureAtlas commonAtlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
			AtlasImage bikkuri = new AtlasImage(commonAtlas.findRegion("top_icon_bikkuri"));
			bikkuri.setScale(2.3f);
			badge.addActor(bikkuri);
			PositionUtil.setCenter(bikkuri, 0, 0);
		}
		// Registered for disposal whether or not it was shown.
		this.disposables.add(badge);
	}

	@Override
	public void dispose() {
		// Items are released first, then the other disposables. The list is cleared so a later
		// rebuild starts empty.
		for (PurchaseItem item : items) {
			item.dispose();
		}
		for (Disposable disposeable : disposables) {
			disposeable.dispose();
		}
		items.clear();
	}

	@Override
	public void onClick() {
		Logger.debug(model.type.name());
		// The expansion shop tab opens a separate scene instead of switching tab content.
		if (model.type == PurchaseTabModel.TabType.EXPANSION_ITEM_SHOP) {
			new ExpansionItemShopScene(this.rootStage, parent.farmScene).showScene(parent);
		} else {
			purchaseCallback.onTabSwitch(this);
		}
	}

	public ScrollPaneH getScroll() {
		// Built once and cached; later model changes reach it only through `resetScroll`.
		if (scroll != null) return scroll;
		final Group content = createWidget();
		scroll = new ScrollPaneH(rootStage, content);
		scroll.setWidth(RootStage.GAME_WIDTH);
		scroll.setHeight(content.getHeight());
		return scroll;
	}

	// 動的にアイテムを消したいので、作り直して代用しないといけない。
	private void resetScroll() {
		// With no scroll built yet there is nothing to rebuild; a later `getScroll` builds from
		// the updated model.
		if (scroll == null) {
			return;
		}
		// Old item actors are removed, disposed and dropped before `createWidget`, because
		// `createHorizontalItemGroup` appends to `items`.
		scroll.clearChildren();
		for (PurchaseItem item : items) {
			item.remove();
			item.dispose();
		}
		items.clear();

		final Group content = createWidget();
		// The existing `ScrollPaneH` is reused, so whoever holds it from `getScroll` sees the new
		// content.
		scroll.setActor(content);
		scroll.setWidth(RootStage.GAME_WIDTH);
		scroll.setHeight(content.getHeight());
	}

	private Group createWidget() {
		if (model.type == PurchaseTabModel.TabType.RECYCLE) {
			// The recycle tab chooses the farm category when the farm scene shows either area and
			// the home category otherwise. Its entries are not tracked in `items`.
			if (parent.farmScene.isShowingMoominValley() || parent.farmScene.isShowingNyoroIsland()) {
				return new RecycleTab(rootStage, RecyclableDecoType.RecyclableDecoTypeCategory.FARM, purchaseCallback);
			} else {
				return new RecycleTab(rootStage, RecyclableDecoType.RecyclableDecoTypeCategory.HOME, purchaseCallback);
			}
		}
		return createHorizontalItemGroup();
	}

	private Group createHorizontalItemGroup() {
		Group group = new Group();
		// Height is the game height minus 176. The leading padding is 90 when the first item is a
		// ticket trade and 40 otherwise, plus 20 on `isIPhoneX`.
		group.setHeight(RootStage.GAME_HEIGHT - 158 - 18);
		if (this.model.items.size != 0 && this.model.items.get(0).type == PurchaseItemModel.Type.TICKET_TRADE) {
			group.setWidth(90);
		} else {
			group.setWidth(40);
		}
		if (RootStage.isIPhoneX) {
			group.sizeBy(20, 0);
		}

		// Each item widens the group by its width, puts its right edge at the new width, then adds
		// an 80 gap. For example, starting at 40 with widths 200 and 300: x=40 and width 320, then
		// x=320 and width 700.
		for (PurchaseItemModel item : this.model.items) {
			PurchaseItem buttonGroup = null;
			switch (item.type) {
				case WELCOME:
					buttonGroup = new WelcomePackageItem(rootStage, item, purchaseCallback);
					break;
				case RUBY:
				case SHELL:
					buttonGroup = new PurchaseItem(rootStage, item, purchaseCallback);
					break;
				case SP_TICKET:
					buttonGroup = new SPTicketExchangeItem(rootStage, item, purchaseCallback);
					break;
				case TICKET_TRADE:
					buttonGroup = new TicketTradeItem(rootStage, this.model.currentInfoWindow, item, purchaseCallback);
					break;
				case LIMITED_PACKAGE:
					buttonGroup = new LimitedPackageItem(rootStage, item, purchaseCallback);
					break;
			}

			items.add(buttonGroup);
			group.addActor(buttonGroup);
			group.sizeBy(buttonGroup.getWidth(), 0);
			buttonGroup.setX(group.getWidth() - buttonGroup.getWidth());
			// Vertically centered in the group.
			buttonGroup.setY(group.getHeight() / 2 - buttonGroup.getHeight() / 2);

			group.sizeBy(80, 0);
		}

		// Trims 40 from the last 80 gap: 700 becomes 660 in the example above, so the right margin
		// matches the 40 left padding. On `isIPhoneX` the full gap stays.
		if (RootStage.isIPhoneX == false) {
			group.sizeBy(-40, 0);
		}
		return group;
	}

	public PurchaseTabModel.TabType getType() {
		return model.type;
	}

	public void removeWelcomePackage() {
		removeItemAndScroll(PurchaseItemModel.Type.WELCOME);
	}

	/**
	 * Removes only the first item of that type, then rebuilds. The `break` stops iterating the
	 * array right after it was modified.
	 */
	private void removeItemAndScroll(PurchaseItemModel.Type itemType) {
		for (PurchaseItemModel item : this.model.items) {
			if (item.type == itemType) {
				this.model.items.removeValue(item, true);
				resetScroll();
				break;
			}
		}
	}

	/**
	 * Matches by type and entity id; an id that is not found leaves the model and scroll
	 * untouched.
	 */
	public void removeLimitdPackage(int id) {
		for (PurchaseItemModel item : this.model.items) {
			if (item.type == PurchaseItemModel.Type.LIMITED_PACKAGE &&
					item.entity.getId() == id) {
				this.model.items.removeValue(item, true);
				resetScroll();
				break;
			}
		}
	}

	public void removeSPTicket(int id) {
		for (PurchaseItemModel item : this.model.items) {
			if (item.type == PurchaseItemModel.Type.SP_TICKET &&
					item.entity.getId() == id) {
				this.model.items.removeValue(item, true);
				resetScroll();
				break;
			}
		}
	}

	@Override
	public void select() {
		super.select();
		// Selecting the ticket-trade tab before its tutorial is finished asks the callback to
		// start tutorial 34.
		if (model.type == PurchaseTabModel.TabType.TICKET_TRADE &&
				TicketTradeManager.hasNotFinishedTutorial(rootStage.gameData)) {
			purchaseCallback.onRequestToStartTutorial(34);
		}
	}

	@Override
	public void unselect() {
		super.unselect();
		// Leaving the ticket-trade tab marks the lineup as checked, then refreshes each built item
		// so it shows the updated state.
		if (model.type == PurchaseTabModel.TabType.TICKET_TRADE) {
			TicketTradeManager.checkedLineup(rootStage.gameData.sessionData, rootStage.gameData.userData);
			for (PurchaseItem item : items) {
				item.refresh();
			}
		}
	}

	/**
	 * 点滅のON/OFF
	 */
	public void setBlink(boolean isBlink){
		// Built lazily on the first call, even when that call passes false.
		if( blinkImage == null ){
			setupBlinkImage();
		}
		blinkImage.setVisible(isBlink);
	}

	private void setupBlinkImage(){
		final TextureAtlas commonAtlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
		blinkImage = new AtlasImage(commonAtlas.findRegion("common_button_halfsquare1")){
			@Override
			public void draw(Batch batch, float parentAlpha) {
				// The single-color shader applies to this image only; resetting it to null
				// afterwards restores the batch's default shader for later draws.
				batch.setShader(ShaderProgramHolder.getSingleColorShader());
				super.draw(batch, parentAlpha);
				batch.setShader(null);
			};
		};
		// Copies the button face's scale, origin and position, so the overlay covers it exactly.
		blinkImage.setScale(imageGroup.getScaleX(), imageGroup.getScaleY());
		blinkImage.setOrigin(imageGroup.getOriginX(), imageGroup.getOriginY());
		blinkImage.setPosition(imageGroup.getX(), imageGroup.getY());
		blinkImage.setColor(Color.WHITE);
		// Pulses the alpha between 0.85 and 0.1, with one second per full cycle.
		blinkImage.addAction(
				Actions.forever(Actions.sequence(
						Actions.alpha(0.85f, 0.5f, Interpolation.fade),
						Actions.alpha(0.1f, 0.5f, Interpolation.fade))));
		imageGroup.addActor(blinkImage);
		PositionUtil.setAnchor(blinkImage, Align.center, 0, 0);
	}

	/**
	 * 同じタブ種別で新しいモデルを生成
	 */
	public PurchaseTabModel createTabModel(){
		// A fresh model of the same tab type, built from current game data; this tab's model is
		// left as it is.
		return new PurchaseTabModel(rootStage.gameData, model.type);
	}

	/** PurchaseTabModel から新しくTabを生成して更新 */
	public PurchaseTab refreshTab(PurchaseTabModel model, PurchaseCallback purchaseCallback) {
		// Items are set up before the new tab is built. This tab is removed from its parent, and
		// the new tab is scaled, selected and returned without being added to any group here.
		model.setUpItems(rootStage.environment.getIapManager());
		PurchaseTab newTab = new PurchaseTab(this.parent, rootStage, model, purchaseCallback);
		this.remove();
		newTab.setScale(newTab.getScaleX()*0.66f);
		newTab.select();
		return newTab;
	}

	/**
	 * アイテムからギフトやセールのアイコンを外す
	 */
	public void removeIcons(){
		// Only items in `items` lose their present and sale-percentage icons, so recycle-tab
		// entries are unaffected.
		for ( PurchaseItem item : items ){
			item.removePresentIcon();
			item.removeSalePercentageIcon();
		}
	}
}
