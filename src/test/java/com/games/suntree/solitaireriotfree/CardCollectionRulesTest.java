/*
 * Plain JUnit checks on the card collections, without the activity. The piles are built from the
 * shared Card objects of MainActivityTest.card, so assertSame compares identities. The helpers add
 * cards face up in order, so the last card given is the pile's top. Each test calls
 * getPlayableCards with a target card, or null for an empty target pile, and a target type, then
 * reads the stack it returns and the sizes left behind.
 */
package com.games.suntree.solitaireriotfree;

import static com.games.suntree.solitaireriotfree.CardCollection.CollectionType.FOUNDATION;
import static com.games.suntree.solitaireriotfree.CardCollection.CollectionType.TABLEAU;
import static com.games.suntree.solitaireriotfree.CardCollection.CollectionType.WASTEPILE;
import static com.games.suntree.solitaireriotfree.Cards.SUIT.CLUBS;
import static com.games.suntree.solitaireriotfree.Cards.SUIT.DIAMONDS;
import static com.games.suntree.solitaireriotfree.Cards.SUIT.HEARTS;
import static com.games.suntree.solitaireriotfree.Cards.SUIT.SPADES;
import static com.games.suntree.solitaireriotfree.MainActivityTest.card;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Stack;

/** The move rules of the piles' getPlayableCards, the card turned up, and one-step undo. */
public class CardCollectionRulesTest {
    /**
     * The last card passed becomes the top.
     */
    private static TableauCardCollection tableau(Card... showing) {
        TableauCardCollection t = new TableauCardCollection(TABLEAU, "TABLEAU");
        for (Card c : showing) t.addDealtCard(c);
        return t;
    }

    private static WastePileCardCollection waste(Card... cards) {
        WastePileCardCollection w = new WastePileCardCollection(WASTEPILE, "WASTEPILE");
        for (Card c : cards) w.addDealtCard(c);
        return w;
    }

    @Test
    public void tableauTakesOneRankLowerOfTheOtherColourWithTheCardsAboveIt() {
        TableauCardCollection from = tableau(card(SPADES, 9), card(HEARTS, 8), card(CLUBS, 7));
        // The eight of hearts is red like the nine of diamonds, so the move is refused and the
        // column keeps all three cards.
        assertEquals(0, from.getPlayableCards(card(DIAMONDS, 9), TABLEAU).size());
        assertEquals(3, from.size());

        // The nine of clubs takes the eight of hearts together with the seven of clubs above it,
        // so two cards leave the column and one stays.
        Stack<Card> run = from.getPlayableCards(card(CLUBS, 9), TABLEAU);
        TableauCardCollection to = tableau(card(CLUBS, 9));
        to.addCards(run);
        assertEquals(1, from.size());
        assertEquals(3, to.size());
        assertSame(card(CLUBS, 7), to.getNextCardNoUndo());
        assertSame(card(HEARTS, 8), to.getNextCardNoUndo());

        // The top of the waste is the seven of clubs, which is black like the nine, and the eight
        // beneath is never offered.
        assertEquals("waste gives its top card alone", 0, waste(card(HEARTS, 8), card(CLUBS, 7)).getPlayableCards(card(CLUBS, 9), TABLEAU).size());
        assertEquals(1, waste(card(CLUBS, 7), card(HEARTS, 8)).getPlayableCards(card(CLUBS, 9), TABLEAU).size());
    }

    @Test
    public void onlyAKingGoesToAnEmptyTableau() {
        // A null target is an empty column: the queen is refused, the king accepted, and a column
        // with its king at the bottom moves as a whole, king and queen, 2 cards.
        assertEquals(0, waste(card(SPADES, 12)).getPlayableCards(null, TABLEAU).size());
        assertEquals(1, waste(card(HEARTS, 13)).getPlayableCards(null, TABLEAU).size());
        assertEquals(2, tableau(card(SPADES, 13), card(HEARTS, 12)).getPlayableCards(null, TABLEAU).size());
        assertEquals(0, tableau(card(SPADES, 12), card(HEARTS, 11)).getPlayableCards(null, TABLEAU).size());
    }

    @Test
    public void foundationsTakeAnAceThenTheSameSuitUpward() {
        // An empty foundation, null, takes only an ace.
        assertEquals(0, tableau(card(DIAMONDS, 2)).getPlayableCards(null, FOUNDATION).size());
        assertEquals(1, tableau(card(DIAMONDS, 1)).getPlayableCards(null, FOUNDATION).size());
        assertEquals(1, waste(card(DIAMONDS, 2)).getPlayableCards(card(DIAMONDS, 1), FOUNDATION).size());
        assertEquals(0, waste(card(HEARTS, 2)).getPlayableCards(card(DIAMONDS, 1), FOUNDATION).size());
        // The three on the ace skips the two, so the move is refused.
        assertEquals(0, tableau(card(DIAMONDS, 3)).getPlayableCards(card(DIAMONDS, 1), FOUNDATION).size());

        FoundationCardCollection foundation = new FoundationCardCollection(FOUNDATION, "FOUNDATION");
        foundation.addDealtCard(card(HEARTS, 1));
        foundation.addDealtCard(card(HEARTS, 2));
        // A foundation gives its top card to a tableau by the same colour rule: the red two is
        // refused on the red three and taken by the black three.
        assertEquals(0, foundation.getPlayableCards(card(HEARTS, 3), TABLEAU).size());
        assertSame(card(HEARTS, 2), foundation.getPlayableCards(card(SPADES, 3), TABLEAU).pop());
    }

    @Test
    public void theHiddenCardIsTurnedUpWhenTheLastShownCardLeaves() {
        // An ace on an ace is refused, so nothing leaves and nothing turns; the second call moves
        // the ace out, and the hidden five becomes the shown top.
        TableauCardCollection t = tableau();
        t.addHiddenCard(card(CLUBS, 5));
        t.addDealtCard(card(HEARTS, 1));
        t.getPlayableCards(card(SPADES, 1), FOUNDATION);
        assertFalse(t.cardFlipped);
        t.getPlayableCards(null, FOUNDATION);
        assertTrue(t.cardFlipped);
        assertTrue(t.isHiddenEmpty());
        assertSame(card(CLUBS, 5), t.peekNextCard());
    }

    @Test
    public void undoRestoresTheLastSnapshotOnce() {
        TableauCardCollection t = tableau();
        t.addHiddenCard(card(CLUBS, 5));
        t.addDealtCard(card(HEARTS, 1));
        // The move takes a snapshot; performUndo brings back the ace and the hidden card.
        t.getPlayableCards(null, FOUNDATION);
        t.performUndo();
        assertSame(card(HEARTS, 1), t.peekNextCard());
        assertEquals(1, t.getHiddenCardsSize());
        // The NoUndo removal takes no snapshot, and the last one was already used, so this undo
        // leaves the pile as the removal left it.
        t.getNextCardNoUndo();
        t.performUndo();
        assertTrue(t.isEmpty());

        StockCardCollection stock = new StockCardCollection(CardCollection.CollectionType.STOCK, "STOCK");
        stock.addDealtCard(card(CLUBS, 1));
        stock.addDealtCard(card(CLUBS, 2));
        // The two was the top; undo puts it back on top, with the ace still at the bottom.
        stock.getNextCard();
        stock.performUndo();
        assertSame(card(CLUBS, 2), stock.peekNextCard());
        assertSame(card(CLUBS, 1), stock.peekLastCard());
    }
}
