package com.quatera.moo.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

/**
 * にょろ島の船に乗せているキャラのIDが保存される
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class NyoroShipPassengerData {
	/**
	 * 船に乗せているキャラのIDを並べた配列
	 */
	public List<Integer> on_ship_charas = new ArrayList<>();
}
