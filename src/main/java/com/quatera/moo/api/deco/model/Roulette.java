/*
 * Holds one roulette entry read from JSON, with unknown properties skipped: texts in four
 * languages, start and end values, display and targeting integers, an itemSet number plus an
 * Itemset object, and counters such as executed and ticket. getTitle and getMessage select text by
 * Lang as CoordinatePack does, and enablesDetailView turns the detailView integer into a flag.
 */
package com.quatera.moo.api.deco.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.moo.constant.Lang;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Roulette {
	public String id;
	public String titleJa;
	public String messageJa;
	public String titleEn;
	public String messageEn;
	public String titleZhTw;
	public String messageZhTw;
	public String titleTh;
	public String messageTh;
	public long startDate;
	public long endDate;
	public String clientVersion;
	public long itemSet;
	public int type;
	public int firstUnit;
	public int unit;
	public int priority;
	public int targetType;
	public String remarks;
	public Itemset itemSets;
	public int executed;
	public int ticket;
	public int detailView;

	/**
	 * Unlisted Lang constants fall back to English; a null lang throws NullPointerException.
	 */
	public String getTitle(final Lang lang) {
		switch (lang) {
			case JA:
				return titleJa;
			case EN:
				return titleEn;
			case ZH_TW:
				return titleZhTw;
			case TH:
				return titleTh;
			default:
				return titleEn;
		}
	}

	public String getMessage(final Lang lang) {
		switch (lang) {
			case JA:
				return messageJa;
			case EN:
				return messageEn;
			case ZH_TW:
				return messageZhTw;
			case TH:
				return messageTh;
			default:
				return messageEn;
		}
	}

	/**
	 * True only when detailView is exactly 1; 0, 2 or a negative value all give false, including
	 * when the JSON omits the field and it stays 0.
	 */
	public boolean enablesDetailView() {
		return detailView == 1;
	}

	@Override
	public String toString() {
		return "Roulette{" +
				"id='" + id + '\'' +
				", titleJa='" + titleJa + '\'' +
				", messageJa='" + messageJa + '\'' +
				", titleEn='" + titleEn + '\'' +
				", messageEn='" + messageEn + '\'' +
				", titleZhTw='" + titleZhTw + '\'' +
				", messageZhTw='" + messageZhTw + '\'' +
				", titleTh='" + titleTh + '\'' +
				", messageTh='" + messageTh + '\'' +
				", startDate=" + startDate +
				", endDate=" + endDate +
				", clientVersion='" + clientVersion + '\'' +
				", itemSet=" + itemSet +
				", type=" + type +
				", firstUnit=" + firstUnit +
				", unit=" + unit +
				", priority=" + priority +
				", targetType=" + targetType +
				", remarks='" + remarks + '\'' +
				", itemSets=" + itemSets +
				", executed=" + executed +
				", ticket=" + ticket +
				", detailView=" + detailView +
				'}';
	}
}
