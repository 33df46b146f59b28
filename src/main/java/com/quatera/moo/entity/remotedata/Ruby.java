/*
 * Maps one currency product row from server JSON, skipping unknown keys, and orders products by
 * id.
 */
package com.quatera.moo.entity.remotedata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Ruby implements Comparable<Ruby> {
    public int id;
    public String product_id;
    public int virtual_currency_free;
    public int virtual_currency_paid;
    public int orders;
    public int image_id;
    public int sale_id;

    @Override
    public int compareTo(Ruby o) {
        // Orders by ascending id: ids 3 and 5 give 3 - 5 = -2, so 3 sorts first.
        return id - o.id;
    }

    @Override
    public String toString() {
        return " Ruby:{ id:" + id + " product_id:" + product_id + " paid:" + virtual_currency_paid + " free:" + virtual_currency_free
                + " image_id:" + image_id + " sale_id:" + sale_id + " }";
    }
}
