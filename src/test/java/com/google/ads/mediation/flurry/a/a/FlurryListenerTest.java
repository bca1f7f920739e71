/*
 * Checks, with a listener map filled by hand, that c passes Flurry ad callbacks for a registered
 * ad space on to that space's e and ignores those for a space without a listener.
 */
package com.google.ads.mediation.flurry.a.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.flurry.android.FlurryAdType;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** c forwards each Flurry ad event to the listener of its ad space, and only to it. */
@RunWith(RobolectricTestRunner.class)
public class FlurryListenerTest {

    @Test
    public void forwardsEachEventToTheListenerOfItsSpace() {
        List<String> events = new ArrayList<>();
        a adapter = new a();
        // The map is package-private, so the test registers its recording listener directly under
        // "space".
        adapter.listeners.put("space", new e() {
            public void a(String s) { events.add("clicked " + s); }
            public void a(String s, d error) { events.add("failed " + s + " " + error); }
            public void b(String s) { events.add("received " + s); }
            public void c(String s) { events.add("left " + s); }
            public void d(String s) { events.add("opened " + s); }
            public void e(String s) { events.add("closed " + s); }
        });
        c listener = new c(adapter);

        // "other" has no entry, so a returns null for it; every one of its callbacks must add
        // nothing, while shouldDisplayAd still answers true.
        for (String space : new String[] {"space", "other"}) {
            listener.onAdClicked(space);
            listener.onAdClosed(space);
            listener.onAdOpened(space);
            listener.onApplicationExit(space);
            listener.onRenderFailed(space);
            listener.onVideoCompleted(space);
            listener.spaceDidFailToReceiveAd(space);
            listener.spaceDidReceiveAd(space);
            assertTrue(listener.shouldDisplayAd(space, FlurryAdType.WEB_BANNER));
        }

        // Eight callbacks for "space" give seven events, so one callback reaches no listener
        // method; both failures arrive through a(String, d), with INTERNAL_ERROR ahead of NO_FILL.
        assertEquals(List.of("clicked space", "closed space", "opened space", "left space",
                "failed space INTERNAL_ERROR", "failed space NO_FILL", "received space"), events);
    }
}
