// Stand-in for Google Play services ads (not served); see stubs/ in the README.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for Google Play services ads (not served): an ad view that shows a plain placeholder
 * banner (a solid-colour box with the word "Ad", as tall as its first ad size). loadAd records
 * "<ad unit id> <request>" in REQUESTS and then reports onAdLoaded to the listener on the main
 * thread, unless the view was destroyed first.
 */
public class PublisherAdView extends FrameLayout {
	/** Every ad request made, oldest first. */
	public static final List<String> REQUESTS = Collections.synchronizedList(new ArrayList<String>());

	private final Handler main = new Handler(Looper.getMainLooper());
	private String adUnitId;
	private AdListener adListener;
	private AppEventListener appEventListener;
	private boolean destroyed;

	public PublisherAdView(Context context) {
		super(context);
		setBackgroundColor(Color.rgb(0xE0, 0xE0, 0xE0));
		TextView label = new TextView(context);
		label.setText("Ad");
		label.setTextColor(Color.rgb(0x42, 0x42, 0x42));
		label.setGravity(Gravity.CENTER);
		addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setAdSizes(AdSize... adSizes) {
		if (adSizes.length > 0)
			setMinimumHeight((int) (adSizes[0].getHeight() * getResources().getDisplayMetrics().density + 0.5f));
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public void setAppEventListener(AppEventListener appEventListener) {
		this.appEventListener = appEventListener;
	}

	public void loadAd(PublisherAdRequest request) {
		// There is no check that the ad unit id and ad size were set, whereas the Play services
		// view throws IllegalStateException when loadAd comes before them.
		REQUESTS.add(adUnitId + " " + request);
		main.post(new Runnable() {
			@Override
			public void run() {
				// Every request is filled here, so onAdFailedToLoad is never called.
				if (!destroyed && adListener != null) adListener.onAdLoaded();
			}
		});
	}

	public void destroy() {
		destroyed = true;
	}
}
