package com.quatera.moo.api.groke.ranking.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Arrays;

/**
 * The boss's name and lines in one language: normals are its usual lines, clear the line when
 * its cargo is done.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BossText {
	public String name;
	public String[] normals;
	public String clear;

	@Override
	public String toString() {
		return "BossText{name='" + name + "', normals=" + Arrays.toString(normals) + ", clear='" + clear + "'}";
	}
}
