/*
 * Hosts a PlaceFragment in a single frame and passes it the FROM_SHAKING flag as an argument. The
 * activity finishes itself when a CLOSE_ALL broadcast arrives. Fragments can push further
 * fragments onto the back stack through setContent. On back, the header is reset to the name held
 * in PlaceFragment's static place. Destroying the activity unregisters the receiver and clears
 * that static place.
 */
package br.com.normerio.Babyzone.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import br.com.normerio.Babyzone.R;
import br.com.normerio.Babyzone.fragment.PlaceFragment;
import br.com.normerio.Babyzone.utils.Utils;

/**
 * Shows the detail of a place
 */

public class PlaceActivity extends FragmentActivity {
	/**
	 * When true, back finishes the activity directly instead of popping fragments.
	 */
	private boolean _fromShaking;
	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frame_content);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("CLOSE_ALL");
		broadcastReceiver = new BroadcastReceiver() {

	        @Override
	        public void onReceive(Context context, Intent intent) 
	        {
	        	PlaceActivity.this.finish();
	        }
	    };
	    // Registered here and unregistered in onDestroy; the two calls must stay paired.
	    registerReceiver(broadcastReceiver, intentFilter);
	    
		_fromShaking = Utils.getExtraBoolean(this, "FROM_SHAKING");
		
	    Fragment oFragment = new PlaceFragment();
	    Bundle oBundle = new Bundle();
	    oBundle.putBoolean("FROM_SHAKING", _fromShaking);
	    oFragment.setArguments(oBundle);
	    // The first fragment is not added to the back stack, so back with nothing pushed closes
	    // the activity.
	    getSupportFragmentManager().beginTransaction().add(R.id.content_frame, oFragment, "place").commit();
	    
	    // A generic detail title is shown until a back press resets the header to the place's
	    // name.
	    setHeader(getString(R.string.title_place_detail), true);
	}
	
	BroadcastReceiver broadcastReceiver;
	
	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(broadcastReceiver);
		// Clearing the shared static place means a later PlaceActivity does not show the previous
		// place.
		PlaceFragment.place = null;
	}

	/**
	 * Adds a fragment to the content frame and the back stack
	 */
	public void setContent(final Fragment fr, final String tag) {
		// Posting runs the transaction on a later pass of the calling thread's looper rather than
		// inside the caller.
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				getSupportFragmentManager().beginTransaction().add(R.id.content_frame, fr, tag).addToBackStack(null).commit();
			}
		});
	}
	
	/**
	 * Set Header Title
	 * @param bEnabledBtnBack Define if back button is visible
	 */
	public void setHeader(String sTitle, boolean bEnabledBtnBack) {
		if (findViewById(R.id.rlHeader) != null) {
			if (findViewById(R.id.lblHeaderTitle) != null) {
				boolean bHasTitle = sTitle != null && !sTitle.equals("");
				TextView lblTitle = (TextView)findViewById(R.id.lblHeaderTitle);
				Utils.setFont(lblTitle, "HoratioD Bold.TTF", 24);
				lblTitle.setVisibility(bHasTitle ? View.VISIBLE : View.GONE);
				lblTitle.setText(!bHasTitle ? "" : sTitle);
			}
			
			if (findViewById(R.id.btnBack) != null) {
				findViewById(R.id.btnBack).setVisibility(!bEnabledBtnBack ? View.GONE : View.VISIBLE);
				if (bEnabledBtnBack) findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onBackPressed();
					}
				});
			}
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		if (_fromShaking) {
			finish();
		} else {
			super.onBackPressed();
			
			// After a pushed fragment is popped, the header shows the place name again; a null
			// place leaves the header as it is.
			if (PlaceFragment.place != null) setHeader(PlaceFragment.place.getName(), true);
		}
	}
}
