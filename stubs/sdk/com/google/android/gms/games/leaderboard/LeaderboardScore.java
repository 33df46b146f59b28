// Stand-in for Play Games (com.google.android.gms.games.leaderboard): a player's score.
package com.google.android.gms.games.leaderboard;

public interface LeaderboardScore {
    long getRawScore();
}
