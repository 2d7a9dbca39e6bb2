/*
 * Hosts a search screen built from fragments. onCreate parses the starting position from the
 * "MY_POSITION" extra, keeps it as both the original and the current search point, and shows
 * SearchFragment. Fragments call back into the activity to set the header, to replace the current
 * point through setNewGeoPoint, and to open results through setFilterSelected, which passes the
 * current point to a SearchResultsFragment stacked above the search screen. A "CLOSE_ALL"
 * broadcast finishes the activity; its receiver is registered in onCreate and removed in
 * onDestroy.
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
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import br.com.normerio.Babyzone.R;
import br.com.normerio.Babyzone.fragment.SearchFragment;
import br.com.normerio.Babyzone.fragment.SearchResultsFragment;
import br.com.normerio.Babyzone.model.GeocoderResult;
import br.com.normerio.Babyzone.model.Place;
import br.com.normerio.Babyzone.utils.Utils;

import com.parse.ParseGeoPoint;

public class SearchActivity extends FragmentActivity {

	BroadcastReceiver		broadcastReceiver;
	/**
	 * Set only by setNewGeoPoint and read by fragments through didGeoPointChanged().
	 */
	boolean					didGeoPointChanged	= false;

	GeocoderResult			oGeoPoint;
	/**
	 * The search point actually used for results; it starts as the same object as oGeoPoint and
	 * goes back to it when a change is cleared.
	 */
	GeocoderResult			oNewGeoPoint;

	public static Place	currentPlace;

	@Override
	public void onCreate(Bundle oSavedInstanceState) {
		super.onCreate(oSavedInstanceState);

		setContentView(R.layout.frame_content);

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("CLOSE_ALL");
		broadcastReceiver = new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				finish();
			}
		};

		registerReceiver(broadcastReceiver, intentFilter);

		// The extra must be "latitude,longitude". For example "-23.5,-46.6" gives sPos {"-23.5",
		// "-46.6"}; a missing extra or a value without a comma fails here.
		String[] sPos = getIntent().getStringExtra("MY_POSITION").split(",");
		this.oGeoPoint = new GeocoderResult();
		this.oGeoPoint.setGeoPoint(new ParseGeoPoint(Double.valueOf(sPos[ 0 ]), Double.valueOf(sPos[ 1 ])));
		this.oNewGeoPoint = this.oGeoPoint;

		SearchFragment oSearchFragment = new SearchFragment();

		// The first fragment is added without a back stack entry, so pressing back while it shows
		// leaves the activity.
		getSupportFragmentManager().beginTransaction().add(R.id.content_frame, oSearchFragment, "search1")
				.commit();

	}

	public void setContent(final Fragment fr, final String tag) {
		// Posting defers the transaction to a later pass of the main loop, so a caller that is
		// inside its own fragment callback finishes before the new fragment is added.
		Handler handler = new Handler();
		handler.post(new Runnable() {

			@Override
			public void run() {

				// Each call adds a fragment on top and records a back stack entry, so back removes
				// it and shows the previous fragment again.
				getSupportFragmentManager().beginTransaction().add(R.id.content_frame, fr, tag).addToBackStack(null)
						.commit();

			}
		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(this.broadcastReceiver);
	}

	public boolean didGeoPointChanged() {
		return didGeoPointChanged;
	}

	/**
	 * Configura o Header
	 *
	 *
	 */
	public void setHeader(String sTitle, boolean bEnabledBtnBack) {

		// Each view is looked up before use, so a layout lacking the header, the title or the back
		// button just skips that part.
		if (findViewById(R.id.rlHeader) != null) {
			if (findViewById(R.id.lblHeaderTitle) != null) {

				boolean bHasTitle = false;
				// A null or empty title hides the label instead of showing blank text.
				if (sTitle != null && !sTitle.equals(""))
					bHasTitle = true;

				TextView lblTitle = (TextView) findViewById(R.id.lblHeaderTitle);
				Utils.setFont(lblTitle, "HoratioD Bold.TTF", 24);
				lblTitle.setVisibility((bHasTitle ? View.VISIBLE : View.GONE));
				lblTitle.setText(bHasTitle ? sTitle : "");

			}
			if (findViewById(R.id.btnBack) != null) {
				findViewById(R.id.btnBack).setVisibility((bEnabledBtnBack ? View.VISIBLE : View.GONE));
				if (bEnabledBtnBack) {
					findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							onBackPressed();
						}

					});
				}

			}

		}
	}

	/**
	 * Chama a busca no fragment selecionado
	 *
	 *
	 * @param iPosition
	 */
	public void setFilterSelected(int iPosition) {

		// Bundle params
		Bundle oParams = new Bundle();
		oParams.putInt("SEARCH_FILTER", iPosition);
		// The current point is passed as text in the same "lat,lng" form as the start extra; for
		// example latitude -23.5 and longitude -46.6 give "-23.5,-46.6".
		oParams.putString("NEW_POSITION",
				String.format("%s,%s", String.valueOf(oNewGeoPoint.getGeoPoint().getLatitude()),
						String.valueOf(oNewGeoPoint.getGeoPoint().getLongitude())));

		SearchResultsFragment oFragment = new SearchResultsFragment();
		oFragment.setArguments(oParams);
		this.setContent(oFragment, "searchresult");

	}

	public GeocoderResult getGeoPoint() {
		return this.oGeoPoint;
	}

	public void setNewGeoPoint(GeocoderResult oNewGeoPoint, boolean bGeoPointChanged) {

		this.didGeoPointChanged = bGeoPointChanged;
		// With false, the given point is ignored and the current point returns to the start point.
		if (bGeoPointChanged) {
			this.oNewGeoPoint = oNewGeoPoint;
		} else {
			this.oNewGeoPoint = this.oGeoPoint;
		}
	}

	public GeocoderResult getNewGeoPoint() {
		return this.oNewGeoPoint;
	}

	@Override
	public void onBackPressed( ) {

		// Hides the keyboard opened by the search field before going back; this needs
		// R.id.etSearchLocal in the current layout.
		InputMethodManager imm = (InputMethodManager) getSystemService( Context.INPUT_METHOD_SERVICE );
		imm.hideSoftInputFromWindow( findViewById( R.id.etSearchLocal ).getWindowToken(), 0 );

		super.onBackPressed();
		// After the back stack pops, the header is reset to the search title with the back button
		// shown.
		setHeader(getString(R.string.title_search), true);

	}

}
