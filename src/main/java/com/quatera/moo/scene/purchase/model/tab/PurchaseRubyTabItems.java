/*
 * Builds the ruby tab's item list from session data and the store's payment state. setup appends,
 * in this order, SP tickets the player holds in the warehouse, purchasable limited packages, the
 * active welcome pack, and the ruby products chosen by selectRubies, so the list order follows
 * these blocks. Each entry gets an anonymous PurchaseEntity that captures canMakePayment, and its
 * price text falls back to the localized sh_text21 whenever payments are unavailable or
 * isUnderTransfer is true.
 */
package com.quatera.moo.scene.purchase.model.tab;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import com.quatera.moo.api.campaign.model.BonusRes;
import com.quatera.moo.api.limitedpackage.model.LimitedPackage;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.remotedata.Ruby;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.iap.IapManager;
import com.quatera.moo.logic.PurchaseBonusManager;
import com.quatera.moo.logic.SPTicketManager;
import com.quatera.moo.logic.SaleManager;
import com.quatera.moo.logic.WarehouseManager;
import com.quatera.moo.logic.WelcomePackageManager;
import com.quatera.moo.scene.purchase.layout.TicketTradeType;
import com.quatera.moo.scene.purchase.model.PurchaseEntity;
import com.quatera.moo.scene.purchase.spticket.model.SPTicketModel;

import java.util.Comparator;

public class PurchaseRubyTabItems implements PurchaseTabItems {

	private final GameData gameData;

	PurchaseRubyTabItems(GameData gameData) {
		this.gameData = gameData;
	}

	@Override
	public Array<PurchaseItemModel> setup(IapManager iapManager) {

		// Read once per setup and captured by every entity built below, so later changes in the
		// store state are not reflected until setup runs again.
		boolean canMakePayment = iapManager.canMakePayment();
		Logger.debug("iapManager.canMakePayment() " + canMakePayment);

		// Ordered array, so entries keep the insertion order of the blocks below.
		Array<PurchaseItemModel> dataList = new Array<>(true, 128, PurchaseItemModel.class);
		// One timestamp is shared by the welcome pack, bonus and sale checks so they all judge the
		// same moment.
		long now = System.currentTimeMillis();

		// SPチケット
		for (SPTicketModel spTicketModel : SPTicketManager.getEnabledSPTickets(gameData.sessionData)) {
			// Tickets with a warehouse count of zero or less are skipped.
			if (WarehouseManager.getWarehouse(gameData, spTicketModel.itemId) <= 0) continue;
			dataList.add(createSPTicketPurchaseModel(canMakePayment, spTicketModel));
		}

		// 購入可能な限定パッケージ
		for (LimitedPackage lp : WelcomePackageManager.getPurchasableLimitedTimePackages(gameData, iapManager)) {
			dataList.add(createLimitedPackagePurchaseModel(canMakePayment, lp));
		}

		// WELCOMEパック
		WelcomePackageManager.Type wpType = WelcomePackageManager.getActiveType(gameData, now, iapManager);
		if (wpType != WelcomePackageManager.Type.none) {
			PurchaseItemModel model = createWelcomePackagePurchaseModel(canMakePayment, wpType);
			// The welcome pack builder leaves availability unset, so it is assigned here.
			model.iapAvailability = canMakePayment;
			dataList.add(model);
		}

		// ルビー(パック等)
		int bonusOrder = getBonusOrder(now);
		for (Ruby ruby : selectRubies(gameData, now)) {
			PurchaseItemModel model = createRubyPurchaseModel(canMakePayment, bonusOrder, ruby);
			model.iapAvailability = canMakePayment;
			// Only image ids 4 to 6 get the large effect, e.g. image_id 5 does and image_id 7 does
			// not.
			model.largeEffect = (ruby.image_id == 4 || ruby.image_id == 5 || ruby.image_id == 6);
			dataList.add(model);
		}

		return dataList;
	}

	private PurchaseItemModel createSPTicketPurchaseModel(final boolean canMakePayment, SPTicketModel spTicketModel) {
		PurchaseItemModel model = new PurchaseItemModel(gameData, PurchaseItemModel.Type.SP_TICKET, new PurchaseEntity() {
			@Override
			public int getId() { return spTicketModel.itemId; }
			@Override
			public String getAtlasName() {
				return "image/money.txt";
			}
			@Override
			public String getImageName() {
				return "ruby-spticket";
			}
			@Override
			public int getAmount() { return 0; }
			@Override
			public String getPriceText() {
				if (canMakePayment && !isUnderTransfer()) {
					return gameData.sessionData.priceStrings.get(getProductId(), "");
				}
				return LocalizeHolder.INSTANCE.getText("sh_text21");
			}
			@Override
			public String getProductId() {
				return "";
			}
			@Override
			public boolean isPurchaseBonus() {
				return false;
			}
			@Override
			public boolean isSale() {
				return false;
			}
			@Override
			public int getPrice() {
				return 0;
			}
			@Override
			public TicketTradeType getTradeType() {
				// Ticket trades do not apply to this kind; calling getTradeType throws.
				throw new UnsupportedOperationException("TicketTradeType is invalid");
			}
		});
		model.iapAvailability = canMakePayment;
		return model;
	}

	private PurchaseItemModel createLimitedPackagePurchaseModel(final boolean canMakePayment, LimitedPackage limitedPackage) {
		PurchaseItemModel model = new PurchaseItemModel(gameData, PurchaseItemModel.Type.LIMITED_PACKAGE, new PurchaseEntity() {
			@Override
			public int getId() { return limitedPackage.id; }
			@Override
			public String getAtlasName() {
				return "image/money.txt";
			}
			@Override
			public String getImageName() {
				return "ruby-limitedpack";
			}
			@Override
			public int getAmount() { return 0; }
			@Override
			public String getPriceText() {
				if (canMakePayment && !isUnderTransfer()) {
					return gameData.sessionData.priceStrings.get(getProductId(), "");
				}
				return LocalizeHolder.INSTANCE.getText("sh_text21");
			}
			@Override
			public String getProductId() {
				return "";
			}
			@Override
			public boolean isPurchaseBonus() {
				return false;
			}
			@Override
			public boolean isSale() {
				return false;
			}
			@Override
			public int getPrice() {
				return 0;
			}
			@Override
			public TicketTradeType getTradeType() {
				throw new UnsupportedOperationException("TicketTradeType is invalid");
			}
		});
		model.iapAvailability = canMakePayment;
		return model;
	}

	private PurchaseItemModel createWelcomePackagePurchaseModel(final boolean canMakePayment, final WelcomePackageManager.Type wpType) {
		PurchaseItemModel model = new PurchaseItemModel(gameData, PurchaseItemModel.Type.WELCOME, new PurchaseEntity() {
			@Override
			public int getId() {
				return wpType.value;
			}
			@Override
			public String getAtlasName() {
				return "image/money.txt";
			}
			@Override
			public String getImageName() {
				// limited1 and limited2 map to their own images; any other active type uses the
				// default welcome pack image.
				switch (wpType) {
					case limited1:
						return "ruby-welcomepack2";
					case limited2:
						return "ruby-welcomepack3";
					default:
						return "ruby-welcomepack";
				}
			}
			@Override
			public int getAmount() {
				return 0;
			}
			@Override
			public int getPrice() {
				return 0;
			}
			@Override
			public String getPriceText() {
				if (canMakePayment && !isUnderTransfer()) {
					return gameData.sessionData.priceStrings.get(getProductId(), "");
				}
				return LocalizeHolder.INSTANCE.getText("sh_text21");
			}
			@Override
			public String getProductId() {
				// The product id depends on session data, so it is resolved on each call rather
				// than at construction.
				return wpType.getProductId(gameData.sessionData);
			}
			@Override
			public boolean isPurchaseBonus() {
				return false;
			}
			@Override
			public boolean isSale() {
				return false;
			}
			@Override
			public TicketTradeType getTradeType() {
				throw new UnsupportedOperationException("TicketTradeType is invalid");
			}
		});

		return model;
	}

	private PurchaseItemModel createRubyPurchaseModel(final boolean canMakePayment, final int bonusOrder, final Ruby ruby) {
		final String[] assetNames = getRubyAssetNames(ruby);

		PurchaseItemModel model = new PurchaseItemModel(gameData, PurchaseItemModel.Type.RUBY, new PurchaseEntity() {
			@Override
			public int getId() {
				return ruby.id;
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
				// The shown amount is free plus paid currency, e.g. 100 free and 20 paid shows
				// 120.
				return ruby.virtual_currency_free + ruby.virtual_currency_paid;
			}
			@Override
			public int getPrice() {
				return 0;
			}
			@Override
			public String getPriceText() {
				if (canMakePayment && !isUnderTransfer()) {
					return gameData.sessionData.priceStrings.get(ruby.product_id, "");
				}
				return LocalizeHolder.INSTANCE.getText("sh_text21");
			}
			@Override
			public String getProductId() {
				return ruby.product_id;
			}
			@Override
			public boolean isSale() {
				// Any nonzero sale_id marks the product as a sale item.
				return ruby.sale_id != 0;
			}
			@Override
			public boolean isPurchaseBonus() {
				if (bonusOrder < 0) return false;
				// With a bonus product at orders 3, products at orders 3, 4 and 5 are flagged and
				// orders 2 is not.
				return ruby.orders >= bonusOrder;
			}
			@Override
			public TicketTradeType getTradeType() {
				throw new UnsupportedOperationException("TicketTradeType is invalid");
			}
		});

		return model;
	}

	private boolean isUnderTransfer() {
		// Any tokenStatus other than 2 counts as under transfer and hides the store price.
		return gameData.sessionData.tokenStatus != 2;
	}

	private int getBonusOrder(long now) {
		BonusRes purchaseBonus = gameData.sessionData.purchaseBonus;
		// The bonus applies only if its product id resolves to a known ruby and the bonus is
		// active at now; that ruby's orders value becomes the threshold.
		Ruby ruby2 = gameData.sessionData.rubyHolder.findByProductId(purchaseBonus.productId);
		if (ruby2 != null && PurchaseBonusManager.hasPurchaseBonus(gameData, now)) {
			return ruby2.orders;
		}
		return -1;
	}

	private String[] getRubyAssetNames(Ruby ruby) {
		String atlasName;
		String imageName;
		// Ruby id 1 uses the common money icon; others use money atlas images with image_id capped
		// at 6, e.g. 9 gives ruby-6 and 3 gives ruby-3.
		if (ruby.id == 1) {
			atlasName = "image/common.txt";
			imageName = "common_icon_money2";
		} else {
			atlasName = "image/money.txt";
			imageName = "ruby-" + (ruby.image_id < 6 ? ruby.image_id : 6);
		}
		return new String[]{atlasName, imageName};
	}

	/**
	 * During a sale, the sale's product ids are resolved to rubies, skipping ids that match none,
	 * and then non-sale rubies are added unless a sale product hides them; without a sale only
	 * rubies with sale_id 0 are kept. The result is then sorted by orders ascending.
	 */
	static Array<Ruby> selectRubies(GameData gameData, long now) {
		Array<Ruby> result = new Array<>(true, 6, Ruby.class);
		if (SaleManager.hasSale(gameData, now)) {
			IntArray ids = new IntArray(false, 6);
			for (String productId : gameData.sessionData.sale.productIdList) {
				Ruby r = gameData.sessionData.rubyHolder.findByProductId(productId);
				if (r == null) {
					Logger.debug("Invalid product_id for sale. product_id:" + productId);
					continue;
				}
				result.add(r);
				// Each sale ruby hides the regular ruby whose id is 5 lower, e.g. sale ruby 8
				// excludes ruby 3 from the loop below.
				ids.add(r.id - 5);
			}

			for (Ruby ruby2 : gameData.sessionData.rubyHolder.findAll()) {
				if (ruby2.sale_id != 0) continue;
				if (ids.contains(ruby2.id)) continue;
				result.add(ruby2);
			}
		} else {
			for(Ruby ruby2: gameData.sessionData.rubyHolder.findAll()) {
				if(ruby2.sale_id == 0) {
					result.add(ruby2);
				}
			}
		}
		// Sorting by orders overrides the insertion order, so sale products are not necessarily
		// first after this.
		result.sort(new Comparator<Ruby>() {
			@Override
			public int compare(Ruby o1, Ruby o2) {
				return o1.orders - o2.orders;
			}
		});
		return result;
	}
}
