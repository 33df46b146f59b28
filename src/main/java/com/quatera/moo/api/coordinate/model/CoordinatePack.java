/*
 * Holds one coordinate pack read from JSON, skipping unknown properties: titles and messages in
 * four languages, start and end values, price, priority and a home item set. getTitle and
 * getMessage pick the text for a Lang, and toString lists every field.
 */
package com.quatera.moo.api.coordinate.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.moo.constant.Lang;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CoordinatePack {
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
	public int price;
	public int priority;
	public CoordinateItemSet homeItemSets;

	/**
	 * Returns the matching field, which stays null if the JSON lacked it; any other Lang constant
	 * falls back to English, and a null lang throws NullPointerException at the switch.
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


	/**
	 * Same selection and English fallback as getTitle, applied to the message fields.
	 */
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

	@Override
	public String toString() {
		return "CoordinatePack{" +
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
				", price=" + price +
				", priority=" + priority +
				", homeItemSets=" + homeItemSets +
				'}';
	}
}
