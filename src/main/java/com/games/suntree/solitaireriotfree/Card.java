/*
 * Plain holder for one card: an id, color, suit, numeric rank and rid value, all public and set by
 * the constructor.
 */
package com.games.suntree.solitaireriotfree;

public class Card {
    public int id;
    public Cards.COLOR color;
    public Cards.SUIT suit;
    public int rank;
    public int rid;

    public Card(int id, Cards.COLOR color, Cards.SUIT suit, int rank, int rid){
        this.id = id;
        this.color = color;
        this.suit = suit;
        this.rank = rank;
        this.rid = rid;
    }
}
