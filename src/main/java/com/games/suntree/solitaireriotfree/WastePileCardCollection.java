/*
 * Keeps the waste pile as one stack with a one-step undo snapshot. addCard, addCards, getNextCard
 * and getPlayableCards first overwrite the snapshot through saveForUndo, the NoUndo and dealt
 * adders don't, and performUndo restores that snapshot once. getPlayableCards removes the top
 * card, or a run when this collection's own type is TABLEAU, that may go onto a foundation or a
 * column. Unlike the tableau version, it turns nothing up.
 */
package com.games.suntree.solitaireriotfree;

import java.util.Stack;

public class WastePileCardCollection extends CardCollection {

	private Stack<Card> mCards = new Stack<Card>();
	/**
	 * Package-private and held reversed, index 0 being the top card, so popping it in performUndo
	 * restores the order.
	 */
	Stack<Card> mUndoCards = new Stack<Card>();
	private boolean mCanUndo = false;
	
	public WastePileCardCollection(CollectionType type, String tag) {
		super(type, tag);
	
	}	

    public void addCard(Card crd) {
    	//undo
    	saveForUndo();
    	
    	mCards.push(crd);
    }

    public void addCardNoUndo(Card crd) {

    	mCards.push(crd);
    }
    
    public void addDealtCard(Card crd) {

    	mCards.push(crd);
    }
    
    protected void saveForUndo() {
    	
    	//empty and then write in
		mUndoCards.clear();
		
		int size = mCards.size();
		for (int i = 0; i < size; i++) {
			mUndoCards.add(0, mCards.get(i));
		}
    	
        mCanUndo = true;
    }
    
    public void performUndo() {
    	
    	if (mCanUndo == true) {
    		
    		mCards.clear();
    		
    		int size = mUndoCards.size();
    		for (int i = 0; i < size; i++) {
    				mCards.push(mUndoCards.pop());
    		}
    	}
    
    	mCanUndo = false;
    }
    
    public void cancelUndo() {
    	
    	mUndoCards.clear();
    	mCanUndo = false;
    }
    
    public Card getNextCardNoUndo() {
    	
        if (mCards.empty() == false) {

        	return mCards.pop();
        } 
        return null;
    }
    
    public Card getNextCard() {
    	
    	// The snapshot is taken even if the pile is empty and null is returned.
    	saveForUndo();
    	
        if (mCards.empty() == false) {

        	return mCards.pop();
        } 
        return null;
    }

    public Card peekNextCard() {

        if (mCards.empty() == false) {
            return mCards.peek();
        } 
        return null;
    }
    
    public void clear() {
    	
         mUndoCards.clear();
         mCanUndo = false;
    	
        mCards.clear();
    }

    public int size() {

        return mCards.size();
    }

    public boolean isEmpty() {
    	
        return mCards.isEmpty();
    }

    public Card peekLastCard() {

        Card crd = null;
        if (mCards.size() > 0) {
            // Index 0 is the bottom card, the one pushed first.
            crd = mCards.get(0);
        }

        return crd;
    }
    
    public void addCards(Stack<Card> stk) {
    	
    	saveForUndo();
    	int size = stk.size();
    
    	for (int i = 0; i < size; i++) {
    		mCards.push(stk.pop());
    	}
    	
    }
	

	//get cards that can be played on the top one...
	
public Stack<Card> getPlayableCards(Card onTopCard, CollectionType coltype) {
	
		// The snapshot is taken before knowing whether anything is playable.
		saveForUndo();
		Stack<Card> crdstk = new Stack<Card>();
		
		if (coltype == CollectionType.FOUNDATION) {

			// Needs a non-empty pile, since Stack.peek throws EmptyStackException otherwise.
			Card topCard = mCards.peek();
		
			//need an ace
			if (onTopCard == null) {
			
				if (topCard.rank == 1) {
					//here is the ace
					//set to the foundation first card
					 crdstk.push(mCards.pop());
				}
			}
			//here are all the others
			//the rank must be one higher and the suit the same....
			else {
			
				// For example, a foundation showing the 4 of a suit accepts only the 5 of that
				// suit.
				if (topCard.rank == onTopCard.rank + 1 && topCard.suit == onTopCard.suit) {

					crdstk.push(mCards.pop());
				}
			} 
			return crdstk;
		}

		else if (coltype == CollectionType.TABLEAU) {
		
			int rank = 13;
			Cards.COLOR color = Cards.COLOR.NONE;
			
			if (onTopCard != null) {
				rank = onTopCard.rank - 1;
				color = onTopCard.color;
			}
			
			// Switches on this pile's own type, not the target's; unless that type is TABLEAU,
			// only the top card is tested.
			switch(mCollectionType) {
			
			case TABLEAU:
			
				int size = mCards.size();
				for (int i = 0; i < size; i++) {

					Card crd = mCards.get(i);
					if (crd.rank == rank && crd.color != color) {
						
						for (int j = i; j < size; j++) {

							crdstk.push(mCards.pop());
						}
						break;
					}
				}
				break;
			default:
				Card c = mCards.peek();
				if (c.rank == rank && c.color != color) {
						crdstk.push(mCards.pop());
						break;
				}
			
			}
		
		}
		
		// Empty when nothing matched or coltype is neither FOUNDATION nor TABLEAU.
		return crdstk;
	}
    
}
