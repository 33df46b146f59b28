package com.quatera.moo.api.user.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.moo.api.common.model.ApiResponse;
import com.quatera.moo.api.mailbox.model.Mailbox;
import com.quatera.moo.entity.CoreData;
import com.quatera.moo.entity.remotedata.Ruby;

/**
 * The saved game as the server holds it. userData, tiles and islandTiles are deflated JSON;
 * islandTiles is empty or absent until the island has been saved once.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LoginRes extends ApiResponse {
    public CoreData coreData;
    public byte[] userData;
    public byte[] tiles;
    public byte[] islandTiles;
    public Mailbox[] mailList;
    /**
     * Seconds between save-data sends.
     */
    public int updateInterval;
    public long lastLogin;
    public long createdTime;
    public long lastCharged;
    public long rubyLastCharged;
    public String minimumVersion;
    public ResourceList resourceList;

    /**
     * Remote resource tables delivered at login.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ResourceList {
        public Ruby[] rubyList;
    }
}
