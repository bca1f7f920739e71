/*
 * Wraps one interstitial ad behind the AdsProvider interface. The constructor sets the ad unit and
 * a listener, requestInterstitialAd starts a load, and playInterstitialAdIfLoaded shows the ad
 * only if loading has finished. Showing is posted to a Handler on the main looper, so callers on
 * other threads can trigger it. When a shown ad is closed, the listener requests the next one.
 */
package com.evnorix.android.prsi.free;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.evnorix.android.prsi.AdsProvider;

public class AdsProviderImpl implements AdsProvider {
	
	private static final String LOG_TAG = "JKR " + AdsProviderImpl.class.getSimpleName();
	
	private Context mainActivity;
	private InterstitialAd interstitial;
	private Handler handler;

	public AdsProviderImpl(Context activity) {
		this.mainActivity = activity;
		this.interstitial = new InterstitialAd(activity);
		String adUnitId = "YOUR_AD_UNIT_ID";
		interstitial.setAdUnitId(adUnitId);
		interstitial.setAdListener(createAdListener());
		// Bound to the main looper, so Runnables posted to it run on the UI thread.
		handler = new Handler(Looper.getMainLooper());
	}

	@Override
	public void requestInterstitialAd() {
		AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
		if ("release".contentEquals("debug")) {
			addTestDevicesToAdRequest(adRequestBuilder);
		}
		AdRequest adRequest = adRequestBuilder.build();
		interstitial.loadAd(adRequest);
		Log.d(LOG_TAG, "showInterstitialAD - ad requested");
	}

	/**
	 * Marks the emulator and each ID in the ads_test_devices_IDs string array as a test device on
	 * the request.
	 */
	private void addTestDevicesToAdRequest(AdRequest.Builder adRequestBuilder) {
		adRequestBuilder.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);
		String[] testDeviceIDs = mainActivity.getResources().getStringArray(R.array.ads_test_devices_IDs);
		for (String testDeviceID : testDeviceIDs) {
			adRequestBuilder.addTestDevice(testDeviceID);
		}
	}


	@Override
	public void playInterstitialAdIfLoaded() {
		Log.d(LOG_TAG, "Interstitial requested to play");
		handler.post(new Runnable() {
			@Override
			public void run() {
				// The check runs inside the Runnable, on the main thread. If no ad is loaded, the
				// call only logs, and nothing is queued to show later.
				if (interstitial.isLoaded()) {
					Log.d(LOG_TAG, "Interstitial loaded. Show triggered");
					interstitial.show();
				} else {
					Log.d(LOG_TAG, "Interstitial NOT loaded. ");
				}
			}
		});
	}


	private AdListener createAdListener() {
		return new AdListener() {
		    @Override
		    public void onAdLoaded() {
		    // Code to be executed when an ad finishes loading.
		    	if (interstitial.isLoaded()) {
		    		Log.d(LOG_TAG, ":onAdLoaded - Interstitial LOADED");
		    	} else {
		    		Log.d(LOG_TAG, "onAdLoaded - NOT Loaded - error");
		    	}
		    }
		    
			@Override
			public void onAdClosed() {
				super.onAdClosed();
				// Starts loading the next ad as soon as this one is dismissed, so a later
				// playInterstitialAdIfLoaded has one to show.
				requestInterstitialAd();
			}
			
			@Override
			public void onAdFailedToLoad(int errorCode) {
				super.onAdFailedToLoad(errorCode);
				// A failed load is only logged; nothing here retries it.
				Log.d(LOG_TAG, "onAdFailedToLoad: errorCode = " + errorCode);
			}
		};
	}

}
