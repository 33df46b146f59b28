/*
 * Wraps a Friend record for the social list. It converts its second-based timestamps to
 * milliseconds and records whether the entry is a pending request. It asks SocialDataManager
 * whether the code is a new request, and keeps a favorite flag that starts from the record but
 * changes locally afterwards.
 */
package com.quatera.moo.scene.social.model;

import com.quatera.moo.api.social.model.Friend;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.scene.social.SocialDataManager;

public final class FriendModel {
    private final Friend friend;
    public final boolean isRequest;
    public final boolean isNew;
    private boolean favorite;

    public FriendModel(GameData gameData, Friend friend, boolean request) {
        this.friend = friend;
        isRequest = request;
        isNew = SocialDataManager.isNewRequest(gameData, friend.code);
        // Only the value 1 counts as favorite; any other value reads as false.
        favorite = friend.favorite == 1;
    }

    public long getLastLogin() {
        // The 1000L literal keeps the product in long arithmetic, so a value of 60 becomes 60000
        // milliseconds without int overflow.
        return friend.lastLoginTime * 1000L;
    }

    public long getCreatedAt() {
        return friend.createdDateTime * 1000L;
    }

    public String getName() {
        return friend.name;
    }

    public String getCode() {
        return friend.code;
    }

    public int getLv() {
        return friend.lv;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }
}
