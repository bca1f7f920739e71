// Stand-in for cocos2d-android: a texture (no GL data).
package org.cocos2d.opengl;

import android.graphics.Bitmap;

public class CCTexture2D {
    public static int kMaxTextureSize = 1024;
    private static volatile Bitmap.Config defaultFormat = Bitmap.Config.RGB_565;

    public static void setDefaultAlphaPixelFormat(Bitmap.Config format) { defaultFormat = format; }

    public void setAntiAliasTexParameters() {}
}
