// Stand-in for cocos2d-android: moves a node linearly to a position.
package org.cocos2d.actions.interval;

import org.cocos2d.actions.base.CCFiniteTimeAction;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CGPoint;

public class CCMoveTo extends CCFiniteTimeAction {
    protected float endX, endY;
    private float startX, startY;

    protected CCMoveTo(float d, CGPoint p) {
        super(d);
        if (p != null) { endX = p.x; endY = p.y; }
    }

    public static CCMoveTo action(float d, CGPoint p) { return new CCMoveTo(d, p); }

    @Override
    public synchronized void start(CCNode node) {
        super.start(node);
        CGPoint p = node.getPosition();
        startX = p.x;
        startY = p.y;
    }

    @Override
    protected void update(float t) {
        getTarget().setPosition(t >= 1 ? endX : startX + (endX - startX) * t, t >= 1 ? endY : startY + (endY - startY) * t);
    }
}
