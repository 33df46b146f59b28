/*
 * Reply to CargoListReq, holding the cargos of the requested users in request order.
 */
package com.quatera.moo.api.groke.cargo.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.moo.api.common.model.ApiResponse;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CargoListRes extends ApiResponse {
	public Cargo[] cargos;
}
