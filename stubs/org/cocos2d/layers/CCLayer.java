// Stand-in for cocos2d-android: a layer; while running and touch-enabled it is a standard touch delegate.
package org.cocos2d.layers;

import android.view.MotionEvent;

import org.cocos2d.events.CCTouchDispatcher;
import org.cocos2d.nodes.CCNode;

/**
 * Content size stays zero here, unlike the library layer, which takes the window size.
 */
public class CCLayer extends CCNode {
    protected boolean isTouchEnabled_;

    public synchronized void setIsTouchEnabled(boolean enabled) {
        if (isTouchEnabled_ == enabled) return;
        isTouchEnabled_ = enabled;
        if (isRunning()) {
            if (enabled) registerWithTouchDispatcher(); else unregisterWithTouchDispatcher();
        }
    }

    protected void registerWithTouchDispatcher() { CCTouchDispatcher.sharedDispatcher().addStandardDelegate(this); }

    protected void unregisterWithTouchDispatcher() { CCTouchDispatcher.sharedDispatcher().removeStandardDelegate(this); }

    @Override
    public void onEnter() {
        super.onEnter();
        if (isTouchEnabled_) registerWithTouchDispatcher();
    }

    @Override
    public void onExit() {
        if (isTouchEnabled_) unregisterWithTouchDispatcher();
        super.onExit();
    }

    public boolean ccTouchesBegan(MotionEvent event) { return false; }

    public boolean ccTouchesMoved(MotionEvent event) { return false; }

    public boolean ccTouchesEnded(MotionEvent event) { return false; }
}
