/*
 * Builds the external web addresses the game opens, such as store, help, news and policy pages, as
 * static strings. Most builders turn a Lang into a language folder through getWebPath and fill it,
 * with the platform or build type, into a format template. Some branch on Gdx.app.getType() or
 * PackageType.isDebugModePackage(), so Gdx.app must be set up before they are called. The support
 * address adds a query string read from the RootStage environment and save data.
 */
package com.quatera.moo.constant;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.net.HttpParametersUtils;
import com.quatera.moo.framework.PackageType;
import com.quatera.moo.framework.RootStage;

import java.util.LinkedHashMap;
import java.util.Map;

public class Url {
	/**
	 * The single %s takes the store region, which getStoreUrl sets to "jp" or "us".
	 */
	private static final String STORE_IOS_BASE = "https://itunes.apple.com/%s/app/moomin/idAPP_STORE_ID";
	/**
	 * The first %s takes the language folder and the second a platform suffix, which may be empty.
	 */
	private static final String CREDITS_URL_BASE = "https://www.studio-site.example/support/%s/credits%s.html";
	private static final String STORE_ANDROID = "https://play.google.com/store/apps/details?id=APP_PACKAGE_NAME";
	private static final String SUPPORT_URL_BASE = "https://form.studio-site.example/getinfo";
	/**
	 * Ends with "?" so a caller can append its own query text.
	 */
	public static final String SEND_LINE_URL = "https://line.me/R/msg/text/?";

	public static String getTwitterUrl(Lang lang) {
		return "https://twitter.com/search?f=tweets&q=%23%E3%83%A0%E3%83%BC%E8%B0%B7%20%23%E5%8F%8B%E9%81%94%E5%8B%9F%E9%9B%86";
	}

	/**
	 * Only iOS gets a region-specific page, "jp" for Lang.JA and "us" for any other language;
	 * every other application type, including the default branch, gets the Android store page.
	 */
	public static String getStoreUrl(Lang lang) {
		switch (Gdx.app.getType()) {
			case Android:
				return STORE_ANDROID;
			case iOS:
				return String.format(STORE_IOS_BASE, lang == Lang.JA ? "jp":"us");
			case Applet:
			case Desktop:
			case HeadlessDesktop:
			case WebGL:
			default:
				return STORE_ANDROID;
		}
	}

    // クレジット画面
    public static String getCreditsUrl(Lang lang) {
        // For Lang.JA on iOS this yields ".../support/web_ja/credits-ios.html"; on desktop or web
        // the suffix stays empty, giving ".../support/web_ja/credits.html".
        String locale = getWebPath(lang);
        String platformSuffix = "";
        switch (Gdx.app.getType()) {
            case Android:
                platformSuffix = "-android";
                break;
            case iOS:
                platformSuffix = "-ios";
                break;
            case Applet:
            case Desktop:
            case HeadlessDesktop:
            case WebGL:
        }
        return String.format(CREDITS_URL_BASE, locale, platformSuffix);
    }

    // サポート(CS)
	public static String getSupportUrl(RootStage rootStage) {
		String locale = getWebPath(rootStage.gameData.sessionData.lang);
        final String queryStringForCS = getQueryStringForCS(rootStage);
		// The query string starts with "?" and is appended after the formatted base.
		return String.format(SUPPORT_URL_BASE, locale) + queryStringForCS;
	}

	// プライバシーポリシー
	public static String getPrivacyPolicyUrl(RootStage rootStage) {
        String url;
        // Only Japanese gets the Japanese policy page; every other language, including ZH_TW and
        // TH, gets the English one.
        if (rootStage.gameData.sessionData.lang == Lang.JA) {
            url = "https://studio-site.example/privacypolicy/";
        } else {
            url = "https://studio-site.example/privacypolicy_en/";
        }
		return url;
	}

	private static String getQueryStringForCS(RootStage rootStage) {
		// LinkedHashMap keeps insertion order, so the parameters appear in the query string in the
		// order they are put here.
		Map<String, String> params = new LinkedHashMap<>();
		params.put("platform", rootStage.environment.getOsName());
		params.put("app_ver", rootStage.environment.getAppVersion());
		params.put("model", rootStage.environment.getOsDetail());
		params.put("os", rootStage.environment.getOsVersion());
		// The enum name is lowercased, so Lang.ZH_TW becomes "zh_tw".
		params.put("lang", rootStage.gameData.sessionData.lang.name().toLowerCase());
		// A missing uuid or code is sent as an empty value rather than left out, so the "isu" and
		// "code" keys are always present.
		String uuid = (rootStage.gameData.localSaveData.uuid == null) ? "" : rootStage.gameData.localSaveData.uuid;
		params.put("isu", uuid);
		String code = (rootStage.gameData.localSaveData.code != null) ? rootStage.gameData.localSaveData.code : "";
		params.put("code", code);
		return "?" + HttpParametersUtils.convertHttpParameters(params);
	}

	private static final String NEWS_URL_BASE = "https://www.studio-site.example/notice/%s/%s/%s/index.html";
	public static String getNewsUrl(Lang lang, String platformName) {
	    // Arguments fill the template in order: platform name, then "debug" or "release" by
	    // package type, then the language folder.
	    return String.format(NEWS_URL_BASE,
                platformName,
                PackageType.isDebugModePackage() ? "debug" : "release",
                getWebPath(lang));
    }

	private static final String FEATURED_VALLEY_URL_BASE = "https://www.studio-site.example/social/%s/featured.html";
	public static String getFeaturedValleyUrl(Lang lang) {
	    return String.format(FEATURED_VALLEY_URL_BASE, getWebPath(lang));
    }

    private static final String TRANSFER_GUIDE_BASE = "https://www.studio-site.example/support/%s/change_guide.html";
    public static String getTransferGuideUrl(Lang lang) {
        return String.format(TRANSFER_GUIDE_BASE, getWebPath(lang));
    }

    private static final String DOWNLOAD_CONTENT_BASE = "https://www.studio-site.example/notice/%s/%s/%s/00_downloadable_content.html";
	public static String getDownloadingInfoUrl(Lang lang, String platformName) {
	    return String.format(DOWNLOAD_CONTENT_BASE,
                platformName,
                PackageType.isDebugModePackage() ? "debug" : "release",
                getWebPath(lang));
    }

    private static final String LAYOUT_HELP_BASE = "https://www.studio-site.example/support/%s/layout.html";
    public static String getLayoutHelpUrl(Lang lang) {
	    // Unlike getWebPath, this knows only Japanese and English, so ZH_TW and TH also get
	    // "web_en".
	    String path = "web_ja";
	    if (lang != Lang.JA) {
	        path = "web_en";
        }
	    return String.format(LAYOUT_HELP_BASE, path);
    }

	/**
	 * The two %s take the subject and the body, in that order.
	 */
	public static final String SEND_MAIL_URLSCHEME = "mailto:?subject=%s&body=%s";

    /**
     * Japanese, Traditional Chinese and Thai have their own folders; any other language falls back
     * to "web_en".
     */
    private static String getWebPath(Lang lang) {
        String webPath = "web_en";
        if (lang == Lang.JA) {
            webPath = "web_ja";
        } else if (lang == Lang.ZH_TW) {
            webPath = "web_zh_tw";
        } else if (lang == Lang.TH) {
            webPath = "web_th";
        }
        return webPath;
    }
	private Url() {
	}
}
