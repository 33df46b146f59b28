/*
 * One collection reward row mapped from JSON with unknown keys ignored, ordered by ascending id
 * through compareTo.
 */
package com.quatera.moo.entity.staticdata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CollectionData implements Comparable<CollectionData> {
    public int id;
    public int reward_type;
    public int reward_number;
    public int tab_id;
    public int star_number;
    public int reward_id;

    @Override
    public int compareTo(CollectionData collectionData) {
        return id - collectionData.id;
    }
}
