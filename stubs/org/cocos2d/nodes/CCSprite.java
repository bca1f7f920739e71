// Stand-in for cocos2d-android: a sprite (a texture rect; nothing is drawn).
package org.cocos2d.nodes;

import org.cocos2d.opengl.CCTexture2D;
import org.cocos2d.types.CGRect;
import org.cocos2d.types.CGSize;
import org.cocos2d.types.ccColor3B;

public class CCSprite extends CCNode {
    private CGRect rect;
    private ccColor3B color = ccColor3B.ccc3(255, 255, 255);

    protected CCSprite(CGRect rect) {
        setAnchorPoint(0.5f, 0.5f);
        setTextureRect(rect);
    }

    /**
     * The sheet and texture are ignored and only the rect is kept, unlike the library.
     */
    public static CCSprite sprite(CCSpriteSheet sheet, CGRect rect) { return new CCSprite(rect); }

    public static CCSprite sprite(CCTexture2D texture, CGRect rect) { return new CCSprite(rect); }

    protected synchronized void setTextureRect(CGRect r) {
        rect = CGRect.make(r.origin.x, r.origin.y, r.size.width, r.size.height);
    }

    public synchronized CGRect getTextureRect() {
        return CGRect.make(rect.origin.x, rect.origin.y, rect.size.width, rect.size.height);
    }

    @Override
    public CGSize getContentSize() { return getTextureRect().size; }

    /**
     * Stored only; nothing is tinted.
     */
    public synchronized void setColor(ccColor3B c) { color = c; }
}
