// Stand-in for cocos2d-android: a sprite sheet node over one texture asset.
package org.cocos2d.nodes;

import java.io.IOException;
import java.io.InputStream;

import org.cocos2d.opengl.CCTexture2D;
import org.cocos2d.opengl.CCTextureAtlas;

public class CCSpriteSheet extends CCNode {
    private final CCTextureAtlas atlas;

    private CCSpriteSheet(CCTexture2D texture) { atlas = new CCTextureAtlas(texture); }

    public static CCSpriteSheet spriteSheet(String assetName) {
        try (InputStream in = CCDirector.sharedDirector().getActivity().getAssets().open(assetName)) {
            // Asset bytes are never read; the library loads them into the texture.
            return new CCSpriteSheet(new CCTexture2D());
        } catch (IOException e) {
            throw new IllegalStateException("cannot open texture asset " + assetName, e);
        }
    }

    public CCTexture2D getTexture() { return atlas.getTexture(); }

    public CCTextureAtlas getTextureAtlas() { return atlas; }
}
