package com.quatera.moo;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.net.HttpStatus;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.gpu.GpuStandIn;
import com.quatera.moo.server.GameServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;

/**
 * Runs the game as the device would, with Robolectric as the Android host, the GPU stand-in and
 * the game server's stand-in: starts AndroidLauncher, gives libGDX a landscape surface and draws
 * frame after frame, printing the scene on rootLayer and on top of popupLayer each time it
 * changes, and the texts drawn. Whenever the screen has been still for 200 frames with no movie
 * on, it taps the next point of -Dtap (screen pixels "x,y;x,y;..."), as a person would.
 * Run: mvn -B test -Dtest=GameStart [-Dseconds=20] [-Dtap=...] [-Devent=ranking, groke or event: the one that runs] [-DeventResults]
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {
    static final int WIDTH = 1280;
    static final int HEIGHT = 720;
    /** A person's taps from a fresh start: the first language, its OK, the title, download OK, done. */
    static final String TAPS = "490,312;490,472;640,360;640,580;1180,620";

    /** The host's part: the activity, its surface, and the texts the game drew. */
    static final class Host {
        final ActivityController<AndroidLauncher> controller;
        final AndroidGraphics graphics;
        final List<String> drawnTexts = new ArrayList<>();
        /** The game server's stand-in; its address is where every call of the game goes. */
        final GameServer server = new GameServer();

        Host() throws Exception {
            if (System.getenv("GAME_LOG") != null) {
                org.robolectric.shadows.ShadowLog.stream = System.out;
            }
            // The device's media player: every sound the game plays lasts a second.
            ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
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
            pointNetAtServer();
        }

        /**
         * The setting: Gdx.net is wrapped so that every request to a host the game names goes to
         * the stand-in's address and one slash, then the path the game wrote (libGDX sets Gdx.net again on resume, hence each frame).
         */
        private void pointNetAtServer() {
            final Net net = Gdx.net;
            if (Proxy.isProxyClass(net.getClass())) {
                return;
            }
            Gdx.net = (Net) Proxy.newProxyInstance(Net.class.getClassLoader(), new Class<?>[]{Net.class},
                    (proxy, method, args) -> {
                        if (method.getName().equals("sendHttpRequest")) {
                            Net.HttpRequest request = (Net.HttpRequest) args[0];
                            if (!request.getUrl().matches("^[a-z]+://(127\\.0\\.0\\.1|localhost)[:/].*")) {
                                request.setUrl(request.getUrl().replaceFirst("^[a-z]+://[^/]*/*", server.address() + "/"));
                            }
                            if (request.getMethod().equals(Net.HttpMethods.HEAD)) {
                                head(request, (Net.HttpResponseListener) args[1]);
                                return null;
                            }
                        }
                        try {
                            return method.invoke(net, args);
                        } catch (java.lang.reflect.InvocationTargetException e) {
                            throw e.getCause();
                        }
                    });
        }

        /**
         * A HEAD request as the device's HTTP stack makes it: libGDX sends HEAD with doInput off,
         * which the JVM's HttpURLConnection (unlike the device's) refuses to read a reply with.
         */
        private static void head(Net.HttpRequest request, Net.HttpResponseListener listener) {
            new Thread(() -> {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
                    connection.setRequestMethod(Net.HttpMethods.HEAD);
                    int status = connection.getResponseCode();
                    listener.handleHttpResponse(new Net.HttpResponse() {
                        public byte[] getResult() {
                            return new byte[0];
                        }

                        public String getResultAsString() {
                            return "";
                        }

                        public InputStream getResultAsStream() {
                            return new ByteArrayInputStream(new byte[0]);
                        }

                        public HttpStatus getStatus() {
                            return new HttpStatus(status);
                        }

                        public String getHeader(String name) {
                            return connection.getHeaderField(name);
                        }

                        public Map<String, List<String>> getHeaders() {
                            return connection.getHeaderFields();
                        }
                    });
                } catch (IOException e) {
                    listener.failed(e);
                }
            }).start();
        }

        private final List<String> taps = new ArrayList<>(List.of(System.getProperty("tap", TAPS).split(";")));
        private String shown = "";
        private int still;

        /**
         * One frame as a person watching the screen: once it has been still (same scene and popup,
         * no text drawn, no movie on) for 200 frames, taps the next point of -Dtap. Returns the
         * texts drawn in the frame.
         */
        List<String> step() {
            frame();
            List<String> texts = takeTexts();
            if (stage() == null) {
                return texts;
            }
            String now = top(stage().rootLayer) + top(stage().popupLayer);
            if (!now.equals(shown) || !texts.isEmpty() || playing != null) {
                shown = now;
                still = 0;
            } else if (!taps.isEmpty() && ++still > 200) {
                String[] point = taps.remove(0).split(",");
                tap(Integer.parseInt(point[0].trim()), Integer.parseInt(point[1].trim()));
                still = 0;
            }
            return texts;
        }

        /** A finger put down and lifted at a screen point (pixels, origin top left). */
        void tap(int x, int y) {
            System.out.println("[game] tap " + x + "," + y);
            Gdx.input.getInputProcessor().touchDown(x, y, 0, 0);
            Gdx.input.getInputProcessor().touchUp(x, y, 0, 0);
        }

        RootStage stage() {
            return controller.get().moo.rootStage;
        }

        private VideoView playing;
        private long playingSince;

        void frame() {
            pointNetAtServer();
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
            List<String> texts = host.step();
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
            for (String text : texts) {
                System.out.println("[game]   text: " + text.replace('\n', ' '));
            }
            Thread.sleep(16);
        }
    }
}
