/*
 * Credits screen whose constructor lays out seven rows of text, each drawn as a main label over a
 * black copy shifted 3 points left and down to act as a drop shadow. While the layer is on stage
 * it is registered with the shared touch dispatcher. A touch that ends plays the button sound if
 * sounds are enabled, then returns to the main menu through the owning MenuScene. scene must be
 * set before the first touch arrives.
 */
package com.evnorix.android.prsi;

import android.view.MotionEvent;

import org.cocos2d.events.CCTouchDispatcher;
import org.cocos2d.layers.CCLayer;
import org.cocos2d.nodes.CCLabel;
import org.cocos2d.sound.SoundEngine;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.ccColor3B;

public class CreditsLayer extends CCLayer
{
  public MenuScene scene;

  public CreditsLayer()
  {
    // Each text is built twice from the same string: the copy at z 1 is tinted black and offset by
    // (-3, -3), and the copy at z 2 draws over it.
    CCLabel title = CCLabel.makeLabel(MainActivity.activity.getString(R.string.Credits), "markerfeltnormal.ttf", 18.0F);
    CCLabel titleShadow = CCLabel.makeLabel(MainActivity.activity.getString(R.string.Credits), "markerfeltnormal.ttf", 18.0F);
    titleShadow.setColor(ccColor3B.ccc3(0, 0, 0));
    title.setPosition(CGPoint.ccp(240.0F, 265.0F));
    // Only the title gets a light gray tint; the other main labels keep the default color.
    title.setColor(ccColor3B.ccc3(200, 200, 200));
    titleShadow.setPosition(CGPoint.ccp(237.0F, 262.0F));
    addChild(title, 2);
    addChild(titleShadow, 1);
    // Rows are centered at x 240 and placed at y 265, 225, 200, 160, 135, 95 and 70; heading rows
    // use 18 pt and the rows after them use 20 pt.
    CCLabel program = CCLabel.makeLabel(MainActivity.activity.getString(R.string.Programm), "markerfeltnormal.ttf", 18.0F);
    CCLabel programShadow = CCLabel.makeLabel(MainActivity.activity.getString(R.string.Programm), "markerfeltnormal.ttf", 18.0F);
    programShadow.setColor(ccColor3B.ccc3(0, 0, 0));
    program.setPosition(CGPoint.ccp(240.0F, 225.0F));
    programShadow.setPosition(CGPoint.ccp(237.0F, 222.0F));
    addChild(program, 2);
    addChild(programShadow, 1);
    // The two calls must use the same literal, or the shadow would no longer match the text above
    // it.
    CCLabel programmer = CCLabel.makeLabel("Jan Nov\u00e1k & Example Studio", "markerfeltnormal.ttf", 20.0F);
    CCLabel programmerShadow = CCLabel.makeLabel("Jan Nov\u00e1k & Example Studio", "markerfeltnormal.ttf", 20.0F);
    programmerShadow.setColor(ccColor3B.ccc3(0, 0, 0));
    programmer.setPosition(CGPoint.ccp(240.0F, 200.0F));
    programmerShadow.setPosition(CGPoint.ccp(237.0F, 197.0F));
    addChild(programmer, 2);
    addChild(programmerShadow, 1);
    CCLabel music = CCLabel.makeLabel(MainActivity.activity.getString(R.string.music_and_sounds), "markerfeltnormal.ttf", 18.0F);
    CCLabel musicShadow = CCLabel.makeLabel(MainActivity.activity.getString(R.string.music_and_sounds), "markerfeltnormal.ttf", 18.0F);
    musicShadow.setColor(ccColor3B.ccc3(0, 0, 0));
    music.setPosition(CGPoint.ccp(240.0F, 160.0F));
    musicShadow.setPosition(CGPoint.ccp(237.0F, 157.0F));
    addChild(music, 2);
    addChild(musicShadow, 1);
    CCLabel composer = CCLabel.makeLabel("Petr Svoboda", "markerfeltnormal.ttf", 20.0F);
    CCLabel composerShadow = CCLabel.makeLabel("Petr Svoboda", "markerfeltnormal.ttf", 20.0F);
    composerShadow.setColor(ccColor3B.ccc3(0, 0, 0));
    composer.setPosition(CGPoint.ccp(240.0F, 135.0F));
    composerShadow.setPosition(CGPoint.ccp(237.0F, 132.0F));
    addChild(composer, 2);
    addChild(composerShadow, 1);
    CCLabel playcards = CCLabel.makeLabel(MainActivity.activity.getString(R.string.Playcards), "markerfeltnormal.ttf", 18.0F);
    CCLabel playcardsShadow = CCLabel.makeLabel(MainActivity.activity.getString(R.string.Playcards), "markerfeltnormal.ttf", 18.0F);
    playcardsShadow.setColor(ccColor3B.ccc3(0, 0, 0));
    playcards.setPosition(CGPoint.ccp(240.0F, 95.0F));
    playcardsShadow.setPosition(CGPoint.ccp(237.0F, 92.0F));
    addChild(playcards, 2);
    addChild(playcardsShadow, 1);
    CCLabel cardsSite = CCLabel.makeLabel("www.cards.example", "markerfeltnormal.ttf", 20.0F);
    CCLabel cardsSiteShadow = CCLabel.makeLabel("www.cards.example", "markerfeltnormal.ttf", 20.0F);
    cardsSiteShadow.setColor(ccColor3B.ccc3(0, 0, 0));
    cardsSite.setPosition(CGPoint.ccp(240.0F, 70.0F));
    cardsSiteShadow.setPosition(CGPoint.ccp(237.0F, 67.0F));
    addChild(cardsSite, 2);
    addChild(cardsSiteShadow, 1);
  }

  public boolean ccTouchesEnded(MotionEvent event)
  {
    // The sound setting is read from the shared preferences layer on every touch, so a change
    // takes effect without rebuilding this layer.
    if (PreferencesLayer.sharedLayer().soundsOn)
      SoundEngine.sharedEngine().playEffect(MainActivity.activity, R.raw.snd_button);
    // Any ended touch leaves the screen, wherever it lands; there is no button to hit.
    this.scene.switchToMain(this);
    return true;
  }

  public void onEnter()
  {
    super.onEnter();
    // Registered with priority 0 and swallowing enabled; onExit removes the registration so the
    // layer stops taking touches once it leaves the stage.
    CCTouchDispatcher.sharedDispatcher().addTargetedDelegate(this, 0, true);
  }

  public void onExit()
  {
    super.onExit();
    // Without this removal the dispatcher would keep the layer as a delegate after it has left the
    // scene.
    CCTouchDispatcher.sharedDispatcher().removeDelegate(this);
  }
}
