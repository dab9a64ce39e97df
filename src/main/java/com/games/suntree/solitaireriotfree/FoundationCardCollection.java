/*
 * Keeps one foundation pile as a stack whose top is the last card pushed, plus a one-step undo
 * snapshot. Moves that call saveForUndo (addCard, addCards, getNextCard, getPlayableCards) copy
 * the pile before changing it. The NoUndo and dealt variants skip the snapshot, so a caller can
 * save once and then move several cards. performUndo restores that snapshot once, and clear or
 * cancelUndo discard it. getPlayableCards pops matching cards into a new stack, which the
 * receiving pile's addCards pushes back in order.
 */
package com.games.suntree.solitaireriotfree;

import java.util.Stack;

public class FoundationCardCollection extends CardCollection{
    private Stack<Card> mCards = new Stack<>();
    /**
     * Reversed copy of mCards, so popping it rebuilds the pile from the bottom up; it only counts
     * while mCanUndo is true.
     */
    Stack<Card> mUndoCards = new Stack<>();
    private boolean mCanUndo = false;

    public FoundationCardCollection (CollectionType type, String collectionName){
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
     * Inserting each card at index 0 reverses the order: pile [A,B,C] with C on top becomes
     * [C,B,A] with A on top. performUndo then pops A, B, C and pushes them back as [A,B,C]. Any
     * earlier snapshot is lost.
     */
    protected void saveForUndo(){
        mUndoCards.clear();

        int size = mCards.size();
        for (int i = 0; i < size; i++){
            mUndoCards.add(0, mCards.get(i));
        }
        mCanUndo = true;
    }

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
     * Reads index 0, the bottom card, not the top one; null when the pile is empty.
     */
    public Card peekLastCard(){
        Card retCard = null;

        if (mCards.size() > 0){
            retCard = mCards.get(0);
        }
        return retCard;
    }

    /**
     * Pops each card off the given stack and pushes it here, so the card on top of the given stack
     * lands first, and the given stack ends up empty.
     */
    public void addCards(Stack<Card> cards){
        saveForUndo();

        int size = cards.size();
        for (int i = 0; i < size; i++){
            mCards.push(cards.pop());
        }
    }

    /**
     * The type argument is the kind of pile receiving the cards, since the auto-play loop passes
     * the foundation's type. A snapshot is taken even when nothing moves. For a foundation target
     * only the top card can go: an ace when lastPlayedCard is null, otherwise the next rank of the
     * same suit, e.g. a 4 onto a 3 of that suit.
     */
    public Stack<Card> getPlayableCards(Card lastPlayedCard, CollectionType fromCollectionType) {
        saveForUndo();

        Stack<Card> PlayableCards = new Stack<>();

        if (fromCollectionType == CollectionType.FOUNDATION) {
            if (mCards.size() > 0) {
                Card topCard = mCards.peek();
                if (lastPlayedCard == null) {
                    if (topCard.rank == 1){
                        PlayableCards.push(mCards.pop());
                    }
                } else {
                    if (topCard.rank == (lastPlayedCard.rank + 1) && topCard.suit == lastPlayedCard.suit) {
                        PlayableCards.push(mCards.pop());
                    }
                }
            }
            return PlayableCards;
        }else if(fromCollectionType == CollectionType.TABLEAU){
            // With no last card, a king (rank 13) of any color other than NONE qualifies;
            // otherwise the card must be one rank lower and a different color.
            int expectedRank = 13;
            Cards.COLOR expectedColor = Cards.COLOR.NONE;

            if (lastPlayedCard != null) {
                expectedRank = lastPlayedCard.rank - 1;
                expectedColor = lastPlayedCard.color;
            }

            switch (mCollectionType) {
                case TABLEAU:
                    int stackSize = mCards.size();
                    // Scans from the bottom up and takes the first match plus every card above it.
                    // With [K,Q,J] and Q matching at index 1, J and then Q are popped, leaving Q
                    // on top of the result, so addCards lays them down as Q then J.
                    for (int index = 0; index < stackSize; index++) {
                        Card checkCard = mCards.get(index);
                        if (checkCard.rank == expectedRank && checkCard.color != expectedColor) {
                            for (; index < stackSize; index++) {
                                PlayableCards.push(mCards.pop());
                            }
                            break;
                        }
                    }
                    break;
                default:
                    if (mCards.size() > 0) {
                        Card topCard = mCards.peek();
                        if (topCard.rank == expectedRank && topCard.color != expectedColor) {
                            PlayableCards.push(mCards.pop());
                        }
                    }
                    break;
            }
        }
        return PlayableCards;
    }
}
