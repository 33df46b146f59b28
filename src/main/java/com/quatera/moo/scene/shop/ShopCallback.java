package com.quatera.moo.scene.shop;

/**
 * What the shop's tabs and items ask of the shop screen; ShopScene answers.
 */
public interface ShopCallback {
	void onTabSwitch(ShopTab clicked);

	void onDeployNewDeco(ShopItem item);

	void onClickInfoIcon(ShopItem item);

	void onDeployFromStorage(ShopItem item);

	/** Not enough shells or items. */
	void onClickShort(ShopItem item);

	/** Not enough ruby. */
	void onClickRubyShort(ShopItem item);

	void onClickLocked(ShopItem item);

	void onClickSoldOut(ShopItem item);

	void onClickButtonForShowingMessageOnBalloon(ShopItem item, String text);
}
