// Stand-in for cocos2d-android: touch dispatch to targeted (by priority) and standard layer delegates.
package org.cocos2d.events;

import android.util.Log;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

import org.cocos2d.layers.CCLayer;

public class CCTouchDispatcher {
    private static final CCTouchDispatcher shared = new CCTouchDispatcher();

    private static final class Handler {
        final CCLayer delegate;
        final int priority;
        final boolean swallows;

        Handler(CCLayer d, int p, boolean s) { delegate = d; priority = p; swallows = s; }
    }

    private final List<Handler> targeted = new ArrayList<>();
    private final List<CCLayer> standard = new ArrayList<>();
    // Touch in progress (touched only by the director thread).
    private final List<Handler> claimed = new ArrayList<>();
    private boolean swallowed;

    public static CCTouchDispatcher sharedDispatcher() { return shared; }

    /** Lower priority is asked first; among equal priorities the one added last is asked first. */
    public synchronized void addTargetedDelegate(CCLayer delegate, int priority, boolean swallows) {
        targeted.removeIf(h -> h.delegate == delegate);
        int i = 0;
        while (i < targeted.size() && targeted.get(i).priority < priority) i++;
        targeted.add(i, new Handler(delegate, priority, swallows));
    }

    public synchronized void addStandardDelegate(CCLayer delegate) {
        if (!standard.contains(delegate)) standard.add(delegate);
    }

    public synchronized void removeStandardDelegate(CCLayer delegate) { standard.remove(delegate); }

    public synchronized void removeDelegate(CCLayer delegate) {
        targeted.removeIf(h -> h.delegate == delegate);
        standard.remove(delegate);
    }

    private synchronized List<Handler> targetedSnapshot() { return new ArrayList<>(targeted); }

    private synchronized List<CCLayer> standardSnapshot() { return new ArrayList<>(standard); }

    private synchronized boolean registered(Handler h) { return targeted.contains(h); }

    /** Called on the director thread for each queued MotionEvent. */
    public void dispatch(MotionEvent e) {
        int kind;
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: kind = 0; break;
            case MotionEvent.ACTION_MOVE: kind = 1; break;
            case MotionEvent.ACTION_UP: case MotionEvent.ACTION_CANCEL: kind = 2; break;
            default: return;
        }
        if (kind == 0) {
            claimed.clear();
            swallowed = false;
            for (Handler h : targetedSnapshot()) {
                if (call(h.delegate, 0, e)) {
                    claimed.add(h);
                    if (h.swallows) { swallowed = true; break; }
                }
            }
        } else {
            for (Handler h : new ArrayList<>(claimed)) if (registered(h)) call(h.delegate, kind, e);
        }
        if (!swallowed) for (CCLayer l : standardSnapshot()) call(l, kind, e);
        if (kind == 2) { claimed.clear(); swallowed = false; }
    }

    private static boolean call(CCLayer l, int kind, MotionEvent e) {
        try {
            return kind == 0 ? l.ccTouchesBegan(e) : kind == 1 ? l.ccTouchesMoved(e) : l.ccTouchesEnded(e);
        } catch (Throwable t) {
            Log.e("CCTouchDispatcher", "touch handler failed", t);
            return false;
        }
    }
}
