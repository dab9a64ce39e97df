/*
 * Keeps the stock pile as a stack whose top is the last card pushed, plus one undo snapshot, using
 * the same logic as the foundation pile. dealNextCardsFromStock in MainApplication saves a
 * snapshot and then moves cards with the NoUndo methods. Dealing pushes cards with addDealtCard,
 * which also skips the snapshot. performUndo restores the saved pile once, and clear or cancelUndo
 * drop the snapshot.
 */
package com.games.suntree.solitaireriotfree;

import java.util.Stack;

public class StockCardCollection extends CardCollection {
    private static final String TAG = "StockCardCollection";

    private Stack<Card> mCards = new Stack<>();
    /**
     * Reversed copy of mCards from the last saveForUndo; it only counts while mCanUndo is true.
     */
    Stack<Card> mUndoCards = new Stack<>();
    private boolean mCanUndo = false;

    public StockCardCollection (CollectionType type, String collectionName){
        super(type, collectionName);
    }

    public void addCard(Card card)
    {
        saveForUndo();

        mCards.push(card);
    }

    public void addCardNoUndo(Card card){
        mCards.push(card);
    }

    public void addDealtCard(Card card){
        mCards.push(card);
    }

    /**
     * Each card is inserted at index 0, so [A,B,C] with C on top becomes [C,B,A] with A on top;
     * performUndo pops A, B, C back in that order and restores [A,B,C].
     */
    protected void saveForUndo(){
        mUndoCards.clear();
        int size = mCards.size();
        for (int i = 0; i < size; i++){
            mUndoCards.add(0, mCards.get(i));
        }
        mCanUndo = true;
    }

    /**
     * Without a snapshot it only clears the flag, so a second undo in a row leaves the pile as it
     * is.
     */
    public void performUndo(){
        if (mCanUndo) {
            mCards.clear();
            int size = mUndoCards.size();
            for (int i = 0; i < size; i++) {
                mCards.push(mUndoCards.pop());
            }
        }
        mCanUndo = false;
    }

    public void cancelUndo(){
        mUndoCards.clear();
        mCanUndo = false;
    }

    /**
     * Pops the top card without touching the snapshot; null on an empty pile.
     */
    public Card getNextCardNoUndo(){
        Card retCard = null;

        if (!mCards.empty()){
            retCard = mCards.pop();
        }

        return retCard;
    }

    public Card getNextCard(){
        saveForUndo();

        Card retCard = null;

        if (!mCards.empty()){
            retCard = mCards.pop();
        }

        return retCard;
    }

    public Card peekNextCard(){
        Card retCard = null;

        if (!mCards.empty()){
            retCard = mCards.peek();
        }

        return retCard;
    }

    public void clear(){
        mUndoCards.clear();
        mCanUndo = false;
        mCards.clear();
    }

    public int size(){
        return mCards.size();
    }

    public boolean isEmpty(){
        return mCards.isEmpty();
    }

    /**
     * Reads index 0, the bottom card, not the one getNextCard would return.
     */
    public Card peekLastCard(){
        Card retCard = null;

        if (mCards.size() > 0){
            retCard = mCards.get(0);
        }
        return retCard;
    }

    /**
     * Empties the given stack, popping its top first, so the order is reversed here.
     */
    public void addCards(Stack<Card> cards){
        saveForUndo();

        int size = cards.size();
        for (int i = 0; i < size; i++){
            mCards.push(cards.pop());
        }
    }

    /**
     * Snapshots the pile, then pops the cards that can go onto a pile of the given type. For
     * FOUNDATION only the top card moves: an ace when lastPlayedCard is null, otherwise one rank
     * above it in the same suit, e.g. a 5 onto a 4.
     */
    public Stack<Card> getPlayableCards(Card lastPlayedCard, CollectionType fromCollectionType){
        saveForUndo();

        Stack<Card> PlayableCards = new Stack<>();

        if (fromCollectionType == CollectionType.FOUNDATION)
        {
            Card topCard = mCards.peek();
            if (lastPlayedCard == null)
            {
                // lastPlayedCard == null indicates there were no cards played yet so first card must be ace
                if (topCard.rank == 1){
                    PlayableCards.push(mCards.pop());
                }
            }
            else
            {
                // Make sure card played is 1 rank higher than last played card and same suit.
                if (topCard.rank == (lastPlayedCard.rank + 1) && topCard.suit == lastPlayedCard.suit) {
                    PlayableCards.push(mCards.pop());
                }
            }
            return PlayableCards;
        }
        else if(fromCollectionType == CollectionType.TABLEAU)
        {
            // Rank 13 with color NONE means that, with no last card, a king of any other color
            // matches.
            int expectedRank = 13;
            Cards.COLOR expectedColor = Cards.COLOR.NONE;

            if (lastPlayedCard != null)
            {
                expectedRank = lastPlayedCard.rank - 1;
                expectedColor = lastPlayedCard.color;
            }

            switch (mCollectionType) {
                case TABLEAU:
                    int stackSize = mCards.size();
                    // Finds the lowest matching card and pops it along with all cards above it:
                    // with [9,8,7] and a match at index 0, three pops leave 9 on top of the
                    // result.
                    for (int index = 0; index < stackSize; index++){
                        Card checkCard = mCards.get(index);
                        if (checkCard.rank == expectedRank){
                            if (checkCard.color != expectedColor){
                                for (; index < stackSize; index++) {
                                    PlayableCards.push(mCards.pop());
                                }
                                break;
                            }
                        }
                    }
                    break;
                default:
                    // Other pile types offer only their top card, under the same rank and color
                    // test.
                    Card topCard = mCards.peek();
                    if (topCard.rank == expectedRank && topCard.color != expectedColor) {
                        PlayableCards.push(mCards.pop());
                    }
                    break;

            }
        }

        return PlayableCards;
    }

    public void debugCards()
    {
        String cardLine = new String("mCards: ");
        for (int card = 0; card < mCards.size(); card++)
        {
            cardLine += mCards.elementAt(card).rank + mCards.elementAt(card).suit.toString() + " ";
        }

    }
}
