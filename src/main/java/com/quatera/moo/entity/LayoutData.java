package com.quatera.moo.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Place of the layout part of the user save; it carries no field of its own.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LayoutData {
}
