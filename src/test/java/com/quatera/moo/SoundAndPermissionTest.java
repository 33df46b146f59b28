/*
 * Robolectric tests that start the game host and check three Android-backed services: background
 * music through BgmManagerImpl on ShadowMediaPlayer, sound effects through the SoundPool held
 * inside Gdx.audio, and an image share that holds its callback until the storage permission is
 * answered. Each test builds a fresh host with start() and reads its stage, controller or managers
 * from there. Settings flags in localSaveData are flipped between calls because the managers read
 * them at each play. The share test also watches for a relative "content:" directory and removes
 * it afterwards only if the run created it.
 */
package com.quatera.moo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.SoundPool;
import android.net.Uri;
import android.provider.MediaStore;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.SocialManager;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.util.DataSource;

/** BGM and SE through Android's MediaPlayer and SoundPool, and a share waiting for its permission. */
@RunWith(RobolectricTestRunner.class)
public class SoundAndPermissionTest {

    /**
     * Builds a host and draws one frame before the caller reads its stage or controller.
     */
    private static GameStart.Host start() throws Exception {
        GameStart.Host host = new GameStart.Host();
        host.frame();
        return host;
    }

    @Test
    public void bgmPlaysOneTrackAtATimeAndStops() throws Exception {
        // Every data source reports a 60000 ms duration and no preparation delay, so
        // ShadowMediaPlayer can model whichever track file the manager opens.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        RootStage stage = start().stage();
        BgmManagerImpl bgm = (BgmManagerImpl) stage.environment.getBgmManager();
        // Stops anything startup began, so currentBgm is null before the first play and the
        // identity checks below see only tracks started here.
        bgm.stop();

        bgm.play("title");
        Music title = bgm.currentBgm;
        assertNotNull(title);
        assertTrue(title.isPlaying());
        // No frames are drawn after play, so the fade-in has not raised the volume yet and it is
        // still exactly 0.
        assertEquals("a track starts silent and fades in", 0f, title.getVolume(), 0f);
        assertFalse("title plays once", title.isLooping());

        // Asking for the key that is already current keeps the same Music instance rather than
        // reopening the track.
        bgm.play("title");
        assertSame("the same track is not restarted", title, bgm.currentBgm);

        // Switching to another key stops the old instance and makes a new one current, and this
        // one loops.
        bgm.play("event");
        assertFalse(title.isPlaying());
        Music event = bgm.currentBgm;
        assertNotSame(title, event);
        assertTrue(event.isPlaying());
        assertTrue(event.isLooping());

        bgm.pause();
        assertFalse(event.isPlaying());
        bgm.resume();
        assertTrue(event.isPlaying());

        bgm.stop();
        assertNull(bgm.currentBgm);
        assertFalse(event.isPlaying());
        // stop clears currentBgm rather than pausing it, so a later resume has nothing to restart.
        bgm.resume();
        assertNull(bgm.currentBgm);

        // The bgm flag is checked when play is called, so once it is off the new key leaves
        // currentBgm null.
        stage.gameData.localSaveData.setting_data.bgm = false;
        bgm.play("home");
        assertNull("BGM switched off plays nothing", bgm.currentBgm);
    }

    @Test
    public void sePlaysTheLoadedSoundOnlyWhenSwitchedOn() throws Exception {
        RootStage stage = start().stage();
        // finishLoading loads synchronously, so the sound is in the asset manager before the sound
        // manager plays it.
        stage.assetManager.load("se/jump.wav", Sound.class);
        stage.assetManager.finishLoading();
        // The shadow records each playback in a private list on the SoundPool inside Gdx.audio, so
        // both fields are reached by reflection. The list is read once and its size is checked
        // after each play, so it has to be the same list that clearPlayed empties.
        Field poolField = Gdx.audio.getClass().getDeclaredField("soundPool");
        poolField.setAccessible(true);
        ShadowSoundPool pool = shadowOf((SoundPool) poolField.get(Gdx.audio));
        Field playedField = ShadowSoundPool.class.getDeclaredField("playedSounds");
        playedField.setAccessible(true);
        List<?> played = (List<?>) playedField.get(pool);
        pool.clearPlayed();

        stage.gameData.localSaveData.setting_data.se = false;
        stage.environment.getSoundManager().play("se/jump.wav");
        assertEquals(0, played.size());

        stage.gameData.localSaveData.setting_data.se = true;
        stage.environment.getSoundManager().play("se/jump.wav");
        // An empty name adds no playback, so after one switched-on play and this call the count is
        // 1.
        stage.environment.getSoundManager().play("");
        assertEquals(1, played.size());
        // A single playback at volume 1 on both channels, rate 1 and loop 0, which SoundPool
        // treats as playing once.
        ShadowSoundPool.Playback playback = (ShadowSoundPool.Playback) played.get(0);
        assertEquals(1f, playback.leftVolume, 0f);
        assertEquals(1f, playback.rightVolume, 0f);
        assertEquals(1f, playback.rate, 0f);
        assertEquals(0, playback.loop);
    }

    @Test
    public void imageShareWaitsForTheStoragePermissionAndRunsOnceGranted() throws Exception {
        // The relative path resolves against the working directory, and the assertion at the end
        // fails if the run leaves such a directory behind.
        File contentDir = new File("content:");
        boolean existed = contentDir.exists();
        try {
            GameStart.Host host = start();
            AndroidLauncher launcher = host.controller.get();
            ShadowActivity activity = shadowOf(launcher);
            SocialManager social = host.stage().environment.getSocialManager();
            // A 4×4 RGBA pixmap is written out as the screenshot file; the returned FileHandle is
            // what the share uses, so the pixmap can be disposed right after.
            Pixmap pixmap = new Pixmap(4, 4, Pixmap.Format.RGBA8888);
            FileHandle shot = social.writeScreenshotForTweet(pixmap);
            pixmap.dispose();

            final List<String> calls = new ArrayList<>();
            social.tweet("look at my garden", shot, new SocialManager.Callback<Void>() {
                @Override public void onSuccess(Void result) { calls.add("success"); }
                @Override public void onFailure() { calls.add("failure"); }
            });
            // With the permission not granted, tweet requests WRITE_EXTERNAL_STORAGE and no
            // callback has run yet.
            ShadowActivity.PermissionsRequest request = activity.getLastRequestedPermission();
            assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
            assertTrue(calls.isEmpty());
            // Consuming this intent means each later getNextStartedActivity returns only
            // activities started after the permission answer.
            activity.getNextStartedActivity(); // the system's permission dialog

            String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
            // A denial runs neither callback and starts no activity.
            launcher.onRequestPermissionsResult(request.requestCode, permissions, new int[]{PackageManager.PERMISSION_DENIED});
            assertTrue(calls.isEmpty());
            assertNull(activity.getNextStartedActivity());

            // The grant is also set on the shadow application, so a permission check made while
            // handling the result passes as well. The granted result then runs the waiting share
            // once.
            shadowOf(launcher.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            launcher.onRequestPermissionsResult(request.requestCode, permissions, new int[]{PackageManager.PERMISSION_GRANTED});
            assertEquals("[success]", calls.toString());
            // The chooser wraps an ACTION_SEND with the message as text and a PNG type. Its stream
            // is a content URI under the MediaStore external images authority, and the same URI is
            // set as the intent data.
            Intent chooser = activity.getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, share.getAction());
            assertEquals("look at my garden", share.getStringExtra(Intent.EXTRA_TEXT));
            assertEquals("image/png", share.getType());
            Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
            assertEquals(ContentResolver.SCHEME_CONTENT, stream.getScheme());
            assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.getAuthority(), stream.getAuthority());
            assertEquals(stream, share.getData());
            assertTrue("no local \"content:\" directory", existed || !contentDir.exists());
        } finally {
            if (!existed) {
                Gdx.files.absolute(contentDir.getAbsolutePath()).deleteDirectory();
            }
        }
    }
}
