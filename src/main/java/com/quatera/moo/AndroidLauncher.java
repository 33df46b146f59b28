/*
 * Hosts the libGDX game in an Android activity and starts every SDK it depends on. onCreate wraps
 * MooGame in a subclass whose resize hook decides on asset preloading and starts in-app billing
 * once the root stage exists, then sets up notifications, ads, attribution, Play Games and the
 * consent flow in sequence. The lifecycle callbacks pass events on to those SDKs and to the
 * environment. Back presses go first to the ad SDK and then to the root stage, and activity
 * results are routed by request code. A static reference to the live instance is kept for other
 * classes, and the stored consent information drives needPrivacyConsentRequest.
 */
package com.quatera.moo;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.app.ActivityCompat;
import androidx.multidex.MultiDex;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Libraries.CBLogging;
import com.facebook.FacebookSdk;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.appset.AppSet;
import com.google.android.gms.appset.AppSetIdInfo;
import com.google.android.gms.security.ProviderInstaller;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.quatera.common.billing.BillingManager;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PackageType;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.notification.MooNotification;
import com.quatera.moo.playgameservices.GameHelper;
import com.quatera.moo.playgameservices.PlayGameManager;
import com.tapjoy.TJConnectListener;
import com.tapjoy.Tapjoy;

import it.partytrack.sdk.Track;

import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import net.adways.appdriver.sdk.ADAService;
import net.adways.appdriver.sdk.ADAServiceOption;

public class AndroidLauncher extends AndroidApplication implements ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Public; the game's pause hook unbinds it whenever it is non-null, and resume only logs when
     * it is null.
     */
    public ServiceConnection serviceConn;

    /**
     * Set in onCreate; onDestroy clears it only while it still points at the dying instance, so a
     * newer activity that registered first is not wiped.
     */
    private static AndroidLauncher mainActivity = null;
    MooGame moo;
    EnvironmentImpl env;

    private FrameLayout frame;

    /**
     * Created in onCreate with 128 core threads.
     */
    ScheduledThreadPoolExecutor scheduledThreadPoolExecutor;

    /**
     * onActivityResult hands it every result whose request code is 8765.
     */
    public BillingManager billingManager;

    /**
     * Assigned in onCreate before onStart, onStop and onActivityResult dereference it.
     */
    private PlayGameManager playGameManager;

    private RewardedAd rewardedAd;

    /**
     * Assigned in onCreate; while it is null, needPrivacyConsentRequest answers false.
     */
    private ConsentInformation consentInformation;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs after super.attachBaseContext so the secondary dex files are loaded before any
        // class in them is touched.
        MultiDex.install(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        try {
            // Updates the security provider through Play services; any failure is swallowed so
            // startup continues with the existing provider.
            ProviderInstaller.installIfNeeded(this);
        } catch (Exception e) {
        }

        // Registered early because the attribution init below passes mainActivity, which must
        // already be this instance.
        setMainActivity(this);

        final AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
        // Zero depth bits: the surface gets no depth buffer.
        config.depth = 0;
        this.env = new EnvironmentImpl(this);
        this.moo = new MooGame(env) {
        	// Ensures billing init succeeds at most once per game instance; it stays false after a
        	// failed attempt.
        	boolean iapInited;

			@Override
        	public void resize(int width, int height) {
        		super.resize(width, height);
        		// Runs on every resize from API 16 on, where the memory info reports total memory.
        		if (android.os.Build.VERSION.SDK_INT >= 16) {
        			// 4.1以上
        			preloadCheck();
        		}
        		if (rootStage != null) {
        			if (!iapInited) {
						// Billing starts only once rootStage exists; if it throws, the app exits
						// instead of running without billing.
						try {
	        				AndroidLauncher.this.env.getIapManager().initInAppPurchaseAndroid();
							iapInited = true;
						} catch (Exception e) {
							Logger.debug("Init In-app billing initialize error", e);
							Gdx.app.exit();
						}
        			}
        		}

        	}

			@Override
			public void pause() {
				super.pause();

				if (serviceConn == null) {
					Logger.debug("serviceConn = null");
				} else {
					try {
						// unbindService throws when the connection is not registered, so that case
						// is logged rather than crashing the pause.
						unbindService(serviceConn);
					} catch (RuntimeException e) {
						Logger.debug("unbind error", e);
					}
				}
			}

			@Override
			public void resume() {
				super.resume();
				if (serviceConn == null) {
					Logger.debug("serviceConn = null");
				}
			}
        	
        };
        // Hands the game to the libGDX backend, which then drives create, resize, pause and
        // resume.
        initialize(this.moo, config);
        this.scheduledThreadPoolExecutor = new ScheduledThreadPoolExecutor(128);

		Gdx.app.setLogLevel(Application.LOG_DEBUG);

		//通知設定用チャンネル設定
		if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Notification channels exist only from API 26; this one is created under
			// MooNotification.CHANNEL_ID, named after the app, with default importance, white
			// lights and public lock-screen visibility.
			NotificationManager manager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
			NotificationChannel channel = new NotificationChannel(MooNotification.CHANNEL_ID, getString(R.string.app_name),NotificationManager.IMPORTANCE_DEFAULT);
			//点滅のエフェクト設定
			channel.enableLights(true);
            channel.setLightColor(Color.WHITE);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
			manager.createNotificationChannel(channel);
		}

		Task<AppSetIdInfo> task = AppSet.getClient(getApplicationContext()).getAppSetIdInfo();
		task.addOnSuccessListener(new OnSuccessListener<AppSetIdInfo>() {
			@Override
			public void onSuccess(AppSetIdInfo appSetIdInfo) {
				// The scope is read but discarded; only the ID is logged.
				appSetIdInfo.getScope();
				Logger.debug("AndroidLauncher App Set ID = " + appSetIdInfo.getId());
			}
		});

		// ChartboostのSDK設定
		Chartboost.startWithAppId(this, "YOUR_CHARTBOOST_APP_ID",
				"YOUR_CHARTBOOST_APP_SIGNATURE");
		// The ad SDK logs everything in debug-mode packages and nothing otherwise.
		Chartboost.setLoggingLevel(PackageType.isDebugModePackage() ?
				CBLogging.Level.ALL : CBLogging.Level.NONE);
		Chartboost.setImpressionsUseActivities(true);
		Chartboost.setDelegate(new ChartboostDelegate() {
		});
		Chartboost.onCreate(this);

		Track.start(this, 0, "YOUR_PARTYTRACK_APP_KEY");

		// タップジョイ
		Hashtable connectFlags = new Hashtable();
		// Tapjoy connects with an empty flag table; its listener only logs success or failure.
		Tapjoy.setDebugEnabled(PackageType.isDebugModePackage());
		Tapjoy.connect(this, "YOUR_TAPJOY_SDK_KEY", connectFlags, new TJConnectListener(){
			@Override
			public void onConnectSuccess() {
				Logger.debug("Tapjoy connect success");
			}
			@Override
			public void onConnectFailure() {
				Logger.debug("Tapjoy connect failure");
			}
		});

		// Google Play Services
		this.playGameManager = this.getPlayGameManager();
		final GameHelper gameHelper = playGameManager.getGameHelper();
		gameHelper.enableDebugLog(PackageType.isDebugModePackage());
		// Limits automatic Play Games sign-in to one attempt.
		gameHelper.setMaxAutoSignInAttempts(1);

		gameHelper.setup(playGameManager);

		// Completion is not awaited; the listener is empty.
		MobileAds.initialize(this, new OnInitializationCompleteListener() {
			@Override
			public void onInitializationComplete(InitializationStatus initializationStatus) {
			}
		});
		// FB SDKの初期化設定
		FacebookSdk.setAutoInitEnabled(true);
		FacebookSdk.fullyInitialize();

		ADAServiceOption option = new ADAServiceOption();
		option.mode = 0;
		option.refreshTime = 0;
		// Both options are zero; debug-mode packages use the sandbox key and all others the
		// production key.
		if (PackageType.isDebugModePackage()) {
			// sandbox
			ADAService.setup(this, 0, "YOUR_APPDRIVER_SANDBOX_KEY", option);
			Logger.debug("AppDriver init sandbox");
		} else {
			// production
			ADAService.setup(this, 0, "YOUR_APPDRIVER_PRODUCTION_KEY", option);
			Logger.debug("AppDriver init production");
		}

		// Appsflyer
		AppsFlyerLib appsFlyerLib = AppsFlyerLib.getInstance();
		appsFlyerLib.setDebugLog(PackageType.isDebugModePackage());
		// Every conversion and attribution callback is empty; the context passed is mainActivity,
		// set to this above.
		appsFlyerLib.init("YOUR_APPSFLYER_DEV_KEY", new AppsFlyerConversionListener() {
			@Override
			public void onConversionDataSuccess(Map<String, Object> map) {
			}

			@Override
			public void onConversionDataFail(String s) {
			}

			@Override
			public void onAppOpenAttribution(Map<String, String> map) {
			}

			@Override
			public void onAttributionFailure(String s) {
			}
		},mainActivity);
		appsFlyerLib.start(getApplication());


		//GDPR対応
		ConsentRequestParameters params = new ConsentRequestParameters.Builder().build();
		consentInformation = UserMessagingPlatform.getConsentInformation(this);
		// The consent update is asynchronous: on success the form is loaded and shown only if
		// required, and any error is just logged.
		consentInformation.requestConsentInfoUpdate(this, params, new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
				@Override
				public void onConsentInfoUpdateSuccess() {
					UserMessagingPlatform.loadAndShowConsentFormIfRequired(
						AndroidLauncher.this,
						new ConsentForm.OnConsentFormDismissedListener() {
							@Override
							public void onConsentFormDismissed(FormError loadAndShowError) {
								if (loadAndShowError != null) {
									Logger.debug(String.format("%s: %s", loadAndShowError.getErrorCode(), loadAndShowError.getMessage()));
								}
							}
						}
					);
				}
			},
			new ConsentInformation.OnConsentInfoUpdateFailureListener() {
				@Override
				public void onConsentInfoUpdateFailure(FormError requestConsentError) {
					Logger.debug(String.format("%s: %s", requestConsentError.getErrorCode(), requestConsentError.getMessage()));
				}
			});
		// This runs before the consent update above reports back, so canRequestAds reads the
		// consent already stored on the device; the rewarded video manager is fetched when no
		// consent request is needed or when ads are already allowed.
		if(this.env.needPrivacyConsentRequest()) {
			if (consentInformation.canRequestAds()) {
				env.getRewardedVideoManager();
			}
		} else {
			env.getRewardedVideoManager();
		}
    }
    
    /**
     * Divides byte counts by 1024 twice to get MB and enables preloading when total memory is at
     * least 1500 MB and free memory at least 600 MB. For example, 2048 MB total with 700 MB free
     * sets it, while 700 MB total with 500 MB free does not. The flag is only ever set to true
     * here, never cleared.
     */
    private void preloadCheck() {
		Logger.debug("preload check: android version > 4.1");
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);
		long totalMemory = mi.totalMem / 1024 / 1024;
		long availableMemory = mi.availMem / 1024 / 1024;
		Logger.debug("total memory:" + totalMemory + "MB");
		Logger.debug("avail memory:" + availableMemory + "MB");
		if (totalMemory >= 1500 && availableMemory >= 600) {
			RootStage.usePreload = true;
		}
    }

    /**
     * Creates and attaches the frame on the first call only, but sets it to GONE on every call, so
     * callers must show it themselves.
     */
    public FrameLayout getFrame() {
        if (frame == null) {
            frame = new FrameLayout(AndroidLauncher.this);
            addContentView(frame, createLayoutParams());
        }
        frame.setVisibility(View.GONE);

        return frame;
    }

	/**
	 * Passes the start event to the ad SDKs and the Play Games helper; playGameManager must
	 * already be set by onCreate.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		Tapjoy.onActivityStart(this);
		Chartboost.onStart(this);
		playGameManager.getGameHelper().onStart(this);
	}

    @Override
    protected void onDestroy() {
        // env and moo are nulled after disposal, which is why onBackPressed checks moo for null.
        super.onDestroy();
        this.env.dispose();
        this.env = null;
        this.moo = null;
		Chartboost.onDestroy(this);
		if (mainActivity == this) {
			setMainActivity(null);
		}
    }

    @Override
    protected void onResume() {
    	// super.onResume is inside the try, so its exceptions and those from scheduling the
    	// purchase query are printed, not rethrown.
    	try {
	        super.onResume();

			env.runGameThread(new Runnable() {
				@Override
				public void run() {
					// Runs on the game thread through env.runGameThread.
					env.getIapManager().queryPurchasesAsync();
				}
			});
    	} catch(Exception e) {
    		e.printStackTrace();
    	}
		Chartboost.onResume(this);
    }
    
    @Override
    protected void onPause() {
    	Logger.debug("Pause start");
        super.onPause();
		Chartboost.onPause(this);
		Logger.debug("Pause finish");
    }
    

    @Override
    protected void onStop() {
        super.onStop();
		Tapjoy.onActivityStop(this);
		Chartboost.onStop(this);
		playGameManager.getGameHelper().onStop();
		env.getRewardedVideoManager();
   }

	@Override
	public void onBackPressed() {
		// Chartboost.onBackPressed returns true when it consumed the press. super.onBackPressed is
		// never called, so the back key alone never finishes the activity.
		if (Chartboost.onBackPressed()) {
			return;
		}

		if(moo != null && moo.rootStage != null){
			moo.rootStage.back();
		}
	}

    @Override
    protected void onActivityResult(int req, int res, Intent data){
    	super.onActivityResult(req, res, data);
    	Logger.debug("activity Result/req=" + req + "/res="+res);
    	// Request code 8765 goes to the billing manager; every other code goes to the Play Games
    	// manager.
    	if(req != 8765) {
			playGameManager.onResult(req, res, data);
		}else{
			billingManager.onResult(req,res,data);
		}
    	

    }


	public static AndroidLauncher getMainActivity() {
		return mainActivity;
	}

	private static void setMainActivity(AndroidLauncher mainActivity_) {
		mainActivity = mainActivity_;
	}

	/**
	 * Lazily creates the manager on first use; later calls return the same instance.
	 */
	public PlayGameManager getPlayGameManager() {
		if (playGameManager == null) {
			playGameManager = new PlayGameManager(this);
		}
		return playGameManager;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// The permission dispatcher sees each result first; the social manager gets it as well
		// only when it is a SocialManagerImpl.
		PermissionDispatcher.dispatch(this, requestCode, permissions, grantResults);
		if (env.getSocialManager() instanceof SocialManagerImpl) {
			((SocialManagerImpl) env.getSocialManager()).onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	public void showPrivacyOptionsForm() {
		// On dismissal, the form error message is logged, or null when there was none.
		UserMessagingPlatform.showPrivacyOptionsForm(
				this,
				new ConsentForm.OnConsentFormDismissedListener() {
					@Override
					public void onConsentFormDismissed(FormError formError) {
						if(formError != null){
							Logger.debug("UserMessagingPlatform:showPrivacyOptionsForm:formError = " + formError.getMessage());
						}else{
							Logger.debug("UserMessagingPlatform:showPrivacyOptionsForm:formError = null ");
						}
					}
				});

	}

	//GDPR対応に関するポップアップを挙動を分けるためのステータス判定
	public boolean needPrivacyConsentRequest(){
		// Returns true for any requirement status other than NOT_REQUIRED, so REQUIRED and UNKNOWN
		// both count as needing the request.
		if(consentInformation == null){
			Logger.debug("AndroidLauncher:needGDPR consentInformation is null");
			return false;
		}
		if(consentInformation.getPrivacyOptionsRequirementStatus() != ConsentInformation.PrivacyOptionsRequirementStatus.NOT_REQUIRED){
			Logger.debug("AndroidLauncher:needGDPR consentInformation: " + consentInformation.getPrivacyOptionsRequirementStatus().toString() + "(return true)");
			return true;
		}else{
			Logger.debug("AndroidLauncher:needGDPR consentInformation: NOT_REQUIRED (return false)");
			return false;
		}
	}

}
