/*
 * Operations the activity calls on any pile fragment to move cards between piles, redraw them,
 * stop blinking and undo moves.
 */
package com.games.suntree.solitaireriotfree.fragments;

import com.games.suntree.solitaireriotfree.Card;
import com.games.suntree.solitaireriotfree.CardCollection;

import java.util.Stack;

public interface FragmentControlInterface {
    Stack<Card> getPlayableCards(FragmentControlInterface fc);

    void addCards(Stack<Card> cards);

    Card getCardToPlayOn();

    CardCollection.CollectionType getCollectionType();

    void stopFlash();

    void performUndo();

    void showCards();
}
