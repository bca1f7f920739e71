// Stand-in for cocos2d-android: a text label; its texture rect is the measured text size or the given dimensions.
package org.cocos2d.nodes;

import android.graphics.Paint;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

import org.cocos2d.types.CGRect;
import org.cocos2d.types.CGSize;

public class CCLabel extends CCSprite {
    public enum TextAlignment { LEFT, CENTER, RIGHT }

    private static final Map<String, Typeface> fonts = new HashMap<>();
    private final CGSize dimensions;
    private final String font;
    private final float fontSize;
    private String text;

    private CCLabel(String text, CGSize dimensions, String font, float size) {
        super(CGRect.make(0, 0, 0, 0));
        this.dimensions = dimensions;
        this.font = font;
        this.fontSize = size;
        setString(text);
    }

    public static CCLabel makeLabel(String text, String font, float size) {
        return new CCLabel(text, null, font, size);
    }

    /**
     * Alignment is ignored here; the library uses it to place text within the dimensions.
     */
    public static CCLabel makeLabel(String text, CGSize dimensions, TextAlignment alignment, String font, float size) {
        return new CCLabel(text, dimensions, font, size);
    }

    public synchronized void setString(String s) {
        text = s;
        if (dimensions != null) {
            setTextureRect(CGRect.make(0, 0, dimensions.width, dimensions.height));
            return;
        }
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setTypeface(typeface(font));
        p.setTextSize(fontSize);
        Paint.FontMetrics fm = p.getFontMetrics();
        float h = (float) Math.ceil(fm.descent - fm.ascent);
        setTextureRect(CGRect.make(0, 0, (float) Math.ceil(p.measureText(s)), h > 0 ? h : fontSize));
    }

    public synchronized String getString() { return text; }

    private static synchronized Typeface typeface(String font) {
        Typeface t = fonts.get(font);
        if (t == null) {
            try {
                t = Typeface.createFromAsset(CCDirector.sharedDirector().getActivity().getAssets(), font);
            } catch (RuntimeException e) {
                t = Typeface.DEFAULT;
            }
            fonts.put(font, t);
        }
        return t;
    }
}
