// Stand-in for cocos2d-android: an RGB colour.
package org.cocos2d.types;

public class ccColor3B {
    public static final ccColor3B ccGREEN = ccc3(0, 255, 0);
    public static final ccColor3B ccORANGE = ccc3(255, 127, 0);
    public static final ccColor3B ccRED = ccc3(255, 0, 0);

    public final int r, g, b;

    private ccColor3B(int r, int g, int b) { this.r = r; this.g = g; this.b = b; }

    public static ccColor3B ccc3(int r, int g, int b) { return new ccColor3B(r, g, b); }

    @Override public String toString() { return "rgb(" + r + ", " + g + ", " + b + ")"; }
}
