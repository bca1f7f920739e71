/*
 * Static card-game data: a 32-entry card table built once at class load, enums for card colors,
 * values, sources, game states, game types and tokens, and fixed scale factors. Each table entry
 * pairs an image file name with a color and a value, so an index leads to both what to draw and
 * what the card is. The table holds four colors of eight values each, in color order SRDCE,
 * ZELENE, KULOVE, ZALUDOVE and, within each color, from ESO down to NUM7.
 */
package com.evnorix.android.prsi;

public class Config
{
  /**
   * Public and mutable, so any code can overwrite an entry; the static block fills every one of
   * the 32 slots.
   */
  public static CardInfo[] cards = new CardInfo[32];

  static
  {
    // Entries follow index = color ordinal * 8 + value ordinal; for example cards[19] is KULOVE
    // (ordinal 2) with SPODEK (ordinal 3), and 2 * 8 + 3 = 19.
    cards[0] = new CardInfo("ceso.png", CardColor.SRDCE, CardValue.ESO);
    cards[1] = new CardInfo("ckral.png", CardColor.SRDCE, CardValue.KRAL);
    cards[2] = new CardInfo("csvrsek.png", CardColor.SRDCE, CardValue.SVRSEK);
    cards[3] = new CardInfo("cspodek.png", CardColor.SRDCE, CardValue.SPODEK);
    cards[4] = new CardInfo("c10.png", CardColor.SRDCE, CardValue.NUM10);
    cards[5] = new CardInfo("c9.png", CardColor.SRDCE, CardValue.NUM9);
    cards[6] = new CardInfo("c8.png", CardColor.SRDCE, CardValue.NUM8);
    cards[7] = new CardInfo("c7.png", CardColor.SRDCE, CardValue.NUM7);
    cards[8] = new CardInfo("zeso.png", CardColor.ZELENE, CardValue.ESO);
    cards[9] = new CardInfo("zkral.png", CardColor.ZELENE, CardValue.KRAL);
    cards[10] = new CardInfo("zsvrsek.png", CardColor.ZELENE, CardValue.SVRSEK);
    cards[11] = new CardInfo("zspodek.png", CardColor.ZELENE, CardValue.SPODEK);
    cards[12] = new CardInfo("z10.png", CardColor.ZELENE, CardValue.NUM10);
    cards[13] = new CardInfo("z9.png", CardColor.ZELENE, CardValue.NUM9);
    cards[14] = new CardInfo("z8.png", CardColor.ZELENE, CardValue.NUM8);
    cards[15] = new CardInfo("z7.png", CardColor.ZELENE, CardValue.NUM7);
    cards[16] = new CardInfo("keso.png", CardColor.KULOVE, CardValue.ESO);
    cards[17] = new CardInfo("kkral.png", CardColor.KULOVE, CardValue.KRAL);
    cards[18] = new CardInfo("ksvrsek.png", CardColor.KULOVE, CardValue.SVRSEK);
    cards[19] = new CardInfo("kspodek.png", CardColor.KULOVE, CardValue.SPODEK);
    cards[20] = new CardInfo("k10.png", CardColor.KULOVE, CardValue.NUM10);
    cards[21] = new CardInfo("k9.png", CardColor.KULOVE, CardValue.NUM9);
    cards[22] = new CardInfo("k8.png", CardColor.KULOVE, CardValue.NUM8);
    cards[23] = new CardInfo("k7.png", CardColor.KULOVE, CardValue.NUM7);
    cards[24] = new CardInfo("aeso.png", CardColor.ZALUDOVE, CardValue.ESO);
    cards[25] = new CardInfo("akral.png", CardColor.ZALUDOVE, CardValue.KRAL);
    cards[26] = new CardInfo("asvrsek.png", CardColor.ZALUDOVE, CardValue.SVRSEK);
    cards[27] = new CardInfo("aspodek.png", CardColor.ZALUDOVE, CardValue.SPODEK);
    cards[28] = new CardInfo("a10.png", CardColor.ZALUDOVE, CardValue.NUM10);
    cards[29] = new CardInfo("a9.png", CardColor.ZALUDOVE, CardValue.NUM9);
    cards[30] = new CardInfo("a8.png", CardColor.ZALUDOVE, CardValue.NUM8);
    cards[31] = new CardInfo("a7.png", CardColor.ZALUDOVE, CardValue.NUM7);
  }

  public enum CardColor
  {
    SRDCE,
    ZELENE,
    KULOVE,
    ZALUDOVE
  }

  /**
   * Plain holder with public, mutable fields; the constructor takes the image name first, then the
   * color, then the value.
   */
  public static class CardInfo
  {
    public CardColor color;
    public String imgName;
    public CardValue value;

    /**
     * Stores the three arguments as given, with no checks, so null values pass straight into the
     * fields.
     */
    public CardInfo(String img, CardColor c, CardValue v)
    {
      this.imgName = img;
      this.color = c;
      this.value = v;
    }
  }

  public enum CardSource
  {
    HAND,
    DECK
  }

  public enum CardValue
  {
    ESO,
    KRAL,
    SVRSEK,
    SPODEK,
    NUM10,
    NUM9,
    NUM8,
    NUM7
  }

  public enum GameState
  {
    SHUFFLING_DECK,
    GIVING_CARDS,
    CARD_ADDED_TO_PG_BY_PLAYER,
    CHOOSING_COLOR,
    PLAYER_TURN,
    AI_TURN,
    PLAYER_WIPED_DECK,
    AI_WIPED_DECK,
    PLAYER_WIPED_DECK_NEED_MORE,
    AI_WIPED_DECK_NEED_MORE,
    GATHERING_CARDS,
    TAKING_SEVENS,
    TOOK_CARD,
    TOOK_2CARD,
    CARD_ADDED_TO_PG_BY_2PLAYER,
    CHOOSING_2COLOR,
    AI_TO_GET_LAST_CARD,
    OUT_OF_CARDS,
    WAITING_FOR_GAME_READY,
    GIVING_CARDS_GAME_READY_RECEIVED
  }

  public enum GameType
  {
    SOLO,
    HOTSEAT,
    ONLINE
  }

  public enum Token
  {
    STAY,
    CLOCK,
    RED,
    GREEN,
    KULE,
    ZALUDY,
    X2,
    /**
     * X2 through X8 step by two; NONE comes last, after every color and multiplier token.
     */
    X4,
    X6,
    X8,
    NONE
  }

  public static class ZoomLevel
  {
    /**
     * The deck, hand and pg scales are equal, so a card moved between those places keeps its size,
     * while selectedScale makes it about 11% larger (1.0 / 0.9).
     */
    public static final float deckScale = 0.9F;
    public static final float handScale = 0.9F;
    public static final float pgScale = 0.9F;
    public static final float selectedScale = 1.0F;
  }
}
