// Stand-in for cocos2d-android: shows one of several layers at a time.
package org.cocos2d.layers;

public class CCMultiplexLayer extends CCLayer {
    public volatile int enabledLayer;
    private final CCLayer[] layers;
    private final Object switchLock = new Object();

    private CCMultiplexLayer(CCLayer[] layers) {
        this.layers = layers;
        addChild(layers[0]);
    }

    public static CCMultiplexLayer node(CCLayer... layers) { return new CCMultiplexLayer(layers); }

    public void switchTo(int n) {
        synchronized (switchLock) {
            // Actions keep running; the library's removal with cleanup stops them.
            removeChild(layers[enabledLayer]);
            enabledLayer = n;
            addChild(layers[n]);
        }
    }
}
