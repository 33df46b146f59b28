/*
 * Shows an Android WebView inside a RelativeLayout that is added to the launcher's frame, and lets
 * game code toggle, tear down and navigate it. The constructor, setVisible and remove post their
 * work through environment.runUiThread, so webView stays null until the setup has run. Every
 * method that touches webView checks it for null first. The WebViewClient keeps file URLs and URLs
 * accepted by HttpUtil.isValidUrl inside the view and hands any other URL to Gdx.net.openURI.
 */
package com.quatera.moo;

import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.badlogic.gdx.Gdx;
import com.quatera.moo.framework.Environment;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.HttpUtil;

public class WebViewImpl implements Environment.WebView {
	private final RootStage rootStage;
	WebView webView;
	RelativeLayout layout;
	private final AndroidLauncher context;

	public WebViewImpl(final RootStage rootStage, final AndroidLauncher androidLauncher, final String initUrl, final RelativeLayout.LayoutParams params) {
		this.rootStage = rootStage;
		this.context = androidLauncher;
		// Views are built in a posted task, so the constructor returns before webView exists.
		this.rootStage.environment.runUiThread(new Runnable() {
			@Override public void run() {
				WebViewImpl.this.layout = new RelativeLayout(androidLauncher);
				// The layout fills the frame; the caller's params position the WebView inside it.
				androidLauncher.getFrame().addView(WebViewImpl.this.layout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

				WebViewClient client = new WebViewClient() {
					@Override
					public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
						Logger.debug("WebViewClient#shouldOverrideUrlLoading(android.webkit.WebView, android.webkit.WebResourceRequest) called.");
						Uri url = request.getUrl();
						String scheme = url.getScheme();
						// Returning false leaves the URL to the WebView; returning true after
						// openURI keeps the view on its current page.
						if ("file".equals(scheme)) {
							view.stopLoading();
							return false;
						} else if (HttpUtil.isValidUrl(scheme, url.getHost(), url.getPath())) {
							return false;
						}

						Gdx.net.openURI(url.toString());
						return true;
					}
					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String urlstr) {
						Logger.debug("WebViewClient#shouldOverrideUrlLoading(android.webkit.WebView, String) called.");
						if (urlstr.startsWith("file://")) {
							view.stopLoading();
							return false;
						} else if (HttpUtil.isValidUrl(urlstr)) {
							return false;
						}
						Gdx.net.openURI(urlstr);
						return true;
					}

					@Override
					public void onPageFinished(WebView view, String url) {
						super.onPageFinished(view, url);
					}
				};
				WebViewImpl.this.webView = new WebView(androidLauncher);
				WebViewImpl.this.webView.clearCache(true);
				WebViewImpl.this.webView.setWebViewClient(client);
				WebSettings ws = WebViewImpl.this.webView.getSettings();
				// Together these scale the page to fit the view's width.
				ws.setUseWideViewPort(true);
				ws.setLoadWithOverviewMode(true);
				ws.setJavaScriptEnabled(true);
				WebViewImpl.this.webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
				// Opaque background shown until the page paints.
				WebViewImpl.this.webView.setBackgroundColor(0xffe8f0cf);
				WebViewImpl.this.layout.addView(WebViewImpl.this.webView, params);
				WebViewImpl.this.webView.clearCache(true);
				WebViewImpl.this.webView.loadUrl(initUrl);
			}
		});
	}

	@Override public void setVisible(boolean visible) {
		this.rootStage.environment.runUiThread(new Runnable() {
			@Override public void run() {
				int status = visible ? View.VISIBLE : View.GONE;
				// The frame is toggled even while webView is still null, so hiding works before
				// setup finishes.
				context.getFrame().setVisibility(status);
				if (webView == null) {
					return;
				}
				webView.setVisibility(status);
			}
		});
	}

	@Override public void remove() {
		this.rootStage.environment.runUiThread(new Runnable() {
			@Override public void run() {
				if (webView == null) {
					return;
				}
				// Stops and destroys the view, then drops the reference so that later calls become
				// no-ops, and finally detaches the layout and hides the frame.
				webView.setVisibility(View.INVISIBLE);
				webView.stopLoading();
				layout.removeAllViews();
				webView.removeAllViews();
				webView.destroy();
				webView = null;
				context.getFrame().removeView(layout);
				context.getFrame().setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Unlike setVisible and remove, this runs on the calling thread rather than being posted.
	 */
	@Override public void goBack() {
		if (webView == null) {
			return;
		}
		webView.goBack();
	}

	@Override public void goForward() {
		if (webView == null) {
			return;
		}
		webView.goForward();
	}

	@Override public boolean canGoBack() {
		if (webView == null) {
			return false;
		}
		return webView.canGoBack();
	}

	@Override public boolean canGoForward() {
		if (webView == null) {
			return false;
		}
		return webView.canGoForward();
	}

}
