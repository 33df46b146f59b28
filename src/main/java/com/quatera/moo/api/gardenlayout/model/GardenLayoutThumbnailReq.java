/*
 * Asks for the thumbnails of the layouts in the listed frameIds.
 */
package com.quatera.moo.api.gardenlayout.model;

public class GardenLayoutThumbnailReq {
    public String code;
    public int[] frameIds;
}
