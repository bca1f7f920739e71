// Stand-in for cocos2d-android: base of actions, advanced by the director thread.
package org.cocos2d.actions.base;

import org.cocos2d.nodes.CCNode;

public abstract class CCAction {
    private volatile CCNode target;

    /** Binds the action to its node and takes the node's current values as start values. */
    public void start(CCNode node) { target = node; }

    public CCNode getTarget() { return target; }

    public abstract boolean isDone();

    /** Advances by dt seconds; returns the time left over after the action ended, or a negative value. */
    public abstract float step(float dt);
}
