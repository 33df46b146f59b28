/*
 * Gives the layout in frameId a new name; GardenLayoutRenameRes confirms it.
 */
package com.quatera.moo.api.gardenlayout.model;

public class GardenLayoutRenameReq {
    public String code;
    public int frameId;
    public String name;
}
