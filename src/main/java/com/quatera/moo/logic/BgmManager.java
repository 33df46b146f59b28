/*
 * Background music contract: set the downloaded BGM folder, play by label, pause, resume, stop,
 * advance per frame, dispose.
 */
package com.quatera.moo.logic;

public interface BgmManager {
    void updateDownloadAssetBgmDirPath(String downloadAssetBgmDirPath);
    void pause();
    void resume();
    void play(String label);
    void stop();
    void act(float delta);
    void dispose();
}
