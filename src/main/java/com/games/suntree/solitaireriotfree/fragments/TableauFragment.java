/*
 * Shows one tableau column of the solitaire layout: the top card, the card under it, and an edge
 * image whose drawable depends on how many cards are hidden. The column's cards live in the
 * application's shared TableauCards array, picked by the index passed to newInstance. onAttach
 * must run before onCreateView, because the view setup reads mApp and mActivity to size cards,
 * find its container in the activity layout and load the collection. Clicks go to the activity
 * through onCardClicked, and the activity calls back through FragmentControlInterface to add
 * cards, query playable cards, undo and redraw via showCards. The move methods animate the
 * column's container and then store the final margins.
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
import com.games.suntree.solitaireriotfree.MainActivity;
import com.games.suntree.solitaireriotfree.MainApplication;
import com.games.suntree.solitaireriotfree.R;
import com.games.suntree.solitaireriotfree.TableauCardCollection;
import com.games.suntree.solitaireriotfree.utils.Convert;

import java.util.Stack;

public class TableauFragment extends Fragment implements FragmentControlInterface{

    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String ARG_INDEX = "tableau_index";

    private String mParam1;
    private String mParam2;
    public MainApplication mApp;
    public MainActivity mActivity;
    private int mTableauIndex;
    /**
     * Drawable ids indexed by the hidden-card count; slot 0 holds 0 for a column with no hidden
     * cards, so counts above 6 would fall outside the array.
     */
    private int mEdgeViewId[] = new int[7];
    TableauCardCollection mTableauCards;
    /**
     * Starting values only; onCreateView overwrites every entry from the card width and dimension
     * resources.
     */
    private int mHomeXPosition[] = {20,170,320,470,620,770,920};
    private int mHomeYPosition[] = {300,300,300,300,300,300,300};
    ImageView mTableauTopCardView;
    ImageView mTableauBottomCardView;
    ImageView mEdgeView;
    RelativeLayout mTableauFrameLayout;
    FrameLayout mTableauContainerLayout;
    private Animation mAnimBlink;

    public enum LAYOUT_TYPE {
        LAND, PORT
    }

    private LAYOUT_TYPE mLayoutType;

    /**
     * Card width, card height and column frame height in pixels, copied from the application so
     * every column uses the same sizes.
     */
    private int IMAGE_WIDTH;
    private int IMAGE_HEIGHT;
    private int IMAGE_HEIGHT_FRAME;

    /**
     * Meaningful only after onCreateView has filled the position arrays.
     */
    public int getHomeXPosition() {
        return mHomeXPosition[mTableauIndex];
    }

    public int getHomeYPosition() {
        return mHomeYPosition[mTableauIndex];
    }

    /**
     * Reads the top card's position in window coordinates, not relative to the container.
     */
    public int getTopCardXPosition() {
        int loc[] = new int[2];
        mTableauTopCardView.getLocationInWindow(loc);
        return loc[0];
    }

    public int getTopCardYPosition() {
        int loc[] = new int[2];
        mTableauTopCardView.getLocationInWindow(loc);
        return loc[1];
    }

    public boolean isEmpty() {
        return mTableauCards.isEmpty();
    }

    private OnFragmentInteractionListener mListener;

    public TableauFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @param index Index of the tableau column.
     * @return A new instance of fragment TableauFragment.
     */
    public static TableauFragment newInstance(String param1, String param2, int index) {
        TableauFragment fragment = new TableauFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        args.putInt(ARG_INDEX, index);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The retained instance keeps its fields across activity recreation, so onCreate does not
        // run again for it.
        setRetainInstance(true);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
            // Without arguments the index stays 0 and the fragment acts as the first column.
            mTableauIndex = getArguments().getInt(ARG_INDEX);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v =  inflater.inflate(R.layout.fragment_tableau, container, false);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;
        if (screenWidth > screenHeight) {
            IMAGE_WIDTH = screenWidth / 9;
            mLayoutType = LAYOUT_TYPE.LAND;
        } else {
            IMAGE_WIDTH = screenWidth / 8;
            mLayoutType = LAYOUT_TYPE.PORT;
        }
        IMAGE_HEIGHT = IMAGE_WIDTH * 728 / 500;
        IMAGE_HEIGHT_FRAME = IMAGE_HEIGHT * 5 / 3;
        // The sizes actually applied come from the application, replacing the values computed just
        // above.
        IMAGE_WIDTH = mApp.mImageWidth;
        IMAGE_HEIGHT = mApp.mImageHeight;
        IMAGE_HEIGHT_FRAME = mApp.mImageHeightFrame;
        float sp = getResources().getDimension(R.dimen.card_spacing);
        float x = getResources().getDimension(R.dimen.tableau_x_position);
        float y = getResources().getDimension(R.dimen.tableau_y_position);
        // The three dimension resources are already in pixels and are used as pixel margins.
        int xsp = (int) sp;
        int xx = (int) x;
        int yy = (int) y;

        for (int i = 0; i < 7; i++) {
            // Columns are laid out left to right with equal spacing; for example, width 100,
            // spacing 10 and offset 20 put column 3 at (100 + 10) * 3 + 20 = 350.
            mHomeXPosition[i] = (IMAGE_WIDTH + xsp) * i + xx;
        }
        for (int i = 0; i < 7; i++) {
            mHomeYPosition[i] = yy;
        }

        mAnimBlink = AnimationUtils.loadAnimation(mActivity, R.anim.blink);

        mTableauFrameLayout = v.findViewById(R.id.tableau_layout);
        // The clickable frame is one card wide and one column frame tall, with a 5 pixel right
        // margin.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(IMAGE_WIDTH, IMAGE_HEIGHT_FRAME);
        lp.rightMargin = 5;
        mTableauFrameLayout.setLayoutParams(lp);
        final FragmentControlInterface thisFragment = this;
        mTableauFrameLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The shared click state decides the reaction. In None, a column whose
                        // peekNextCard is null ignores the tap; otherwise it blinks and reports
                        // the click. In One it stops its blink first and then reports. Other
                        // states ignore the tap.
                        switch(mApp.mClickState) {
                            case None:
                                if (mTableauCards.peekNextCard() == null) {
                                    break;
                                }
                                v.startAnimation(mAnimBlink);
                                mActivity.onCardClicked(thisFragment);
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
        mTableauTopCardView = v.findViewById(R.id.tableau_top_image);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)mTableauTopCardView.getLayoutParams();
        layoutParams.width = IMAGE_WIDTH;
        layoutParams.height = IMAGE_HEIGHT;
        mTableauTopCardView.setLayoutParams(layoutParams);

        mTableauBottomCardView = v.findViewById(R.id.tableau_bottom_image);
        RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams)mTableauBottomCardView.getLayoutParams();
        layoutParams1.width = IMAGE_WIDTH;
        layoutParams1.height = IMAGE_HEIGHT;
        // The bottom card sits a sixth of the frame height below the top; a frame of 240 gives a
        // margin of 40. moveToPosition later slides it up by exactly this margin.
        layoutParams1.topMargin = IMAGE_HEIGHT_FRAME / 6;

        mTableauBottomCardView.setLayoutParams(layoutParams1);

        // initialize the edge view id
        mEdgeViewId[0] = 0;
        mEdgeViewId[1] = R.drawable.edge_1;
        mEdgeViewId[2] = R.drawable.edge_2;
        mEdgeViewId[3] = R.drawable.edge_3;
        mEdgeViewId[4] = R.drawable.edge_4;
        mEdgeViewId[5] = R.drawable.edge_5;
        mEdgeViewId[6] = R.drawable.edge_6;
        // The collection is shared with the application, so changes made elsewhere appear on the
        // next showCards call.
        mTableauCards = mApp.TableauCards[mTableauIndex];
        mEdgeView = v.findViewById(R.id.tableau_top_edge_image);
        RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams)mEdgeView.getLayoutParams();
        layoutParams2.width = IMAGE_WIDTH;
        mEdgeView.setLayoutParams(layoutParams2);
        // The container is looked up in the activity layout by index; an index outside 0 to 6
        // leaves it null, and reading its layout params then throws.
        switch (mTableauIndex) {
            case 0:
                mTableauContainerLayout = mActivity.findViewById(R.id.tableau_1_container);
                break;
            case 1:
                mTableauContainerLayout = mActivity.findViewById(R.id.tableau_2_container);
                break;
            case 2:
                mTableauContainerLayout = mActivity.findViewById(R.id.tableau_3_container);
                break;
            case 3:
                mTableauContainerLayout = mActivity.findViewById(R.id.tableau_4_container);
                break;
            case 4:
                mTableauContainerLayout = mActivity.findViewById(R.id.tableau_5_container);
                break;
            case 5:
                mTableauContainerLayout = mActivity.findViewById(R.id.tableau_6_container);
                break;
            case 6:
                mTableauContainerLayout = mActivity.findViewById(R.id.tableau_7_container);
                break;
        }
        FrameLayout.LayoutParams lp2 = (FrameLayout.LayoutParams) mTableauContainerLayout.getLayoutParams();
        // The container's margins, not the fragment view, place the column on screen, and the move
        // methods animate against these margins.
        lp2.leftMargin = mHomeXPosition[mTableauIndex] ;
        lp2.topMargin = mHomeYPosition[mTableauIndex];
        mTableauContainerLayout.setLayoutParams(lp2);
        // Draws the initial state from the collection.
        showCards();
        return v;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The activity must be both an OnFragmentInteractionListener and a MainActivity;
            // either failed cast is rethrown with the listener message.
            mListener = (OnFragmentInteractionListener) activity;
            mActivity = (MainActivity)activity;
            mApp = (MainApplication) activity.getApplication();
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }


    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clears the listener, application and collection but keeps mActivity; any method that
        // reads the collection after this throws a NullPointerException.
        mListener = null;
        mApp = null;
        mTableauCards =  null;
    }

    @Override
    public void addCards(Stack<Card> s) {
        mTableauCards.addCards(s);
    }

    @Override
    public Card getCardToPlayOn() {
        return mTableauCards.peekNextCard();
    }

    @Override
    public Stack<Card> getPlayableCards(FragmentControlInterface sender) {
        // The sender supplies the card it would accept and its collection type, and this column's
        // collection decides which of its cards can move there.
        Card playOnCard = sender.getCardToPlayOn();
        CardCollection.CollectionType senderType = sender.getCollectionType();

        return mTableauCards.getPlayableCards(playOnCard, senderType);
    }

    public boolean cardFlipped() {
        return mTableauCards.cardFlipped;
    }

    @Override
    public void performUndo() {
        mTableauCards.performUndo();

    }

    public void disableAllClicks() {
        // A disabled frame no longer calls its click listener, so this column ignores taps until
        // enableAllClicks.
        mTableauFrameLayout.setEnabled(false);
    }

    public void enableAllClicks() {
        mTableauFrameLayout.setEnabled(true);
    }

    @Override
    public void showCards() {
        // set the top most edge card rid
        Card topCard = mTableauCards.peekLastCard();

        int topCardRid = mApp.getBlankCardRid(); // default to blank card

        if (topCard != null) {
            // Cards.mCardRids maps a card's rid to its drawable resource.
            topCardRid = Cards.mCardRids[topCard.rid];
        }

        // getHiddenCardsSize must stay between 0 and 6 to index mEdgeViewId.
        mEdgeView.setImageResource(mEdgeViewId[mTableauCards.getHiddenCardsSize()]);
        mTableauTopCardView.setImageResource(topCardRid);
        int bottomCardRid = 0;
        mTableauBottomCardView.setImageResource(bottomCardRid);

        // With one card or none, the bottom image stays reset.
        if (mTableauCards.size() > 1) {
            bottomCardRid = mApp.getBlankCardRid();
            Card bottomCard = mTableauCards.peekNextCard();
            if (bottomCard != null) {
                bottomCardRid = Cards.mCardRids[bottomCard.rid];
            }
            mTableauBottomCardView.setImageResource(bottomCardRid);
        }
    }

    @Override
    public void stopFlash() {
        mTableauFrameLayout.clearAnimation();
    }

    @Override
    public CardCollection.CollectionType getCollectionType() {
        return mTableauCards.collectionType();
    }

    public void moveToHomePosition(long delay) {
        // The distance is measured from the current margins, so the animation starts where the
        // container is drawn now. For example, a left margin of 50 and a home of 350 move it 300
        // pixels right.
        FrameLayout.LayoutParams fl = (FrameLayout.LayoutParams)mTableauContainerLayout.getLayoutParams();
        int curLeftMargin = fl.leftMargin;
        int leftDist = mHomeXPosition[mTableauIndex] - curLeftMargin ;

        int curTopMargin = fl.topMargin;
        int btmDist = mHomeYPosition[mTableauIndex]  - curTopMargin;

        TranslateAnimation ta1 = new TranslateAnimation(0, leftDist, 0, btmDist);
        ta1.setDuration(500);
        ta1.setStartOffset(delay);
        ta1.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // do nothing
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // A TranslateAnimation moves only the drawing, so the animation is cleared and the
                // home margins are written as layout params to keep the container there.
                mTableauContainerLayout.clearAnimation();
                // make the positions permanent on the view
                FrameLayout.LayoutParams lp =(FrameLayout.LayoutParams)mTableauContainerLayout.getLayoutParams();
                lp.leftMargin = mHomeXPosition[mTableauIndex];
                lp.topMargin = mHomeYPosition[mTableauIndex];
                mTableauContainerLayout.setLayoutParams(lp);
                // This brings back the edge and bottom card that moveToPosition or
                // moveToPositionOrig hid.
                mEdgeView.setVisibility(View.VISIBLE);
                mTableauBottomCardView.setVisibility(View.VISIBLE);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mTableauContainerLayout.startAnimation(ta1);
    }

    /**
     * Moves the container to margins x and y over 500 ms after the given delay. At the same time,
     * the bottom card slides up under the top card and is then hidden. When the container arrives,
     * its margins are set and the activity is told through onShuffleAnimationCompleted.
     */
    public void moveToPosition(long delay, int x,int y) {
        FrameLayout.LayoutParams fl = (FrameLayout.LayoutParams)mTableauContainerLayout.getLayoutParams();
        DisplayMetrics metrics = getResources().getDisplayMetrics();

        float dogEarSpacingPixels = getResources().getDimension(R.dimen.card_edge_height);

        Convert.convertPixelsToDp(dogEarSpacingPixels, metrics);

        int curLeftMargin = fl.leftMargin;
        int leftDist = x - curLeftMargin ;

        int curTopMargin = fl.topMargin;
        int btmDist = y  - curTopMargin;

        TranslateAnimation ta1 = new TranslateAnimation(0, leftDist, 0, btmDist);
        ta1.setDuration(500);
        ta1.setStartOffset(delay);
        ta1.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The edge image is hidden for the whole move.
                mEdgeView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mTableauContainerLayout.clearAnimation();
                // make the positions permanent on the view
                FrameLayout.LayoutParams lp =(FrameLayout.LayoutParams)mTableauContainerLayout.getLayoutParams();
                // Stores the target margins so the position stays after the animation is cleared.
                lp.leftMargin = x;
                lp.topMargin = y;
                mTableauContainerLayout.setLayoutParams(lp);
                mActivity.onShuffleAnimationCompleted();

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // hide the bottom card
        RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams)mTableauBottomCardView.getLayoutParams();

        // Moves the bottom card up by its own top margin, onto the top card's position; a margin
        // of 40 gives a shift of -40.
        TranslateAnimation ta2 = new TranslateAnimation(0,0,0,-lp1.topMargin);
        // At 450 ms, with the same delay, the bottom card finishes tucking in before the 500 ms
        // container move ends.
        ta2.setDuration(450);
        ta2.setStartOffset(delay);
        ta2.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mTableauBottomCardView.clearAnimation();
                mTableauBottomCardView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // Both animations start together and share the start offset.
        mTableauBottomCardView.startAnimation(ta2);
        mTableauContainerLayout.startAnimation(ta1);
    }
    /**
     * Same container move as moveToPosition, but the bottom card and edge are hidden at once when
     * the animation starts instead of sliding in.
     */
    public void moveToPositionOrig(long delay, int x,int y) {
        FrameLayout.LayoutParams fl = (FrameLayout.LayoutParams)mTableauContainerLayout.getLayoutParams();
        DisplayMetrics metrics = getResources().getDisplayMetrics();

        float dogEarSpacingPixels = getResources().getDimension(R.dimen.card_edge_height);

        Convert.convertPixelsToDp(dogEarSpacingPixels, metrics);

        int curLeftMargin = fl.leftMargin;
        int leftDist = x - curLeftMargin ;

        int curTopMargin = fl.topMargin;
        int btmDist = y  - curTopMargin;

        TranslateAnimation ta1 = new TranslateAnimation(0, leftDist, 0, btmDist);
        ta1.setDuration(500);
        ta1.setStartOffset(delay);
        ta1.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                mEdgeView.setVisibility(View.INVISIBLE);
                mTableauBottomCardView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mTableauContainerLayout.clearAnimation();
                // make the positions permanent on the view
                FrameLayout.LayoutParams lp =(FrameLayout.LayoutParams)mTableauContainerLayout.getLayoutParams();
                lp.leftMargin = x;
                lp.topMargin = y;
                mTableauContainerLayout.setLayoutParams(lp);
                mActivity.onShuffleAnimationCompleted();

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        mTableauContainerLayout.startAnimation(ta1);
    }


}
