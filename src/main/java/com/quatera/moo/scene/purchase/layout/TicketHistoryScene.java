/*
 * Shows the player's ticket history as a scrollable list on a shop background, with a title and a
 * close button. Only roulette entries, and ticket-trade entries whose present type appears in
 * TicketHistoryItemInfoBinding, get a row. Rows are created at a fixed 70-pixel height so the list
 * can be packed at once. Their contents are then built one row per act of a repeating scene
 * action, rather than all within init.
 */
package com.quatera.moo.scene.purchase.layout;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.api.ticket.model.TicketHistoryData;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.CloseButton;
import com.quatera.moo.component.CommonBackground;
import com.quatera.moo.component.GeneralIcon;
import com.quatera.moo.component.ScrollPaneV;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.WavyRectObject;
import com.quatera.moo.constant.Lang;
import com.quatera.moo.entity.staticdata.Home;
import com.quatera.moo.entity.staticdata.HomeBg;
import com.quatera.moo.entity.staticdata.HomeBgHolder;
import com.quatera.moo.entity.staticdata.HomeHolder;
import com.quatera.moo.entity.staticdata.Icon;
import com.quatera.moo.entity.staticdata.IconHolder;
import com.quatera.moo.entity.staticdata.Item;
import com.quatera.moo.entity.staticdata.ItemHolder;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.entity.staticdata.Shop;
import com.quatera.moo.entity.staticdata.ShopHolder;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SceneObject;
import com.quatera.moo.logic.DatetimeUtils;

import java.util.TimeZone;

/**
 * チケット消費履歴画面
 */
public class TicketHistoryScene extends SceneObject {
	private CommonBackground bg;
	/**
	 * Kept as the array passed in; filtering happens only while building the list.
	 */
	private final TicketHistoryData[] ticketHistories;

	public TicketHistoryScene(RootStage rootStage, TicketHistoryData[] ticketHistories) {
		super(rootStage);
		this.ticketHistories = ticketHistories;
	}

	@Override
	protected void init(Group parent) {
		// The background must come first, because initMainScrollContents inserts the scroll pane
		// into bg.
		initBg();
		initTitle();
		initMainScrollContents();
		initCloseButton();
	}

	private void initBg() {
		bg = new CommonBackground(rootStage, CommonBackground.Type.SHOP);
		autoDisposables.add(bg);
		contentLayer.addActor(bg);
		PositionUtil.setCenter(bg, 0, 0);
	}

	private void initTitle() {
		TextObject titleText = new TextObject(rootStage, 512, 32);
		autoDisposables.add(titleText);
		final String titleString = LocalizeHolder.INSTANCE.getText("dth_text1");
		titleText.setFont(1);
		titleText.setText(titleString, 26, 1, -1);
		contentLayer.addActor(titleText);
		titleText.setPosition(getWidth() / 2f + 20, contentLayer.getHeight() - 40, Align.center);
	}

	private void initMainScrollContents() {
		ScrollPaneV scrollPaneV = new ScrollPaneV(rootStage, createTicketHistoryList());
		// The width matches the 90% width given to each row in createTicketHistoryList, so rows
		// fill the pane.
		scrollPaneV.setSize(rootStage.getWidth() * 0.9f, rootStage.getHeight() - 190);
		bg.insertActorBeforeBelts(scrollPaneV);
		PositionUtil.setAnchor(scrollPaneV, Align.bottom, -5, 74.5f);
	}

	/**
	 * 履歴一覧を作成
	 */
	private Actor createTicketHistoryList() {
		VerticalGroup verticalGroup = new VerticalGroup();
		verticalGroup.padTop(2);
		verticalGroup.padBottom(2);
		verticalGroup.space(5);

		Array<TicketHistoryComponent> ticketHistoryComponents = new Array<>();
		for(TicketHistoryData ticketHistory : ticketHistories) {
			// Skips entries that are neither roulette nor trade, and trade entries whose
			// presentType has no binding, since no item name could be found for them.
			if(!(ticketHistory.isRouletteHistory() || ticketHistory.isTicketTradeHistory())) continue;
			if(ticketHistory.isTicketTradeHistory() && !TicketHistoryItemInfoBinding.isValidItemTypeHistory(ticketHistory)) continue;

			TicketHistoryComponent item = new TicketHistoryComponent(rootStage, ticketHistory, rootStage.getWidth() * 0.9f);
			verticalGroup.addActor(item);
			autoDisposables.add(item);
			ticketHistoryComponents.add(item);
		}
		// Packing works before any contents exist because each row already has its fixed size from
		// its constructor.
		verticalGroup.pack();

		// 履歴一覧の中身を1件ずつ初期化
		if(ticketHistoryComponents.size > 0) {
			// With no rows, no action is added, so the initializer never calls get(0) on an empty
			// array.
			addAction(createHistoryListContentInitAction(ticketHistoryComponents));
		}

		return verticalGroup;
	}

	private Action createHistoryListContentInitAction(Array<TicketHistoryComponent> ticketHistoryComponents) {
		// Created with a null body first so the runnable can refer to historyListInitializer and
		// remove it from inside itself.
		RepeatAction historyListInitializer = Actions.forever(null);
		historyListInitializer.setAction(Actions.run(new Runnable() {
			@Override
			public void run() {
				// Consumes the array from the front, one row per run. The forever wrapper restarts
				// the run on each act, so a list of N rows takes N acts to fill.
				ticketHistoryComponents.get(0).initContents();
				ticketHistoryComponents.removeIndex(0);
				if (ticketHistoryComponents.size == 0) {
					// Stopping here ends the repetition; without it the next run would index into
					// an empty array.
					removeAction(historyListInitializer);
					Logger.debug("チケット履歴リスト初期化終了");
				}
			}
		}));
		return historyListInitializer;
	}

	private void initCloseButton() {
		CloseButton closeButton = new CloseButton(rootStage) {
			@Override
			public void onClick() {
				closeScene();
			}
		};
		closeButton.setScale(closeButton.getScaleX() * 0.79f);
		contentLayer.addActor(closeButton);
		// Pulled in from the top-right corner by the device-specific corner offsets as well as 5
		// pixels.
		PositionUtil.setAnchor(closeButton, Align.topRight, -5 - PositionUtil.IPhoneX.getCornerOffsetX(), -5 - PositionUtil.IPhoneX.getCornerOffsetY());
	}

	@Override
	protected void dispose() {
	}

	/**
	 * プレゼント種別ごとのアイテム名取得用
	 */
	private enum TicketHistoryItemInfoBinding {
		/**
		 * Each constant pairs a presentType number with the static-data holder that resolves that
		 * type's item names. ITEM, EXPANSION and DINNER all resolve through ItemHolder.
		 */
		DECO(6) {
			@Override
			String getItemName(int itemId, Lang lang) {
				Shop item = ShopHolder.INSTANCE.findById(itemId);
				return item == null ? null : item.getName(lang);
			}
		},
		HOME_DECO(13) {
			@Override
			String getItemName(int itemId, Lang lang) {
				Home homeItem = HomeHolder.INSTANCE.findById(itemId);
				return homeItem == null ? null : homeItem.getName(lang);
			}
		},
		HOME_BG(14) {
			@Override
			String getItemName(int itemId, Lang lang) {
				HomeBg homeBgItem = HomeBgHolder.INSTANCE.findById(itemId);
				return homeBgItem == null ? null : homeBgItem.getName(lang);
			}
		},
		ITEM(5) {
			@Override
			String getItemName(int itemId, Lang lang) {
				Item item = ItemHolder.INSTANCE.findById(itemId);
				return item == null ? null : item.getName(lang);
			}
		},
		EXPANSION(7) {
			@Override
			String getItemName(int itemId, Lang lang) {
				Item item = ItemHolder.INSTANCE.findById(itemId);
				return item == null ? null : item.getName(lang);
			}
		},
		DINNER(8) {
			@Override
			String getItemName(int itemId, Lang lang) {
				Item item = ItemHolder.INSTANCE.findById(itemId);
				return item == null ? null : item.getName(lang);
			}
		},
		ICON(16) {
			@Override
			String getItemName(int itemId, Lang lang) {
				Icon item = IconHolder.INSTANCE.findById(itemId);
				return item == null ? null : item.getName(lang);
			}
		};

		/**
		 * Compared with TicketHistoryData.presentType.
		 */
		private final int itemTypeNumber;

		TicketHistoryItemInfoBinding(int itemTypeNumber) {
			this.itemTypeNumber = itemTypeNumber;
		}

		/**
		 * A linear search over the constants that returns null for an unknown number. It overloads
		 * the generated valueOf(String) by parameter type.
		 */
		private static TicketHistoryItemInfoBinding valueOf(int itemTypeNumber) {
			for (TicketHistoryItemInfoBinding value : TicketHistoryItemInfoBinding.values()) {
				if (value.itemTypeNumber == itemTypeNumber) {
					return value;
				}
			}
			return null;
		}

		public static boolean isValidItemTypeHistory(TicketHistoryData ticketHistory) {
			return valueOf(ticketHistory.presentType) != null;
		}

		/**
		 * Returns "" for an unknown type or when parsing presentId throws NumberFormatException.
		 * If the holder has no entry for the id, the result is null instead.
		 */
		public static String getName(TicketHistoryData item, Lang lang) {
			TicketHistoryItemInfoBinding binding = valueOf(item.presentType);
			if (binding == null) return "";
			try {
				return binding.getItemName(Integer.valueOf(item.presentId), lang);
			} catch (NumberFormatException e) {
				Logger.debug("チケット消費履歴のアイテムIDのパース失敗", e);
				return "";
			}
		}

		abstract String getItemName(int itemId, Lang lang);
	}

	/**
	 * A row whose constructor fixes only its size. Its visible parts are built later by
	 * initContents, which is called from the scene's staggered action.
	 */
	private static class TicketHistoryComponent extends AbstractComponent {
		private final RootStage rootStage;
		private final TicketHistoryData ticketHistory;

		private WavyRectObject wavyRectObject;

		private TextObject messageTextObject;
		private TextObject ticketCountTextObject;
		private TextObject consumptionDateTextObject;

		protected TicketHistoryComponent(RootStage rootStage, TicketHistoryData ticketHistory, float originalWidth) {
			this.rootStage = rootStage;
			this.ticketHistory = ticketHistory;
			setSize(originalWidth, 70);
		}

		@Override
		public void init() {

		}

		public void initContents() {
			wavyRectObject = new WavyRectObject(rootStage);
			wavyRectObject.setColor(new Color(0xefefefff));
			wavyRectObject.setSize(getWidth(), getHeight());
			addActor(wavyRectObject);
			PositionUtil.setCenter(wavyRectObject, 0, 0);

			GeneralIcon ticketIcon = new GeneralIcon(rootStage, GeneralIcon.IconType.TICKET, 0, 0.9f, true);
			addActor(ticketIcon);
			PositionUtil.setAnchor(ticketIcon, Align.left, 17.5f, 2);

			ticketCountTextObject = new TextObject(rootStage, 512, 128);
			ticketCountTextObject.setFont(1);
			ticketCountTextObject.setColor(Color.BLACK);
			// Inserts the entry's ticket count into the dth_text5 template.
			ticketCountTextObject.setText(LocalizeHolder.INSTANCE.getText("dth_text5", ticketHistory.count), 23, 4, 512);
			addActor(ticketCountTextObject);
			PositionUtil.setAnchor(ticketCountTextObject, Align.left, 92, 0);

			messageTextObject = new TextObject(rootStage, 512, 128);
			messageTextObject.setFont(1);
			messageTextObject.setColor(Color.BLACK);
			addActor(messageTextObject);
			PositionUtil.setAnchor(messageTextObject, Align.left, 175, 0);
			// Wraps within 475 pixels. This keeps the text clear of the date block, which is
			// anchored at x 680.
			messageTextObject.setText(getDescription(ticketHistory, rootStage.gameData.sessionData.lang), 20, 4, 475);

			consumptionDateTextObject = new TextObject(rootStage, 512, 128);
			consumptionDateTextObject.setFont(1);
			consumptionDateTextObject.setColor(Color.BLACK);
			final TimeZone timeZone = rootStage.environment.getTimeZone();
			// createdAt is in seconds and is converted to milliseconds, then formatted in the
			// environment's time zone.
			final String dateText = DatetimeUtils.formatDateAsMilliSec("yyyy/MM/dd HH:mm", timeZone, ticketHistory.createdAt * 1000L);
			consumptionDateTextObject.setText(LocalizeHolder.INSTANCE.getText("dth_text4") + "\n" + "  " + dateText, 18, 4, -1);
			addActor(consumptionDateTextObject);
			PositionUtil.setAnchor(consumptionDateTextObject, Align.left, 680, 0);
		}

		/**
		 * Trade entries name the item through the binding; roulette entries use the roulette
		 * title. Any other entry gets an empty description.
		 */
		private static String getDescription(TicketHistoryData item, Lang lang) {
			if (item.isTicketTradeHistory()) {
				return LocalizeHolder.INSTANCE.getText("dth_text2", TicketHistoryItemInfoBinding.getName(item, lang));
			} else if (item.isRouletteHistory()) {
				return LocalizeHolder.INSTANCE.getText("dth_text3", item.getRouletteTitle(lang));
			}
			return "";
		}

		@Override
		public void dispose() {
			if (wavyRectObject != null) wavyRectObject.dispose();
			if (messageTextObject != null) messageTextObject.dispose();
			if (ticketCountTextObject != null) ticketCountTextObject.dispose();
			if (consumptionDateTextObject != null) consumptionDateTextObject.dispose();
		}
	}
}
