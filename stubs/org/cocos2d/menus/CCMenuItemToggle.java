// Stand-in for cocos2d-android: a menu item cycling through sub-items on each activation.
package org.cocos2d.menus;

import org.cocos2d.types.CGSize;

public class CCMenuItemToggle extends CCMenuItem {
    private final CCMenuItem[] items;
    private volatile int selected;

    private CCMenuItemToggle(Object target, String selector, CCMenuItem[] items) {
        super(target, selector);
        // Sub-items never become children here; the library shows the selected one as its child.
        this.items = items;
    }

    public static CCMenuItemToggle item(Object target, String selector, CCMenuItem... items) {
        return new CCMenuItemToggle(target, selector, items);
    }

    public void setSelectedIndex(int i) { selected = i; }

    public int selectedIndex() { return selected; }

    @Override
    public CGSize getContentSize() { return items[selected].getContentSize(); }

    @Override
    public void activate() {
        synchronized (this) { selected = (selected + 1) % items.length; }
        super.activate();
    }
}
