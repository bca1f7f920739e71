/*
 * Popup layer for an incoming online game challenge, placed over the owning MenuScene.
 * showChallenge stores the CreateGameMessage, shows the opponent's name, raises the layer to z 2
 * and asks the scene to switch to it. accept sends that same message back with destination type 1
 * after marking this device as not the host. decline sends a ConnectionStateMessage with state 3
 * that names the opponent, then hands control back to the main layer. Both buttons hide the layer
 * and drop it to z -1. scene must be set, and showChallenge must have run, before either button is
 * pressed.
 */
package com.evnorix.android.prsi;

import com.evnorix.android.prsi.online.message.ConnectionStateMessage;
import com.evnorix.android.prsi.online.message.CreateGameMessage;

import org.cocos2d.layers.CCLayer;
import org.cocos2d.menus.CCMenu;
import org.cocos2d.menus.CCMenuItemLabel;
import org.cocos2d.nodes.CCLabel;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCSpriteSheet;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;
import org.cocos2d.types.CGSize;

public class ChallengeLayer extends CCLayer
{
  private CCLabel challengeLabel;
  public CCMenu challengeMenu;
  private CCLabel nameLabel;
  public boolean on = false;
  public CreateGameMessage response;
  public MenuScene scene;
  public CCSpriteSheet spriteSheet;
  private CCLabel titleLabel;

  public ChallengeLayer(String sheet)
  {
    init(sheet);
  }

  public void accept(Object sender)
  {
    // The incoming message is reused as the reply; only its destination type changes before it is
    // sent.
    this.response.setDestinationType(1);
    MainActivity.activity.getOnlineGameContext().setHost(false);
    MainActivity.activity.getOnlineClient().sendMessage(this.response);
    setVisible(false);
    this.scene.reorderChild(this, -1);
    // Only the menu's touch is switched off here; unlike decline, this does not re-enable the main
    // layer or switch scenes.
    this.challengeMenu.setIsTouchEnabled(false);
  }

  public void addBgrWithRect(CGRect iconRect, CGPoint pos)
  {
    // Cuts a sprite from the shared sheet at iconRect, scales it to 0.9 and adds it at z 0 inside
    // the sheet.
    CCSprite sprite = CCSprite.sprite(this.spriteSheet, iconRect);
    sprite.setPosition(pos);
    sprite.setScale(0.9F);
    this.spriteSheet.addChild(sprite, 0);
  }

  public void decline(Object sender)
  {
    ConnectionStateMessage refuseMessage = new ConnectionStateMessage();
    refuseMessage.setState(3);
    // The name comes from the stored response, so a decline before any showChallenge would fail on
    // a null response.
    refuseMessage.setOpponentPlayerName(this.response.getOpponent().getName());
    MainActivity.activity.getOnlineClient().sendMessage(refuseMessage);
    setVisible(false);
    this.scene.reorderChild(this, -1);
    // The main layer's touch is restored before switching, so the menu responds again once the
    // popup is gone.
    this.scene.mainLayer.setIsTouchEnabled(true);
    this.scene.switchToMain(this);
  }

  public void init(String sheet)
  {
    // The sheet sits at z 1, below the labels and menu at z 10, so sprites added through
    // addBgrWithRect draw beneath the text.
    this.spriteSheet = CCSpriteSheet.spriteSheet(sheet);
    addChild(this.spriteSheet, 1);
    this.titleLabel = CCLabel.makeLabel(MainActivity.activity.getString(R.string.Challenge), "markerfeltnormal.ttf", 30.0F);
    this.titleLabel.setPosition(10.0F, 55.0F);
    addChild(this.titleLabel, 10);
    // Starts as a single space; showChallenge replaces it with the quoted opponent name.
    this.nameLabel = CCLabel.makeLabel(" ", CGSize.make(220.0F, 140.0F), CCLabel.TextAlignment.CENTER, "markerfeltnormal.ttf", 18.0F);
    this.nameLabel.setPosition(10.0F, 20.0F);
    addChild(this.nameLabel, 10);
    this.challengeLabel = CCLabel.makeLabel(MainActivity.activity.getString(R.string.Opp_Challenge), CGSize.make(220.0F, 140.0F), CCLabel.TextAlignment.CENTER, "markerfeltnormal.ttf", 18.0F);
    this.challengeLabel.setPosition(10.0F, -10.0F);
    addChild(this.challengeLabel, 10);
    CCLabel acceptLabel = CCLabel.makeLabel(MainActivity.activity.getString(R.string.Accept), "markerfeltnormal.ttf", 22.0F);
    // The item calls back by method name, so renaming accept or decline would leave the buttons
    // with no target.
    CCMenuItemLabel acceptItem = CCMenuItemLabel.item(acceptLabel, this, "accept");
    acceptItem.setPosition(CGPoint.ccp(-40.0F, 0.0F));
    CCLabel declineLabel = CCLabel.makeLabel(MainActivity.activity.getString(R.string.Decline), "markerfeltnormal.ttf", 22.0F);
    CCMenuItemLabel declineItem = CCMenuItemLabel.item(declineLabel, this, "decline");
    declineItem.setPosition(CGPoint.ccp(40.0F, 0.0F));
    this.challengeMenu = CCMenu.menu(acceptItem, declineItem);
    this.challengeMenu.setPosition(10.0F, -60.0F);
    addChild(this.challengeMenu, 10);
  }

  /**
   * The on flag tells a first entry from a repeat. Both restore the menu's touch, because accept
   * may have disabled it, and onExit clears the flag, so each showing enters as a first entry.
   */
  public void onEnter()
  {
    if (!this.on)
    {
      this.on = true;
      setIsTouchEnabled(true);
      super.onEnter();
      this.challengeMenu.setIsTouchEnabled(true);
    }
    else
    {
      setIsTouchEnabled(false);
      super.onEnter();
      this.challengeMenu.setIsTouchEnabled(true);
      setIsTouchEnabled(true);
    }
  }

  public void onExit()
  {
    setIsTouchEnabled(true);
    super.onExit();
    this.on = false;
  }

  public void showChallenge(CreateGameMessage response)
  {
    // Raised to z 2 so the popup draws above lower sibling layers; both accept and decline put it
    // back at -1.
    this.scene.reorderChild(this, 2);
    this.response = response;
    // For example, an opponent named Player1 is shown as "Player1" with the quote marks.
    this.nameLabel.setString("\"" + response.getOpponent().getName() + "\"");
    setVisible(true);
    this.scene.switchToChallenge(this);
  }
}
