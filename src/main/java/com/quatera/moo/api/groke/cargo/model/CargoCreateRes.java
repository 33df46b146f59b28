package com.quatera.moo.api.groke.cargo.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.moo.api.common.model.ApiResponse;

/**
 * createResult 1 means a new cargo was created and is in cargo; 2 that none was created.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CargoCreateRes extends ApiResponse {
	public int createResult;
	public Cargo cargo;
}
