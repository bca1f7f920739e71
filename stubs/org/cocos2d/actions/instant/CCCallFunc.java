// Stand-in for cocos2d-android: calls a public no-argument method of a target by name, once.
package org.cocos2d.actions.instant;

import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.cocos2d.actions.base.CCFiniteTimeAction;

public class CCCallFunc extends CCFiniteTimeAction {
    private final Object callee;
    private final String method;

    private CCCallFunc(Object callee, String method) {
        super(0);
        this.callee = callee;
        this.method = method;
    }

    public static CCCallFunc action(Object target, String method) { return new CCCallFunc(target, method); }

    @Override
    protected void update(float t) {
        try {
            Method m = callee.getClass().getMethod(method);
            m.setAccessible(true);
            m.invoke(callee);
        } catch (InvocationTargetException e) {
            Log.e("CCCallFunc", method + " failed", e.getCause());
        } catch (ReflectiveOperationException e) {
            Log.e("CCCallFunc", method + " not callable", e);
        }
    }
}
