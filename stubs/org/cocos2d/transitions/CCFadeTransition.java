// Stand-in for cocos2d-android: a fade transition; the director switches to its scene at once.
package org.cocos2d.transitions;

import org.cocos2d.layers.CCScene;

public class CCFadeTransition extends CCScene {
    private final CCScene inScene;

    private CCFadeTransition(CCScene scene) { inScene = scene; }

    public static CCFadeTransition transition(float duration, CCScene scene) { return new CCFadeTransition(scene); }

    public CCScene getInScene() { return inScene; }
}
