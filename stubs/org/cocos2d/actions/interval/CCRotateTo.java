// Stand-in for cocos2d-android: rotates a node linearly to an angle.
package org.cocos2d.actions.interval;

import org.cocos2d.actions.base.CCFiniteTimeAction;
import org.cocos2d.nodes.CCNode;

public class CCRotateTo extends CCFiniteTimeAction {
    private final float end;
    private float begin;

    private CCRotateTo(float d, float angle) { super(d); end = angle; }

    public static CCRotateTo action(float d, float angle) { return new CCRotateTo(d, angle); }

    @Override
    public synchronized void start(CCNode node) {
        super.start(node);
        begin = node.getRotation();
    }

    /**
     * Unlike cocos2d-android, turns straight to end, not the shorter way.
     */
    @Override
    protected void update(float t) { getTarget().setRotation(t >= 1 ? end : begin + (end - begin) * t); }
}
