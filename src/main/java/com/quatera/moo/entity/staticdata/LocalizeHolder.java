/*
 * Loads one language's texts from a flat JSON object under localize/ into a key-to-text map, and
 * formats them on request with MessageFormat. load must run first, or getText returns an empty
 * string.
 */
package com.quatera.moo.entity.staticdata;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.ObjectMap;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.quatera.moo.constant.Lang;
import com.quatera.moo.framework.Logger;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.Iterator;
import java.util.Map;

/**
 * 言語ごとの text データを JSON から読み込む。
 */
public class LocalizeHolder {
	public static LocalizeHolder INSTANCE = new LocalizeHolder();
	private ObjectMap<String, String> map;

	private LocalizeHolder() {
		map = new ObjectMap<>();
	}

	public void load(Lang lang) throws IOException {
		String filename;
		switch (lang) {
		case JA:
			filename = "ja";
			break;
		case ZH_TW:
			filename = "zh_tw";
			break;
		case TH:
			filename = "th";
			break;
		default:
			filename = "en";
			break;
		}
		Logger.debug("static data loading ... " + filename + ".json");
		String text = Gdx.files.internal("localize/" + filename + ".json").readString("UTF-8");
		JsonNode rootNode = new ObjectMapper().readTree(text);
		// Each top-level field becomes one entry through asText. The map is not cleared first, so
		// a later load keeps any key that only an earlier file had.
		for (Iterator<Map.Entry<String, JsonNode>> iterator = rootNode.fields(); iterator.hasNext(); ) {
			Map.Entry<String, JsonNode> entry = iterator.next();
			// MessageFormat 用にシングルクォートをエスケープ
			map.put(entry.getKey(), entry.getValue().asText().replace("'", "''"));
		}
		Logger.debug("  done / rows count=" + map.size);
	}
	
	/**
	 * @param key
	 *            ex. welcome_back_title
	 * @param value
	 *            {0} などと表記されている部分をこのvalueに置き換え
	 * @return テキスト文字列
	 */
	public String getText(String key, Object... value) {
		String input = map.get(key);
		if (input == null) {
			Logger.debug("not found : localize key=" + key);
			return "";
		}
		// A missing key only logs and returns an empty string. Quotes escaped at load print as
		// single quotes; for example, stored it''s {0} with 5 gives it's 5.
		return MessageFormat.format(input, value);
	}
}
