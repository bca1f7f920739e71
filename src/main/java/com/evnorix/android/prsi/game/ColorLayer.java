/*
 * Shows a color-choice panel: a background with a prompt label and four icons, all drawn from one
 * sprite sheet. Touches are converted to the panel's design coordinates and hit-tested against
 * each icon. A touch that goes down or moves enlarges the icon under it. Lifting over an icon
 * plays a button sound if sounds are on, then passes the mapped color number to the game layer.
 * flip lays the panel out upright or turned half a turn; both flip and iconToColor rely on the
 * icons being added in a fixed order.
 */
package com.evnorix.android.prsi.game;

import android.view.MotionEvent;

import com.evnorix.android.prsi.GameLayer;
import com.evnorix.android.prsi.MainActivity;
import com.evnorix.android.prsi.PreferencesLayer;
import com.evnorix.android.prsi.R;
import com.evnorix.android.prsi.SceneManager;

import java.util.ArrayList;
import java.util.List;

import org.cocos2d.events.CCTouchDispatcher;
import org.cocos2d.layers.CCLayer;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCLabel;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCSpriteSheet;
import org.cocos2d.sound.SoundEngine;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;

public class ColorLayer extends CCLayer {
	
	public GameLayer gameLayer;
	
	public CCSprite background;
	/**
	 * Icons in the order they were added; flip and iconToColor address entries 0 to 3 by this
	 * index, so flip needs at least four.
	 */
	public List<CCSprite> icons = new ArrayList<CCSprite>();
	public CCSpriteSheet spriteSheet;
	
	/**
	 * lbl holds the prompt made by addBgrWithRect and is null until that runs, so flip must come
	 * after it.
	 */
	CCLabel layer, lbl;

	public ColorLayer(String fileName) {
		super();
		
		// Registers with the shared touch dispatcher at priority 0, with touch swallowing enabled.
		CCTouchDispatcher.sharedDispatcher().addTargetedDelegate(this, 0, true);
		
		spriteSheet = CCSpriteSheet.spriteSheet(fileName);
		addChild(spriteSheet, 1);
	}
	
	public void addIconWithRect(CGRect iconRect, CGPoint pos) {
		CCSprite spr = CCSprite.sprite(spriteSheet, iconRect);
		spr.setPosition(pos);
		spriteSheet.addChild(spr, 50);
		icons.add(spr);
	}
	
	/**
	 * Adds the background at z 0, under the icons at z 50, shrunk to 90%, and creates the prompt
	 * label at z 80 above the sheet.
	 */
	public void addBgrWithRect(CGRect iconRect, CGPoint pos) {
		CCSprite spr = CCSprite.sprite(spriteSheet, iconRect);
		spr.setPosition(pos);
		spr.setScale(0.9f);
		spriteSheet.addChild(spr, 0);
		
		lbl = CCLabel.makeLabel(MainActivity.activity.getString(R.string.ChooseColor), "markerfeltnormal.ttf", 20);
		lbl.setPosition( 10, 64 );
		addChild(lbl, 80);
	}
	
	/**
	 * true gives the upright layout; false turns the label and icons by 180 degrees and shifts the
	 * icon grid 15 right and 40 up, e.g. icon 0 moves from (-40, 9) to (-25, 49).
	 */
	public void flip(boolean flipToFront) {
		if (flipToFront) {
			lbl.setPosition( 10, 64 );
			lbl.setRotation( 0 );
			
			icons.get(0).setPosition(-40, 9);
			icons.get(1).setPosition(40, 9);
			icons.get(2).setPosition(-40, -51);
			icons.get(3).setPosition(40, -51);

			for (CCSprite sp : icons) {
				sp.setRotation(0);
			}
			
		} else {
			lbl.setPosition( 10, -64 );
			lbl.setRotation( 180 );
			
			icons.get(0).setPosition(-25, 49);
			icons.get(1).setPosition(55, 49);
			icons.get(2).setPosition(-25, -11);
			icons.get(3).setPosition(55, -11);

			for (CCSprite sp : icons) {
				sp.setRotation(180);
			}
		}
	}
	
	/**
	 * Maps an icon index to the color number sent to the game layer: 0 gives 0, 1 gives 3, 2 gives
	 * 1, 3 gives 2, and anything else gives -1; e.g. releasing on the second icon added sends 3.
	 */
	public int iconToColor(int icon) {
		switch (icon) {
		case 0: 
			return 0;
		case 1:
			return 3;
		case 2:
			return 1;
		case 3:
			return 2;
		default:
			return -1;
		}
	}
	
	@Override
	public boolean ccTouchesBegan(MotionEvent event) {
		
		boolean handled = false;
		
		// Ignores the touch and returns false unless scene 1 is active and only one finger is
		// down.
		if (SceneManager.sharedManager().activeScene != 1 
				|| (event.getPointerCount() > 1)) {
			return handled;
		}

		float x = event.getX();
		float y = event.getY();
				
		CCDirector director = CCDirector.sharedDirector();
		CGPoint touch = CGPoint.ccp( x, y );
		// Converts the screen point to GL coordinates, then removes the offset and scale held in
		// MainActivity so the point matches node positions.
		touch = director.convertToGL( touch );
		
		touch.x -= MainActivity.dx;
		touch.y -= MainActivity.dy;
		touch.x /= MainActivity.scaleFactor;
		touch.y /= MainActivity.scaleFactor;
		
		
		for (int i=0; i < icons.size(); i++) {
			CCSprite icon = icons.get(i);
			
			CGPoint iconPos = icon.getPosition();
			// The hit box is the icon's texture size centered on the icon position plus the layer
			// position, so it does not grow with the 1.35 highlight scale.
			CGRect iconRect = CGRect.make(getPosition().x + iconPos.x - icon.getTextureRect().size.width / 2, getPosition().y + iconPos.y - icon.getTextureRect().size.height / 2, icon.getTextureRect().size.width, icon.getTextureRect().size.height);
			if (CGRect.containsPoint(iconRect, touch)) {
				icon.setScale(1.35f);
			} else {
				icon.setScale(1.0f);
			}
		}
		
		return true;
	}
	
	@Override
	public boolean ccTouchesMoved(MotionEvent event) {

		float x = event.getX();
		float y = event.getY();
				
		CCDirector director = CCDirector.sharedDirector();
		CGPoint touch = CGPoint.ccp( x, y );
		touch = director.convertToGL( touch );
		
		touch.x -= MainActivity.dx;
		touch.y -= MainActivity.dy;
		touch.x /= MainActivity.scaleFactor;
		touch.y /= MainActivity.scaleFactor;
		
		
		for (int i=0; i < icons.size(); i++) {
			CCSprite icon = icons.get(i);
			
			CGPoint iconPos = icon.getPosition();
			CGRect iconRect = CGRect.make(getPosition().x + iconPos.x - icon.getTextureRect().size.width / 2, getPosition().y + iconPos.y - icon.getTextureRect().size.height / 2, icon.getTextureRect().size.width, icon.getTextureRect().size.height);
			if (CGRect.containsPoint(iconRect, touch)) {
				icon.setScale(1.35f);
			} else {
				icon.setScale(1.0f);
			}
		}
		
		return true;
	}
	
	@Override
	public boolean ccTouchesEnded(MotionEvent event) { 

		float x = event.getX();
		float y = event.getY();
				
		CCDirector director = CCDirector.sharedDirector();
		CGPoint touch = CGPoint.ccp( x, y );
		touch = director.convertToGL( touch );
		
		touch.x -= MainActivity.dx;
		touch.y -= MainActivity.dy;
		touch.x /= MainActivity.scaleFactor;
		touch.y /= MainActivity.scaleFactor;
		
		int pos = -1;
		// If icons overlap, the last one added that contains the point wins; every icon returns to
		// normal scale whatever the result.
		for (int i=0; i < icons.size(); i++) {
			CCSprite icon = icons.get(i);
			
			CGPoint iconPos = icon.getPosition();
			CGRect iconRect = CGRect.make(getPosition().x + iconPos.x - icon.getTextureRect().size.width / 2, getPosition().y + iconPos.y - icon.getTextureRect().size.height / 2, icon.getTextureRect().size.width, icon.getTextureRect().size.height);
			if (CGRect.containsPoint(iconRect, touch)) {
				pos = i;
			}
			icon.setScale(1.0f);
		}
		
		// A release outside every icon leaves pos at -1 and selects nothing.
		if (pos >= 0) {
			
			if( PreferencesLayer.sharedLayer().soundsOn ) {
				SoundEngine.sharedEngine().playEffect(MainActivity.activity, R.raw.snd_button);
			}
			
			gameLayer.playerChooseColor(iconToColor(pos));
		}
		
		return true;
		
	}

}
