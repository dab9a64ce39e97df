/*
 * Holds the game's shared state for the Android process: the deck, stock, waste pile, four
 * foundations and seven tableau columns, the score and undo bookkeeping, and settings kept in
 * SharedPreferences. onCreate loads the saved high score, background and card-back indices, and
 * volume. dealCards shuffles and fills the piles, and startGame records the start time and starts
 * the activity's timer. autoFinish hands the board to a ScoringRunnable on a worker thread, which
 * reads and changes these fields directly. mMainActivity must be set before the timer, sound or
 * score methods are used.
 */
package com.games.suntree.solitaireriotfree;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.games.suntree.solitaireriotfree.fragments.FragmentControlInterface;

import java.util.Calendar;

public class MainApplication extends Application {
    private static final String TAG = "MainApplication";

    public enum ClickState{
        None,
        One,
    }

    public int mBackgroundIndex;
    public int mBackgroundColorIndex;
    public int mBlankCardRidIndex;
    public long mStartTime;
    public long mEndTime;

    /**
     * Both arrays have four entries and are indexed the same way, so indices read from preferences
     * must stay within 0..3 for the getters below.
     */
    public final int [] mBlankCardRids = {R.drawable.blank_card_blue, R.drawable.blank_card_green, R.drawable.blank_card_brown, R.drawable.blank_card_red};
    public final int [] mBackgroundColorRids = {R.color.card_table_blue, R.color.card_table_green, R.color.card_table_brown, R.color.card_table_red};

    public WastePileCardCollection WastePileCards;
    public StockCardCollection StockCards;
    public FoundationCardCollection [] FoundationCards;
    public TableauCardCollection [] TableauCards;

    public int mImageHeight;
    public int mImageWidth;
    public int mImageHeightFrame;

    public int mScore;
    public int mHiScore;
    /**
     * mUndoScore is the last positive score change, the amount one undo takes back; mUndoCount
     * counts undos and scales the time penalty in the final scoring.
     */
    int mUndoScore;
    int mUndoCount;
    public  int mUndoTimePenaltySeconds = 0;

    public boolean mGameStarted;
    public boolean mInitialDealCompleted;

    public ClickState mClickState;

    public Deck mDeck;
    public ScoringRunnable mScoringRunnable;

    public FragmentControlInterface mFromFragment;
    public FragmentControlInterface mToFragment;
    public FragmentControlInterface mLastFromFragment;
    public FragmentControlInterface mLastToFragment;

    public MainActivity mMainActivity;
    public SharedPreferences mSharedPreferences;

    public int mVolumeLevel;
    public boolean mVolumeMuted;

    public MainApplication()
    {
        mGameStarted = false;
        mInitialDealCompleted = false;
        mClickState = ClickState.None;

        mDeck = new Deck();
        WastePileCards = new WastePileCardCollection(CardCollection.CollectionType.WASTEPILE, "WASTEPILE");
        StockCards = new StockCardCollection(CardCollection.CollectionType.STOCK, "STOCK");

        FoundationCards = new FoundationCardCollection[4];
        for (int i = 0; i < 4; i++) {
            FoundationCards[i] = new FoundationCardCollection(CardCollection.CollectionType.FOUNDATION, "FOUNDATION_" + String.valueOf(i));
        }

        TableauCards = new TableauCardCollection[7];
        for (int i = 0; i < 7; i++){
            TableauCards[i] = new TableauCardCollection(CardCollection.CollectionType.TABLEAU, "TABLEAU_" + String.valueOf(i));
        }
    }

    public int getBlankCardRid() {
        return mBlankCardRids[mBlankCardRidIndex];
    }

    public int getBackgroundColorRid() {
        return mBackgroundColorRids[mBackgroundColorIndex];
    }


    @Override
    public void onCreate() {
        super.onCreate();

        mSharedPreferences = getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        mHiScore = mSharedPreferences.getInt(getString(R.string.saved_high_score), 0);
        mBackgroundIndex = mSharedPreferences.getInt(getString(R.string.background_image_index), 0);

        mBackgroundColorIndex = mSharedPreferences.getInt(getString(R.string.background_color_index), 0);

        mBlankCardRidIndex = mSharedPreferences.getInt(getString(R.string.blank_card_rid_index), 0);

        // -1 marks a volume that was never saved; saveVolumeLevel(50) then stores 50 and sets the
        // field, because 50 differs from -1.
        mVolumeLevel = mSharedPreferences.getInt(getString(R.string.saved_volume_level), -1);
        if (mVolumeLevel == -1) {
            saveVolumeLevel(50);
        }
        mVolumeMuted = mSharedPreferences.getBoolean(getString(R.string.saved_volume_muted), false);
    }

    /**
     * Forwarded so that a running auto-finish thread blocks between steps while paused; it has no
     * effect before autoFinish has run.
     */
    public void onPause(){
        if (mScoringRunnable != null) {
            mScoringRunnable.onPause();
        }
    }

    public void onResume(){
        if (mScoringRunnable != null) {
            mScoringRunnable.onResume();
        }
    }

    public void newGame(){
        mGameStarted = false;
        mMainActivity.stopTimer();
        mScore = 0;
    }

    public void startGame(){

        mGameStarted = true;
        mStartTime = Calendar.getInstance().getTimeInMillis();
        mMainActivity.startTimer();

    }

    /**
     * The deck is reshuffled and every pile and its undo snapshot cleared before dealing, so no
     * card from the previous game remains.
     */
    public void dealCards(){
        mDeck.reset();

        StockCards.clear();
        WastePileCards.clear();
        clearFoundationCards();
        clearTableauCards();
        mUndoScore = 0;
        mUndoCount = 0;

        // Each pass gives column startRow one dealt card, then one hidden card to each column to
        // its right: pass 0 fills columns 1..6, and pass 6 fills none. That is 7 dealt and
        // 6+5+4+3+2+1 = 21 hidden cards, 28 in all, leaving 24 of the 52 for the stock.
        for (int startRow = 0; startRow <= 6;){

            Card card = mDeck.getNextCard();
            TableauCards[startRow++].addDealtCard(card);

            for (int startCol = startRow; startCol <= 6; startCol++)
            {
                TableauCards[startCol].addHiddenCard(mDeck.getNextCard());
            }
        }

        // Moves the rest of the deck into the stock; getNextCard returns null once all 52 cards
        // are drawn.
        while (true){
            Card card = mDeck.getNextCard();

            if (card == null){
                break;
            }

            if (card != null)
            {
                StockCards.addDealtCard(card);
            }
        }
        mClickState = ClickState.None;
        mInitialDealCompleted = true;
    }

    /**
     * Unshuffled test deal: the deck runs in descending index order, and columns 0..3 get 13 dealt
     * cards each, all 52 of them, so the stock stays empty.
     */
    public void autoTestDeal(){
        mDeck.resetAutoTest();

        StockCards.clear();
        WastePileCards.clear();
        clearFoundationCards();
        clearTableauCards();

        for (int startColumn = 0; startColumn < 4; startColumn++){
            for (int numRows = 0; numRows < 13; numRows++) {
                Card card = mDeck.getNextCard();
                TableauCards[startColumn].addDealtCard(card);
            }
        }
    }

    /**
     * The runnable is created once and reused, so every thread started here shares its pause flag;
     * each call starts a new thread.
     */
    public void autoFinish(){
        mMainActivity.playCountingSound();

        if (mScoringRunnable == null){
            mScoringRunnable = new ScoringRunnable(this);
        }
        Thread scoringThread = new Thread(mScoringRunnable);
        scoringThread.start();
    }

    /**
     * Both piles are snapshotted first, so one undo reverses the whole draw, and the NoUndo moves
     * leave that snapshot alone. An empty stock takes back the whole waste pile, popping its top
     * first, so the card drawn earliest ends up on top of the stock again. Otherwise three cards
     * move, or all that remain when only 1 or 2 are left.
     */
    public void dealNextCardsFromStock(){
        StockCards.saveForUndo();
        WastePileCards.saveForUndo();
        int count = 0;
        if (StockCards.size() <= 0){
            count = WastePileCards.size();
            for (int i = 0; i < count; i++){
                StockCards.addCardNoUndo(WastePileCards.getNextCardNoUndo());
            }
        }
        else if (StockCards.size() > 2) {
            WastePileCards.addCardNoUndo(StockCards.getNextCardNoUndo());
            WastePileCards.addCardNoUndo(StockCards.getNextCardNoUndo());
            WastePileCards.addCardNoUndo(StockCards.getNextCardNoUndo());
        }
        else{
            count = StockCards.size();
            for (int i = 0; i < count; i++){
                WastePileCards.addCardNoUndo(StockCards.getNextCardNoUndo());
            }
        }
    }

    private void clearFoundationCards(){
        for (FoundationCardCollection p : FoundationCards){
            p.clear();
        }
    }

    private void clearTableauCards(){
        for (TableauCardCollection p : TableauCards){
            p.clear();
        }
    }

    /**
     * Takes back only the last positive change and zeroes it, so a second undo in a row subtracts
     * nothing: after updateScore(10), undo lowers the score by 10 and then by 0.
     */
    public void performUndo(){
        mUndoCount++;
        mScore -= mUndoScore;
        mUndoScore = 0;
    }

    /**
     * A negative change cannot be undone: it sets mUndoScore to 0, though it is still added to the
     * score.
     */
    public void updateScore(int delta){
        if (delta < 0) {
            mUndoScore = 0;
        }
        else{
            mUndoScore =  delta;
        }
        mScore += delta;
    }

    public void clearHiScore(){
        mHiScore = 0;
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putInt(getString(R.string.saved_high_score), mHiScore);
        editor.apply();

        mMainActivity.updateHiScore();
    }

    /**
     * Writes to preferences only when the score beats the stored high score; an equal or lower
     * score changes nothing.
     */
    public void saveHiScore(int score){
        if (score > mHiScore) {
            mHiScore = score;
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putInt(getString(R.string.saved_high_score), mHiScore);
            editor.apply();
        }
    }

    /**
     * Skips the write when the level is unchanged.
     */
    public void saveVolumeLevel(int level){
        if (level != mVolumeLevel){
            mVolumeLevel = level;
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putInt(getString(R.string.saved_volume_level), mVolumeLevel);
            editor.apply();

        }
    }

    public void saveVolumeMuted(boolean muted){
        if (muted != mVolumeMuted){
            mVolumeMuted = muted;
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putBoolean(getString(R.string.saved_volume_muted), mVolumeMuted);
            editor.apply();

        }
    }

    /**
     * Both indices go into one editor and are applied together; the value must be within 0..3 to
     * index the arrays above.
     */
    public void saveBackgroundColorIndex(int backgroundColorIndex){
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        mBackgroundColorIndex = backgroundColorIndex;
        editor.putInt(getString(R.string.background_color_index), mBackgroundColorIndex);
        // save same index to card backgrounds
        mBlankCardRidIndex = backgroundColorIndex;
        editor.putInt(getString(R.string.blank_card_rid_index), mBlankCardRidIndex);
        editor.apply();
    }
}
