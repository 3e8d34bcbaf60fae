/*
 * Builds Google Ad Manager banner views that start loading at once and take the place of a
 * placeholder view when an ad arrives. The create overloads fill in a default banner size, no
 * callback or keyword extras, then build a request and hand it to createAdView. That method
 * attaches one Listener as both ad listener and app-event listener. On load the Listener swaps the
 * ad view into the placeholder's slot in its parent; on failure it reports an error and destroys
 * the ad view. A tracking-pixel app event removes both views.
 */
package com.miritix.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.miritix.Callback;
import com.miritix.app.App;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.AppEventListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.mediation.admob.AdMobExtras;

import java.util.HashMap;
import java.util.Map;

public class AdManager {

	public static final String AD_POS_TOP = "top";
	public static final String AD_POS_BACKGROUND = "Middle";
	public static final String AD_POS_BOTTOM = "Bottom";

	/**
	 * Message text for the load error codes 0 to 3 passed to onAdFailedToLoad; any other code maps
	 * to null.
	 */
	public static final Map<Integer, String> errorCodes;

	static {
		errorCodes = new HashMap<Integer, String>();
		errorCodes.put(0, "Internal Error");
		errorCodes.put(1, "Invalid Request");
		errorCodes.put(2, "Network Error");
		errorCodes.put(3, "No Fill");
	}

	public static View create(View replaceView, String url) {
		return create(replaceView, url, AdSize.BANNER);
	}

	public static View create(View replaceView, String url, AdSize size) {
		return create(replaceView, url, size, null);
	}

	public static View create(View replaceView, String url, AdSize size,
			Callback<Listener> cb) {
		PublisherAdRequest.Builder req = createReq();
		return createAdView(replaceView, url, size, req.build(), cb);
	}

	/**
	 * The keyword goes both into the request's keywords and into AdMob network extras under "kw",
	 * and the result uses the banner size with no callback.
	 */
	public static View create(View replaceView, String url, String keyword) {
		Bundle ext = new Bundle();
		ext.putString("kw", keyword);
		AdMobExtras extras = new AdMobExtras(ext);

		PublisherAdRequest.Builder req = createReq().addKeyword(keyword).addNetworkExtras(extras);
		return createAdView(replaceView, url, AdSize.BANNER, req.build(), null);
	}

	private static PublisherAdView createAdView(View replaceView, String url,
			AdSize size, PublisherAdRequest req, Callback<Listener> cb) {
		// The placeholder's context is cast to Activity, so replaceView must belong to an Activity
		// or a ClassCastException is thrown.
		PublisherAdView adView = new PublisherAdView((Activity) replaceView
				.getContext());
		adView.setAdSizes(size);
		adView.setAdUnitId(url);

		// Loading starts before the view is in any layout; the returned view is only shown once
		// onAdLoaded places it.
		Listener l = new Listener(replaceView, adView, url, cb);
		adView.setAppEventListener(l);
		adView.setAdListener(l);
		adView.loadAd(req);

		return adView;
	}

	/**
	 * Every request registers the emulator as a test device.
	 */
	static PublisherAdRequest.Builder createReq() {
		return new PublisherAdRequest.Builder()
			.addTestDevice(PublisherAdRequest.DEVICE_ID_EMULATOR);
	}

	@SuppressLint("NewApi")
	public static class Listener extends AdListener implements AppEventListener {
		private View view;
		private String url;
		private PublisherAdView adView;
		private Callback<Listener> callback;

		public Listener(View replaceView, PublisherAdView adView, String url,
				Callback<Listener> cb) {
			this.view = replaceView;
			this.url = url;
			this.adView = adView;
			this.callback = cb;
		}

		/**
		 * Swaps the placeholder for the ad view in place, at the same child index with its layout
		 * params and id, so sibling rules that refer to that id still resolve.
		 */
		@Override
		public void onAdLoaded() {
			super.onAdLoaded();
			App.log().debug(this, "ad recieved %s: %s",
					App.res().getResourceName(view.getId()), url);
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				int index = parent.indexOfChild(view);
				adView.setLayoutParams(view.getLayoutParams());
				adView.setId(view.getId());
				adView.setVisibility(View.VISIBLE);
				// Removing first and then adding at the saved index keeps the ad in the
				// placeholder's position.
				parent.removeView(view);
				parent.addView(adView, index);

				// run callback last
				if (callback != null)
					try {
						// Exceptions thrown by the callback are swallowed so they cannot disrupt
						// the ad SDK's listener call.
						callback.onResult(Listener.this);
					} catch (Exception ignore) {
					}

			} else
				App.log()
						.warn(this,
								"ad failed: replaceView wasnt attached to  view heirarchy: %s %s",
								App.res().getResourceName(view.getId()), url);

		}

		/**
		 * Reports a message such as "error code: 3 - No Fill" through the callback, then destroys
		 * the ad view; each step has its own try so a logging or callback failure still lets
		 * destroy run.
		 */
		@Override
		public void onAdFailedToLoad(int errorCode) {
			try {
				App.log().debug(this, "ad failed %s: %s [error: %s]",
						App.res().getResourceName(view.getId()), url, errorCode);
				super.onAdFailedToLoad(errorCode);
				if (callback != null)
					callback.onError(new Exception(String.format(
							"error code: %s - %s", errorCode,
							errorCodes.get(errorCode))));
			} catch (Exception e) {
				App.log().error(this, e);
			}
			try {
				if (adView != null)
					adView.destroy();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onAppEvent(String name, String data) {
			App.log().debug(this, "onAppEvent( %s, %s )", name, data);
			// Only the event named "adtype" with data "tracking_pixel", compared
			// case-insensitively, hides and detaches both the ad view and the placeholder.
			if (name != null && "adtype".equalsIgnoreCase(name) && data != null
					&& "tracking_pixel".equalsIgnoreCase(data)) {
				App.log().debug(this, "tracking pixel detected");
				if (adView != null) {
					adView.setVisibility(View.GONE);
					if (adView.getParent() != null)
						((ViewGroup) adView.getParent()).removeView(adView);
				}
				if (view != null) {
					view.setVisibility(View.GONE);
					if (view.getParent() != null)
						((ViewGroup) view.getParent()).removeView(view);
				}
			}
		}
	}
}
