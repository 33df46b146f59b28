/*
 * Holds one welcome package: a product id, title and message in Japanese and English, and the
 * present it grants. Packages sort by id.
 */
package com.quatera.moo.entity.staticdata;

public class WelcomPackage implements Comparable<WelcomPackage> {
    public int id;
    public String product_id;
    public String title_ja;
    public String title_en;
    public int present_type;
    public int present_code;
    public int value;
    public String message_ja;
    public String message_en;

    @Override
    public int compareTo(final WelcomPackage o) {
        return id - o.id;
    }
}
