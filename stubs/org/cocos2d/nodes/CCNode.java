// Stand-in for cocos2d-android: scene-graph node (z-ordered children, transform values, actions).
package org.cocos2d.nodes;

import java.util.ArrayList;
import java.util.List;

import org.cocos2d.actions.base.CCAction;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;

public class CCNode {
    private final List<CCNode> children = new ArrayList<>();
    private volatile CCNode parent;
    private int zOrder;
    private float x, y, rotation, scale = 1, anchorX, anchorY;
    private boolean visible = true;
    private volatile boolean running;

    public void addChild(CCNode child) { addChild(child, 0); }

    public void addChild(CCNode child, int z) {
        synchronized (this) {
            if (child.parent == this) return;
            child.parent = this;
            insert(child, z);
        }
        if (running) child.onEnter();
    }

    public void reorderChild(CCNode child, int z) {
        synchronized (this) {
            if (child.parent != this) return;
            children.remove(child);
            insert(child, z);
        }
    }

    /**
     * Never stops the child's actions, unlike the library's removal with cleanup.
     */
    public void removeChild(CCNode child) {
        synchronized (this) {
            if (child.parent != this) return;
            children.remove(child);
            child.parent = null;
        }
        if (child.running) child.onExit();
    }

    private void insert(CCNode child, int z) {
        child.zOrder = z;
        int i = 0;
        while (i < children.size() && children.get(i).zOrder <= z) i++;
        children.add(i, child);
    }

    public synchronized List<CCNode> getChildren() { return new ArrayList<>(children); }

    public CCNode getParent() { return parent; }

    public boolean isRunning() { return running; }

    public void onEnter() {
        running = true;
        for (CCNode c : getChildren()) c.onEnter();
    }

    /**
     * Actions keep stepping after exit; the library pauses a node's actions and schedule here.
     */
    public void onExit() {
        for (CCNode c : getChildren()) c.onExit();
        running = false;
    }

    public synchronized void setPosition(float px, float py) { x = px; y = py; }

    public void setPosition(CGPoint p) { setPosition(p.x, p.y); }

    public synchronized CGPoint getPosition() { return CGPoint.ccp(x, y); }

    public synchronized void setRotation(float r) { rotation = r; }

    public synchronized float getRotation() { return rotation; }

    public synchronized void setScale(float s) { scale = s; }

    public synchronized float getScale() { return scale; }

    public synchronized void setVisible(boolean v) { visible = v; }

    public synchronized boolean getVisible() { return visible; }

    public synchronized void setAnchorPoint(float ax, float ay) { anchorX = ax; anchorY = ay; }

    public synchronized CGPoint getAnchorPoint() { return CGPoint.ccp(anchorX, anchorY); }

    /**
     * Base nodes have no settable size here; the library keeps one set through setContentSize.
     */
    public CGSize getContentSize() { return CGSize.make(0, 0); }

    /** World position of this node's bottom-left corner (rotation and scale ignored). */
    public CGPoint getWorldOrigin() {
        CCNode p = parent;
        CGPoint o = p == null ? CGPoint.ccp(0, 0) : p.getWorldOrigin();
        CGPoint pos = getPosition(), a = getAnchorPoint();
        CGSize s = getContentSize();
        return CGPoint.ccp(o.x + pos.x - a.x * s.width, o.y + pos.y - a.y * s.height);
    }

    public void runAction(CCAction action) {
        action.start(this);
        CCDirector.sharedDirector().addAction(action);
    }

    public void stopAllActions() { CCDirector.sharedDirector().removeActions(this); }
}
