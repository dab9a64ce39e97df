/*
 * Runs the end-of-game sequence on a background thread. It first moves cards from the tableau
 * columns onto the foundations, then adds a time bonus in 1000-point steps, and finally tells the
 * activity that scoring is complete. All game state lives in the MainApplication it is given, and
 * UI refreshes go through runOnUiThread because this code is not on the UI thread. onPause and
 * onResume share a lock and flag with the worker, which checks them after each pass or step and
 * waits while paused.
 */
package com.games.suntree.solitaireriotfree;

import java.util.Calendar;
import java.util.Stack;

public class ScoringRunnable implements Runnable {
    private static final String TAG = "ScoringRunnable";
    private MainApplication mApp;
    private Object mPauseLock;
    private boolean mPaused;

    public ScoringRunnable(MainApplication app){
        mApp = app;
        mPauseLock = new Object();
        mPaused = false;
    }

    public void onPause(){
        synchronized (mPauseLock){
            mPaused = true;
        }
    }

    public void onResume(){
        synchronized (mPauseLock){
            mPaused = false;
            mPauseLock.notifyAll();
        }
    }

    @Override
    public void run() {
        autoPlayCards();
        autoUpdateScore();
    }

    /**
     * Stops the timer and records the end time first, so the bonus counts play time only. Each
     * pass offers every tableau column to every foundation in turn, moving whatever the column
     * yields onto the foundation's current top and adding 10 points per move. It ends once all
     * seven columns are empty or after 10000 passes.
     */
    private  void autoPlayCards(){
        mApp.mMainActivity.stopTimer();
        mApp.mEndTime = Calendar.getInstance().getTimeInMillis();
        boolean done = false;
        int loop = 0;

        done = mApp.TableauCards[0].isEmpty() &&
                mApp.TableauCards[1].isEmpty() &&
                mApp.TableauCards[2].isEmpty() &&
                mApp.TableauCards[3].isEmpty() &&
                mApp.TableauCards[4].isEmpty() &&
                mApp.TableauCards[5].isEmpty() &&
                mApp.TableauCards[6].isEmpty();

        while(done == false && loop < 10000){

            for (FoundationCardCollection foundation : mApp.FoundationCards) {
                Card lastCard = null;

                if (foundation.size() > 0) {
                    lastCard = foundation.peekNextCard();
                }

                for (TableauCardCollection tableau : mApp.TableauCards){
                    if (tableau.size() > 0) {
                        Stack<Card> cardsToMove = tableau.getPlayableCards(lastCard, foundation.collectionType());

                        if (cardsToMove.size() > 0){
                            mApp.mScore += 10;
                            foundation.addCards(cardsToMove);
                            // Refreshing lastCard lets the next column in this pass build on the
                            // card just placed.
                            lastCard = foundation.peekNextCard();
                            mApp.mMainActivity.runOnUiThread(new Runnable() {
                                public void run() {
                                    mApp.mMainActivity.showCardsAuto();
                                }
                            });
                            try {
                                // Spaces moves 100 ms apart on this worker thread.
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
            done = mApp.TableauCards[0].isEmpty() &&
                    mApp.TableauCards[1].isEmpty() &&
                    mApp.TableauCards[2].isEmpty() &&
                    mApp.TableauCards[3].isEmpty() &&
                    mApp.TableauCards[4].isEmpty() &&
                    mApp.TableauCards[5].isEmpty() &&
                    mApp.TableauCards[6].isEmpty();

            loop++;

            // Blocks here while paused; onResume's notifyAll wakes it, and an interrupt only leads
            // to the flag being checked again.
            synchronized (mPauseLock){
                while (mPaused){
                    try{
                        mPauseLock.wait();
                    }catch (InterruptedException e){ }

                }
            }
        }
    }

    private void autoUpdateScore(){
        mApp.mGameStarted = false;
        // Each undo adds a time penalty: seconds = (end - start + undos × penalty seconds × 1000)
        // / 1000, using integer division; a penalty of 0 adds nothing.
        long timeInSeconds = (mApp.mEndTime - mApp.mStartTime + (mApp.mUndoCount * mApp.mUndoTimePenaltySeconds * 1000)) / 1000;
        long scorePerSecond;
        long maxScore;
        // Under two minutes a steeper rate applies. 60 s gives (-100020 + 300000) / 1000 = 199
        // steps, and 200 s gives (-100000 + 160000) / 1000 = 60 steps. At 320 s or more the count
        // is zero or negative, so the loop below adds nothing.
        if (timeInSeconds < 120){
            scorePerSecond = -1667;
            maxScore = 300000;
        } else {
            scorePerSecond = -500;
            maxScore = 160000;
        }

        // number of 1000 point steps to add
        int total = (int)(timeInSeconds * scorePerSecond + maxScore) / 1000;

        mApp.mMainActivity.runOnUiThread(new Runnable() {
            public void run() {
                mApp.mMainActivity.flashFoundation(true);
            }
        });

        // Each step adds 1000 points, refreshes the score on the UI thread, waits 100 ms and then
        // honors a pause.
        for (int i = 0; i < total; i++){
            if (mApp != null) {
                mApp.mScore += 1000;

                mApp.mMainActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        mApp.mMainActivity.updateScore();
                    }
                });
            }

            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            synchronized (mPauseLock){
                while (mPaused){
                    try{
                        mPauseLock.wait();
                    }catch (InterruptedException e){ }
                }
            }
        }
        mApp.mMainActivity.runOnUiThread(new Runnable() {
            public void run() {
                mApp.mMainActivity.updateFinalScoreCompleted();
            }
        });

    }
}
