// Stand-in for the Flurry mediation adapter (an ad service, not rebuilt): keeps the listener of
// each ad space.
package com.google.ads.mediation.flurry.a.a;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class a {
    public static final String a_4 = "FlurryAdapter";

    final Map<String, e> listeners = new ConcurrentHashMap<String, e>();

    e a(String adSpace) {
        return listeners.get(adSpace);
    }
}
