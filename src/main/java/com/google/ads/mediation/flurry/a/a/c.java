/*
 * Each callback writes its event name to the log under one shared tag, asks the adapter for the
 * listener of that ad space and relays the event only if one exists. Events for a space with no
 * listener are logged and then dropped. Two different failures are reported with different codes:
 * a render failure as INTERNAL_ERROR and a missing ad as NO_FILL.
 */
package com.google.ads.mediation.flurry.a.a;

import com.flurry.android.FlurryAdListener;
import com.flurry.android.FlurryAdType;

// Forwards low-level Flurry ad events to the listener registered for the ad space.
final class c
  implements FlurryAdListener
{
  /**
   * Set once in the constructor and used only to look up a listener for each ad space.
   */
  final a adapter;

  c(a adapter)
  {
    this.adapter = adapter;
  }

  public void onAdClicked(String adSpace)
  {
    com.google.ads.mediation.flurry.a.e.a.a(a.a_4, "onAdClicked recevied from low level FlurryAgent session");
    // A null result means no listener is registered for this space, so the event goes no further
    // than the log.
    e listener = this.adapter.a(adSpace);
    if (listener != null)
      listener.a(adSpace);
  }

  public void onAdClosed(String adSpace)
  {
    com.google.ads.mediation.flurry.a.e.a.a(a.a_4, "onAdClosed recevied from low level FlurryAgent session");
    e listener = this.adapter.a(adSpace);
    if (listener != null)
      listener.e(adSpace);
  }

  public void onAdOpened(String adSpace)
  {
    com.google.ads.mediation.flurry.a.e.a.a(a.a_4, "onAdOpened recevied from low level FlurryAgent session");
    e listener = this.adapter.a(adSpace);
    if (listener != null)
      listener.d(adSpace);
  }

  public void onApplicationExit(String adSpace)
  {
    com.google.ads.mediation.flurry.a.e.a.a(a.a_4, "onApplicationExit recevied from low level FlurryAgent session");
    e listener = this.adapter.a(adSpace);
    if (listener != null)
      listener.c(adSpace);
  }

  public void onRenderFailed(String adSpace)
  {
    com.google.ads.mediation.flurry.a.e.a.a(a.a_4, "onRenderFailed recevied from low level FlurryAgent session");
    e listener = this.adapter.a(adSpace);
    if (listener != null)
      listener.a(adSpace, d.INTERNAL_ERROR);
  }

  /**
   * A completed video is neither logged nor relayed.
   */
  public void onVideoCompleted(String adSpace)
  {
  }

  public boolean shouldDisplayAd(String adSpace, FlurryAdType adType)
  {
    com.google.ads.mediation.flurry.a.e.a.a(a.a_4, "shouldDisplayAd recevied from low level FlurryAgent session");
    // Every ad is approved for display, whatever its space or type.
    return true;
  }

  public void spaceDidFailToReceiveAd(String adSpace)
  {
    com.google.ads.mediation.flurry.a.e.a.a(a.a_4, "spaceDidFailToReceiveAd recevied from low level FlurryAgent session");
    e listener = this.adapter.a(adSpace);
    if (listener != null)
      listener.a(adSpace, d.NO_FILL);
  }

  public void spaceDidReceiveAd(String adSpace)
  {
    com.google.ads.mediation.flurry.a.e.a.a(a.a_4, "spaceDidReceiveAd recevied from low level FlurryAgent session");
    e listener = this.adapter.a(adSpace);
    if (listener != null)
      listener.b(adSpace);
  }
}
