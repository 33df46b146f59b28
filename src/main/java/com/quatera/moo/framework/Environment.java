/*
 * Platform layer that shared game code calls for OS and app details, locale, time zone, network
 * status, web views, movie playback, moving work between threads, cache and temp directories, and
 * accessors for the sound, music, purchase, social, notification, advertising and attribution
 * managers. Each platform supplies its own implementation and receives the root stage through
 * setRootStage.
 */
package com.quatera.moo.framework;

import com.badlogic.gdx.files.FileHandle;
import com.quatera.moo.constant.Lang;
import com.quatera.moo.framework.ad.AppDriverManager;
import com.quatera.moo.framework.ad.AppsFlyerManager;
import com.quatera.moo.framework.ad.MetapsManager;
import com.quatera.moo.framework.ad.RewardedVideoManager;
import com.quatera.moo.framework.ad.chartboost.ChartboostManager;
import com.quatera.moo.framework.ad.tapjoy.TapjoyManager;
import com.quatera.moo.framework.iap.IapManager;
import com.quatera.moo.logic.BgmManager;
import com.quatera.moo.logic.SeManager;
import com.quatera.moo.logic.SocialManager;
import com.quatera.moo.scene.movie.OpeningMovieScene;

import java.util.Locale;
import java.util.TimeZone;

public interface Environment {
    TextRenderer getTextRenderer();

    String getAppVersion();

    void openAppSetting();

    String getOsName();

    String getOsVersion();

    String getOsDetail();

    Locale getLocale();

    TimeZone getTimeZone();

    int getOS();

    boolean isConnectedNetwork();

    boolean isReceivingNotifications();

    /**
     * Takes a URL and a rectangle in x, y, width, height order; the returned WebView supports back
     * and forward navigation, hiding and removal.
     */
    WebView getWebView(String url, float x, float y, float width, float height);

    WebView getWebViewForCredit(final String src);

    /**
     * These two move a task between the platform's UI thread and the game thread, one direction
     * each.
     */
    void runUiThread(Runnable runnable);

    void runGameThread(Runnable runnable);

    SocialManager getSocialManager();

    IapManager getIapManager();

    CollaborationManager getCollaborationManager();

    PlatformServiceManager getPlatformServiceManager();

    AppsFlyerManager getAppsFlyerManager();

    void setRootStage(RootStage rootStage);

    Lang getLang();

    FileHandle getCacheDirectory();

    FileHandle getTempDirectory();

    SeManager getSoundManager();

    BgmManager getBgmManager();

    NotificationManager getNotificationManager();

    AppDriverManager getAppDriverManager();

    RewardedVideoManager getRewardedVideoManager();

    TapjoyManager getTapjoyManager();

    ChartboostManager getChartboostManager();

    void setMainUIThreadRunnable(Runnable mainUIThreadRunnable);

    MetapsManager getMetapsManager();

    void openIDFAOptInDialog();

    /**
     * Reports one of the four IDFAStatus values; openIDFAOptInDialog is the matching prompt.
     */
    IDFAStatus GetIDFAStatus();

    enum IDFAStatus{
        NotDetermined, // 未確認
        Authorized,    // 許可
        Denied,        // 拒否
        Restricted,    // 制限されたため要求不可
    }

    /**
     * The boolean tells callers whether a consent request is needed; showPrivacyOptionsForm
     * presents the options form.
     */
    boolean needPrivacyConsentRequest();
    void showPrivacyOptionsForm();

    /**
     * Built for the given opening movie scene; calling play on the result starts playback.
     */
    FullScreenMovie getFullScreenMovie(OpeningMovieScene openingMovieScene);

    interface WebView {
        void goBack();

        void goForward();

        boolean canGoBack();

        boolean canGoForward();

        void remove();

        void setVisible(boolean visible);
    }

    interface FullScreenMovie {
        void play();
    }
}
