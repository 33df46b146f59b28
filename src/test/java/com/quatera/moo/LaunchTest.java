/*
 * Two launch tests through GameStart.Host. The first advances with frame only, so no scripted taps
 * are made, and records each change of the scene on top of rootLayer until the title appears or 30
 * s pass. It then expects exactly the logo, the opening movie and the title, and expects the local
 * save data to record that the movie was played. The second steps with the default taps through
 * login to the farm, then checks that the server holds a user under the local save code with the
 * same uuid.
 */
package com.quatera.moo;

import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.quatera.moo.framework.SaveDataManager;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.logo.LogoScene;
import com.quatera.moo.scene.movie.OpeningMovieScene;
import com.quatera.moo.scene.title.TitleScene;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Test
    public void launcherShowsTheLogoAndTheOpeningMovieThenReachesTheTitle() throws Exception {
        GameStart.Host host = new GameStart.Host();
        List<Actor> scenes = new ArrayList<>();
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end
                && (scenes.isEmpty() || !(scenes.get(scenes.size() - 1) instanceof TitleScene))) {
            host.frame();
            Actor top = host.stage().rootLayer.getChildren().peek();
            // Scenes are compared by identity and only changes are recorded, so a scene that
            // returns after another one would be listed twice and break the count of three.
            if (scenes.isEmpty() || scenes.get(scenes.size() - 1) != top) {
                scenes.add(top);
            }
            Thread.sleep(16);
        }
        assertTrue(scenes.toString(), scenes.size() == 3);
        assertTrue(scenes.get(0) instanceof LogoScene);
        assertTrue(scenes.get(1) instanceof OpeningMovieScene);
        assertTrue(scenes.get(2) instanceof TitleScene);
        // The flag is read from the local save data of a newly made SaveDataManager.
        assertTrue(new SaveDataManager().getLocalSaveData().isPlayedOpeningMovie);
    }

    @Test
    public void aFreshStartLogsInThroughTheServerAndReachesTheFarm() throws Exception {
        GameStart.Host host = new GameStart.Host();
        long end = System.currentTimeMillis() + 120000;
        while (System.currentTimeMillis() < end
                && !(host.stage().rootLayer.getChildren().peek() instanceof FarmScene)) {
            host.step();
            Thread.sleep(16);
        }
        assertTrue(host.stage().rootLayer.getChildren().peek() instanceof FarmScene);
        FarmScene farm = (FarmScene) host.stage().rootLayer.getChildren().peek();
        // The farm may build its layers a few frames after it is on top, so up to 60 more frames
        // are drawn.
        for (int i = 0; i < 60 && farm.iconLayer == null; i++) {
            host.frame();
        }
        assertTrue("the farm built its layers", farm.iconLayer != null && farm.farmLayer != null);
        String code = host.stage().gameData.localSaveData.code;
        // The server's users are keyed by the code stored in the local save data, so a successful
        // login must have registered that code.
        assertTrue(code, host.server.users.containsKey(code));
        assertTrue(host.server.users.get(code).uuid.equals(host.stage().gameData.localSaveData.uuid));
    }
}
