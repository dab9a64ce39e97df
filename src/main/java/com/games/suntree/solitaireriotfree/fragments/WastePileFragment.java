/*
 * Shows the top card of the application's waste collection in a fixed slot of the top row and
 * passes pile operations on to that collection, so the cards outlive the fragment and its views.
 * onAttach must run before onCreateView, because onCreateView reads the card size from mApp. It
 * sizes three views to that card size: the clickable frame, the image, and the activity's
 * container that holds them. mApp.mClickState routes a click to MainActivity.onCardClicked, which
 * then calls back through FragmentControlInterface to take or give cards. moveTo slides the whole
 * container with a TranslateAnimation and then sets its margins to the target.
 */
package com.games.suntree.solitaireriotfree.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.games.suntree.solitaireriotfree.Card;
import com.games.suntree.solitaireriotfree.CardCollection;
import com.games.suntree.solitaireriotfree.Cards;
import com.games.suntree.solitaireriotfree.MainActivity;
import com.games.suntree.solitaireriotfree.MainApplication;
import com.games.suntree.solitaireriotfree.R;
import com.games.suntree.solitaireriotfree.WastePileCardCollection;

import java.util.Stack;

/**
 * The waste pile, in the top row just left of the stock. It shows its top card; a click takes
 * part in the two-click move as the foundation's does.
 */
public class WastePileFragment extends Fragment implements FragmentControlInterface {
    /**
     * Set in onAttach from the host activity; mApp is cleared again in onDetach.
     */
    public MainApplication mApp;
    public MainActivity mActivity;
    /**
     * The slot computed in onCreateView; moveToHomePosition animates back to it.
     */
    private int mHomeXPosition;
    private int mHomeYPosition;
    ImageView mWastePileView;
    /**
     * The application's own collection, not a copy held by the fragment; onCreateView fetches it
     * again each time the view is built.
     */
    WastePileCardCollection mWastePileCards;
    FrameLayout mWastePileFrameLayout;
    /**
     * Lives in the activity layout, not in this fragment's view, so moving it carries the whole
     * pile, frame and image together.
     */
    FrameLayout mWastePileContainerLayout;
    /**
     * Started on the first click of a move and cleared by the second click or by stopFlash.
     */
    private Animation mAnimBlink;

    public WastePileFragment() {
        // Required empty public constructor
    }

    /**
     * The parameters are the ones MainActivity passes to every pile; this pile reads none.
     */
    public static WastePileFragment newInstance(String param1, String param2) {
        return new WastePileFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the fragment is hosted by any other activity.
        mActivity = (MainActivity) activity;
        mApp = (MainApplication) activity.getApplication();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // onAttach sets mApp again and onCreateView sets mWastePileCards again before the next
        // use.
        mApp = null;
        mWastePileCards = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Retained across rotation like the other piles; onCreateView rebuilds the views.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_waste_pile, container, false);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int width = mApp.mImageWidth;
        int height = mApp.mImageHeight;
        int cardSpacing = (int) getResources().getDimension(R.dimen.card_spacing);
        int stockX = (int) getResources().getDimension(R.dimen.stock_x_position);
        // One card slot left of the stock, which StockFragment anchors from the right edge.
        mHomeXPosition = metrics.widthPixels - width - stockX - (width + cardSpacing);
        mHomeYPosition = (int) getResources().getDimension(R.dimen.stock_y_position);

        mAnimBlink = AnimationUtils.loadAnimation(mActivity, R.anim.blink);

        mWastePileFrameLayout = view.findViewById(R.id.waste_pile_layout);
        mWastePileFrameLayout.setLayoutParams(new FrameLayout.LayoutParams(width, height));
        // Inside the anonymous listener "this" would be the listener, so the fragment is captured
        // here for onCardClicked.
        final FragmentControlInterface thisFragment = this;
        mWastePileFrameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty waste starts no move; as a second click it always reports.
                switch (mApp.mClickState) {
                    // First click of a move: the pile blinks and reports only when it has a top
                    // card to offer.
                    case None:
                        if (mWastePileCards.peekNextCard() != null) {
                            v.startAnimation(mAnimBlink);
                            mActivity.onCardClicked(thisFragment);
                        }
                        break;

                    // Second click: this pile is the target. v is the frame layout, so clearing
                    // its animation stops a blink this pile may have started.
                    case One:
                        v.clearAnimation();
                        mActivity.onCardClicked(thisFragment);
                        break;

                    // Any other click state ignores the tap.
                    default:
                        break;
                }
            }
        });
        mWastePileView = view.findViewById(R.id.waste_pile_image);
        mWastePileView.setLayoutParams(new FrameLayout.LayoutParams(width, height));

        // Looked up on the activity, so the activity's layout must already be set when this view
        // is built.
        mWastePileContainerLayout = mActivity.findViewById(R.id.waste_pile_container);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
        layoutParams.leftMargin = mHomeXPosition;
        layoutParams.topMargin = mHomeYPosition;
        mWastePileContainerLayout.setLayoutParams(layoutParams);

        // Rebinding here lets a rebuilt view, after rotation for example, show the same cards.
        mWastePileCards = mApp.WastePileCards;
        // Runs last because it needs both mWastePileView and mWastePileCards.
        showCards();
        return view;
    }

    public void disableAllClicks() {
        // Only the frame layout takes clicks, so disabling it turns off the pile's clicks.
        mWastePileFrameLayout.setEnabled(false);
    }

    public void enableAllClicks() {
        mWastePileFrameLayout.setEnabled(true);
    }

    @Override
    public void showCards() {
        // An empty waste shows the blank card of the current background.
        int resId = mApp.getBlankCardRid();
        Card card = mWastePileCards.peekNextCard();
        if (card != null) {
            resId = Cards.mCardRids[card.rid];
        }
        mWastePileView.setImageResource(resId);
    }

    @Override
    public Stack<Card> getPlayableCards(FragmentControlInterface fc) {
        // fc is the other pile of the move; its top card and its type decide what this pile gives
        // up. An empty stack means the move is refused.
        return mWastePileCards.getPlayableCards(fc.getCardToPlayOn(), fc.getCollectionType());
    }

    @Override
    public void addCards(Stack<Card> cards) {
        mWastePileCards.addCards(cards);
    }

    @Override
    public Card getCardToPlayOn() {
        // Null when the waste is empty, the case showCards checks.
        return mWastePileCards.peekNextCard();
    }

    @Override
    public CardCollection.CollectionType getCollectionType() {
        return mWastePileCards.collectionType();
    }

    @Override
    public void stopFlash() {
        // The blink is started on the frame layout, the view passed to onClick, so it is cleared
        // there.
        mWastePileFrameLayout.clearAnimation();
    }

    @Override
    public void performUndo() {
        // Only the collection is restored; the image changes on the next showCards.
        mWastePileCards.performUndo();
    }

    public void moveToHomePosition(long delay) {
        moveTo(delay, mHomeXPosition, mHomeYPosition, false);
    }

    /**
     * Like moveToHomePosition for any target; on arrival it tells the activity, which counts the
     * shuffle's callbacks.
     */
    public void moveToPosition(long delay, int x, int y) {
        moveTo(delay, x, y, true);
    }

    private void moveTo(long delay, final int x, final int y, final boolean shuffle) {
        // The current margins are the animation's origin.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mWastePileContainerLayout.getLayoutParams();

        TranslateAnimation translateAnimation =
                new TranslateAnimation(0, x - layoutParams.leftMargin, 0, y - layoutParams.topMargin);
        // 500 ms of movement, which starts after delay ms.
        translateAnimation.setDuration(500);
        translateAnimation.setStartOffset(delay);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation arg0) {
            }

            // The margins are committed after the translation so the position persists once the
            // animation is cleared.
            public void onAnimationEnd(Animation arg0) {
                mWastePileContainerLayout.clearAnimation();
                FrameLayout.LayoutParams lP =
                        (FrameLayout.LayoutParams) mWastePileContainerLayout.getLayoutParams();
                lP.leftMargin = x;
                lP.topMargin = y;
                mWastePileContainerLayout.setLayoutParams(lP);
                // Only moveToPosition passes true, so returning home reports nothing.
                if (shuffle) {
                    mActivity.onShuffleAnimationCompleted();
                }
            }

            public void onAnimationRepeat(Animation animation) {
            }
        });
        mWastePileContainerLayout.startAnimation(translateAnimation);
    }
}
