// Stand-in for cocos2d-android: a menu item showing a label; its size is the label's.
package org.cocos2d.menus;

import org.cocos2d.nodes.CCLabel;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;

/**
 * Disabling leaves the label's colour alone, unlike the library, which greys it.
 */
public class CCMenuItemLabel extends CCMenuItem {
    private final CCLabel label;

    protected CCMenuItemLabel(CCLabel label, Object target, String selector) {
        super(target, selector);
        this.label = label;
        CGSize s = getContentSize();
        label.setPosition(CGPoint.ccp(s.width / 2, s.height / 2));
        addChild(label);
    }

    public static CCMenuItemLabel item(CCLabel label, Object target, String selector) {
        return new CCMenuItemLabel(label, target, selector);
    }

    @Override
    public CGSize getContentSize() { return label.getTextureRect().size; }
}
