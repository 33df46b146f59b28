/*
 * Asks to delete the saved layout in frameId for the user code.
 */
package com.quatera.moo.api.gardenlayout.model;

public class GardenLayoutDeleteReq {
    public String code;
    public int frameId;
}
