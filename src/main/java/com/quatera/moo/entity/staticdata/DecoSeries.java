/*
 * Static data for one decoration series: its id, English and Japanese titles, and six decoration
 * ids.
 */
package com.quatera.moo.entity.staticdata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.moo.constant.Lang;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DecoSeries implements Comparable<DecoSeries> {

	public int id;
	public String series_title_en;
	public String series_title_ja;
	public int deco_id1;
	public int deco_id2;
	public int deco_id3;
	public int deco_id4;
	public int deco_id5;
	public int deco_id6;

	public String getTitle(Lang lang) {
		// Any language other than JA gets the English title.
		return lang == Lang.JA ? series_title_ja : series_title_en;
	}

	@Override
	public int compareTo(DecoSeries o) {
		// Sorts by ascending id, for example id 3 against id 5 gives -2.
		return this.id - o.id;
	}
}
