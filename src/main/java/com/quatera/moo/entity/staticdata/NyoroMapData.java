/*
 * Holds one cell of the nyoro_map static data in the same shape as MapData, with createId deriving
 * the id from the coordinates.
 */
package com.quatera.moo.entity.staticdata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NyoroMapData implements Comparable<NyoroMapData> {
    /** y_position * 10000 + x_position で作られる ID */
    public int id;

    public int placement_type;

    public int default_deco_id;
    public int x_position;
    public int y_position;

    @Override
    public int compareTo(NyoroMapData o) {
        return id - o.id;
    }

    /**
     * Example: x 7 and y 2 give 20007.
     */
    public void createId() {
        this.id = y_position * 10000 + x_position;
    }
}
