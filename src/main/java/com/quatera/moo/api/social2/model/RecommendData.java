package com.quatera.moo.api.social2.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * One recommended garden. userData and homeData are Base64 text of deflated JSON; type selects
 * the kind of garden.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RecommendData {
	public int type;
	public String clientId;
	public int bgcolor;
	public String userData;
	public String homeData;
}
