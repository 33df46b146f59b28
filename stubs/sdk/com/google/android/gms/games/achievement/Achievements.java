// Stand-in for Play Games (com.google.android.gms.games.achievement): with no signed-in player,
// nothing is unlocked and the achievements screen cannot be opened.
package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

public class Achievements {
    public Intent getAchievementsIntent(GoogleApiClient apiClient) {
        throw new IllegalStateException("GoogleApiClient is not connected");
    }

    public void unlock(GoogleApiClient apiClient, String id) {
    }
}
