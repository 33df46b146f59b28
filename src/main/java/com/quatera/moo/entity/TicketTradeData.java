/*
 * Jackson-mapped ticket exchange state: the time the random lineup was last updated, the lineups
 * currently shown, and sets of already traded reward, deco and item ids. Because they are sets,
 * each id is recorded once.
 */
package com.quatera.moo.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.moo.entity.staticdata.TradeDeco;
import com.quatera.moo.entity.staticdata.TradeItem;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TicketTradeData {
	/**
	 * ランダムラインナップを最後に更新した時間
	 */
	public Long deco_update_at = Long.valueOf(0);
	/**
	 * 表示中のランダムラインナップ
	 */
	public List<TradeDeco> random_decos = new ArrayList<TradeDeco>();
	/**
	 * 交換済みのスペシャル景品ID
	 */
	public Set<Integer> traded_reward_id = new HashSet<Integer>();
	/**
	 * 交換済みラインナップのIDを保持する
	 */
	public Set<Integer> traded_deco_id = new HashSet<Integer>();
	/**
	 * 交換済みのアイテムID
	 */
	public Set<Integer> traded_item_id = new HashSet<Integer>();
	public boolean new_lineup;

	/**
	 * 現在表示中のアイテムラインナップ。
	 */
	public List<TradeItem> current_trade_item_list = new ArrayList<TradeItem>();

}
