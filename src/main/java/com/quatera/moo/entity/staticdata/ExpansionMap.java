/*
 * One map cell row mapped from JSON with unknown keys ignored: a set_position, an asset number and
 * the area it belongs to, ordered by id.
 */
package com.quatera.moo.entity.staticdata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Arrays;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ExpansionMap implements Comparable<ExpansionMap> {
    public int id;
    public int[] set_position;
    public int set_asset;
    public int set_area;

    @Override
    public int compareTo(ExpansionMap expansionMap) {
        return id - expansionMap.id;
    }

    @Override
    public String toString() {
        return "ExpansionMap{" +
                "id=" + id +
                ", set_position=" + Arrays.toString(set_position) +
                ", set_asset=" + set_asset +
                ", set_area=" + set_area +
                '}';
    }

    /**
     * Values for set_area; ExpansionMapHolder indexes EXPANSION cells by position and collects
     * every other value as ground.
     */
    public static class Area {
        public static final int EXPANSION = 1;  //拡張エリア
        public static final int GROUND = 2; //地面
    }
}
