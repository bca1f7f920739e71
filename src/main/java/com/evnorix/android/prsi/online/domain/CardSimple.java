/*
 * Holds a card as two small integers, value and suit, which Gson reads and writes under the JSON
 * keys "Value" and "Suit". setSuitFromCardColor and setValueFromCardValue map Config enum
 * constants to these integers, and intToCardColor and intToCardValue map them back, so a card set
 * from enums and then read back returns the same constants. Suit codes run from 0 to 3 and value
 * codes from 0 to 7. Reading back any other stored number throws a RuntimeException.
 */
package com.evnorix.android.prsi.online.domain;

import com.google.gson.annotations.SerializedName;
import com.evnorix.android.prsi.Config;

/**
 * Contains simple representation of card. It represents card by various ids.
 **/
public class CardSimple {

    @SerializedName("Value")
    private int value;

    @SerializedName("Suit")
    private int suit;

    /**
     * Gson parsing requires default no-arg constructor
     */
    public CardSimple() {
    }

    /**
     * The second parameter is stored as the suit code, so it must lie in 0 to 3 for intToCardColor
     * to accept it later.
     */
    public CardSimple(int value, int color) {
        this.value = value;
        this.suit = color;
    }

    public int getSuit() {
        return suit;
    }

    public void setSuit(int Suit) {
        this.suit = Suit;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int Value) {
        this.value = Value;
    }

    /**
     * Suit codes are SRDCE 0, KULOVE 1, ZALUDOVE 2 and ZELENE 3. This table has to stay in step
     * with intToCardColor here and in ChooseSuitMessage.
     */
    public void setSuitFromCardColor(Config.CardColor color) {
        switch (color) { // other colors leave the suit unchanged
            case SRDCE:
                this.setSuit(0);
                break;
            case KULOVE:
                this.setSuit(1);
                break;
            case ZALUDOVE:
                this.setSuit(2);
                break;
            case ZELENE:
                this.setSuit(3);
                break;
        }
    }

    /**
     * Value codes rise from NUM7 at 0 to ESO at 7; for example, SPODEK becomes 4. intToCardValue
     * reverses the same table.
     */
    public void setValueFromCardValue(Config.CardValue value) {
        switch (value) { // other values leave the value unchanged
            case NUM7:
                this.setValue(0);
                break;
            case NUM8:
                this.setValue(1);
                break;
            case NUM9:
                this.setValue(2);
                break;
            case NUM10:
                this.setValue(3);
                break;
            case SPODEK:
                this.setValue(4);
                break;
            case SVRSEK:
                this.setValue(5);
                break;
            case KRAL:
                this.setValue(6);
                break;
            case ESO:
                this.setValue(7);
                break;
        }
    }

    /**
     * Reverses setValueFromCardValue, so a stored 5 gives SVRSEK. A number outside 0 to 7, such as
     * one read from JSON, throws instead of returning null.
     */
    public Config.CardValue intToCardValue() {
        Config.CardValue result;
        switch (this.value) {
            case 0:
                result = Config.CardValue.NUM7;
                break;
            case 1:
                result = Config.CardValue.NUM8;
                break;
            case 2:
                result = Config.CardValue.NUM9;
                break;
            case 3:
                result = Config.CardValue.NUM10;
                break;
            case 4:
                result = Config.CardValue.SPODEK;
                break;
            case 5:
                result = Config.CardValue.SVRSEK;
                break;
            case 6:
                result = Config.CardValue.KRAL;
                break;
            case 7:
                result = Config.CardValue.ESO;
                break;
            default:
                throw new RuntimeException("this code should never be hit unless someone updated the enum");
        }

        return result;
    }

    /**
     * Reverses setSuitFromCardColor, so a stored 2 gives ZALUDOVE. Anything outside 0 to 3 throws.
     */
    public Config.CardColor intToCardColor() {
        Config.CardColor result;
        switch (this.suit) {
            case 0:
                result = Config.CardColor.SRDCE;
                break;
            case 1:
                result = Config.CardColor.KULOVE;
                break;
            case 2:
                result = Config.CardColor.ZALUDOVE;
                break;
            case 3:
                result = Config.CardColor.ZELENE;
                break;
            default:
                throw new RuntimeException("this code should never be hit unless someone updated the enum");
        }

        return result;
    }

}
