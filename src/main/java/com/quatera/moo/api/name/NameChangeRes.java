/*
 * Name change reply; it adds no fields to ApiResponse and skips unknown JSON properties.
 */
package com.quatera.moo.api.name;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.moo.api.common.model.ApiResponse;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NameChangeRes extends ApiResponse {
}
