/*
 * Offers four image views as background choices in a titled dialog. All four share one click
 * listener, which reads the clicked view's tag as a number, passes it to the hosting activity's
 * setBackgroundColor and closes the dialog.
 */
package com.games.suntree.solitaireriotfree.fragments;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.games.suntree.solitaireriotfree.MainActivity;
import com.games.suntree.solitaireriotfree.R;

public class BackgroundDialogFragment extends DialogFragment {

	public MainActivity  mActivity;
	
	public BackgroundDialogFragment() {
  }


  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_background_dialog, container, false);
    // Kept for the click listener, which checks it for null.
    mActivity = (MainActivity) getActivity();
 
    getDialog().setTitle("Choose Background");

    ImageView img0 = view.findViewById(R.id.imageView0);
    img0.setOnClickListener(handleImageClick);
    
    ImageView img1 = view.findViewById(R.id.imageView1);
    img1.setOnClickListener(handleImageClick);
    
    ImageView img2 = view.findViewById(R.id.imageView2);
    img2.setOnClickListener(handleImageClick);
    
    ImageView img3 = view.findViewById(R.id.imageView3);
    img3.setOnClickListener(handleImageClick);
    
   
    return view;
  }
  
  // Sets the background chosen by the clicked image's tag and closes the dialog

  View.OnClickListener handleImageClick = new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            	// The tag must be a String holding an integer, or else the cast throws
            	// ClassCastException or valueOf throws NumberFormatException.
            	String s = (String)v.getTag();
            	int back = Integer.valueOf(s);
            	if (mActivity != null) mActivity.setBackgroundColor(back);
            	
            	// The dialog is dismissed even when no activity is set.
            	getDialog().dismiss();
            } 
        };
}
