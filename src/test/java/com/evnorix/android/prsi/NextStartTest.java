/*
 * Saves preferences before the first start in this class, so this start is the one that reads
 * them. It then checks both the fields and the state each toggle displays.
 */
package com.evnorix.android.prsi;

import static com.evnorix.android.prsi.AppDriver.*;
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.cocos2d.menus.CCMenuItemToggle;
import org.cocos2d.nodes.CCNode;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The next start: the preferences a previous run saved are what the app starts with. */
@RunWith(RobolectricTestRunner.class)
public class NextStartTest {

    @Test
    public void startReadsTheSavedPreferences() {
        // commit writes synchronously, so the values are stored before onCreate reads them.
        RuntimeEnvironment.getApplication().getSharedPreferences("preferences", 0).edit()
            .putString("plr_name", "Eva").putBoolean("music_on", false)
            .putBoolean("sounds_on", true).putBoolean("dabing_on", false).commit();
        start();

        PreferencesLayer prefs = PreferencesLayer.sharedLayer();
        assertEquals("Eva", prefs.playerName);
        assertEquals(List.of(false, true, false), List.of(prefs.musicOn, prefs.soundsOn, prefs.dabingOn));

        tap(240, 145); // Preferences
        waitFor("preferences", () -> menu().mainLayer.enabledLayer == 2);
        List<Integer> shown = new ArrayList<>(); // the item each toggle shows: 0 on, 1 off
        for (CCNode menu : prefs.getChildren())
            for (CCNode item : menu.getChildren())
                if (item instanceof CCMenuItemToggle) shown.add(((CCMenuItemToggle) item).selectedIndex());
        // Music off gives 1, sounds on gives 0 and dabing off gives 1.
        assertEquals(List.of(1, 0, 1), shown);
        tap(240, 60);
        waitFor("main menu", () -> menu().mainLayer.enabledLayer == 0);
    }
}
