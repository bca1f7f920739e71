// Stand-in for cocos2d-android: a menu; while running and touch-enabled, a swallowing targeted delegate (-128).
package org.cocos2d.menus;

import android.view.MotionEvent;

import org.cocos2d.events.CCTouchDispatcher;
import org.cocos2d.layers.CCLayer;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;
import org.cocos2d.types.CGSize;

public class CCMenu extends CCLayer {
    /** GL points per node unit. */
    private static final float GL_SCALE = 2;
    private CCMenuItem selected;

    private CCMenu(CCMenuItem[] items) {
        isTouchEnabled_ = true;
        for (CCMenuItem i : items) addChild(i);
    }

    public static CCMenu menu(CCMenuItem... items) { return new CCMenu(items); }

    @Override
    protected void registerWithTouchDispatcher() {
        CCTouchDispatcher.sharedDispatcher().addTargetedDelegate(this, -128, true);
    }

    @Override
    protected void unregisterWithTouchDispatcher() { CCTouchDispatcher.sharedDispatcher().removeDelegate(this); }

    /**
     * Boxes here ignore rotation and scale; the library tests touches in each item's transformed
     * space.
     */
    private CCMenuItem itemAt(MotionEvent e) {
        for (CCNode n = this; n != null; n = n.getParent()) if (!n.getVisible()) return null;
        CGPoint p = CCDirector.sharedDirector().convertToGL(CGPoint.ccp(e.getX(), e.getY()));
        p = CGPoint.ccp(p.x / GL_SCALE, p.y / GL_SCALE);
        for (CCNode n : getChildren()) {
            if (!(n instanceof CCMenuItem) || !n.getVisible() || !((CCMenuItem) n).isEnabled()) continue;
            CGPoint o = n.getWorldOrigin();
            CGSize s = n.getContentSize();
            if (CGRect.containsPoint(CGRect.make(o.x, o.y, s.width, s.height), p)) return (CCMenuItem) n;
        }
        return null;
    }

    @Override
    public boolean ccTouchesBegan(MotionEvent e) {
        selected = itemAt(e);
        return selected != null;
    }

    /**
     * Does nothing here; the library re-selects the item under the moving touch.
     */
    @Override
    public boolean ccTouchesMoved(MotionEvent e) { return true; }

    @Override
    public boolean ccTouchesEnded(MotionEvent e) {
        CCMenuItem item = itemAt(e);
        if (item != null && item == selected) item.activate();
        selected = null;
        return true;
    }
}
