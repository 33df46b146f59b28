package com.quatera.moo.framework;

/**
 * Local notifications of the platform. register schedules the notifications worked out from the
 * current game data, replacing any earlier schedule; stop cancels the schedule and removes the
 * notifications already posted.
 */
public interface NotificationManager {
    void register();

    void stop();
}
