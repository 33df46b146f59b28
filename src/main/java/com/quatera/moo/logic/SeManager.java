package com.quatera.moo.logic;

/**
 * Sound effects; play takes the asset path of a sound already loaded in the asset manager.
 */
public interface SeManager {
    void play(String path);
}
