package com.quatera.moo.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The interior (home) save: the rooms with their furniture, the furniture in storage and the
 * furniture making. Saved apart from UserData.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class HomeData {
    /** Rooms by room id. */
    public Map<Integer, HomeRoomData> rooms = new HashMap<>();
    /** Stored furniture: home id to count. */
    public Map<Integer, Integer> home_deco_storage = new HashMap<>();
    /** Stored backgrounds: home_bg id to count. */
    public Map<Integer, Integer> home_bg_storage = new HashMap<>();
    /** Furniture and background ids still marked as new. */
    public List<Integer> new_home_deco = new ArrayList<>();
    public List<Integer> new_home_bg_deco = new ArrayList<>();
    public HomeCreateData home_create_data = new HomeCreateData();
}
