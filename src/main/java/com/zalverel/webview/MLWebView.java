/*
 * Wraps WebView with a fixed settings profile and a ZalverelWebViewClient installed by setup.
 * Plain loadUrl adds the headers from AuthorizeFunctions. loadDataWithBaseURL rewrites the html
 * dir attribute from Config. An optional touch listener sorts gestures into taps and drags, then
 * saves or opens tapped images through an ImageClickListener. The client-delegating setters do
 * nothing until setup has run. The touch listener and the ACTION_UP hold check share lastDown as
 * the time of the last press.
 */
package com.zalverel.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.zalverel.config.Config;
import com.zalverel.config.PostSettings;
import com.zalverel.listener.ImageClickListener;
import com.zalverel.tools.AuthorizeFunctions;
import com.zalverel.utils.LinkUtil;

import java.util.Locale;
import java.util.Map;

public class MLWebView extends WebView {
	/**
	 * Assigned only in setup; setAllowOpenBrowserActivity and setIgnoreFirstUrl are no-ops while
	 * it is null.
	 */
	private ZalverelWebViewClient webViewClient;

	private ImageClickListener imageListener = null;
	/**
	 * Time in milliseconds of the latest ACTION_DOWN, reset to 0 after a save so that one press
	 * triggers at most one save.
	 */
	private long lastDown = 0;
	private static final int HOLD_DURATION_TO_SAVE_IMAGE_MILLIS = 1000;
	boolean canHandleOwnLinks;
	/**
	 * Set only by the six-argument loadDataWithBaseURL and kept for every later load until it is
	 * set again.
	 */
	private boolean isRtlCheckDisabled = false;

	public MLWebView(Context context) {
		super(context);
		
	}

	public MLWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
	}

	public MLWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

	}



	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		if(event.getAction() == MotionEvent.ACTION_DOWN){
			// Passing identical old and new offsets runs any onScrollChanged handling at the
			// current position without the page moving.
			this.onScrollChanged(this.getScrollX(), this.getScrollY(), this.getScrollX(), this.getScrollY());
		}

	    return super.onTouchEvent(event);
	}



	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Must run before handleUrlLoad; a null client gets a default ZalverelWebViewClient built for
	 * this view.
	 */
	public void setup(Activity activity, ZalverelWebViewClient client) {
		
		if (client == null) {
			webViewClient = new ZalverelWebViewClient(activity, this, null, null);
		} else {
			webViewClient = client;
		}

		this.setWebViewClient(webViewClient);

		WebSettings settings = getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(false);
		settings.setPluginState(WebSettings.PluginState.ON);
		settings.setAllowFileAccess(true);
		settings.setDefaultTextEncodingName("utf-8");
		settings.setUseWideViewPort(false);
		// Every load bypasses the cache and goes to the network.
		this.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		settings.setAllowUniversalAccessFromFileURLs(false);
		settings.setAllowFileAccessFromFileURLs(false);

		String langName = Locale.getDefault()
				.getLanguage();
		// Appends the device language, e.g. " Zalverel Language/en", after the stock user agent.
		this.getSettings().setUserAgentString(this.getSettings().getUserAgentString() + " Zalverel Language/" + langName);
	}

	public void setAllowOpenBrowserActivity(boolean allowOpenBrowserActivity) {
		if(webViewClient != null) {
			webViewClient.setAllowOpenBrowserActivity(allowOpenBrowserActivity);
		}
	}

	public void setIgnoreFirstUrl(boolean ignoreFirstUrl) {
		if(webViewClient != null) {
			webViewClient.setIgnoreFirstUrl(ignoreFirstUrl);
		}
	}

	@Override
	public void loadUrl(String url) {
		// The one-argument form always attaches the auth headers, while callers of the
		// two-argument overload supply their own map instead.
		super.loadUrl(url, AuthorizeFunctions.getHttpHeaders());
	}

	@Override
	public void loadUrl(final String url, Map<String, String> additionalHttpHeaders) {
		super.loadUrl(url, additionalHttpHeaders);
	}

	@Override
	public void onResume() {
		super.onResume();
	}



	/**
	 * Replaces any earlier OnTouchListener. It returns false for most events so the WebView still
	 * scrolls and handles taps, and it consumes only an ACTION_UP that saves an image or opens the
	 * image viewer.
	 */
	public void setImageTouchListener(ImageClickListener listener) {
		imageListener = listener;

		this.setOnTouchListener(new View.OnTouchListener() {
			// for dragging
			static final int FINGER_RELEASED 		= 0;
			static final int FINGER_TOUCHED 		= 1;
			static final int FINGER_DRAGGING 		= 2;
			static final int FINGER_UNDEFINED 		= 3;
			private int fingerState 			= FINGER_RELEASED;
			private float oldX, oldY, newX, newY;

			@SuppressLint("ClickableViewAccessibility")
			public boolean onTouch(View v, MotionEvent event) {
				 switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						// A new anchor point is recorded only from the released state, but
						// lastDown is refreshed on every press.
						if (fingerState == FINGER_RELEASED) {
							fingerState = FINGER_TOUCHED;
							oldX = event.getX();
							oldY = event.getY();
						}
						lastDown = System.currentTimeMillis();
						break;
					case MotionEvent.ACTION_MOVE:
						if (fingerState == FINGER_TOUCHED) {
							newX = event.getX();
							newY = event.getY();
							// Straight-line distance from the press point; for example, a move
							// from (0,0) to (6,8) gives 10, which stays a touch, while (6,9) gives
							// about 10.8 and becomes a drag.
							float moveDistance = (float) Math.sqrt((newX - oldX) * (newX - oldX) + (newY - oldY) * (newY - oldY));
							if (moveDistance > 10) {
								// Move delta was bigger then 10, let's call it dragging
								fingerState = FINGER_DRAGGING;
							}
						} else if (fingerState != FINGER_DRAGGING) {
							fingerState = FINGER_UNDEFINED;
						}
						break;
					case MotionEvent.ACTION_UP:
						// A drag ends without any image handling.
						if (fingerState == FINGER_DRAGGING) {
							fingerState = FINGER_RELEASED;
							break;
						}
						fingerState = FINGER_RELEASED;

						HitTestResult hr = getHitTestResult();
						if (hr == null) break;

						if ((hr.getType() == HitTestResult.IMAGE_TYPE || hr.getType() == HitTestResult.SRC_IMAGE_ANCHOR_TYPE)) {
							if (hr.getExtra() != null) { //URL to open
								// Data URIs and URLs that LinkUtil flags get neither a save nor
								// the image viewer.
								if (hr.getExtra().contains("zoomradar_weather_map") || hr.getExtra().contains("data:image") ||
									LinkUtil.isGoogleMapsUrl(hr.getExtra()) || LinkUtil.isTwitterImageUrl(hr.getExtra()) ||
												LinkUtil.isAdsUrl(hr.getExtra())) {
									break;
								}
								// For a press at t, a release at t+1200 saves the image, while a
								// release at t+800 falls through to the viewer check.
								if (lastDown != 0 && System.currentTimeMillis() - lastDown >= HOLD_DURATION_TO_SAVE_IMAGE_MILLIS) {
									lastDown = 0;
									imageListener.saveImage(hr.getExtra());

									return true;
								}

								// When image links are not followed, the viewer opens, the client
								// is marked, and the event is consumed; otherwise false lets the
								// WebView follow the link.
								if (!PostSettings.instance().isFollowImageLinks()) {
									imageListener.launchImages(hr.getExtra());
									webViewClient.setFromImagePager(true);
								}
								return !PostSettings.instance().isFollowImageLinks();
							}
						}
						break;
					default:
						// Any other action sets the undefined state, and a later ACTION_UP treats
						// that state like a tap rather than a drag.
						fingerState = FINGER_UNDEFINED;
						break;
				}
				return false;
			}
		});
	}


	public boolean handleUrlLoad(String url) {
		return webViewClient.handleUrlLoad(url);
	}

	@Override
	public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
		String loadedData = data;
		// Only the first dir="..." anywhere in the data is removed, whether or not it belongs to
		// the html tag.
		String partReplace = "dir=\"[^\"]*\"";
		String replacedData = data.replaceFirst(partReplace, "");
		String partBefore = "<html";
		// The attribute goes right after the tag name, so "<html>" becomes "<html dir="ltr">".
		// Content without an html tag is loaded unchanged.
		int htmlTagIndex = replacedData.indexOf(partBefore);
		if (htmlTagIndex >= 0) {
			boolean isRtl = Config.instance().isRtlEnabled();
			// The direction is read from Config on each load; with the flag set an empty string is
			// inserted, so no dir is added after the first one is removed.
			loadedData = new StringBuilder(replacedData).insert(htmlTagIndex + partBefore.length(), isRtlCheckDisabled ? "" : isRtl ? " dir=\"rtl\"" : " dir=\"ltr\"").toString();
		}

		super.loadDataWithBaseURL(baseUrl, loadedData, mimeType, encoding, historyUrl);
	}

	public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl, boolean isRtlCheckDisabled) {
		this.isRtlCheckDisabled = isRtlCheckDisabled;
		loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
	}

	@Override
	public boolean onCheckIsTextEditor() {
		// Returning true reports this view as a text editor, so input methods may connect to it.
		return true;
	}

}
