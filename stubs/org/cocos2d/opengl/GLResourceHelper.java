// Stand-in for cocos2d-android: runs tasks on the director ("GL") thread.
package org.cocos2d.opengl;

import javax.microedition.khronos.opengles.GL10;

import org.cocos2d.nodes.CCDirector;

public class GLResourceHelper {
    public interface GLResorceTask {
        void perform(GL10 gl);
    }

    private static final GLResourceHelper shared = new GLResourceHelper();

    public static GLResourceHelper sharedHelper() { return shared; }

    /**
     * Tasks receive null instead of the library's GL context.
     */
    public void perform(GLResorceTask task) { CCDirector.sharedDirector().queueTask(() -> task.perform(null)); }
}
