/*
 * Shows one of four foundation piles as a single card image placed on the activity's screen, and
 * lets the player pick it up or drop onto it. onAttach binds the activity and application, and
 * onCreate reads the pile index. onCreateView then sizes the views, places this pile's container
 * and binds it to the shared collection mApp.FoundationCards at that index, so onAttach must
 * already have run. Clicks are filtered through mApp.mClickState and reported to the activity,
 * which then moves and redraws cards through the FragmentControlInterface methods. The two move
 * methods slide the container with a timed animation and write its final margins when the
 * animation ends.
 */
package com.games.suntree.solitaireriotfree.fragments;

import android.app.Activity;
import android.net.Uri;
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
import android.widget.RelativeLayout;

import com.games.suntree.solitaireriotfree.Card;
import com.games.suntree.solitaireriotfree.CardCollection;
import com.games.suntree.solitaireriotfree.Cards;
import com.games.suntree.solitaireriotfree.FoundationCardCollection;
import com.games.suntree.solitaireriotfree.MainActivity;
import com.games.suntree.solitaireriotfree.MainApplication;
import com.games.suntree.solitaireriotfree.R;

import java.util.Stack;

/**
 * Each instance serves the one pile picked by its index, and the cards themselves live in the
 * shared application collection rather than in the fragment.
 */
public class FoundationFragment extends Fragment implements FragmentControlInterface {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Bundle key for the pile index, which must be 0 to 3 because it indexes the position arrays,
     * the container switch and mApp.FoundationCards.
     */
    private static final String ARG_INDEX = "foundation_index";
    public MainApplication mApp;
    public MainActivity mActivity;
    ImageView mFoundationView;
    RelativeLayout mFoundationFrameLayout;
    FoundationCardCollection mFoundationCards;
    FrameLayout mFoundationContainerLayout;
    private Animation mAnimBlink;
    private String mParam1;
    private String mParam2;
    private int mFoundationIndex;
    private OnFragmentInteractionListener mListener;
    /**
     * Remembers the last flashCards request so that onResume can start the blink again.
     */
    private boolean mBonusFlash = false;
    private int IMAGE_HEIGHT;
    private int IMAGE_HEIGHT_FRAME;
    private int IMAGE_WIDTH;
    private LAYOUT_TYPE mLayoutType;
    /**
     * Starting pixel positions, overwritten in onCreateView with values worked out from resources
     * and the card width; entry i belongs to pile i.
     */
    private int mHomeXPosition[] = {470, 620, 770, 920};
    private int mHomeYPosition[] = {90, 90, 90, 90};

    public FoundationFragment() {
        // Required empty public constructor
    }

    /**
     * Starts or stops the blink on this pile's frame and records the choice;
     * mFoundationFrameLayout exists only after onCreateView, so this must not be called before
     * then.
     */
    public void flashCards(boolean set) {
        mBonusFlash = set;
        if (set) {
            mFoundationFrameLayout.startAnimation(mAnimBlink);
        } else {
            mFoundationFrameLayout.clearAnimation();
        }
    }

    public boolean isEmpty() {
        return mFoundationCards.isEmpty();
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @param foundation_index Index of the foundation pile (0-3).
     * @return A new instance of fragment FoundationFragment.
     */
    public static FoundationFragment newInstance(String param1, String param2, int foundation_index) {
        FoundationFragment fragment = new FoundationFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        args.putInt(ARG_INDEX, foundation_index);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fragment instance is kept across configuration changes, so fields such as
        // mBonusFlash and mFoundationIndex keep their values while onCreateView builds new views.
        setRetainInstance(true);

        // Without arguments the index stays 0, so the fragment acts as the first foundation.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
            mFoundationIndex = getArguments().getInt(ARG_INDEX);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_foundation, container, false);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int width = metrics.widthPixels;
        // A screen wider than tall counts as landscape; equal sides fall to portrait.
        if (width > metrics.heightPixels) {
            IMAGE_WIDTH = width / 9; // 9 columns width
            mLayoutType = LAYOUT_TYPE.LAND;
        } else {
            IMAGE_WIDTH = width / 8; // 8 columns width
            mLayoutType = LAYOUT_TYPE.PORT;
        }
        // Height follows a 500:728 width-to-height ratio with integer division, e.g. a
        // 1080-pixel-wide portrait screen gives width 135, height 135*728/500 = 196 and frame
        // height 196*5/3 = 326.
        IMAGE_HEIGHT = IMAGE_WIDTH * 728 / 500;
        IMAGE_HEIGHT_FRAME = IMAGE_HEIGHT * 5 / 3;
        // From here on, every size used comes from the shared fields in mApp, the same ones
        // StockFragment reads.
        IMAGE_WIDTH = mApp.mImageWidth;
        IMAGE_HEIGHT = mApp.mImageHeight;
        IMAGE_HEIGHT_FRAME = mApp.mImageHeightFrame;

        float spacingPx = getResources().getDimension(R.dimen.card_spacing);
        float xPositionPx = getResources().getDimension(R.dimen.foundation_x_position);
        float yPositionPx = getResources().getDimension(R.dimen.foundation_y_position);
        int cardSpacing = (int) spacingPx;
        int startX = (int) xPositionPx;
        int startY = (int) yPositionPx;
        // The first foundation sits two card-plus-gap slots to the right of the start x, and each
        // later pile one slot further on; e.g. start 10, width 100 and gap 5 give 220, 325, 430
        // and 535.
        int startHomePosition = startX + (IMAGE_WIDTH + cardSpacing) * 2;
        for (int i = 0; i < 4; i++) {
            mHomeXPosition[i] = startHomePosition + i * (IMAGE_WIDTH + cardSpacing);
        }

        for (int i = 0; i < 4; i++) {
            mHomeYPosition[i] = startY;
        }

        // Loading the animation uses mActivity as its context, which is one more reason onAttach
        // must come first.
        mAnimBlink = AnimationUtils.loadAnimation(mActivity,
                R.anim.blink);

        mFoundationFrameLayout = view.findViewById(R.id.foundation_layout);
        FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(IMAGE_WIDTH, IMAGE_HEIGHT);
        frameLayoutParams.rightMargin = 5;
        mFoundationFrameLayout.setLayoutParams(frameLayoutParams);
        // Held as the interface type so the click handler can pass this fragment to the activity.
        final FragmentControlInterface thisFragment = this;
        mFoundationFrameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing selected, a click is reported and starts the blink only if the pile
                // has a top card. In state One the click clears this pile's blink and is reported
                // as well. Any other state ignores the click.
                switch (mApp.mClickState) {
                    case None:
                        if (mFoundationCards.peekNextCard() != null) {
                            v.startAnimation(mAnimBlink);
                            mActivity.onCardClicked(thisFragment);
                        }
                        break;

                    case One:
                        v.clearAnimation();
                        mActivity.onCardClicked(thisFragment);
                        break;

                    default:
                        break;
                }
            }
        });
        mFoundationView = view.findViewById(R.id.foundation_image);

        // The image view keeps the RelativeLayout params it was inflated with and is only resized
        // to the shared card size.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mFoundationView.getLayoutParams();
        layoutParams.width = IMAGE_WIDTH;
        layoutParams.height = IMAGE_HEIGHT;
        mFoundationView.setLayoutParams(layoutParams);

        // Pick the container and ace image for this foundation pile
        switch (mFoundationIndex) {
            case 0:
                mFoundationContainerLayout = mActivity.findViewById(R.id.foundation_1_container);
                mFoundationView.setImageResource(R.drawable.ace_of_clubs);
                break;

            case 1:
                mFoundationContainerLayout = mActivity.findViewById(R.id.foundation_2_container);
                mFoundationView.setImageResource(R.drawable.ace_of_diamonds);
                break;

            case 2:
                mFoundationContainerLayout = mActivity.findViewById(R.id.foundation_3_container);
                mFoundationView.setImageResource(R.drawable.ace_of_hearts);
                break;

            case 3:
                mFoundationContainerLayout = mActivity.findViewById(R.id.foundation_4_container);
                mFoundationView.setImageResource(R.drawable.ace_of_spades);
                break;
        }

        // Puts the container at its home slot by margins; the move methods later animate away from
        // these margins and back to them.
        FrameLayout.LayoutParams layoutParams1 = new FrameLayout.LayoutParams(IMAGE_WIDTH, IMAGE_HEIGHT);
        layoutParams1.leftMargin = mHomeXPosition[mFoundationIndex];
        layoutParams1.topMargin = mHomeYPosition[mFoundationIndex];
        mFoundationContainerLayout.setLayoutParams(layoutParams1);

        // The collection must be bound before showCards, which reads its top card and replaces the
        // ace image set above.
        mFoundationCards = mApp.FoundationCards[mFoundationIndex];
        showCards();
        return view;
    }

    /**
     * Passes a URI to the attached listener; after onDetach the listener is null and the call does
     * nothing.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Restores a blink that was requested earlier, for example one set before the views were
        // built again.
        if (mBonusFlash) {
            flashCards(true);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Both casts must succeed; either failure is rethrown as a ClassCastException whose
        // message names the activity.
        try {
            mListener = (OnFragmentInteractionListener) activity;
            mActivity = (MainActivity) activity;
            mApp = (MainApplication) activity.getApplication();
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // mApp and the collection are cleared here; onAttach and onCreateView set them again, and
        // mActivity is replaced on the next onAttach.
        mListener = null;
        mApp = null;
        mFoundationCards = null;
    }

    /**
     * A disabled frame no longer fires its click listener.
     */
    public void disableAllClicks() {
        mFoundationFrameLayout.setEnabled(false);
    }

    public void enableAllClicks() {
        mFoundationFrameLayout.setEnabled(true);
    }

    @Override
    public void showCards() {
        // An empty pile shows the application's blank placeholder; otherwise the top card's rid
        // indexes the Cards.mCardRids drawable table.
        int resId = mApp.getBlankCardRid();
        Card card = mFoundationCards.peekNextCard();
        if (card != null) {
            resId = Cards.mCardRids[card.rid];
        }
        mFoundationView.setImageResource(resId);
    }

    @Override
    public Stack<Card> getPlayableCards(FragmentControlInterface usingFragment) {
        // The requesting fragment supplies the card it would receive on and its collection type,
        // and the foundation collection decides which of its cards may move there.
        Card requesterCard = usingFragment.getCardToPlayOn();
        return mFoundationCards.getPlayableCards(requesterCard, usingFragment.getCollectionType());
    }

    @Override
    public void addCards(Stack<Card> cards) {
        mFoundationCards.addCards(cards);
    }

    @Override
    public void stopFlash() {
        mFoundationFrameLayout.clearAnimation();
    }

    @Override
    public Card getCardToPlayOn() {
        // Returns the top card without removing it, or null when the pile is empty.
        return mFoundationCards.peekNextCard();
    }

    @Override
    public CardCollection.CollectionType getCollectionType() {
        return mFoundationCards.collectionType();
    }

    @Override
    public void performUndo() {
        mFoundationCards.performUndo();
    }

    /**
     * Slides the container from its current margins back to its home slot over 500 ms, starting
     * after delay milliseconds; e.g. leftMargin 50 with home 220 gives dx 170.
     */
    public void moveToHomePosition(long delay) {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mFoundationContainerLayout.getLayoutParams();

        final int dx = mHomeXPosition[mFoundationIndex] - layoutParams.leftMargin;
        final int dy = mHomeYPosition[mFoundationIndex] - layoutParams.topMargin;

        // TranslateAnimation only shifts where the view is drawn, so the end handler clears it and
        // then writes the home margins so the view stays where it was drawn.
        TranslateAnimation translateAnimation =
                new TranslateAnimation(0, dx, 0, dy);
        translateAnimation.setDuration(500);
        translateAnimation.setStartOffset(delay);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation arg0) {
            }

            ;

            public void onAnimationEnd(Animation arg0) {
                mFoundationContainerLayout.clearAnimation();
                FrameLayout.LayoutParams lP =
                        (FrameLayout.LayoutParams) mFoundationContainerLayout.getLayoutParams();
                lP.leftMargin = mHomeXPosition[mFoundationIndex];
                lP.topMargin = mHomeYPosition[mFoundationIndex];
                mFoundationContainerLayout.setLayoutParams(lP);
            }

            ;

            public void onAnimationRepeat(Animation animation) {
            }

            ;
        });
        mFoundationContainerLayout.startAnimation(translateAnimation);
    }

    /**
     * Same slide, but to any x,y given in margin pixels, and the activity is told through
     * onShuffleAnimationCompleted once the slide ends.
     */
    public void moveToPosition(long delay, final int x, final int y) {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mFoundationContainerLayout.getLayoutParams();

        final int dx = x - layoutParams.leftMargin;
        final int dy = y - layoutParams.topMargin;

        TranslateAnimation translateAnimation =
                new TranslateAnimation(0, dx, 0, dy);
        translateAnimation.setDuration(500);
        translateAnimation.setStartOffset(delay);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation arg0) {
            }

            ;

            public void onAnimationEnd(Animation arg0) {
                mFoundationContainerLayout.clearAnimation();
                FrameLayout.LayoutParams lP =
                        (FrameLayout.LayoutParams) mFoundationContainerLayout.getLayoutParams();
                lP.leftMargin = x;
                lP.topMargin = y;
                mFoundationContainerLayout.setLayoutParams(lP);
                // Called after the new margins are set, so the activity finds the pile already at
                // its target.
                mActivity.onShuffleAnimationCompleted();
            }

            ;

            public void onAnimationRepeat(Animation animation) {
            }

            ;
        });
        mFoundationContainerLayout.startAnimation(translateAnimation);
    }

    /**
     * Orientation recorded by onCreateView: LAND when the screen is wider than tall, otherwise
     * PORT.
     */
    public enum LAYOUT_TYPE {
        LAND, PORT
    }
}
