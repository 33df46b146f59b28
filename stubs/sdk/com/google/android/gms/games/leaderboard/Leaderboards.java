// Stand-in for Play Games (com.google.android.gms.games.leaderboard): with no signed-in player,
// a score load answers "no score" and submitting sends nothing.
package com.google.android.gms.games.leaderboard;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

public class Leaderboards {
    public interface LoadPlayerScoreResult {
        LeaderboardScore getScore();
    }

    public PendingResult<LoadPlayerScoreResult> loadCurrentPlayerLeaderboardScore(GoogleApiClient apiClient, String leaderboardId, int span, int leaderboardCollection) {
        return new PendingResult<LoadPlayerScoreResult>(new LoadPlayerScoreResult() {
            @Override
            public LeaderboardScore getScore() {
                return null;
            }
        });
    }

    public void submitScore(GoogleApiClient apiClient, String leaderboardId, long score) {
    }
}
