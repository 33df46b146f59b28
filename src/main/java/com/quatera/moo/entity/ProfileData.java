package com.quatera.moo.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Profile icons owned (icon id to the order in which it was obtained) and those still new.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ProfileData {
    public Map<Integer, Integer> available_icons = new HashMap<>();
    public List<Integer> new_icons = new ArrayList<>();
}
