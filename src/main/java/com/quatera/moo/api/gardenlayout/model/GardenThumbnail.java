/*
 * Carries the owner code, the frame id and the raw image bytes of one layout thumbnail.
 */
package com.quatera.moo.api.gardenlayout.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Thumbnail image of the layout in one frame.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GardenThumbnail {
    public String code;
    public int frameId;
    public byte[] thumbnail;

    @Override
    public String toString() {
        // Logs only the image size in bytes, 0 when thumbnail is null.
        return "GardenThumbnail{code='" + code + "', frameId=" + frameId + ", thumbnail="
                + (thumbnail == null ? 0 : thumbnail.length) + " bytes}";
    }
}
