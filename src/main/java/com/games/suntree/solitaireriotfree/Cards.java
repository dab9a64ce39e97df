/*
 * Builds one Card for each of the 52 indexes when the class loads and lists the face drawable for
 * each. The suit comes from index / 13 and the rank from index % 13 + 1. mCardRids and
 * mTotalCardDeck are both in SUIT order, clubs to spades, 13 to a suit. They match only while that
 * order and the drawable literal agree.
 */
package com.games.suntree.solitaireriotfree;

/**
 * The deck's data: the 52 shared Card records and the face drawable of each. Index = suit * 13 +
 * rank - 1, so Deck.resetAutoTest's 51..0 deals four columns that each hold one suit, king at the
 * bottom and ace on top.
 */
public class Cards {
    /**
     * Only RED and BLACK are assigned below: DIAMONDS and HEARTS get RED, the other two suits
     * BLACK.
     */
    public enum COLOR
    {
        BLACK,
        RED,
        NONE,
    }

    /**
     * The order of the constants sets the 13-card blocks in both arrays, so reordering them would
     * pair cards with the wrong faces. NONE is last, so values()[i / 13] never reaches it for i
     * below 52, since i / 13 is at most 3.
     */
    public enum SUIT
    {
        CLUBS,
        DIAMONDS,
        HEARTS,
        SPADES,
        NONE,
    }

    /**
     * Indexed by Card.rid, in the order of mTotalCardDeck.
     */
    public static final int[] mCardRids = {
            R.drawable.ace_of_clubs, R.drawable.two_of_clubs, R.drawable.three_of_clubs, R.drawable.four_of_clubs,
            R.drawable.five_of_clubs, R.drawable.six_of_clubs, R.drawable.seven_of_clubs, R.drawable.eight_of_clubs,
            R.drawable.nine_of_clubs, R.drawable.ten_of_clubs, R.drawable.jack_of_clubs, R.drawable.queen_of_clubs,
            R.drawable.king_of_clubs,
            R.drawable.ace_of_diamonds, R.drawable.two_of_diamonds, R.drawable.three_of_diamonds, R.drawable.four_of_diamonds,
            R.drawable.five_of_diamonds, R.drawable.six_of_diamonds, R.drawable.seven_of_diamonds, R.drawable.eight_of_diamonds,
            R.drawable.nine_of_diamonds, R.drawable.ten_of_diamonds, R.drawable.jack_of_diamonds, R.drawable.queen_of_diamonds,
            R.drawable.king_of_diamonds,
            R.drawable.ace_of_hearts, R.drawable.two_of_hearts, R.drawable.three_of_hearts, R.drawable.four_of_hearts,
            R.drawable.five_of_hearts, R.drawable.six_of_hearts, R.drawable.seven_of_hearts, R.drawable.eight_of_hearts,
            R.drawable.nine_of_hearts, R.drawable.ten_of_hearts, R.drawable.jack_of_hearts, R.drawable.queen_of_hearts,
            R.drawable.king_of_hearts,
            R.drawable.ace_of_spades, R.drawable.two_of_spades, R.drawable.three_of_spades, R.drawable.four_of_spades,
            R.drawable.five_of_spades, R.drawable.six_of_spades, R.drawable.seven_of_spades, R.drawable.eight_of_spades,
            R.drawable.nine_of_spades, R.drawable.ten_of_spades, R.drawable.jack_of_spades, R.drawable.queen_of_spades,
            R.drawable.king_of_spades
    };

    /**
     * Each slot holds one object for the life of the class, so code and tests can compare cards by
     * identity.
     */
    public static final Card[] mTotalCardDeck = new Card[52];

    static {
        for (int i = 0; i < 52; i++) {
            SUIT suit = SUIT.values()[i / 13];
            COLOR color = (suit == SUIT.DIAMONDS || suit == SUIT.HEARTS) ? COLOR.RED : COLOR.BLACK;
            // Example: i = 27 gives suit index 27 / 13 = 2, HEARTS, so RED, and rank 27 % 13 + 1 =
            // 2. Index 27 of mCardRids is two_of_hearts.
            mTotalCardDeck[i] = new Card(i, color, suit, i % 13 + 1, i);
        }
    }
}
