// Stand-in for cocos2d-android: the atlas holding a sprite sheet's texture.
package org.cocos2d.opengl;

public class CCTextureAtlas {
    private final CCTexture2D texture;

    public CCTextureAtlas(CCTexture2D texture) { this.texture = texture; }

    public CCTexture2D getTexture() { return texture; }
}
