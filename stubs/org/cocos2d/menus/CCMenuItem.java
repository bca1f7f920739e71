// Stand-in for cocos2d-android: base of menu items (anchor at centre, enabled flag, selector call).
package org.cocos2d.menus;

import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.cocos2d.nodes.CCNode;

public abstract class CCMenuItem extends CCNode {
    protected final Object target;
    protected final String selector;
    private volatile boolean enabled = true;

    protected CCMenuItem(Object target, String selector) {
        this.target = target;
        this.selector = selector;
        setAnchorPoint(0.5f, 0.5f);
    }

    public void setIsEnabled(boolean e) { enabled = e; }

    public boolean isEnabled() { return enabled; }

    /**
     * Runs even when disabled, unlike the library's activate.
     */
    public void activate() {
        if (target == null || selector == null) return;
        try {
            for (Method m : target.getClass().getMethods()) {
                // Any public one-parameter method of that name matches; the library requires an
                // Object parameter.
                if (m.getName().equals(selector) && m.getParameterCount() == 1) {
                    m.setAccessible(true);
                    m.invoke(target, this);
                    return;
                }
            }
            throw new NoSuchMethodException(target.getClass().getName() + "." + selector + "(Object)");
        } catch (InvocationTargetException e) {
            Log.e("CCMenuItem", "selector " + selector + " failed", e.getCause());
        } catch (ReflectiveOperationException e) {
            Log.e("CCMenuItem", "selector " + selector + " not callable", e);
        }
    }
}
