// Stand-in for cocos2d-android: the game view, a plain View that queues its touches for the director thread.
package org.cocos2d.opengl;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import org.cocos2d.nodes.CCDirector;

public class CCGLSurfaceView extends View {
    public CCGLSurfaceView(Context context) { super(context); }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        CCDirector.sharedDirector().queueTouch(event);
        return true;
    }
}
