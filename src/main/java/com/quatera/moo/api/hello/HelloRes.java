/*
 * Field-less reply type; ignoreUnknown lets Jackson accept any JSON object without failing.
 */
package com.quatera.moo.api.hello;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class HelloRes {
}
