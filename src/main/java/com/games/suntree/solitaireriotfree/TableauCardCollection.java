/*
 * Keeps one tableau column as a stack of face-down cards under a stack of face-up ones, plus a
 * one-step undo snapshot of both. addCard, addCards, getNextCard and getPlayableCards first call
 * saveForUndo, which overwrites the single snapshot, so performUndo rolls back only the latest of
 * them. The NoUndo, FromHidden, dealt and hidden adders leave the snapshot as it is.
 * getPlayableCards removes the cards that may go onto a foundation or another column, then turns
 * up the top face-down card when no face-up card remains. Passing its result to addCards keeps the
 * moved run in its original bottom-to-top order.
 */
package com.games.suntree.solitaireriotfree;

import java.util.Stack;

public class TableauCardCollection extends CardCollection {

	private Stack<Card> mHiddenCards = new Stack<Card>();
	private Stack<Card> mShowingCards = new Stack<Card>();
	/**
	 * Undo copies are stored reversed, index 0 holding the top card, so the pops in performUndo
	 * rebuild the original order.
	 */
	private Stack<Card> mHiddenUndoCards = new Stack<Card>();
	private Stack<Card> mShowingUndoCards = new Stack<Card>();
	private boolean mCanUndo = false;
	/**
	 * Reset on every getPlayableCards call and set only when that call turned up a face-down card.
	 */
	public boolean cardFlipped = false;
	
	public TableauCardCollection(CollectionType type, String tag) {
		super(type, tag);
	
	}	

    public void addCard(Card crd) {
    	//undo
    	saveForUndo();
    	
    	mShowingCards.push(crd);
    }

    public void addCardNoUndo(Card crd) {

    	mShowingCards.push(crd);
    }
    
    public void addCardFromHidden(Card crd) {

    	mShowingCards.push(crd);
    }
    
    public void addDealtCard(Card crd) {

    	mShowingCards.push(crd);
    }
    
    public void addHiddenCard(Card crd) {

    	mHiddenCards.push(crd);
    }
    
    
    protected void saveForUndo() {
    	
    	//empty and then write in
		mShowingUndoCards.clear();
		
		int ss = mShowingCards.size();
		for (int i = 0; i < ss; i++) {
			// For showing [A,B,C] with C on top this builds [C,B,A]; performUndo then pops A, B, C
			// and pushes them back as [A,B,C].
			mShowingUndoCards.add(0, mShowingCards.get(i));
		}
		
		mHiddenUndoCards.clear();
		
		int hs = mHiddenCards.size();
		for (int i = 0; i < hs; i++) {
			mHiddenUndoCards.add(0, mHiddenCards.get(i));
		}
		
        mCanUndo = true;
    }
    
    public void performUndo() {
    	
    	if (mCanUndo == true) {
    		
    		mShowingCards.clear();
    		
    		int size = mShowingUndoCards.size();
    		for (int i = 0; i < size; i++) {
    				mShowingCards.push(mShowingUndoCards.pop());
			}
    		
    		mHiddenCards.clear();
    		
    		int hsize = mHiddenUndoCards.size();
    		for (int i = 0; i < hsize; i++) {
    				mHiddenCards.push(mHiddenUndoCards.pop());
			}
    	}
    
    	// Cleared even when nothing was restored, so a second call changes nothing.
    	mCanUndo = false;
    }
    
    public void cancelUndo() {
    	
    	mShowingUndoCards.clear();
    	mHiddenUndoCards.clear();
    	mCanUndo = false;
    }
    
    
    public Card getNextCardNoUndo() {
    	
        if (mShowingCards.empty() == false) {

        	return mShowingCards.pop();
        } 
        return null;
    }
    
    public Card getNextCard() {
    	
    	// The snapshot is taken even when the column is empty and null comes back.
    	saveForUndo();
    	
        if (mShowingCards.empty() == false) {

        	return mShowingCards.pop();
        } 
        return null;
    }

    public Card peekNextCard() {

        if (mShowingCards.empty() == false) {
            return mShowingCards.peek();
        } 
        return null;
    }
    
    public void clear() {
    	
    	 mShowingUndoCards.clear();
         mHiddenUndoCards.clear();
         mCanUndo = false;
    	
        mShowingCards.clear();
        mHiddenCards.clear();
    }

    public int size() {

        return mShowingCards.size();
    }
    
    public int getHiddenCardsSize() {
    	
    	return mHiddenCards.size();
    }

    public boolean isEmpty() {
    	
        return mShowingCards.isEmpty();
    }
    
    public boolean isHiddenEmpty() {
    	
    	return mHiddenCards.isEmpty();
    }

    /**
     * Gives the bottom face-up card at index 0, not the top one.
     */
    public Card peekLastCard() {

        Card crd = null;
        if (mShowingCards.size() > 0) {
            crd = mShowingCards.get(0);
        }

        return crd;
    }
    
    public void addCards(Stack<Card> stk) {
    	
    	saveForUndo();
    	int size = stk.size();
    
    	for (int i = 0; i < size; i++) {
    		
    		// Empties stk, and the top card of stk lands lowest here.
    		mShowingCards.push(stk.pop());
    	}
    	
    }
	

	//get cards that can be played on the top one...
	
	public Stack<Card> getPlayableCards(Card onTopCard, CollectionType coltype) {	
			
			// Taken before the removal and the flip, so undo also puts a turned-up card back face
			// down.
			saveForUndo();
			Stack<Card> crdstk = new Stack<Card>();
			
			if (coltype == CollectionType.FOUNDATION) {

				// Stack.peek throws EmptyStackException, so this needs at least one face-up card.
				Card topCard = mShowingCards.peek();
			
				//need an ace
				if (onTopCard == null) {
				
					if (topCard.rank == 1) {
						//here is the ace
						//set to the foundation first card
						 crdstk.push(mShowingCards.pop());
					}
				}
				//here are all the others
				//the rank must be one higher and the suit the same....
				else {
				
					if (topCard.rank == onTopCard.rank + 1 && topCard.suit == onTopCard.suit) {
						crdstk.push(mShowingCards.pop());
					}
				} 
				
				flipHiddenCard();
				return crdstk;
			}
	
			else if (coltype == CollectionType.TABLEAU) {
			
				// An empty target (null onTopCard) takes only rank 13, and color NONE lets any
				// card whose color isn't NONE pass.
				int rank = 13;
				Cards.COLOR color = Cards.COLOR.NONE;
				
				if (onTopCard != null) {
					rank = onTopCard.rank - 1;
					color = onTopCard.color;
				}
				
				switch(mCollectionType) {
				
				case TABLEAU:
				
					int size = mShowingCards.size();
					// Scans up from the bottom, so the deepest matching card moves with all cards
					// above it: size 5 and a match at i=2 pops indices 4, 3, 2, leaving card 2 on
					// top of crdstk.
					for (int i = 0; i < size; i++) {
	
						Card crd = mShowingCards.get(i);
						if (crd.rank == rank && crd.color != color) {
							
							for (int j = i; j < size; j++) {
					
								crdstk.push(mShowingCards.pop());
							}
							break;
						}
					}
					break;
				default:
					// Any other collection type offers only its top card.
					Card c = mShowingCards.peek();
					if (c.rank == rank && c.color != color) {
							crdstk.push(mShowingCards.pop());
							break;
					}
				
				}
			
			}
		flipHiddenCard();
		return crdstk;	
    }

	private void flipHiddenCard() {
		
		cardFlipped = false;
		if (mShowingCards.size() == 0 && mHiddenCards.size() > 0) {
			
			mShowingCards.push(mHiddenCards.pop());
			//the top hidden card is now showing
			cardFlipped = true;
		}
	}
}
