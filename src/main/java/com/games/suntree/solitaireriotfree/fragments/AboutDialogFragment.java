/*
 * Shows a title-less dialog with a fixed version string, the device's manufacturer, model and
 * Android release, a file name taken from resources, and two screen size readings in px, dp and
 * dpi. A tap anywhere on the view closes it. One reading comes from the resources' display
 * metrics. The other comes from the display's real size and metrics on API 17 and above, and
 * otherwise reads Not defined.
 */
package com.games.suntree.solitaireriotfree.fragments;

import android.app.Dialog;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.games.suntree.solitaireriotfree.MainActivity;
import com.games.suntree.solitaireriotfree.R;

public class AboutDialogFragment extends DialogFragment {

	
public AboutDialogFragment() {}


  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	
	final Dialog dialog = getDialog();
    // Must come before content is added to the dialog, which is why it runs here before the view
    // is returned.
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	
    View view = inflater.inflate(R.layout.fragment_about_dialog, container, false);
	
	view.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
	       dialog.dismiss();
	    }
	  });
	
	// Assumes a MainActivity host; only its window manager is used, in the real-size branch.
	MainActivity act = (MainActivity) getActivity();
	
	TextView appVersionText = view.findViewById(R.id.version_name);
	TextView resFileText = view.findViewById(R.id.resource_file);
	TextView metricSizeText = view.findViewById(R.id.metric_size);
	TextView realSizeText = view.findViewById(R.id.real_size);
	
	TextView manufacture = view.findViewById(R.id.about_manufacturer);
	TextView model = view.findViewById(R.id.about_model);
	TextView androidVersion = view.findViewById(R.id.about_android_version);
	
	appVersionText.setText("1.2.2");
	
	
	manufacture.setText(Build.MANUFACTURER);
	model.setText(Build.MODEL);
	androidVersion.setText(Build.VERSION.RELEASE + " sdk: " + Build.VERSION.SDK_INT);
	
	String resfile = getResources().getString(R.string.file_name);

	
	DisplayMetrics metrics = getResources().getDisplayMetrics();
	int widthMetric = metrics.widthPixels;
	int heightMetric = metrics.heightPixels;
	
	resFileText.setText(resfile);
	
	// getRealSize and getRealMetrics exist from API 17 on.
	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
	{
		Point size = new Point();
		act.getWindowManager().getDefaultDisplay().getRealSize(size);
		
		DisplayMetrics met = new DisplayMetrics();
		act.getWindowManager().getDefaultDisplay().getRealMetrics(met);
		
		// The dp values divide by the resources' density, while the dpi shown comes from the real
		// metrics in met.
		realSizeText.setText(size.x + " x " + size.y + " px" + "     " 
			+ (int) convertPixelsToDp(size.x, metrics) + " x " + (int) convertPixelsToDp(size.y, metrics) + " dp"  + "  " + met.densityDpi + " dpi");


	}
	else {
		
		realSizeText.setText("Not defined");
	}
	
	
	metricSizeText.setText(widthMetric + " x " + heightMetric + " px" + "     " 
			+ (int) convertPixelsToDp(widthMetric, metrics) + " x " + (int) convertPixelsToDp(heightMetric, metrics) + " dp"  + "  " + metrics.densityDpi + " dpi");  

    return view;
  }
  
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
   }
   
    
   
private float convertDpToPixel(float dp, DisplayMetrics metrics){
    // 160 dpi is the baseline where dp equals px, so 10 dp at 320 dpi gives 20 px.
    return dp * (metrics.densityDpi / 160f);
}

//This method converts device specific pixels to density independent pixels.
private float convertPixelsToDp(float px, DisplayMetrics metrics){
    // For example, 1080 px at 480 dpi gives 1080 / 3 = 360 dp; callers truncate the result with an
    // int cast.
    return px / (metrics.densityDpi / 160f);
}
}
