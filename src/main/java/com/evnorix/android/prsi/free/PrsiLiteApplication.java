/*
 * Application subclass that creates its AdsProviderImpl in onCreate after the parent setup, and
 * supplies a Flurry key and the Google Analytics ID from the analytics_id resource.
 */
package com.evnorix.android.prsi.free;

import com.evnorix.android.prsi.AdsProvider;
import com.evnorix.android.prsi.PrsiApplication;

public class PrsiLiteApplication extends PrsiApplication {
	
	private AdsProvider adsProvider;
	
	@Override
	public void onCreate() {
		super.onCreate();
		adsProvider = new AdsProviderImpl(this);
	}

	@Override
	public String getFlurryApiCode() {
		return "YOUR_FLURRY_API_KEY";
	}

	@Override
	public String getGoogleAnalyticsId() {
		return getString(R.string.analytics_id);
	}

	@Override
	public AdsProvider getAdsProvider() {
		return adsProvider;
	}

}
