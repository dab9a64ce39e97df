/*
 * Holds a shuffled order of the 52 card indices and hands out cards from Cards.mTotalCardDeck one
 * at a time, advancing mDeckCurrentIndex.
 */
package com.games.suntree.solitaireriotfree;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Deck {
    private List<Integer> mDeck = new ArrayList<>();
    public int mDeckCurrentIndex;

    public void reset(){
        mDeckCurrentIndex = 0;
        mDeck.clear();
        for (int i = 0; i < 52; i++){
            mDeck.add(i);
        }

        Collections.shuffle(mDeck);
        Collections.shuffle(mDeck);
        Collections.shuffle(mDeck);
    }

    public void resetAutoTest(){
        mDeckCurrentIndex = 0;
        mDeck.clear();
        for (int i = 51; i >= 0; i--){
            mDeck.add(i);
        }
    }

    /**
     * Returns null once every index has been handed out, or before any reset has filled the list.
     */
    public Card getNextCard(){
        Card retCard = null;
        if(mDeckCurrentIndex < mDeck.size()) {
            int cardIndex = mDeck.get(mDeckCurrentIndex++);
            retCard = Cards.mTotalCardDeck[cardIndex];
        }

        return retCard;
    }

}
