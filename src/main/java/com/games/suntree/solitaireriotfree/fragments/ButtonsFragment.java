/*
 * Places the new-game, undo and test buttons and forwards their presses to the hosting
 * MainActivity. onAttach must run before onCreateView, because it supplies the activity and the
 * application whose image width sets the horizontal position. onCreateView then moves the
 * activity's button container by setting its left and top margins. New game and test react only to
 * long presses and undo to a plain click. The enable and disable methods toggle new game and undo,
 * while the test button keeps its state.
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
import android.widget.Button;
import android.widget.FrameLayout;

import com.games.suntree.solitaireriotfree.MainActivity;
import com.games.suntree.solitaireriotfree.MainApplication;
import com.games.suntree.solitaireriotfree.R;

public class ButtonsFragment extends Fragment {
	
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
	
	private static final String TAG = "ButtonsFragment";

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;
	private Button mNewGameButton;
	private Button mTestButton;
	private	Button mUndoButton;

    public MainActivity mActivity;
    public MainApplication mApp;
    
    private int         IMAGE_WIDTH;
    private int         IMAGE_HEIGHT;
    
    public enum LAYOUT_TYPE {
		LAND, PORT
	}
	private LAYOUT_TYPE mLayoutType;
	
	FrameLayout         mButtonsContainerLayout;

    private int mHomeXPosition;
	private int mHomeYPosition;
	
    /**
     * Stores both strings in the arguments Bundle, which onCreate reads back into mParam1 and
     * mParam2.
     */
    public static ButtonsFragment newInstance(String param1, String param2) {
        ButtonsFragment fragment = new ButtonsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }
    public ButtonsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_buttons, container, false);
        
        DisplayMetrics metrics = getResources().getDisplayMetrics();
		int widthPixels = metrics.widthPixels;
		
		// mApp comes from onAttach, which runs before this.
		IMAGE_WIDTH = mApp.mImageWidth;
		IMAGE_HEIGHT = mApp.mImageHeight;
		
		float xpos = this.getResources().getDimension(R.dimen.buttons_x_position);
		float ypos = this.getResources().getDimension(R.dimen.buttons_y_position);
		// getDimension already gives pixels, which the margins take as they are.
		mHomeXPosition = (int) xpos;
		mHomeYPosition = (int) ypos;
		
		// Right-aligns the container: screen width minus image width minus the x dimension, for
		// example 1080 - 150 - 20 = 910 px, while the y dimension is used as is.
		mHomeXPosition = widthPixels - IMAGE_WIDTH - mHomeXPosition;
        
        mNewGameButton = view.findViewById(R.id.new_game_button);      
        mUndoButton = view.findViewById(R.id.undo_button);
        mTestButton = view.findViewById(R.id.test_button);
        		
		mNewGameButton.setOnLongClickListener(handleNewGameLongButtonClick);
		mUndoButton.setOnClickListener(handleUndoButtonClick);
		mTestButton.setOnLongClickListener(handleTestLongButtonClick);
		
		// Found in the activity's layout, not in this fragment's view, so it must already exist
		// there.
		mButtonsContainerLayout = mActivity.findViewById(R.id.button_layout_container); 

		//get the containing layout
		FrameLayout.LayoutParams buttons_lp = (FrameLayout.LayoutParams)mButtonsContainerLayout.getLayoutParams();
		//set its margins
		buttons_lp.leftMargin = mHomeXPosition;
		buttons_lp.topMargin = mHomeYPosition;
        //now write the parameters back again so the margins take effect
		mButtonsContainerLayout.setLayoutParams(buttons_lp);
		
        return view;
    }
	
    View.OnLongClickListener handleNewGameLongButtonClick = new View.OnLongClickListener() 
    {
        @Override
        public boolean onLongClick(View view) 
        {
			// Null-checked because onDetach clears mActivity.
			if (mActivity != null) mActivity.dealCards();
			
			// Returning true marks the long press as handled.
			return true;
        } 
    };
    
    View.OnLongClickListener handleTestLongButtonClick = new View.OnLongClickListener() 
    {
        @Override
        public boolean onLongClick(View view) 
        {
			if (mActivity != null) mActivity.dealCardsAutoTest();
			
			return true;
        } 
    };

    View.OnClickListener handleUndoButtonClick = new View.OnClickListener() 
    {
        @Override
        public void onClick(View view) 
        {
			if (mActivity != null) { 
				mActivity.performUndo();
			}
        } 
    };

    /**
     * Forwards only while attached, since onDetach clears mListener.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }
    
	/**
	 * The test button is not touched and keeps its current state.
	 */
	public void disableAllClicks() {
		mNewGameButton.setEnabled(false);
		mUndoButton.setEnabled(false);
	}
	
	public void enableAllClicks() {
		mNewGameButton.setEnabled(true);
		mUndoButton.setEnabled(true);
	}
	
	public void enableNewButtonClick() {
		
		mNewGameButton.setEnabled(true);
	}
	
	public void enableUndoButtonClick() {
		
		mUndoButton.setEnabled(true);
	}
	
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A failure in any of the three casts is reported with the listener message.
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
        // mApp stays set after detach, but the button handlers no longer reach the old activity.
        mListener = null;
        mActivity = null;
    }

}
