package com.evnorix.android.prsi;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.cocos2d.nodes.CCDirector;
import org.cocos2d.types.CGPoint;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Runs the app as a user does: started from its manifest once per test class (each class has a
 * JVM of its own, as the app keeps its state in statics), touches sent to the game view.
 */
class AppDriver {
    static MainActivity app;
    static ActivityController<MainActivity> controller;

    /** Starts the app once and waits for its main menu. */
    static MainActivity start() {
        if (app == null) {
            controller = Robolectric.buildActivity(MainActivity.class).setup();
            app = controller.get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // initGame, then its second run
            waitFor("main menu", () -> menu().isRunning() && menu().mainLayer.enabledLayer == 0);
        }
        return app;
    }

    static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    /** A touch on the game view at a point of the 480x320 scene, mapped back as the touch code maps it. */
    static void touch(int action, float x, float y) {
        CGPoint origin = CCDirector.sharedDirector().convertToGL(CGPoint.ccp(0, 0));
        CGPoint unit = CCDirector.sharedDirector().convertToGL(CGPoint.ccp(1, 1));
        float glX = x * MainActivity.scaleFactor + MainActivity.dx, glY = y * MainActivity.scaleFactor + MainActivity.dy;
        MotionEvent e = MotionEvent.obtain(0, 0, action, (glX - origin.x) / (unit.x - origin.x), (glY - origin.y) / (unit.y - origin.y), 0);
        app._glSurfaceView.dispatchTouchEvent(e);
        e.recycle();
    }

    static void tap(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
    }

    /** The Back key, as the system hands it to the activity. */
    static void pressBack() {
        app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    static MenuScene menu() {
        return (MenuScene) SceneManager.sharedManager().scenes.get(0);
    }

    static GameLayer game() {
        return ((GameScene) SceneManager.sharedManager().scenes.get(1)).gameLayer;
    }

    static String alertTitle() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null || !dialog.isShowing() ? "" : String.valueOf(shadowOf(dialog).getTitle());
    }
}
