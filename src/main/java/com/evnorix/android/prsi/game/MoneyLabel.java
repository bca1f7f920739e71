/*
 * Writes the amount with the same currency suffix into both the label and its shadow.
 */
package com.evnorix.android.prsi.game;

import org.cocos2d.nodes.CCLabel;

public class MoneyLabel {
    public CCLabel amountLabel;
    public CCLabel amountShadow;
	
	public void setAmount(int money) {
		amountLabel.setString(money + " K\u010d");
		amountShadow.setString(money + " K\u010d");
	}
}
