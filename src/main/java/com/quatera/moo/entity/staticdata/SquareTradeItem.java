/*
 * Trade row giving an item type, item code and number against a ticket id and ticket count;
 * Jackson skips unknown keys.
 */
package com.quatera.moo.entity.staticdata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SquareTradeItem implements Comparable<SquareTradeItem> {
    public int id;
    public int item_type;
    public int item_code;
    public int number;
    public int ticket_id;
    public int ticket_number;
    public int order;

    /**
     * Lists every field, unlike the other row types here, so rows that share an id can still be
     * told apart.
     */
    @Override
    public String toString() {
        return "SquareTradeItem {" +
                "id=" + id +
                ", item_type=" + item_type +
                ", item_code=" + item_code +
                ", number=" + number +
                ", ticket_id=" + ticket_id +
                ", ticket_number=" + ticket_number +
                ", order=" + order +
                '}';
    }

    /**
     * Orders by id alone; the order field plays no part in the natural ordering.
     */
    @Override
    public int compareTo(SquareTradeItem o) {
        return id - o.id;
    }
}
