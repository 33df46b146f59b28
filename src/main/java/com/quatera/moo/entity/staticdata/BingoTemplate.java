/*
 * One row of a bingo template: a line with template_id and line_id, and the square numbers in its
 * five columns.
 */
package com.quatera.moo.entity.staticdata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

// bingo_template.json を読み込むクラス
@JsonIgnoreProperties(ignoreUnknown = true)
public class BingoTemplate implements Comparable<BingoTemplate> {
	public int id;
	public int template_id;
	public int line_id; // テンプレート内のラインNo
	public int colmun_1; // ラインの1列目のマスNo
	public int colmun_2;
	public int colmun_3;
	public int colmun_4;
	public int colmun_5;

	@Override
	public String toString() {
		return "BingoTemplate {id=" + id
				+ ", template_id=" + template_id
				+ ", line_id=" + line_id
				+ ", colmun_1=" + colmun_1
				+ ", colmun_2=" + colmun_2
				+ ", colmun_3=" + colmun_3
				+ ", colmun_4=" + colmun_4
				+ ", colmun_5=" + colmun_5
				+ "}";
	}

	/**
	 * Sorts by template_id first and then by line_id, so a sorted list groups each template's
	 * lines in order.
	 */
	@Override
	public int compareTo(BingoTemplate o) {
		if (template_id == o.template_id) {
			return line_id - o.line_id;
		} else {
			return template_id - o.template_id;
		}
	}
}
