/*
 * Shows the stock pile as one image, a card back while cards remain and a blank placeholder once
 * it is empty, and asks the activity to deal when tapped. onAttach binds the activity and
 * application. onCreateView sizes the views, places the container measured from the right screen
 * edge and binds the shared mApp.StockCards collection. Through FragmentControlInterface it only
 * redraws and undoes: it offers no cards to play and takes none. The move methods animate the
 * container and write its margins when the animation ends.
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
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.games.suntree.solitaireriotfree.Card;
import com.games.suntree.solitaireriotfree.CardCollection;
import com.games.suntree.solitaireriotfree.MainActivity;
import com.games.suntree.solitaireriotfree.MainApplication;
import com.games.suntree.solitaireriotfree.R;
import com.games.suntree.solitaireriotfree.StockCardCollection;

import java.util.Stack;

public class StockFragment extends Fragment implements FragmentControlInterface {
    private static final String TAG = "StockFragment";
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    public MainApplication mApp;
    public MainActivity mActivity;
    /**
     * Home slot of the container, first copied from the activity in onAttach and then replaced in
     * onCreateView by values based on resources.
     */
    public int mHomeXPosition;
    public int mHomeYPosition;
    ImageView mStockView;
    StockCardCollection mStockCards;
    FrameLayout mStockFrameLayout;
    FrameLayout mStockContainerLayout;
    private String mParam1;
    private String mParam2;
    private int IMAGE_HEIGHT;
    private int IMAGE_HEIGHT_FRAME;
    private int IMAGE_WIDTH;
    private Animation mAnimBlink;
    private OnFragmentInteractionListener mListener;
    private LAYOUT_TYPE mLayoutType;
    /**
     * A tap on the stock asks the activity to deal; the null check skips clicks that arrive after
     * onDetach has cleared mActivity.
     */
    View.OnClickListener handleStockClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mActivity != null) {
                mActivity.dealNextCardsFromStock();
            }
        }
    };

    public StockFragment() {
        // Required empty public constructor
    }

    /**
     * Valid only while the collection is bound, from onCreateView until onDetach.
     */
    public boolean isEmpty() {
        return mStockCards.isEmpty();
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment StockFragment.
     */
    public static StockFragment newInstance(String param1, String param2) {
        StockFragment fragment = new StockFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnFragmentInteractionListener) activity;
            mActivity = (MainActivity) activity;
            mApp = (MainApplication) activity.getApplication();
            // These activity positions last only until onCreateView works them out again.
            mHomeXPosition = mActivity.mStockXPosition;
            mHomeYPosition = mActivity.mStockYPosition;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        // mActivity is cleared here too, and the click handler and the move-end handler check for
        // that before using it.
        mActivity = null;
        mApp = null;
        mStockCards = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps this instance across configuration changes; onCreateView builds new views each
        // time.
        setRetainInstance(true);

        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_stock, container, false);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int width = metrics.widthPixels;
        // Wider than tall counts as landscape; the sizes computed here are then replaced by the
        // shared sizes in mApp.
        if (width > metrics.heightPixels) {
            IMAGE_WIDTH = width / 9; // 9 columns width
            mLayoutType = LAYOUT_TYPE.LAND;
        } else {
            IMAGE_WIDTH = width / 8; // 8 columns width
            mLayoutType = LAYOUT_TYPE.PORT;
        }
        // E.g. a 1920-pixel-wide landscape screen gives width 1920/9 = 213, height 213*728/500 =
        // 310 and frame height 310*5/3 = 516.
        IMAGE_HEIGHT = IMAGE_WIDTH * 728 / 500;
        IMAGE_HEIGHT_FRAME = IMAGE_HEIGHT * 5 / 3;
        IMAGE_WIDTH = mApp.mImageWidth;
        IMAGE_HEIGHT = mApp.mImageHeight;
        IMAGE_HEIGHT_FRAME = mApp.mImageHeightFrame;

        float xPositionPx = getResources().getDimension(R.dimen.stock_x_position);
        float yPositionPx = getResources().getDimension(R.dimen.stock_y_position);
        mHomeXPosition = (int) xPositionPx;
        mHomeYPosition = (int) yPositionPx;

        // The x dimension is taken as a distance from the right screen edge, e.g. screen width
        // 1080, card width 135 and offset 20 give a left margin of 925.
        mHomeXPosition = width - IMAGE_WIDTH - mHomeXPosition;

        mStockFrameLayout = view.findViewById(R.id.stock_layout);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(IMAGE_WIDTH, IMAGE_HEIGHT);
        layoutParams.rightMargin = 5;
        mStockFrameLayout.setLayoutParams(layoutParams);
        mStockView = view.findViewById(R.id.stock_image);

        // The image's params are cast to FrameLayout.LayoutParams, so the layout must put the
        // image inside a FrameLayout.
        FrameLayout.LayoutParams layoutParams1 = (FrameLayout.LayoutParams) mStockView.getLayoutParams();
        layoutParams1.width = IMAGE_WIDTH;
        layoutParams1.height = IMAGE_HEIGHT;
        mStockView.setLayoutParams(layoutParams1);
        // The container belongs to the activity's layout, not this fragment's view, so the
        // activity must already have set its content.
        mStockContainerLayout = mActivity.findViewById(R.id.stock_container);

        FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(IMAGE_WIDTH, IMAGE_HEIGHT);
        layoutParams2.leftMargin = mHomeXPosition;
        layoutParams2.topMargin = mHomeYPosition;
        mStockContainerLayout.setLayoutParams(layoutParams2);
        // Taps are taken on the container, the same view that enableAllClicks and disableAllClicks
        // switch.
        mStockContainerLayout.setOnClickListener(handleStockClick);

        // Bound before showCards, which reads its size.
        mStockCards = mApp.StockCards;
        showCards();
        return view;
    }

    /**
     * Passes a URI to the attached listener; after onDetach the listener is null and nothing
     * happens.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    public void debugCards() {
        mStockCards.debugCards();
    }

    public void disableAllClicks() {
        mStockContainerLayout.setEnabled(false);
    }

    public void enableAllClicks() {
        mStockContainerLayout.setEnabled(true);
    }

    @Override
    public void showCards() {
        // A pile with cards shows the card back and an empty one the application's blank image;
        // debugCards then runs on every redraw.
        int resId = mStockCards.size() == 0 ? mApp.getBlankCardRid() : R.drawable.card_back;
        mStockView.setImageResource(resId);
        debugCards();
    }

    /**
     * The stock never offers cards to other piles, so callers get null from this method, from
     * getCardToPlayOn and from getCollectionType.
     */
    @Override
    public Stack<Card> getPlayableCards(FragmentControlInterface fc) {
        return null;
    }

    /**
     * Cards are never added to the stock through this interface.
     */
    @Override
    public void addCards(Stack<Card> cards) {

    }

    @Override
    public Card getCardToPlayOn() {
        return null;
    }

    @Override
    public CardCollection.CollectionType getCollectionType() {
        return null;
    }

    /**
     * The stock never blinks, so there is nothing to stop.
     */
    @Override
    public void stopFlash() {

    }

    @Override
    public void performUndo() {
        // Undo goes to the shared stock collection.
        mStockCards.performUndo();
    }

    /**
     * Slides the container back to its home slot over 500 ms after delay milliseconds and writes
     * the home margins at the end; unlike moveToPosition, it sends no activity callback.
     */
    public void moveToHomePosition(long delay) {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mStockContainerLayout.getLayoutParams();

        final int dx = mHomeXPosition - layoutParams.leftMargin;
        final int dy = mHomeYPosition - layoutParams.topMargin;

        TranslateAnimation translateAnimation =
                new TranslateAnimation(0, dx, 0, dy);
        translateAnimation.setDuration(500);
        translateAnimation.setStartOffset(delay);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation arg0) {
            }

            public void onAnimationEnd(Animation arg0) {
                mStockContainerLayout.clearAnimation();
                FrameLayout.LayoutParams lP =
                        (FrameLayout.LayoutParams) mStockContainerLayout.getLayoutParams();
                lP.leftMargin = mHomeXPosition;
                lP.topMargin = mHomeYPosition;
                mStockContainerLayout.setLayoutParams(lP);
            }

            public void onAnimationRepeat(Animation animation) {
            }
        });
        mStockContainerLayout.startAnimation(translateAnimation);
    }

    /**
     * Slides the container to x,y given in margin pixels; e.g. from left margin 925 to x 400 gives
     * dx -525, a shift to the left.
     */
    public void moveToPosition(long delay, final int x, final int y) {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mStockContainerLayout.getLayoutParams();

        final int dx = x - layoutParams.leftMargin;
        final int dy = y - layoutParams.topMargin;

        TranslateAnimation translateAnimation =
                new TranslateAnimation(0, dx, 0, dy);
        translateAnimation.setDuration(500);
        translateAnimation.setStartOffset(delay);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation arg0) {
                // The pile shows a card back while it moves, even if it was empty.
                mStockView.setImageResource(R.drawable.card_back);
            }

            ;

            public void onAnimationEnd(Animation arg0) {
                mStockContainerLayout.clearAnimation();
                FrameLayout.LayoutParams lP =
                        (FrameLayout.LayoutParams) mStockContainerLayout.getLayoutParams();
                lP.leftMargin = x;
                lP.topMargin = y;
                mStockContainerLayout.setLayoutParams(lP);
                // This signals the activity that this pile has reached its shuffle target, unless
                // the fragment has been detached from it.
                if (mActivity != null) mActivity.onShuffleAnimationCompleted();

            }

            ;

            public void onAnimationRepeat(Animation animation) {
            }
        });
        mStockContainerLayout.startAnimation(translateAnimation);
    }

    /**
     * Orientation recorded by onCreateView: LAND when the screen is wider than tall, otherwise
     * PORT.
     */
    public enum LAYOUT_TYPE {
        LAND, PORT
    }
}
