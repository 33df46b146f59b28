package com.quatera.moo.framework;

/**
 * The platform's game service (sign-in, achievements and leaderboards). enableCheck marks that
 * achievements and leaderboards need pushing, shouldAchieve reports that mark and achieve pushes
 * them for the signed-in player.
 */
public interface PlatformServiceManager {
    boolean isLogIn();

    void logIn(LogInListener listener);

    void showAchievement();

    void enableCheck();

    boolean shouldAchieve();

    void achieve();

    interface LogInListener {
        void onLogInSucceeded();

        void onLogInFailed();
    }
}
