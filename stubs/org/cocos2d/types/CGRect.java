// Stand-in for cocos2d-android: a rectangle (origin bottom left, edges inclusive).
package org.cocos2d.types;

public class CGRect {
    public final CGPoint origin;
    public final CGSize size;

    private CGRect(float x, float y, float w, float h) { origin = CGPoint.ccp(x, y); size = CGSize.make(w, h); }

    public static CGRect make(float x, float y, float w, float h) { return new CGRect(x, y, w, h); }

    /**
     * Points on the right and top edges count as inside here, unlike cocos2d-android, which leaves
     * them out.
     */
    public static boolean containsPoint(CGRect r, CGPoint p) {
        return p.x >= r.origin.x && p.x <= r.origin.x + r.size.width
            && p.y >= r.origin.y && p.y <= r.origin.y + r.size.height;
    }

    @Override public String toString() { return "{" + origin + ", " + size + "}"; }
}
