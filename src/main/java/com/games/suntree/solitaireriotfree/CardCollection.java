/*
 * Base type for the card piles: it records which kind of pile an instance is, which the subclasses
 * switch on to pick their move rules, plus a name.
 */
package com.games.suntree.solitaireriotfree;

public class CardCollection {
    public enum CollectionType
    {
        STOCK,
        WASTEPILE,
        FOUNDATION,
        TABLEAU,
        TABLEAU_HIDDEN,
    }

    CollectionType mCollectionType;
    private String mCollectionName;

    public CollectionType collectionType(){
        return mCollectionType;
    }

    public CardCollection(CollectionType type, String collectionName){
        mCollectionType = type;
        mCollectionName = collectionName;
    }
}
