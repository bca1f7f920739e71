package com.evnorix.android.prsi;

/**
 * Loading and showing are separate calls.
 */
public abstract interface AdsProvider
{
  public abstract void requestInterstitialAd();

  public abstract void playInterstitialAdIfLoaded();
}
