/*
 * Builds the game's main menu on a cocos2d layer: a title and five text items, each drawn over a
 * black copy of itself shifted 3 units down and left. Four items call methods on the owning
 * MenuScene by name, and one calls showRules here, which asks on the UI thread whether to open the
 * rules web page. The scene field must be set before initMenu runs, because each item captures it
 * when created.
 */
package com.evnorix.android.prsi;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import org.cocos2d.layers.CCLayer;
import org.cocos2d.menus.CCMenu;
import org.cocos2d.menus.CCMenuItemFont;
import org.cocos2d.menus.CCMenuItemLabel;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCLabel;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.ccColor3B;

public  class MainMenuLayer extends CCLayer {

    /**
     * Receives the scene-switching callbacks; read only inside initMenu.
     */
    public MenuScene scene;

    public void initMenu() {
        // These static settings configure CCMenuItemFont; the items below are CCMenuItemLabel
        // built from CCLabel, which take font and size directly.
        CCMenuItemFont.setFontName("markerfeltnormal.ttf");
        CCMenuItemFont.setFontSize(30);

        CCLabel title = CCLabel.makeLabel(MainActivity.activity.getString(R.string.Main_Menu),
                "markerfeltnormal.ttf", 18);

        CCLabel title_shadow = CCLabel.makeLabel(MainActivity.activity.getString(R.string.Main_Menu),
                "markerfeltnormal.ttf", 18);


        // Black copy placed behind the title (z 1 under 2) and offset 3 to the lower left as a
        // drop shadow.
        title_shadow.setColor(ccColor3B.ccc3(0,0,0));

        title.setPosition(CGPoint.ccp(240, 265));
        title.setColor(ccColor3B.ccc3(200, 200, 200));
        title_shadow.setPosition(CGPoint.ccp(237, 262));

        addChild(title, 2);
        addChild(title_shadow, 1);

        // The selector string must match the name of a method on MenuScene, which is invoked with
        // the tapped item.
        CCMenuItemLabel newGame = CCMenuItemLabel.item(CCLabel.makeLabel(MainActivity.activity.getString(R.string.Play_Prsi),
                "markerfeltnormal.ttf", 30), scene, "switchToNewGame");
        newGame.setPosition(CGPoint.ccp(0, 80));

        CCLabel newGame_shadow = CCLabel.makeLabel(MainActivity.activity.getString(R.string.Play_Prsi),
                "markerfeltnormal.ttf", 30);
        newGame_shadow.setColor(ccColor3B.ccc3(0,0,0));
        // The shadow is a child of the item, so it is placed in the item's own space: half the
        // label size centres it on the label, -3 shifts it down-left, and z -1 draws it behind.
        newGame_shadow.setPosition(CGPoint.ccp(newGame_shadow.getTextureRect().size.width/2 - 3,
                newGame_shadow.getTextureRect().size.height/2 - 3));
        newGame.addChild(newGame_shadow, -1);

        CCMenuItemLabel highScore = CCMenuItemLabel.item(CCLabel.makeLabel(MainActivity.activity.getString(R.string.Records),
                "markerfeltnormal.ttf", 30), scene, "switchToHighScore");
        highScore.setPosition(CGPoint.ccp(0, 40));

        CCLabel highScore_shadow = CCLabel.makeLabel(MainActivity.activity.getString(R.string.Records),
                "markerfeltnormal.ttf", 30);
        highScore_shadow.setColor(ccColor3B.ccc3(0,0,0));
        highScore_shadow.setPosition(highScore_shadow.getTextureRect().size.width/2 - 3,
                highScore_shadow.getTextureRect().size.height/2 - 3);
        highScore.addChild(highScore_shadow, -1);

        CCMenuItemLabel settings = CCMenuItemLabel.item(CCLabel.makeLabel(MainActivity.activity.getString(R.string.Preferences),
                "markerfeltnormal.ttf", 30), scene, "switchToPreferences");
        settings.setPosition(0, 0);

        CCLabel settings_shadow = CCLabel.makeLabel(MainActivity.activity.getString(R.string.Preferences),
                "markerfeltnormal.ttf", 30);
        settings_shadow.setColor(ccColor3B.ccc3(0,0,0));
        settings_shadow.setPosition(settings_shadow.getTextureRect().size.width/2 - 3,
                settings_shadow.getTextureRect().size.height/2 - 3);
        settings.addChild(settings_shadow, -1);

        CCMenuItemLabel showRules = CCMenuItemLabel.item(CCLabel.makeLabel(MainActivity.activity.getString(R.string.Rules),
                "markerfeltnormal.ttf", 30), this, "showRules");
        showRules.setPosition(0, -40);

        CCLabel showRules_shadow = CCLabel.makeLabel(MainActivity.activity.getString(R.string.Rules),
                "markerfeltnormal.ttf", 30);
        showRules_shadow.setColor(ccColor3B.ccc3(0,0,0));
        showRules_shadow.setPosition(showRules_shadow.getTextureRect().size.width/2 - 3,
                showRules_shadow.getTextureRect().size.height/2 - 3);
        showRules.addChild(showRules_shadow, -1);

        CCMenuItemLabel credits = CCMenuItemLabel.item(CCLabel.makeLabel(MainActivity.activity.getString(R.string.Credits),
                "markerfeltnormal.ttf", 30), scene, "switchToCredits");
        credits.setPosition(0, -80);

        CCLabel credits_shadow = CCLabel.makeLabel(MainActivity.activity.getString(R.string.Credits),
                "markerfeltnormal.ttf", 30);
        credits_shadow.setColor(ccColor3B.ccc3(0,0,0));
        credits_shadow.setPosition(credits_shadow.getTextureRect().size.width/2 - 3,
                credits_shadow.getTextureRect().size.height/2 - 3);
        credits.addChild(credits_shadow, -1);

        // Items are offset from the menu's centre at 240,145, giving rows at y 225, 185, 145, 105
        // and 65 in the layer.
        CCMenu menu_main = CCMenu.menu(newGame, highScore, settings, showRules, credits);
        menu_main.setPosition(240, 145);
        addChild(menu_main, 1);
    }

    public void showRules(Object sender) {
        // The dialog is built on the Android UI thread via runOnUiThread, as Android views
        // require.
        CCDirector.sharedDirector().getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(CCDirector.sharedDirector().getActivity());
                builder.setTitle("");
                builder.setMessage(MainActivity.activity.getString(R.string.alert_message));
                builder.setIcon(android.R.drawable.ic_dialog_alert);
                builder.setPositiveButton(
                  MainActivity.activity.getString(R.string.Yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Yes opens the rules URL in whatever app handles ACTION_VIEW, then
                        // dismisses the dialog.
                        Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(MainActivity.activity.getString(R.string.rules_url)));
                        MainActivity.activity.startActivity(intent);
                        dialogInterface.cancel();
                    }
                });

                builder.setNegativeButton(MainActivity.activity.getString(R.string.No), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.cancel();
                    }
                });

                builder.show();
            }
        });

        // Logged as soon as the item is tapped, before the dialog appears and whatever the answer.
        PrsiApplication.instance().logEvent("RULES");
    }

    @Override
    public void onEnter() {
        super.onEnter();

        // Hides the name field each time this layer enters; GONE also removes it from layout.
        if (MainActivity.activity.editText != null) MainActivity.activity.editText.setVisibility(View.GONE);
    }
}
