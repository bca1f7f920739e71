/*
 * Starts the app under Robolectric and checks three things: the splash image is hidden, the main
 * menu holds a single CCMenu of five items, and startup logged a Flurry session, REQUESTING_ADS to
 * Flurry, the app and Google Analytics, and an interstitial request.
 */
package com.evnorix.android.prsi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.cocos2d.menus.CCMenu;
import org.cocos2d.nodes.CCNode;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The app starts from its manifest and shows its main menu. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startsToTheMainMenu() {
        MainActivity app = AppDriver.start();

        assertEquals(View.INVISIBLE, app.findViewById(R.id.splashScreenImage).getVisibility());
        List<String> menuItems = new ArrayList<>();
        // Only CCMenu children of the first child of mainLayer are counted, and each is recorded
        // as its item count, so a second menu or a missing item shows up in the assertion.
        for (CCNode child : AppDriver.menu().mainLayer.getChildren().get(0).getChildren())
            if (child instanceof CCMenu) menuItems.add(child.getChildren().size() + " items");
        assertEquals(List.of("5 items"), menuItems);

        List<String> logged = new ArrayList<>();
        // Each log entry becomes "tag: msg", the form the logging classes write, and the whole
        // list serves as the failure message.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) logged.add(item.tag + ": " + item.msg);
        assertTrue(logged.toString(), logged.contains("FlurryAgent: session started YOUR_FLURRY_API_KEY"));
        assertTrue(logged.toString(), logged.contains("FlurryAgent: event REQUESTING_ADS"));
        assertTrue(logged.toString(), logged.contains("PrsiApplication: event REQUESTING_ADS"));
        // The tracker writes a HashMap whose order is unspecified, so only its prefix and the
        // action are checked.
        assertTrue(logged.toString(), logged.stream().anyMatch(l -> l.startsWith("GoogleAnalytics: ") && l.contains("REQUESTING_ADS")));
        // The empty "[]" means the request was built without any addTestDevice call.
        assertTrue(logged.toString(), logged.contains("InterstitialAd: loadAd YOUR_AD_UNIT_ID test devices []"));
    }
}
