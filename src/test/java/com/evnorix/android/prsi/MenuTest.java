/*
 * Drives the menu with taps and the Back key on the single app that AppDriver starts for the
 * class. Layer numbers show where a test is: 0 main, 1 credits, 2 preferences, 3 records, 4 play.
 * Because the app and its files outlive each test, every test ends back on layer 0. The solo tests
 * also delete all files first so they begin from a new game. Helpers collect the logged lines, the
 * texts of every label under the main layer, and the player's hand as card indexes.
 */
package com.evnorix.android.prsi;

import static com.evnorix.android.prsi.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.cocos2d.nodes.CCLabel;
import org.cocos2d.nodes.CCNode;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The menu through the app as MainActivity runs it. Main menu items at
 * (240, 225) Play, 185 Records, 145 Preferences, 105 Rules, 65 Credits. Each test ends on the main menu.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    @Before
    public void startApp() {
        // start returns at once after the first call, so every test runs on the same app.
        start();
    }

    static void open(float y, int layer) {
        tap(240, y);
        // The layer changes only once the looper has run the tap, so the helper polls enabledLayer
        // and does not check it straight away.
        waitFor("menu layer " + layer, () -> menu().mainLayer.enabledLayer == layer);
    }

    static List<String> logs() {
        List<String> logged = new ArrayList<>();
        // Each item is rendered as "tag: msg" to match the strings the tests search for.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) logged.add(item.tag + ": " + item.msg);
        return logged;
    }

    static List<String> texts(CCNode node, List<String> into) {
        if (node instanceof CCLabel) into.add(((CCLabel) node).getString());
        // Depth first, with a parent before its children, so labels come out in tree order.
        for (CCNode child : node.getChildren()) texts(child, into);
        return into;
    }

    static List<String> shown() {
        return texts(menu().mainLayer, new ArrayList<>());
    }

    /** A new solo game with the given best money (as won rounds leave it), saved by the menu button. */
    static void saveSoloGame(int best) {
        // Without a save present, startSolo deals a new game and does not load an old one.
        for (String file : app.fileList()) app.deleteFile(file);
        // Set before the game starts, so the menu button writes this value into the save.
        game().moneyTop = best;
        startSolo();
        tap(415, 240); // the menu button
        waitFor("main menu", () -> SceneManager.sharedManager().activeScene == 0 && menu().mainLayer.enabledLayer == 0);
    }

    static void startSolo() {
        open(225, 4);
        tap(240, 210); // Solo
        // Four cards in plrhand means the deal has finished.
        waitFor("player's turn", () -> SceneManager.sharedManager().activeScene == 1
            && game().currentGameState == Config.GameState.PLAYER_TURN && game().plrhand.size() == 4);
    }

    static List<Integer> hand() {
        List<Integer> cards = new ArrayList<>();
        for (com.evnorix.android.prsi.game.Card card : game().playerHand.cards) cards.add(card.index);
        return cards;
    }

    static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void eachItemOpensItsLayerAndBackItemOrKeyReturns() {
        // For example, Play at 225 opens layer 4, whose Back item is at y 65.
        float[][] items = {{225, 4, 65}, {185, 3, 60}, {145, 2, 60}}; // item y, layer, its Back item y
        for (float[] item : items) {
            open(item[0], (int) item[1]);
            pressBack();
            waitFor("main menu after the Back key", () -> menu().mainLayer.enabledLayer == 0);
            open(item[0], (int) item[1]);
            tap(240, item[2]);
            waitFor("main menu after Back", () -> menu().mainLayer.enabledLayer == 0);
        }
        // back() returns false on layer 0, and the key then goes to the activity.
        assertFalse("Back on the main menu is left to the activity", menu().back());
    }

    /** The activity records its starts in its own instrumentation, that of the class's first test. */
    static Intent nextStartedActivity() {
        // mInstrumentation is private, so it is read by reflection and its shadow extracted.
        // getNextStartedActivity takes the oldest recorded start, or null if none was recorded.
        Object recorder = Shadow.extract(ReflectionHelpers.getField(app, "mInstrumentation"));
        return ReflectionHelpers.callInstanceMethod(recorder, "getNextStartedActivity");
    }

    @Test
    public void rulesDialogYesOpensTheRulesNoCloses() {
        tap(240, 105);
        waitFor("rules dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog no = ShadowAlertDialog.getLatestAlertDialog();
        no.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(no.isShowing());
        // No must close the dialog without starting anything.
        assertNull(nextStartedActivity());

        tap(240, 105);
        // Waits for a dialog other than the one just closed, so the stale dialog is not picked up
        // again.
        waitFor("rules dialog again", () -> ShadowAlertDialog.getLatestAlertDialog() != no && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog yes = ShadowAlertDialog.getLatestAlertDialog();
        yes.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = nextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // Yes opens the rules link from the string resources as an ACTION_VIEW intent.
        assertEquals(app.getString(R.string.rules_url), intent.getDataString());
        assertFalse(yes.isShowing());
        assertEquals(0, menu().mainLayer.enabledLayer);
    }

    @Test
    public void creditsReturnOnATap() {
        open(65, 1);
        assertTrue(shown().toString(), shown().contains("Petr Svoboda"));
        // A tap anywhere on the credits returns to the main menu.
        tap(100, 300);
        waitFor("main menu", () -> menu().mainLayer.enabledLayer == 0);
    }

    @Test
    public void preferencesNameTogglesAndBackSavesThem() {
        PreferencesLayer prefs = PreferencesLayer.sharedLayer();
        open(145, 2);
        tap(290, 225); // the name
        EditText field = app.editText;
        waitFor("name field", () -> field.getVisibility() == View.VISIBLE);
        String old = prefs.playerName;

        // An empty entry puts the old name back into the field and leaves the stored name
        // unchanged.
        field.setText("");
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("an empty entry gives the old name back", old, field.getText().toString());
        assertEquals(old, prefs.playerName);

        field.setText("Maximilianus Rex");
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(View.GONE, field.getVisibility());
        // The entry is not stored whole: only "Maximilianus" remains of it.
        assertEquals("Maximilianus", prefs.playerName);

        // Captured first, so the check holds whatever the toggles showed when the test began.
        boolean music = prefs.musicOn, sounds = prefs.soundsOn, dabing = prefs.dabingOn;
        tap(290, 185);
        tap(290, 145);
        tap(290, 105);
        // The three taps at y 185, 145 and 105 each flip one toggle.
        waitFor("toggled", () -> prefs.musicOn != music && prefs.soundsOn != sounds && prefs.dabingOn != dabing);
        assertTrue(shown().toString(), shown().contains("Maximilianus"));

        tap(240, 60); // Back
        waitFor("main menu", () -> menu().mainLayer.enabledLayer == 0);
        SharedPreferences saved = app.getSharedPreferences("preferences", 0);
        assertEquals("Maximilianus", saved.getString("plr_name", null));
        // The default is the old value, so a missing key fails just as an unchanged value would.
        assertEquals(!music, saved.getBoolean("music_on", music));
        assertEquals(!sounds, saved.getBoolean("sounds_on", sounds));
        assertEquals(!dabing, saved.getBoolean("dabing_on", dabing));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void recordsShowTheBestSoloMoneyOfTheSaveUnlessTheSaveWasChanged() throws Exception {
        saveSoloGame(120);
        // Zeroed so that the 120 on the records screen can only come from the save.
        game().moneyTop = 0; // as at the next start
        open(185, 3);
        waitFor("120 Kč", () -> shown().contains("120 Kč"));
        tap(240, 60);
        waitFor("main menu", () -> menu().mainLayer.enabledLayer == 0);

        Map<String, Integer> save;
        // save.dat is a serialized Map from String to Integer.
        try (ObjectInputStream in = new ObjectInputStream(app.openFileInput("save.dat"))) {
            save = (Map<String, Integer>) in.readObject();
        }
        // Only moneytop is edited. The records screen then shows 0 and not 999.
        save.put("moneytop", 999);
        try (ObjectOutputStream out = new ObjectOutputStream(app.openFileOutput("save.dat", 0))) {
            out.writeObject(save);
        }
        game().moneyTop = 0;
        open(185, 3);
        waitFor("0 Kč", () -> shown().contains("0 Kč"));
        tap(240, 60);
        waitFor("main menu", () -> menu().mainLayer.enabledLayer == 0);
    }

    @Test
    public void pauseSavesTheSoloGameAndResumeShowsItAgain() {
        for (String file : app.fileList()) app.deleteFile(file);
        startSolo();
        List<Integer> hand = hand();

        controller.pause();
        // Pausing writes all five save files and pauses the client thread.
        assertTrue(List.of(app.fileList()).containsAll(List.of("save.dat", "plrhand.dat", "opphand.dat", "deck.dat", "pg.dat")));
        assertTrue(logs().contains("com.evnorix.android.prsi.online.OnlineClient$ClientThread: pausing"));

        controller.resume();
        View splash = app.findViewById(R.id.splashScreenImage);
        // The splash screen appears on resume and is hidden once a second has been idled.
        assertEquals(View.VISIBLE, splash.getVisibility());
        idleFor(1000);
        waitFor("splash hidden", () -> splash.getVisibility() == View.INVISIBLE);
        assertTrue(logs().contains("com.evnorix.android.prsi.online.OnlineClient$ClientThread: resuming"));
        // The app comes back in the game scene with the same cards it had before the pause.
        assertEquals(1, SceneManager.sharedManager().activeScene);
        assertEquals(hand, hand());

        // Back in the game returns to the main menu.
        pressBack();
        waitFor("main menu", () -> SceneManager.sharedManager().activeScene == 0 && menu().mainLayer.enabledLayer == 0);
    }

    @Test
    public void newGameShowsTheLoadedInterstitialAndTheNextIsRequested() {
        // The ad requested at start went to the Application of the first test (Robolectric makes
        // one per test), so this one is requested as onCreate does.
        app.loadAd();
        open(225, 4);
        waitFor("ad shown and the next requested", () -> {
            List<String> logged = logs();
            int shown = logged.indexOf("InterstitialAd: show YOUR_AD_UNIT_ID");
            // The load has to be logged after the show, so the search starts at the show's index.
            return shown >= 0 && logged.subList(shown, logged.size()).contains("InterstitialAd: loadAd YOUR_AD_UNIT_ID test devices []");
        });
        // y 65 is the Back item of the play layer.
        tap(240, 65);
        waitFor("main menu", () -> menu().mainLayer.enabledLayer == 0);
    }

    @Test
    public void eventsReachAnalyticsAndTheFlurrySessionFollowsTheActivity() {
        controller.pause().stop();
        // Stopping ends the session and starting again opens a new one, so both lines appear in
        // order.
        assertTrue(logs().contains("FlurryAgent: session ended"));
        controller.start().resume();
        assertTrue(logs().contains("FlurryAgent: session started YOUR_FLURRY_API_KEY"));
        // Lets the resume's one-second run finish before the menu is tapped.
        idleFor(1000);

        open(65, 1);
        tap(100, 300);
        waitFor("main menu", () -> menu().mainLayer.enabledLayer == 0);
        List<String> logged = logs();
        // The one credits visit must reach all three loggers: the two analytics libraries and the
        // app's own log.
        assertTrue(logged.toString(), logged.contains("FlurryAgent: event CREDITS"));
        assertTrue(logged.toString(), logged.stream().anyMatch(l -> l.startsWith("GoogleAnalytics: UA-00000000-0 ") && l.contains("&ea=CREDITS")));
        assertTrue(logged.toString(), logged.contains("PrsiApplication: event CREDITS"));
    }
}
