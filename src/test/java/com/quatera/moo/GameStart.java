package com.quatera.moo;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.gpu.GpuStandIn;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;

/**
 * Runs the game as the device would, with Robolectric as the Android host and the GPU stand-in:
 * starts AndroidLauncher, gives libGDX a landscape surface and draws frame after frame, printing
 * the scene on rootLayer and on top of popupLayer each time it changes, and the texts drawn.
 * Run: mvn -B test -Dtest=GameStart [-Dseconds=20]
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {
    static final int WIDTH = 1280;
    static final int HEIGHT = 720;

    /** The host's part: the activity, its surface, and the texts the game drew. */
    static final class Host {
        final ActivityController<AndroidLauncher> controller;
        final AndroidGraphics graphics;
        final List<String> drawnTexts = new ArrayList<>();

        Host() throws Exception {
            if (System.getenv("GAME_LOG") != null) {
                org.robolectric.shadows.ShadowLog.stream = System.out;
            }
            controller = Robolectric.buildActivity(AndroidLauncher.class).setup();
            AndroidLauncher launcher = controller.get();
            Field field = EnvironmentImpl.class.getDeclaredField("textRenderer");
            field.setAccessible(true);
            field.set(launcher.env, new TextRendererImpl(launcher) {
                @Override
                public void drawText(Pixmap pixmap, String text, float textSize, Color color, int w, int align,
                                     int iFont, int[] desiredSize) {
                    synchronized (drawnTexts) {
                        drawnTexts.add(text);
                    }
                    super.drawText(pixmap, text, textSize, color, w, align, iFont, desiredSize);
                }
            });
            graphics = GpuStandIn.surface(WIDTH, HEIGHT);
        }

        RootStage stage() {
            return controller.get().moo.rootStage;
        }

        private VideoView playing;
        private long playingSince;

        void frame() {
            shadowOf(Looper.getMainLooper()).idle();
            playMovies();
            graphics.onDrawFrame(GpuStandIn.GL10);
        }

        /** The device's media player: prepares a video the game shows and ends it after a second. */
        private void playMovies() {
            VideoView video = findVideo(controller.get().getWindow().getDecorView());
            if (video == null) {
                playing = null;
                return;
            }
            ShadowVideoView shadow = shadowOf(video);
            if (video != playing) {
                if (shadow.getOnPreparedListener() != null) {
                    System.out.println("[game] movie " + shadow.getVideoPath());
                    shadow.getOnPreparedListener().onPrepared(null);
                    playing = video;
                    playingSince = System.currentTimeMillis();
                }
            } else if (System.currentTimeMillis() - playingSince > 1000 && shadow.getOnCompletionListener() != null) {
                shadow.getOnCompletionListener().onCompletion(null);
            }
        }

        private static VideoView findVideo(View view) {
            if (view instanceof VideoView && view.isShown()) {
                return (VideoView) view;
            }
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    VideoView found = findVideo(group.getChildAt(i));
                    if (found != null) {
                        return found;
                    }
                }
            }
            return null;
        }

        List<String> takeTexts() {
            synchronized (drawnTexts) {
                List<String> texts = new ArrayList<>(drawnTexts);
                drawnTexts.clear();
                return texts;
            }
        }

        static String top(Group layer) {
            if (layer == null || layer.getChildren().size == 0) {
                return "-";
            }
            Class<?> type = layer.getChildren().peek().getClass();
            while (type.isAnonymousClass()) {
                type = type.getSuperclass();
            }
            return type.getName();
        }
    }

    @Test
    public void run() throws Exception {
        long seconds = Long.getLong("seconds", 20);
        Host host = new Host();
        String shown = "";
        long end = System.currentTimeMillis() + seconds * 1000;
        while (System.currentTimeMillis() < end) {
            host.frame();
            RootStage stage = host.stage();
            if (stage == null) {
                System.out.println("[game] no stage");
                return;
            }
            String now = "scene " + Host.top(stage.rootLayer) + " / popup " + Host.top(stage.popupLayer);
            if (!now.equals(shown)) {
                shown = now;
                System.out.println("[game] " + now);
            }
            for (String text : host.takeTexts()) {
                System.out.println("[game]   text: " + text.replace('\n', ' '));
            }
            Thread.sleep(16);
        }
    }
}
