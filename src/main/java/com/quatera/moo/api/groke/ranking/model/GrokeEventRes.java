/*
 * Holds one event as Jackson maps it from JSON: five long timestamps, texts and image URLs in four
 * languages, image file names, reward arrays and three counters. The per-language getters each
 * choose one of four fields by Lang and fall back to the English field. toString lists every field
 * and is what the request classes' debug log prints for this response.
 */
package com.quatera.moo.api.groke.ranking.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.moo.api.common.model.ApiResponse;
import com.quatera.moo.constant.Lang;

import java.util.Arrays;

/**
 * Unknown JSON properties are skipped rather than failing the mapping, so the server may add
 * fields without breaking this class.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GrokeEventRes extends ApiResponse {
	public String id;

	// イベント発表時間
	public long announceDate;
	// イベント開始時間
	public long startDate;
	// イベント終了時間
	public long endDate;
	// イベント終了処理開始時間
	public long resultStartDate;
	// イベント終了処理終了時間
	public long resultEndDate;

	public String titleJa;
	public String titleEn;
	public String titleZhTw;
	public String titleTh;

	public BossText bossTextJa;
	public BossText bossTextEn;
	public BossText bossTextZhTw;
	public BossText bossTextTh;

	public String descriptionJa;
	public String descriptionEn;
	public String descriptionZhTw;
	public String descriptionTh;

	public String imgUrlJa;
	public String imgUrlEn;
	public String imgUrlZhTw;
	public String imgUrlTh;

	public String bossImageFilename;
	public String smileImageFilename;

	/**
	 * Jackson leaves these null when the JSON omits them, and nothing here replaces null with an
	 * empty array.
	 */
	public MilestoneReward[] milestoneRewards;
	public GrokeEventReward[] grokeRewards;

	/**
	 * Missing numbers stay at 0, so 0 cannot be told apart from an absent value.
	 */
	public int point;
	public int completedCount;
	public int maxHelpCount;

	/**
	 * Returns the matching field as it is, so a missing Japanese title gives null rather than the
	 * English one. A null lang throws NullPointerException at the switch.
	 */
	public String getTitle(Lang lang) {
		switch (lang) {
			case JA: return titleJa;
			case EN: return titleEn;
			case ZH_TW: return titleZhTw;
			case TH: return titleTh;
		}
		// Reached only for Lang constants not named in the switch, which then get the English
		// title.
		return titleEn;
	}

	public String getImgUrl(Lang lang) {
		switch (lang) {
			case JA: return imgUrlJa;
			case EN: return imgUrlEn;
			case ZH_TW: return imgUrlZhTw;
			case TH: return imgUrlTh;
		}
		// As with the title, the English URL is used only for an unlisted Lang, not when the
		// chosen field is null.
		return imgUrlEn;
	}

	public BossText getBossText(Lang lang) {
		switch (lang) {
			case JA: return bossTextJa;
			case EN: return bossTextEn;
			case ZH_TW: return bossTextZhTw;
			case TH: return bossTextTh;
		}
		// Falls back to bossTextEn only for an unlisted Lang constant; a null field for a listed
		// language is returned as null.
		return bossTextEn;
	}

	public String getDescription(Lang lang) {
		switch (lang) {
			case JA: return descriptionJa;
			case EN: return descriptionEn;
			case ZH_TW: return descriptionZhTw;
			case TH: return descriptionTh;
		}
		// Same rule as the other getters: the English description only for Lang values the switch
		// does not name.
		return descriptionEn;
	}

	@Override
	public String toString() {
		// Arrays.toString prints null arrays as "null", so logging a reply without rewards does
		// not throw.
		return "GrokeEventRes{" +
				"id='" + id + '\'' +
				", announceDate=" + announceDate +
				", startDate=" + startDate +
				", endDate=" + endDate +
				", resultStartDate=" + resultStartDate +
				", resultEndDate=" + resultEndDate +
				", titleJa='" + titleJa + '\'' +
				", titleEn='" + titleEn + '\'' +
				", titleZhTw='" + titleZhTw + '\'' +
				", titleTh='" + titleTh + '\'' +
				", bossTextJa=" + bossTextJa +
				", bossTextEn=" + bossTextEn +
				", bossTextZhTw=" + bossTextZhTw +
				", bossTextTh=" + bossTextTh +
				", descriptionJa='" + descriptionJa + '\'' +
				", descriptionEn='" + descriptionEn + '\'' +
				", descriptionZhTw='" + descriptionZhTw + '\'' +
				", descriptionTh='" + descriptionTh + '\'' +
				", imgUrlJa='" + imgUrlJa + '\'' +
				", imgUrlEn='" + imgUrlEn + '\'' +
				", imgUrlZhTw='" + imgUrlZhTw + '\'' +
				", imgUrlTh='" + imgUrlTh + '\'' +
				", bossImageFilename='" + bossImageFilename + '\'' +
				", smileImageFilename='" + smileImageFilename + '\'' +
				", milestoneRewards=" + Arrays.toString(milestoneRewards) +
				", grokeRewards=" + Arrays.toString(grokeRewards) +
				", point=" + point +
				", completedCount=" + completedCount +
				", maxHelpCount=" + maxHelpCount +
				'}';
	}
}
