package com.quatera.moo.api.gardenlayout.model;

/**
 * layout is the deflated tile data and thumbnail the ETC1 image bytes.
 */
public class GardenLayoutSaveReq {
    public String code;
    public int frameId;
    public String name;
    public int landType;
    public int squareDeco;
    public byte[] layout;
    public byte[] thumbnail;
}
