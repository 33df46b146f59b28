/*
 * A saved garden layout as listed by GardenLayoutListRes; its frameId is what the save, rename,
 * delete and thumbnail requests name.
 */
package com.quatera.moo.api.gardenlayout.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A saved layout. layout holds the deflated tile data (LayoutSaveUtil.encodeTileData).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GardenLayout {
    public int frameId;
    public String name;
    public int landType;
    public int squareDeco;
    public byte[] layout;

    @Override
    public String toString() {
        // Prints the byte count of layout rather than its bytes, and 0 when layout is null.
        return "GardenLayout{frameId=" + frameId + ", name='" + name + "', landType=" + landType
                + ", squareDeco=" + squareDeco + ", layout=" + (layout == null ? 0 : layout.length) + " bytes}";
    }
}
