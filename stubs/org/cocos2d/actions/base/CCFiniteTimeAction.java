// Stand-in for cocos2d-android: an action with a duration; update(t) gets t from 0 to exactly 1.
package org.cocos2d.actions.base;

public abstract class CCFiniteTimeAction extends CCAction {
    protected final float duration;
    private float elapsed;
    private boolean done;

    protected CCFiniteTimeAction(float duration) { this.duration = duration; }

    @Override
    public synchronized void start(org.cocos2d.nodes.CCNode node) {
        super.start(node);
        elapsed = 0;
        done = false;
    }

    @Override
    public synchronized boolean isDone() { return done; }

    /**
     * Unlike cocos2d-android's void step, returns the time past the end (-1 while running) for
     * CCSequence.
     */
    @Override
    public float step(float dt) {
        float t, left;
        synchronized (this) {
            if (done) return dt;
            elapsed += dt;
            done = elapsed >= duration;
            t = done ? 1 : elapsed / duration;
            left = done ? elapsed - duration : -1;
        }
        update(t);
        return left;
    }

    protected void update(float t) {}
}
