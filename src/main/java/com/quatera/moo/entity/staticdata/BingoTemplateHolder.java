/*
 * Registers bingo_template static data and turns its rows into template ids, flattened square
 * lists and a cyclic next-template lookup, all computed from the holder's map on each call.
 */
package com.quatera.moo.entity.staticdata;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;

import java.util.HashSet;
import java.util.Set;

// bingo_template の読み込みクラス
public class BingoTemplateHolder extends AbstractHolder<BingoTemplate> {
	public static final BingoTemplateHolder INSTANCE = new BingoTemplateHolder();

	public BingoTemplateHolder() {
		// データpathとクラスを元に、データを読み込む
		super("bingo_template", BingoTemplate.class);
	}

	// 重複を除いたtemplate_idを昇順で返す
	public IntArray getTemplateIds() {
		Set<Integer> templateIds = new HashSet<>(); // template_idの重複削除用
		for (BingoTemplate template : map.values()) {
			// 集合の仕様上、同じ値は追加されない
			templateIds.add(template.template_id);
		}
		IntArray target = new IntArray();
		for (Integer i : templateIds) {
			// Integer型からint型に
			target.add(i.intValue());
		}
		// The HashSet has no order, so sorting is what makes the result ascending.
		target.sort();
		return target;
	}

	// 引数のtemplate_idに紐づくデータをline_id順にソートし、
	// 各ラインの1列目-5列目のマスNoを1次元配列にして返す
	public IntArray findByTemplateId(int templateId) {
		// Yields an empty array when no row has templateId.
		Array<BingoTemplate> templates = new Array<>();
		for (BingoTemplate template : map.values()) {
			if (template.template_id != templateId) {
				continue;
			}
			templates.add(template);
		}
		// compareTo also checks template_id, but every row here shares one value, so only line_id
		// decides the order.
		templates.sort(); // line_idの値でソートする

		// 各ラインのマスNoを順に連結
		IntArray target = new IntArray();
		// Five entries per line, so line k's squares sit at indices 5k to 5k+4; for example, three
		// lines give 15 entries.
		for (BingoTemplate template : templates) {
			target.add(template.colmun_1);
			target.add(template.colmun_2);
			target.add(template.colmun_3);
			target.add(template.colmun_4);
			target.add(template.colmun_5);
		}
		return target;
	}

	// 次のtemplate_idを返す（末尾の次は先頭に戻る）
	public int getNextTemplateId(int templateId) {
		// Rebuilds the sorted id list on every call.
		IntArray templateIds = INSTANCE.getTemplateIds();
		int order = templateIds.indexOf(templateId);
		if (order < 0) {
			// 見つからない場合は先頭（空なら引数そのまま）を返す
			return templateIds.size != 0 ? templateIds.first() : templateId;
		}
		// Wraps to the start after the last id; for example, with ids {1, 2, 5}, an input of 5 has
		// index 2, and index 3 % 3 = 0 returns 1.
		return templateIds.get(++order % templateIds.size);
	}

}
