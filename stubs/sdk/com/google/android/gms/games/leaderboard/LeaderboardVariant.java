// Stand-in for Play Games (com.google.android.gms.games.leaderboard): leaderboard time spans.
package com.google.android.gms.games.leaderboard;

public interface LeaderboardVariant {
    int TIME_SPAN_ALL_TIME = 2;
}
