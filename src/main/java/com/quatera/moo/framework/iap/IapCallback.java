/*
 * Callbacks a purchase reports its outcome through: recovery, success with a coupon and bonus
 * items, two package-specific successes, pending, failure with a SKU and error code, or cancel.
 */
package com.quatera.moo.framework.iap;

import com.quatera.moo.api.campaign.model.BonusItem;
import com.quatera.moo.api.mailbox.model.Coupon;

public interface IapCallback {

	public static final int ERROR_CODE_NOT_LIMITED_TIME_PACKAGE = 1004;
	
	void onRecover();

	void onSuccess(String skuId, Coupon coupon, BonusItem[] bonusItem);

	void onSuccessWelcomePackage(String nextSkuId, Coupon[] coupon);
	
	void onSuccessLimitedTimePackage(String skuId, Coupon[] coupon);

	void onPending();

	void onFailure(String skuId, int errorCode);

	void onCancel();

}
