/*
 * Android implementation of the game's platform environment, built around the launcher activity it
 * receives at construction. Most services are created on first request and then cached in fields.
 * Many of them take the root stage, so setRootStage must run before those getters, and the social
 * manager exists only after it. Work is split between the libGDX game thread and the Android UI
 * thread through runGameThread and runUiThread, and the opening-movie player moves between the two
 * threads to tear itself down. The class also reports locale, language, OS, app version and
 * network state, and builds web views sized from game units to screen pixels.
 */
package com.quatera.moo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.quatera.moo.ad.AppDriverManagerImpl;
import com.quatera.moo.ad.AppsFlyerManagerImpl;
import com.quatera.moo.ad.ChartboostManagerImpl;
import com.quatera.moo.reward.MetapsManagerImpl;
import com.quatera.moo.ad.RewardVideoManagerImpl;
import com.quatera.moo.ad.TapjoyManagerImpl;
import com.quatera.moo.api.ApiConstants;
import com.quatera.moo.constant.Lang;
import com.quatera.moo.framework.CollaborationManager;
import com.quatera.moo.framework.Environment;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.NotificationManager;
import com.quatera.moo.framework.PlatformServiceManager;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.TextRenderer;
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
import com.quatera.moo.notification.NotificationManagerImpl;
import com.quatera.moo.playgameservices.PlatformServiceManagerImpl;
import com.quatera.moo.scene.credit.CreditScene;
import com.quatera.moo.scene.movie.OpeningMovieScene;

import java.util.Locale;
import java.util.TimeZone;

class EnvironmentImpl implements Environment {
	private final AndroidLauncher androidLauncher;
	/**
	 * The service fields below start null and are filled on first use by their getters; dispose
	 * releases only the text renderer.
	 */
	private BgmManager bgmManager;
	private SeManager seManager;
    private RootStage rootStage;
	private TextRendererImpl textRenderer;
	private IapManager iapManager;
	private NotificationManager notificationManager;
	private SocialManager socialManager;
    private PlatformServiceManager platformServiceManager;
    private TapjoyManager tapjoyManager;
    private AppDriverManager appDriverManager;
    private ChartboostManager chartboostManager;
    private AppsFlyerManager appsFlyerManager;
    private RewardVideoManagerImpl rewardVideoManager;
    private MetapsManager metapsManager;
    private CollaborationManager collaborationManager;

    public EnvironmentImpl(AndroidLauncher androidLauncher) {
		this.androidLauncher = androidLauncher;
	}

    @Override
	public void setRootStage(RootStage rootStage) {
		this.rootStage = rootStage;
		// Built here rather than on first request, so getSocialManager returns null until the root
		// stage has been set.
		socialManager = new SocialManagerImpl(rootStage, androidLauncher);
	}

	@Override
	public BgmManager getBgmManager() {
		if(bgmManager == null) {
			// Reads rootStage.gameData, so calling this before setRootStage throws a
			// NullPointerException.
			bgmManager = new BgmManagerImpl(rootStage.gameData);
		}
		return bgmManager;
	}

	@Override
	public SeManager getSoundManager() {
		if(seManager == null) {
			// Captures whatever rootStage holds at the first call, which is null if setRootStage
			// has not run yet.
			seManager = new SeManagerImpl(rootStage);
		}
		return seManager;
	}

	/**
	 * Casts the libGDX application to the activity, which holds on Android. Android runs the
	 * runnable at once when called from the UI thread and otherwise queues it.
	 */
	@Override
	public void runUiThread(Runnable runnable) {
		((Activity) Gdx.app).runOnUiThread(runnable);
	}

	@Override
	public void runGameThread(Runnable runnable) {
		// Queues the runnable onto the libGDX render thread, where it runs before the next frame
		// renders.
		Gdx.app.postRunnable(runnable);
	}

	@Override
	public TextRenderer getTextRenderer() {
		if(textRenderer == null) {
			textRenderer = new TextRendererImpl(androidLauncher);
		}
		return textRenderer;
	}

	/**
	 * Releases the text renderer only if it was ever created; the other cached managers are left
	 * as they are.
	 */
	public void dispose() {
		if(textRenderer != null) {
			textRenderer.dispose();
		}
	}

    @Override
    public Lang getLang() {
        // Only the first locale is used, and its language is compared without regard to case.
        final Locale locale = getLocale();
        String lang = locale.getLanguage();
        if("ja".equalsIgnoreCase(lang)) {
            return Lang.JA;
        }
        // Chinese maps to ZH_TW only for Taiwan, Hong Kong or Macau. Any other Chinese region,
        // such as zh-CN, falls through to EN, as does every language not listed.
        if("zh".equalsIgnoreCase(lang)) {
            final String country = locale.getCountry();
            if("tw".equalsIgnoreCase(country) || "hk".equalsIgnoreCase(country) || "mo".equalsIgnoreCase(country)) {
                return Lang.ZH_TW;
            }
        }
        if("th".equalsIgnoreCase(lang)) {
            return Lang.TH;
        }
        return Lang.EN;
    }

    @Override
    public WebView getWebViewForCredit(final String url) {
        // Pixels per game unit. For example, a 1536-pixel-high screen with GAME_HEIGHT 768 gives
        // 2.0.
        final float scale = ((float) Gdx.graphics.getHeight()) / RootStage.GAME_HEIGHT;
        final float curtainY = CreditScene.getTopbarHeight();
        // The view fills the screen below the credit scene's top bar, and width -1 is
        // MATCH_PARENT. With a top bar of 100 and scale 2, the height is (768-100)*2 = 1336 pixels
        // and the top margin is 200.
        final int height = (int) ((RootStage.GAME_HEIGHT - curtainY) * scale);
        final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1, height);
        layoutParams.topMargin = (int) (curtainY * scale);
        return new WebViewImpl(rootStage, androidLauncher, url, layoutParams);
    }

    @Override
    public WebView getWebView(final String url, final float x, final float y, final float w, final float h) {
        final float scale = ((float) Gdx.graphics.getHeight()) / RootStage.GAME_HEIGHT;
        final int width = (int) (w * scale);
        final int height = (int) (h * scale);
        final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
        // The margins centre the view on screen, then shift it by the game offset. y is subtracted
        // because a positive game y moves the view up, while Android margins grow downward.
        // Example on 2048x1536 at scale 2 with w 400, h 300, x 50, y 0: the view is 800x600, left
        // is (2048-800)/2+100 = 724 and top is (1536-600)/2 = 468.
        layoutParams.leftMargin = (Gdx.graphics.getWidth() - width) / 2 + ((int) (x * scale));
        layoutParams.topMargin = (Gdx.graphics.getHeight() - height) / 2 - ((int) (y * scale));
        return new WebViewImpl(rootStage, androidLauncher, url, layoutParams);
    }

    @Override
    public boolean isConnectedNetwork() {
        final Context context = AndroidLauncher.getMainActivity().getApplicationContext();
        final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo ni = cm.getActiveNetworkInfo();
        // With no active network the result is null, which is reported as offline.
        if (ni == null) {
            return false;
        } else {
            return ni.isConnected();
        }
    }

    @Override
    public String getAppVersion() {
        try {
            final Context context = AndroidLauncher.getMainActivity();
            final PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return pi.versionName;
        } catch (final Exception e) {
            return "0.0.0";
        }
    }

	@Override
	public IapManager getIapManager() {
		if(iapManager == null) {
			iapManager = new IapManagerImpl(rootStage);
		}
		return iapManager;
	}

	@Override
    public FullScreenMovie getFullScreenMovie(final OpeningMovieScene movieScene) {
        // Each call builds a new player. Its instance initializer queues the view setup on the UI
        // thread, so the video view exists only after that runnable has run.
        return new FullScreenMovie() {
            private AndroidLauncher context = (AndroidLauncher) Gdx.app;
            private VideoView2 video;
            private FrameLayout frame;
            private RelativeLayout layout;
            // Set once remove has started, so that the completion listener and a skip tap cannot
            // tear the views down twice.
            private boolean isRemoved;
            // Source video size, used only for the aspect-ratio fit below.
            private static final int videoWidth = 1137;
            private static final int videoHeight = 770;
            private Point displaySize;

            {
                runUiThread(new Runnable() {
                    @Override
                    public void run() {
                        frame = context.getFrame();
                        final Point videoSize = getSizeToFitVideo();

                        layout = new RelativeLayout(context);
                        layout.setLayoutParams(new RelativeLayout.LayoutParams(videoSize.x, videoSize.y));
                        frame.addView(layout);

                        video = new VideoView2(layout.getContext());
                        // Places the video surface above the game's GL surface.
                        video.setZOrderOnTop(true);

                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(videoSize.x, videoSize.y);
                        // The video covers the display and the overflow is cropped evenly: a
                        // negative margin shifts it back by half the excess. For a 1024x768
                        // display, the height fit gives a width of 1135 and a leftMargin of
                        // -(111/2) = -55.
                        if (isFittedToDisplayHeight()) {
                            params.leftMargin = -((videoSize.x - getDisplaySize().x) / 2);
                        } else {
                            params.topMargin = -((videoSize.y - getDisplaySize().y) / 2);
                        }
                        video.setLayoutParams(params);
                        layout.addView(video);

                        video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            public void onCompletion(MediaPlayer player) {
                                remove();
                            }
                        });

                        // Skipping by tap is allowed only after the opening movie has already been
                        // played once. The listener consumes every touch event, but only
                        // ACTION_DOWN ends the movie.
                        if (rootStage.gameData.localSaveData.isPlayedOpeningMovie) {
                            video.setOnTouchListener(new View.OnTouchListener() {
                                @Override
                                public boolean onTouch(View view, MotionEvent event) {
                                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                        remove();
                                    }
                                    return true;
                                }
                            });
                        }

                        video.setVideoPath("movie/op.mp4");
                        // The frame is made visible only after the video has been attached to it.
                        frame.setVisibility(View.VISIBLE);
                    }
                });

                isRemoved = false;
            }

			@Override
			public void play() {
				// play only registers a listener that starts the video once it is prepared. When
				// play is called from the same thread as the constructor, it is queued after the
				// setup runnable, so video is already set.
				runUiThread(new Runnable() {
					@Override
					public void run() {
						video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
							public void onPrepared(MediaPlayer player) {
								video.start();
							}
						});
					}
				});
			}

            // 動画を削除
            private void remove() {
                if (isRemoved) {
                    return;
                }
                isRemoved = true;

                // Teardown crosses threads in a fixed order. First the scene background turns
                // white on the game thread. Then the views are removed and hidden on the UI
                // thread. Finally the scene closes on the game thread, after the views are gone.
                runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        movieScene.setBackgroundColorToWhite();
                        runUiThread(new Runnable() {
                            @Override
                            public void run() {
                                layout.removeAllViews();
                                frame.removeView(layout);

                                video.setVisibility(View.GONE);
                                layout.setVisibility(View.GONE);
                                frame.setVisibility(View.GONE);

                                video = null;
                                layout = null;

                                runGameThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Logger.debug("動画再生終了");
                                        movieScene.closeScene();
                                    }
                                });
                            }
                        });
                    }
                });
            }

    		/**
	    	* 動画をフィットさせるためのサイズを取得する
		    */
		    private Point getSizeToFitVideo() {
			    int targetWidth;
		    	int targetHeight;
		    	if (isFittedToDisplayHeight()) {
			    	// The fit covers the display. When the display is relatively narrower than the
			    	// video, match its height and round the width up; otherwise match its width
			    	// and round the height up. For example, at 1920x1080 the ratio 1.78 is wider
			    	// than 1137/770 ≈ 1.48, so the width is 1920 and the height is
			    	// ceil(1920/1137*770) = 1301.
			    	targetWidth = (int) Math.ceil(((1.0f * getDisplaySize().y) / videoHeight) * videoWidth);
			    	targetHeight = getDisplaySize().y;
			    } else {
			    	targetWidth = getDisplaySize().x;
			    	targetHeight = (int) Math.ceil(((1.0f * getDisplaySize().x) / videoWidth) * videoHeight);
			    }
			    return new Point(targetWidth, targetHeight);
		    }

		    private boolean isFittedToDisplayHeight() {
			    // True when the display's width/height ratio is below the video's ratio.
			    return (1.0f * getDisplaySize().x) / getDisplaySize().y < (1.0f * videoWidth) / videoHeight;
		    }

		    private Point getDisplaySize() {
			    // The size is measured once and cached, so later display changes are not picked
			    // up.
			    if (displaySize == null) {
				    displaySize = new Point();
				    context.getWindowManager().getDefaultDisplay().getSize(displaySize);
			    }
			    return displaySize;
		    }
        };
	}

	@Override
	public TimeZone getTimeZone() {
		return TimeZone.getDefault();
	}

	@Override
	public NotificationManager getNotificationManager() {
		if(notificationManager == null) {
			notificationManager = new NotificationManagerImpl(androidLauncher, rootStage);
		}
		return notificationManager;
	}

	@Override
	public Locale getLocale() {
        final Configuration config = androidLauncher.getResources().getConfiguration();
        // API 24 and above expose a locale list, whose first entry is the preferred locale. Older
        // versions use the single locale field.
        if(Build.VERSION.SDK_INT >= 24) {
            return config.getLocales().get(0);
        }
        return config.locale;
	}

	@Override
	public FileHandle getCacheDirectory() {
		// Wraps the app's cache directory in an absolute libGDX file handle.
		return Gdx.files.absolute(androidLauncher.getCacheDir().getPath());
	}

	@Override
	public FileHandle getTempDirectory() {
        // Temporary files share the cache directory.
        return getCacheDirectory();
	}

	@Override
	public void setMainUIThreadRunnable(Runnable runnable) {
		// Posts onto the handler owned by the play-game helper rather than going through
		// runUiThread.
		androidLauncher.getPlayGameManager().getGameHelper().getHandler().post(runnable);
	}

    @Override
    public String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    @Override
    public String getOsDetail() {
        return Build.MODEL;
    }

    @Override
    public TapjoyManager getTapjoyManager() {
        // The ad, reward and platform service managers below follow the same create-once pattern.
        // Those built with rootStage capture whatever it holds at the first call.
        if(tapjoyManager == null) {
            tapjoyManager = new TapjoyManagerImpl(androidLauncher, rootStage);
        }
        return tapjoyManager;
    }

    @Override
    public AppDriverManager getAppDriverManager() {
        if(appDriverManager == null) {
            appDriverManager = new AppDriverManagerImpl(androidLauncher, rootStage);
        }
        return appDriverManager;
    }

    @Override
    public PlatformServiceManager getPlatformServiceManager() {
        if(platformServiceManager == null) {
            platformServiceManager = new PlatformServiceManagerImpl(androidLauncher, rootStage);
        }
        return platformServiceManager;
    }

    @Override
    public SocialManager getSocialManager() {
        return socialManager;
    }

    @Override
    public void openAppSetting() {
        runUiThread(new Runnable() {
            @Override
            public void run() {
                final Intent intent = new Intent();
                // Opens the system details screen for this app's own package, addressed by a
                // package: URI.
                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                intent.setData(Uri.parse("package:" + androidLauncher.getPackageName()));
                androidLauncher.startActivity(intent);
            }
        });
    }

    @Override
    public ChartboostManager getChartboostManager() {
        if(chartboostManager == null) {
            chartboostManager = new ChartboostManagerImpl(rootStage);
        }
        return chartboostManager;
    }

    @Override
    public AppsFlyerManager getAppsFlyerManager() {
        if (appsFlyerManager == null) {
            appsFlyerManager = new AppsFlyerManagerImpl(androidLauncher);
        }
        return appsFlyerManager;
    }

    @Override
    public RewardedVideoManager getRewardedVideoManager() {
        initRewardVideoManager();
        return rewardVideoManager;
    }

    private void initRewardVideoManager() {
        // The manager is created once and asked to load an ad immediately. If rootStage was null
        // at creation, it is attached on a later call, so calling this before setRootStage still
        // gets the stage once it exists.
        if (rewardVideoManager == null) {
            this.rewardVideoManager = new RewardVideoManagerImpl(androidLauncher);
            rewardVideoManager.CreateAndLoadRewardedAd();
        }
        if (rewardVideoManager.getRootStage() == null) {
            rewardVideoManager.setRootStage(rootStage);
        }
    }

    @Override
    public MetapsManager getMetapsManager() {
        if (metapsManager == null) {
            metapsManager = new MetapsManagerImpl(androidLauncher, rootStage);
        }
        return metapsManager;
    }

    @Override
    public CollaborationManager getCollaborationManager() {
        if (collaborationManager == null) { collaborationManager = new CollaborationManagerImpl(androidLauncher, rootStage); }
        return collaborationManager;
    }

    @Override
    public IDFAStatus GetIDFAStatus() {
        // A fixed answer on Android; no tracking-permission state is queried.
        return IDFAStatus.Authorized;
    }

    @Override
    public void openIDFAOptInDialog() {
    }

    @Override
    public boolean isReceivingNotifications() {
        // Always reports true here, without any system check.
        return true;
    }

    @Override
    public boolean needPrivacyConsentRequest() {
        return androidLauncher.needPrivacyConsentRequest();
    }

    @Override
    public void showPrivacyOptionsForm() {
        // The privacy options form is shown from the UI thread.
        runUiThread(new Runnable() {
                @Override
                public void run() {
                    androidLauncher.showPrivacyOptionsForm();
                }
            });
    }

    @Override
    public int getOS() {
        return ApiConstants.OS_ANDROID;
    }

    @Override
    public String getOsName() {
        return "android";
    }

}
