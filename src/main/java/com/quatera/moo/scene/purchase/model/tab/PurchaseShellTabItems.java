/*
 * Builds the shell tab's items, one per shell in static data, each priced in ruby from the
 * player's level. Amounts come from the Level row fetched once at setup, indexed by shell id, and
 * getPrice converts that amount with CalcUtil.toRuby using the level read at call time.
 * iapAvailability is never set here, so canPurchase stays false for shells.
 */
package com.quatera.moo.scene.purchase.model.tab;

import com.badlogic.gdx.utils.Array;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.staticdata.Level;
import com.quatera.moo.entity.staticdata.LevelHolder;
import com.quatera.moo.entity.staticdata.Shell;
import com.quatera.moo.entity.staticdata.ShellHolder;
import com.quatera.moo.framework.iap.IapManager;
import com.quatera.moo.logic.CalcUtil;
import com.quatera.moo.scene.purchase.layout.TicketTradeType;
import com.quatera.moo.scene.purchase.model.PurchaseEntity;

public class PurchaseShellTabItems implements PurchaseTabItems {

	private final GameData gameData;

	PurchaseShellTabItems(GameData gameData) {
		this.gameData = gameData;
	}

	@Override
	public Array<PurchaseItemModel> setup(IapManager iapManager) {
		Array<PurchaseItemModel> dataList = new Array<>(true, 128, PurchaseItemModel.class);
		Array<Shell> shells = ShellHolder.INSTANCE.findAll();

		// Looked up once before the loop and shared by every entity built in it.
		Level level = LevelHolder.INSTANCE.findById(gameData.coreData.lv);
		for (Shell shell : shells) {
			final String[] assetNames = getShellAssetNames(shell);
			PurchaseItemModel model = new PurchaseItemModel(gameData, PurchaseItemModel.Type.SHELL, new PurchaseEntity() {
				@Override
				public int getId() {
					return shell.id;
				}
				@Override
				public String getAtlasName() {
					return assetNames[0];
				}
				@Override
				public String getImageName() {
					return assetNames[1];
				}
				@Override
				public int getAmount() {
					// shell_price is zero-based while shell ids start at 1, e.g. shell 3 reads
					// shell_price[2].
					return level.shell_price[shell.id - 1];
				}
				@Override
				public int getPrice() {
					return CalcUtil.toRuby(gameData.coreData.lv, getAmount());
				}
				@Override
				public String getPriceText() {
					// Shows the ruby price as a plain number, not a store price string.
					return Integer.toString(getPrice());
				}
				@Override
				public String getProductId() {
					return "";
				}
				@Override
				public boolean isSale() {
					return false;
				}
				@Override
				public boolean isPurchaseBonus() {
					return false;
				}
				@Override
				public TicketTradeType getTradeType() { throw new UnsupportedOperationException("TicketTradeType is invalid"); }
			});
			// Shells 4, 5 and 6 get the large effect.
			model.largeEffect = (shell.id == 4 || shell.id == 5 || shell.id == 6);
			dataList.add(model);
		}

		return dataList;
	}

	private String[] getShellAssetNames(Shell shell) {
		String atlasName;
		String imageName;
		// Shell 1 uses the common money icon; others use money atlas images capped at shell-6,
		// e.g. id 8 gives shell-6.
		if (shell.id == 1) {
			atlasName = "image/common.txt";
			imageName = "common_icon_money1";
		} else {
			atlasName = "image/money.txt";
			imageName = "shell-" + (shell.id < 6 ? shell.id : 6);
		}
		return new String[]{atlasName, imageName};
	}

}
