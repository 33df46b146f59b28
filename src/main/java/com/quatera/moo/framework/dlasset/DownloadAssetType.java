/*
 * Maps the numeric assetType codes in DiffAssetInfo to named asset kinds. Each kind carries an
 * image flag, and JSON kinds return a data holder. The enum name is also the directory and
 * file-name stem used for downloaded files. Codes in the 200s override getJsonDataHolder with a
 * singleton holder. The base version returns null, which is how isJsonAsset separates them from
 * other kinds.
 */
package com.quatera.moo.framework.dlasset;

import com.quatera.moo.entity.staticdata.AbstractDLJsonDataHolder;
import com.quatera.moo.entity.staticdata.AnimationLinkHolder;
import com.quatera.moo.entity.staticdata.IconHolder;
import com.quatera.moo.entity.staticdata.ShopHolder;
import com.quatera.moo.entity.staticdata.SquareAnimationLinkHolder;
import com.quatera.moo.entity.staticdata.SquareCharaLinkHolder;
import com.quatera.moo.entity.staticdata.SquareShopHolder;
import com.quatera.moo.entity.staticdata.SquareTradeItemHolder;
import com.quatera.moo.entity.staticdata.TradeDecoHolder;
import com.quatera.moo.entity.staticdata.TradeItemHolder;

public enum DownloadAssetType {

	none(0, false),

	deco(101, true),
	chara(102, true),
	s_deco(103, false),
	home_deco(104, true),
	social_icon(105, true),
	bg(106, false),
	help(107, false),

	shop(201, false) {
		@Override
		public AbstractDLJsonDataHolder<?> getJsonDataHolder() {
			return ShopHolder.INSTANCE;
		}
	},
	animation_link(202, false) {
		@Override
		public AbstractDLJsonDataHolder<?> getJsonDataHolder() {
			return AnimationLinkHolder.INSTANCE;
		}
	},
	square_shop(203, false) {
		@Override
		public AbstractDLJsonDataHolder<?> getJsonDataHolder() {
			return SquareShopHolder.INSTANCE;
		}
	},
	square_animation_link(204, false) {
		@Override
		public AbstractDLJsonDataHolder<?> getJsonDataHolder() {
			return SquareAnimationLinkHolder.INSTANCE;
		}
	},
	square_chara_link(205, false) {
		@Override
		public AbstractDLJsonDataHolder<?> getJsonDataHolder() {
			return SquareCharaLinkHolder.INSTANCE;
		}
	},
	icon(206, false) {
		@Override
		public AbstractDLJsonDataHolder<?> getJsonDataHolder() {
			return IconHolder.INSTANCE;
		}
	},
	trade_deco(207, false) {
		@Override
		public AbstractDLJsonDataHolder<?> getJsonDataHolder() {
			return TradeDecoHolder.INSTANCE;
		}
	},
	trade_item(208, false) {
		@Override
		public AbstractDLJsonDataHolder<?> getJsonDataHolder() {
			return TradeItemHolder.INSTANCE;
		}
	},
	square_trade_item(209, false) {
		@Override
		public AbstractDLJsonDataHolder<?> getJsonDataHolder() {
			return SquareTradeItemHolder.INSTANCE;
		}
	},
	;

	/**
	 * Numeric code matched against DiffAssetInfo.assetType by valueOf(int).
	 */
	final int value;

	/**
	 * True only for deco, chara, home_deco and social_icon. It is filled from the constructor's
	 * isImageAsset parameter.
	 */
	final boolean isAlwaysLoadedImageAsset;

	private DownloadAssetType(final int value, final boolean isImageAsset) {
		this.value = value;
		this.isAlwaysLoadedImageAsset = isImageAsset;
	}

	/**
	 * Linear search over all constants. Any unmatched code, such as 999, yields none rather than
	 * null or an exception.
	 */
	public static DownloadAssetType valueOf(final int value) {
		for (DownloadAssetType val : values()) {
			if (val.value == value) {
				return val;
			}
		}
		return DownloadAssetType.none;
	}

	/**
	 * True exactly for the nine constants that override getJsonDataHolder.
	 */
	public boolean isJsonAsset() {
		return getJsonDataHolder() != null;
	}

	public AbstractDLJsonDataHolder<?> getJsonDataHolder() {
		return null;
	}
}
