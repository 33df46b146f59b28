/*
 * Asks for the saved garden layouts; only the code is sent.
 */
package com.quatera.moo.api.gardenlayout.model;

public class GardenLayoutListReq {
    public String code;
}
