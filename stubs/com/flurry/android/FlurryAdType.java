// Stand-in for the Flurry ad type (an ad service, not rebuilt).
package com.flurry.android;

public enum FlurryAdType {
    WEB_BANNER, WEB_TAKEOVER, VIDEO_TAKEOVER
}
