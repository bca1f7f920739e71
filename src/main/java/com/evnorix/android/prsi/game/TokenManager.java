/*
 * Shows one token sprite at a time from a list indexed by Config.Token ordinal. Every sprite is
 * reset to a shared start position, the chosen one is made visible, remembered as currentToken and
 * slid in 0.2 s toward the local player or toward the opponent, and the rest are hidden.
 */
package com.evnorix.android.prsi.game;

import com.evnorix.android.prsi.Config;

import java.util.ArrayList;
import java.util.List;

import org.cocos2d.actions.base.CCAction;
import org.cocos2d.actions.interval.CCMoveTo;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.types.CGPoint;

public class TokenManager {
	public List<CCSprite> tokens=new ArrayList<CCSprite>();
	public CGPoint position;
	public CCSprite currentToken;
	
	public void showTokenId(Config.Token id,boolean toOpp){
		for(int i=0;i<tokens.size();i++){
			CCSprite spr=tokens.get(i);
			spr.setPosition(position);
			spr.setRotation(0);
			// An ordinal outside the list leaves every token hidden and currentToken unchanged.
			if(i==id.ordinal()){
				spr.setVisible(true);
				currentToken=spr;
				if(!toOpp){
					CCAction moveAction=CCMoveTo.action(0.2f, CGPoint.ccp(position.x,position.y-30));
					spr.runAction(moveAction);
					
				}else{
					CCAction moveAction=CCMoveTo.action(0.2f, CGPoint.ccp(position.x,position.y+30));
					spr.runAction(moveAction);
				}

			}else{
				spr.setVisible(false);
			}
		}
	}
	public void showTokenIdHotseat(Config.Token id,boolean toOpp){
		if(!toOpp){
			// The new x is stored in position, so later showTokenId and hide calls start from it
			// too.
			this.position=CGPoint.ccp(165,this.position.y);
		}else{
			this.position=CGPoint.ccp(180,this.position.y);
		}
		for(int i=0;i<tokens.size();i++){
			CCSprite spr=tokens.get(i);
			spr.setPosition(position);
			
			if(i==id.ordinal()){
				spr.setVisible(true);
				currentToken=spr;
				if(!toOpp){
					CCAction moveAction=CCMoveTo.action(0.2f, CGPoint.ccp(position.x,position.y-40));
					spr.runAction(moveAction);
					spr.setRotation(0);
				}else{
					CCAction moveAction=CCMoveTo.action(0.2f, CGPoint.ccp(position.x,position.y+40));
					spr.runAction(moveAction);

					// Rotated 180 degrees when sent toward the opponent; the other branch resets
					// rotation to 0, since this loop, unlike showTokenId, does not reset it for
					// every sprite.
					spr.setRotation(180);
				}

			}else{
				spr.setVisible(false);
			}
		}
	}
	public void hide(){
		for(int i=0;i<tokens.size();i++){
			CCSprite spr=tokens.get(i);
			spr.setPosition(position);
			spr.setVisible(false);
		}
	}
}
