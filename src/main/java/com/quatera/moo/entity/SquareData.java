package com.quatera.moo.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.HashMap;
import java.util.Map;

/**
 * The square: the deco set on each unlocked area (area number to deco id; an area absent here is
 * locked) and the square decos in stock (deco id to count).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SquareData {
    public Map<Integer, Integer> s_deco_expansion = new HashMap<>();
    public Map<Integer, Integer> s_deco_warehouse = new HashMap<>();
}
