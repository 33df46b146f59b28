/*
 * Bridges game code to the platform's social manager for sharing screenshots on Twitter. A
 * screenshot is captured through RootStage, written to a file on a new background thread, and then
 * posted with a message; checking and clearing the Twitter session follow the same callback style.
 * Results from the file write and the social manager are re-posted to the game thread with
 * runGameThread before the caller's Callback runs, while takeScreenshot forwards the capture
 * result as delivered. getTwitterHelpUrl picks a help page by OS and language.
 */
package com.quatera.moo.logic;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.quatera.moo.api.ApiConstants;
import com.quatera.moo.constant.Lang;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.RootStage;

public class PostSNSManager {

    public static void takeScreenshot(final RootStage rootStage, final Callback<Pixmap> callback) {
        // Passes results through unchanged, so the callback runs on whichever thread RootStage
        // uses to report the capture.
        rootStage.addScreenshotRequirement(new RootStage.CaptureCallback() {
            @Override
            public void onSuccess(Pixmap pixmap) {
                callback.onSuccess(pixmap);
            }

            @Override
            public void onFailure() {
                callback.onFailure();
            }
        });
    }

    public static void writeScreenshotForTweetAsync(final RootStage rootStage, final Pixmap pixmap, final Callback<FileHandle> callback) {
        // The write runs off the game thread, and the pixmap is read from that thread until
        // writeScreenshotForTweet returns.
        final Thread writeScreenshotTask = new Thread() {
            @Override
            public void run() {
                final FileHandle imageFile;
                try {
                    imageFile = rootStage.environment.getSocialManager().writeScreenshotForTweet(pixmap);
                } catch (Throwable e) {
                    rootStage.environment.runGameThread(new Runnable() {
                        @Override
                        public void run() {
                            Logger.debug("Failed to write screenshot.", e);
                            callback.onFailure();
                        }
                    });
                    return;
                }

                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null file is reported as a failure, the same as a thrown exception.
                        if (imageFile == null) {
                            Logger.debug("Failed to write screenshot. null value was returned.");
                            callback.onFailure();
                        } else {
                            callback.onSuccess(imageFile);
                        }
                    }
                });
            }
        };
        writeScreenshotTask.start();
    }

    public static void postImageToTwitter(final RootStage rootStage, String message, FileHandle image, final Callback<Void> callback) {
        // Both outcomes are re-posted to the game thread, so the caller's callback runs there
        // whatever thread the social manager reports on.
        rootStage.environment.getSocialManager().tweet(message, image, new SocialManager.Callback<Void>() {
            @Override
            public void onSuccess(final Void result) {
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(result);
                    }
                });
            }

            @Override
            public void onFailure() {
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure();
                    }
                });
            }
        });
    }

    public static String getTwitterHelpUrl(RootStage rootStage) {
        return getTwitterHelpUrl(rootStage.environment.getOS(), rootStage.gameData.sessionData.lang);
    }

    /**
     * iOS help pages, chosen by getTwitterHelpUrl for Japanese, Traditional Chinese, and any other
     * language as the fallback.
     */
    final static String JA = "https://help.example/notice/ios/release/web_ja/twitter_setting.html";
    final static String EN = "https://help.example/notice/ios/release/web_en/twitter_setting.html";
    final static String ZH_TW = "https://help.example/notice/ios/release/web_zh_tw/twitter_setting.html";

    /**
     * Android counterparts of the pages above, chosen the same way.
     */
    final static String And_JA = "https://help.example/notice/android/release/web_ja/twitter_setting.html";
    final static String And_EN = "https://help.example/notice/android/release/web_en/twitter_setting.html";
    final static String And_ZH_TW = "https://help.example/notice/android/release/web_zh_tw/twitter_setting.html";

    /**
     * Thai help pages, one for each OS.
     */
    final static String IOS_TH = "https://help.example/notice/ios/release/web_th/twitter_setting.html";
    final static String And_TH = "https://help.example/notice/android/release/web_th/twitter_setting.html";

    // os: 2 = iOS, 1 = Android
    static String getTwitterHelpUrl(int os, Lang lang) {
        // For example, Android with Lang.TH returns And_TH, and iOS with a language other than JA,
        // ZH_TW or TH returns EN. Any other OS value yields an empty string.
        if (os == ApiConstants.OS_IOS) {
            if (lang == Lang.JA) {
                return JA;
            } else if (lang == Lang.ZH_TW) {
                return ZH_TW;
            } else if (lang == Lang.TH) {
                return IOS_TH;
            } else {
                return EN;
            }
        } else if (os == ApiConstants.OS_ANDROID) {
            if (lang == Lang.JA) {
                return And_JA;
            } else if (lang == Lang.ZH_TW) {
                return And_ZH_TW;
            } else if (lang == Lang.TH) {
                return And_TH;
            } else {
                return And_EN;
            }
        } else {
            return "";
        }
    }

    /**
     * Reports whether a Twitter session exists, delivering the answer on the game thread.
     */
    public static void hasTwitterSession(final RootStage rootStage, final Callback<Boolean> callback) {
        rootStage.environment.getSocialManager().hasTwitterSession(new SocialManager.Callback<Boolean>() {
            @Override
            public void onSuccess(final Boolean hasSession) {
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(hasSession);
                    }
                });
            }

            @Override
            public void onFailure() {
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure();
                    }
                });
            }
        });
    }

    public static void clearTwitterSession(final RootStage rootStage, final Callback<Void> callback) {
        rootStage.environment.getSocialManager().clearTwitterSession(new SocialManager.Callback<Void>() {
            @Override
            public void onSuccess(Void result) {
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        // The caller always receives null as the result, whatever value the social
                        // manager passed.
                        callback.onSuccess(null);
                    }
                });
            }

            @Override
            public void onFailure() {
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure();
                    }
                });
            }
        });
    }

    /**
     * Result interface shared by every asynchronous method here; success carries the value, and
     * failure carries no detail.
     */
    public interface Callback<T> {
        void onSuccess(T result);

        void onFailure();
    }
}
