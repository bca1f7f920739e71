// Stand-in for cocos2d-android: default font settings for font menu items.
package org.cocos2d.menus;

public class CCMenuItemFont {
    private static volatile String fontName = "";
    private static volatile int fontSize = 32;

    public static void setFontName(String name) { fontName = name; }

    public static void setFontSize(int size) { fontSize = size; }
}
