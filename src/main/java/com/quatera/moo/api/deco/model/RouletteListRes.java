package com.quatera.moo.api.deco.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * This class declares its own session fields instead of extending ApiResponse, and RouletteList
 * reads sessionId and cryptoKey from here.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RouletteListRes {
	public String sessionId;
	public byte[] cryptoKey;
	public Roulette[] rouletteList;

	@Override
	public String toString() {
		// the key itself is never written out, since this text ends up in the debug log
		String ret = "RouletteListRes{ sessionId:" + sessionId + " cryptKey:[***]";
		ret += " rouletteList [";
		// A null list prints as empty brackets.
		if (rouletteList != null) {
			for (Roulette roulette : rouletteList) {
				ret += roulette;
			}
		}
		return ret + "] }";
	}
}
