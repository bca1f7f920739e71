// Stand-in for cocos2d-android: the director and its own "GL" thread (tasks, touches, scenes, actions).
package org.cocos2d.nodes;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.cocos2d.actions.base.CCAction;
import org.cocos2d.events.CCTouchDispatcher;
import org.cocos2d.layers.CCScene;
import org.cocos2d.transitions.CCFadeTransition;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;

public class CCDirector {
    private static final String TAG = "CCDirector";
    private static CCDirector shared;

    private final List<Runnable> tasks = new ArrayList<>();
    private final List<MotionEvent> touches = new ArrayList<>();
    private final List<CCAction> actions = new ArrayList<>();
    private final Thread thread;
    private volatile View view;
    private volatile boolean paused, ended;
    private volatile long intervalNanos = 1_000_000_000L / 60;
    private volatile float screenW, screenH;
    private CCScene runningScene, pendingScene;

    public static synchronized CCDirector sharedDirector() {
        if (shared == null) shared = new CCDirector();
        return shared;
    }

    private CCDirector() {
        // Frames are timed by this sleeping thread and nothing is drawn, whereas the library runs
        // its frames on the GL renderer.
        thread = new Thread(this::loop, "cocos2d GL thread");
        thread.setDaemon(true);
        thread.start();
    }

    public void attachInView(View v) { view = v; }

    public Activity getActivity() { return (Activity) view.getContext(); }

    /**
     * Ignored: no frame rate is shown, unlike the library.
     */
    public void setDisplayFPS(boolean show) {}

    public void setAnimationInterval(double seconds) { intervalNanos = (long) (seconds * 1e9); }

    /**
     * Ignored here; the library changes the display orientation.
     */
    public void setDeviceOrientation(int orientation) {}

    public CGSize displaySize() {
        View v = view;
        if (v.getWidth() > 0 && v.getHeight() > 0) return CGSize.make(v.getWidth(), v.getHeight());
        DisplayMetrics m = v.getContext().getResources().getDisplayMetrics();
        return CGSize.make(m.widthPixels, m.heightPixels);
    }

    public void setScreenSize(float w, float h) { screenW = w; screenH = h; }

    /** View pixel (origin top left) to GL point (origin bottom left). */
    public CGPoint convertToGL(CGPoint p) {
        CGSize d = displaySize();
        float w = screenW > 0 ? screenW : d.width, h = screenH > 0 ? screenH : d.height;
        return CGPoint.ccp(p.x * w / d.width, h - p.y * h / d.height);
    }

    public synchronized void runWithScene(CCScene scene) { pendingScene = scene; }

    public synchronized void replaceScene(CCScene scene) { pendingScene = scene; }

    public void onPause() { paused = true; }

    public void onResume() { paused = false; }

    public void end() {
        ended = true;
        thread.interrupt();
        synchronized (CCDirector.class) { if (shared == this) shared = null; }
    }

    public void queueTask(Runnable r) { synchronized (tasks) { tasks.add(r); } }

    public void queueTouch(MotionEvent e) { synchronized (touches) { touches.add(MotionEvent.obtain(e)); } }

    void addAction(CCAction a) { synchronized (actions) { actions.add(a); } }

    void removeActions(CCNode node) {
        synchronized (actions) { actions.removeIf(a -> a.getTarget() == node); }
    }

    private void loop() {
        long last = System.nanoTime();
        while (!ended) {
            try {
                Thread.sleep(intervalNanos / 1_000_000, (int) (intervalNanos % 1_000_000));
            } catch (InterruptedException e) {
                continue;
            }
            List<Runnable> ts;
            synchronized (tasks) { ts = new ArrayList<>(tasks); tasks.clear(); }
            for (Runnable r : ts) guard(r);
            List<MotionEvent> es;
            synchronized (touches) { es = new ArrayList<>(touches); touches.clear(); }
            for (MotionEvent e : es) {
                guard(() -> CCTouchDispatcher.sharedDispatcher().dispatch(e));
                e.recycle();
            }
            guard(this::applyScene);
            long now = System.nanoTime();
            float dt = (now - last) / 1e9f;
            last = now;
            if (!paused) stepActions(dt);
        }
    }

    private void applyScene() {
        CCScene next, old;
        synchronized (this) {
            next = pendingScene;
            if (next == null) return;
            pendingScene = null;
            // A fade transition is skipped and its scene starts at once, whereas the library fades
            // over the given duration.
            if (next instanceof CCFadeTransition) next = ((CCFadeTransition) next).getInScene();
            old = runningScene;
            runningScene = next;
        }
        if (old != null) old.onExit();
        next.onEnter();
    }

    private void stepActions(float dt) {
        CCAction[] snapshot;
        synchronized (actions) { snapshot = actions.toArray(new CCAction[0]); }
        for (CCAction a : snapshot) {
            synchronized (actions) { if (!actions.contains(a)) continue; }
            boolean done = true;
            try {
                a.step(dt);
                done = a.isDone();
            } catch (Throwable t) {
                Log.e(TAG, "action failed", t);
            }
            if (done) synchronized (actions) { actions.remove(a); }
        }
    }

    private static void guard(Runnable r) {
        try {
            r.run();
        } catch (Throwable t) {
            Log.e(TAG, "task failed", t);
        }
    }
}
