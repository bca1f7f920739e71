// Stand-in for cocos2d-android: scales a node linearly to a factor.
package org.cocos2d.actions.interval;

import org.cocos2d.actions.base.CCFiniteTimeAction;
import org.cocos2d.nodes.CCNode;

public class CCScaleTo extends CCFiniteTimeAction {
    private final float end;
    private float begin;

    private CCScaleTo(float d, float s) { super(d); end = s; }

    public static CCScaleTo action(float d, float s) { return new CCScaleTo(d, s); }

    @Override
    public synchronized void start(CCNode node) {
        super.start(node);
        begin = node.getScale();
    }

    @Override
    protected void update(float t) { getTarget().setScale(t >= 1 ? end : begin + (end - begin) * t); }
}
