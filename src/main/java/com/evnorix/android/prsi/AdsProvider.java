/*
 * Interface for requesting an interstitial ad and showing it once loaded.
 */
package com.evnorix.android.prsi;

public interface AdsProvider
{
  void requestInterstitialAd();

  void playInterstitialAdIfLoaded();
}
