/*
 * libGDX application listener that drives the game. The root stage is built not in create but in
 * the first landscape resize. That step fixes the static game size and wires the stage into the
 * environment and into input handling, and until it happens render only clears the screen to
 * black. pause saves, registers notifications and records the pause time, and resume uses that
 * time to send the player back to the title after a long absence. An exception while building,
 * rendering or disposing the stage exits the app.
 */
package com.quatera.moo;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.quatera.moo.framework.Environment;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.RouletteManager;
import com.quatera.moo.logic.TextureManager;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.farm.IconLayer;
import com.quatera.moo.scene.logo.LogoScene;
import com.quatera.moo.scene.movie.OpeningMovieScene;
import com.quatera.moo.scene.title.TitleScene;

public class MooGame implements ApplicationListener {
    private final Environment environment;
    public RootStage rootStage;

    public MooGame(Environment environment) {
        this.environment = environment;
    }

    @Override
    public void create() {
        Gdx.app.setLogLevel(Application.LOG_DEBUG);
        Logger.debug(Gdx.graphics.getGLVersion().getDebugVersionString());
        // Only the desktop backend triggers resize from here; on other backends the stage waits
        // for the backend's own resize call.
        switch (Gdx.app.getType()) {
            case Desktop:
                resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
                break;
            default:
                break;
        }
        // The texture format for downloaded textures is chosen from the device model string.
        TextureManager.setupDlTextureFormat(environment.getOsDetail());
    }

    @Override
    public void render() {
        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        if (rootStage == null) {
            return;
        }
        try {
            // Each step is capped at about 0.0667 seconds, so a long stall advances the game by at
            // most that much in one frame.
            rootStage.act(Math.min(Gdx.graphics.getDeltaTime(), 0.066666666f));
            rootStage.draw();
            Gdx.gl20.glFlush();
        } catch (final Exception e) {
            // Any failure during a frame is logged and ends the app.
            Logger.debug("render error", e);
            Gdx.app.exit();
        }
    }

    @Override
    public void resize(int width, int height) {
        Logger.debug("resize:" + Gdx.graphics.getWidth() + "," + Gdx.graphics.getHeight());

        // The stage is built only once, and later resizes are ignored.
        if (rootStage != null) {
            return;
        }
        // Portrait sizes are skipped, so the stage is created only when the width is at least the
        // height.
        if (width < height) {
            return;
        }
        try {
            // ゲーム解像度を決定し、拡大率を計算
            Logger.debug("screen-size:" + Gdx.graphics.getWidth() + "," + Gdx.graphics.getHeight());
            // The scale maps screen pixels to a fixed 1024-unit width, so GAME_WIDTH is about 1024
            // and GAME_HEIGHT follows the aspect ratio. For example, a 2048x1536 screen gives
            // scale 0.5 and a game size of 1024x768.
            RootStage.GAME_SCALE = 1024f / Gdx.graphics.getWidth();
            RootStage.GAME_WIDTH = (int) (Gdx.graphics.getWidth() * RootStage.GAME_SCALE);
            RootStage.GAME_HEIGHT = (int) (Gdx.graphics.getHeight() * RootStage.GAME_SCALE);
            Logger.debug("game-size:" + RootStage.GAME_WIDTH + "," + RootStage.GAME_HEIGHT);

            // ゲーム画面生成
            rootStage = new RootStage(environment);
            Logger.debug("lang:" + rootStage.gameData.sessionData.lang);
            // Must follow construction, because the environment getters that need the root stage
            // depend on this call.
            environment.setRootStage(rootStage);
            Gdx.graphics.setContinuousRendering(true);

            // Input is routed to the stage only once it exists.
            Gdx.input.setInputProcessor(rootStage);
        } catch (final Exception e) {
            Logger.debug("create error", e);
            Gdx.app.exit();
        }
    }

    @Override
    public void pause() {
        Logger.debug("game pause");
        if (rootStage == null) {
            Logger.debug("rootStage = null");
            return;
        }
        if (rootStage.bgmManager != null) {
            rootStage.bgmManager.pause();
        }

        // A zero last_login skips saving, notification registration and recording the pause time.
        if (rootStage.gameData.sessionData.last_login == 0) {
            return;
        }

        // No save is sent while the title scene or the opening movie scene is in the root layer.
        boolean onTitle = false;
        for (Actor a : rootStage.rootLayer.getChildren()) {
            if (a instanceof TitleScene || a instanceof OpeningMovieScene) {
                onTitle = true;
                break;
            }
        }
        if (!onTitle && rootStage.saveDataManager != null) {
            rootStage.saveDataManager.sendSaveData(rootStage);
        }
        environment.getNotificationManager().register();
        // Read by returnToTitle on resume to measure how long the game was paused.
        rootStage.gameData.sessionData.pauseTime = System.currentTimeMillis();
    }

    @Override
    public void resume() {
        Logger.debug("game resume");
        if (rootStage == null) {
            Logger.debug("rootStage = null");
            return;
        }
        // Blocks until every asset queued in the asset manager has loaded before play continues.
        rootStage.assetManager.finishLoading();
        if (rootStage.bgmManager != null) {
            rootStage.bgmManager.resume();
        }
        // With a login recorded, roulette entries that were not notified are removed, and the
        // notifications registered at pause are stopped.
        if (rootStage.gameData.sessionData.last_login > 0) {
            RouletteManager.removeNotNotifiedRoulette(rootStage.gameData);
            environment.getNotificationManager().stop();
        }
        returnToTitle();
    }

    private void returnToTitle() {
        // The game stays where it is while the logo, title or opening movie scene is shown. It
        // also stays while a story runs on the farm or, in home mode, in the home scene.
        for (final Actor a : rootStage.rootLayer.getChildren()) {
            if (a instanceof LogoScene) {
                return;
            }
            if (a instanceof TitleScene) {
                return;
            }
            if (a instanceof OpeningMovieScene) {
                return;
            }
            if (a instanceof FarmScene) {
                final FarmScene fs = (FarmScene) a;
                if (fs.storyManager.isActive()) {
                    return;
                }
                if (fs.iconLayer.getMode() == IconLayer.Mode.HOME) {
                    if (fs.homeScene.storyManager.isActive()) {
                        return;
                    }
                }
            }
        }
        // 90分ポーズしてたらタイトルに戻す
        if (((System.currentTimeMillis() - rootStage.gameData.sessionData.pauseTime) >= 5400000L)) {
            // Popups are reset before a fresh title scene becomes the root scene.
            rootStage.popupLayer.initForReturnToTitle();
            final TitleScene nextScene = new TitleScene(rootStage);
            rootStage.setRootScene(nextScene);
        }
    }

    @Override
    public void dispose() {
        if (rootStage == null) {
            Logger.debug("rootStage = null");
            return;
        }
        try {
            rootStage.dispose();
        } catch (final Exception e) {
            // Dispose failures are logged and end the app.
            Logger.debug("dispose error", e);
            Gdx.app.exit();
        }
    }
}
