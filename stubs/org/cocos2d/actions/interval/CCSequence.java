// Stand-in for cocos2d-android: runs its actions one after another, each starting when the previous ends.
package org.cocos2d.actions.interval;

import org.cocos2d.actions.base.CCFiniteTimeAction;
import org.cocos2d.nodes.CCNode;

public class CCSequence extends CCFiniteTimeAction {
    private final CCFiniteTimeAction[] actions;
    private int current;
    private boolean started;

    private CCSequence(CCFiniteTimeAction[] actions) {
        // Unlike cocos2d-android, where a sequence lasts the sum of its actions' durations,
        // duration here is 0; isDone and step go by the index instead.
        super(0);
        this.actions = actions;
    }

    public static CCSequence actions(CCFiniteTimeAction first, CCFiniteTimeAction... rest) {
        CCFiniteTimeAction[] all = new CCFiniteTimeAction[rest.length + 1];
        all[0] = first;
        System.arraycopy(rest, 0, all, 1, rest.length);
        return new CCSequence(all);
    }

    @Override
    public synchronized void start(CCNode node) {
        super.start(node);
        current = 0;
        actions[0].start(node);
        started = true;
    }

    @Override
    public synchronized boolean isDone() { return current >= actions.length; }

    @Override
    public float step(float dt) {
        while (true) {
            CCFiniteTimeAction a;
            synchronized (this) {
                if (current >= actions.length) return dt;
                a = actions[current];
                if (!started) { a.start(getTarget()); started = true; }
            }
            float left = a.step(dt);
            if (left < 0) return -1;
            synchronized (this) {
                if (current >= actions.length || actions[current] != a) return -1;
                current++;
                started = false;
            }
            dt = left;
        }
    }
}
