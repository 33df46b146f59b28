/*
 * Coordinate pack list reply; ApiResponse supplies the session fields, and unknown JSON fields are
 * ignored.
 */
package com.quatera.moo.api.coordinate.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.moo.api.common.model.ApiResponse;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CoordinateListRes extends ApiResponse {
	public CoordinatePack[] coordinateList;
}
