// Stand-in for cocos2d-android: moves a node linearly by a delta.
package org.cocos2d.actions.interval;

import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CGPoint;

public class CCMoveBy extends CCMoveTo {
    private final float dx, dy;

    private CCMoveBy(float d, CGPoint delta) {
        super(d, null);
        dx = delta.x;
        dy = delta.y;
    }

    public static CCMoveBy action(float d, CGPoint delta) { return new CCMoveBy(d, delta); }

    @Override
    public synchronized void start(CCNode node) {
        super.start(node);
        CGPoint p = node.getPosition();
        endX = p.x + dx;
        endY = p.y + dy;
    }
}
