/*
 * Lets the user pick one to five hearts for PlaceFragment.place and submit the rating. Submitting
 * saves a Valoration for the current Parse user, then refetches all of the place's ratings with
 * this activity as the Ivaloration callback. The callback averages them and saves the average on
 * the place. On success the screen switches to a thank-you view, whose button returns the average
 * with ACTIVITY_RESULT_RATE_PLACE_OK. The loading indicator stays up from submit until a save
 * fails or the place save finishes.
 */
package br.com.normerio.Babyzone.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import br.com.normerio.Babyzone.R;
import br.com.normerio.Babyzone.fragment.PlaceFragment;
import br.com.normerio.Babyzone.model.Valoration;
import br.com.normerio.Babyzone.model.interfaces.Ivaloration;
import br.com.normerio.Babyzone.utils.Utils;

import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.util.List;

/**
 * Class to rate place user
 */
public class RatePlaceActivity extends Activity implements Ivaloration {
	public static int ACTIVITY_RESULT_RATE_PLACE = 100;
	/**
	 * Result code set by showEnd, together with the RATE_PLACE extra.
	 */
	public static int ACTIVITY_RESULT_RATE_PLACE_OK = 133;
	
	/**
	 * The chosen heart count; 0 until a heart is tapped.
	 */
	private double _ratePlace = 0;
	/**
	 * The average computed in valorationsResult and returned in the result intent.
	 */
	private double _rateTotal = 0;
	
	@Override
	protected void onCreate(Bundle oSavedInstanceState) {
		super.onCreate(oSavedInstanceState);
		setContentView(R.layout.activity_rate_place);

		Utils.showLoading(this, true);
		formPopulate();
		setEvents();
		Utils.showLoading(this, false);
	}
	
	//Populate form
	private void formPopulate() {
		_ratePlace = 0;
		setFonts();
		setRatePlace(_ratePlace);
	}
	
	/**
	 * Set value ratePlace
	 * @param dblRatePlace Value of Place
	 */
	private void setRatePlace(double dblRatePlace) {
		Utils.setValueHearts(this, 
				 (ImageView)findViewById(R.id.imgPlaceHeartRate1), 
				 (ImageView)findViewById(R.id.imgPlaceHeartRate2), 
				 (ImageView)findViewById(R.id.imgPlaceHeartRate3), 
				 (ImageView)findViewById(R.id.imgPlaceHeartRate4), 
				 (ImageView)findViewById(R.id.imgPlaceHeartRate5), 
				 dblRatePlace);
		// Stored so the submit handler sends the last tapped value.
		_ratePlace = dblRatePlace;
		
		// Submit stays disabled at 0, so nothing can be sent before a heart is chosen.
		findViewById(R.id.btnValuePlace).setEnabled(dblRatePlace > 0);
	}
	
	private void setFonts() {
		Utils.setFont((Button)findViewById(R.id.btnValuePlace), "HoratioD Bold.TTF", 16, true);
	}
	
	private void setEvents() {
		setEventHearts();
		setEventBtnValuePlace();
	}

	/**
	 * Set Events to click in Heart
	 */
	private void setEventHearts() {
		findViewById(R.id.imgPlaceHeartRate1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View oView) {
				setRatePlace(1);
			}
		});
		
		findViewById(R.id.imgPlaceHeartRate2).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View oView) {
				setRatePlace(2);
			}
		});
		
		findViewById(R.id.imgPlaceHeartRate3).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View oView) {
				setRatePlace(3);
			}
		});
		
		findViewById(R.id.imgPlaceHeartRate4).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View oView) {
				setRatePlace(4);
			}
		});
		
		findViewById(R.id.imgPlaceHeartRate5).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View oView) {
				setRatePlace(5);
			}
		});
	}
	
	/**
	 * Set send value of Place
	 */
	private void setEventBtnValuePlace() {
		findViewById(R.id.btnValuePlace).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View oView) {
				Utils.showLoading(RatePlaceActivity.this, true);
				
				Valoration oValoration = new Valoration();
				oValoration.setPlace(PlaceFragment.place);
				oValoration.setUser(ParseUser.getCurrentUser());
				oValoration.setValue(_ratePlace);
				// After the save, all ratings of the place are fetched again. The average is then
				// computed in valorationsResult. A failed save shows the connection error and
				// leaves the rating to be sent again.
				oValoration.saveInBackground(new SaveCallback() {
					@Override
					public void done(ParseException Ex) {
						if (Ex != null) {
							Utils.showLoading(RatePlaceActivity.this, false);
							Toast.makeText(RatePlaceActivity.this, getString(R.string.lblConnectionError), Toast.LENGTH_SHORT).show();
							return;
						}
						// The ratings arrive in valorationsResult.
						PlaceFragment.place.getValorations(RatePlaceActivity.this);
					}
				});
			}
		});
	}

	/*
	 * (non-Javadoc)
	 * @see br.com.normerio.Babyzone.model.interfaces.Ivaloration#valorationsResult(java.util.List)
	 */
	@Override
	public void valorationsResult(List<Valoration> lstValorations) {
		try {
			double dTotalValue = 0;
			for (Valoration oValoration : lstValorations) {
				dTotalValue += oValoration.getValue().doubleValue();
			}
			// An empty list leaves the total at 0 and skips the division. For example, ratings 4,
			// 5 and 3 give 12 / 3 = 4.0.
			if (dTotalValue > 0) {
				dTotalValue = dTotalValue / lstValorations.size();
			}
			
			_rateTotal = dTotalValue;
			// The place stores the new average. The thank-you step appears only after that save
			// succeeds; a failed one shows the connection error.
			PlaceFragment.place.setValue(dTotalValue);
			PlaceFragment.place.saveInBackground(new SaveCallback() {
				@Override
				public void done(ParseException Ex) {
					Utils.showLoading(RatePlaceActivity.this, false);
					if (Ex != null) {
						Toast.makeText(RatePlaceActivity.this, getString(R.string.lblConnectionError), Toast.LENGTH_SHORT).show();
						return;
					}
					showEnd();
				}
			});
		} catch (Exception Ex) {
			// Any exception while averaging or saving hides the loading indicator and is logged,
			// with no message to the user.
			Utils.showLoading(this, false);
			Log.e("Babyzone", Ex.getMessage());
		}
		
	}

	/**
	 * Hide first View
	 */
	private void showEnd() {
		((TextView)findViewById(R.id.lblRatePlaceTitle)).setText(getString(R.string.lblThankYou));
		((Button)findViewById(R.id.btnValuePlace)).setText(getString(R.string.btnClose));
		
		// Swaps the rating panel for the success panel.
		findViewById(R.id.rlPutRatePlace).setVisibility(View.GONE);
		findViewById(R.id.rlRateSuccess).setVisibility(View.VISIBLE);
		
		// Replacing the listener makes the same button close the screen instead of submitting
		// again.
		findViewById(R.id.btnValuePlace).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent oIntent =new Intent();
				// The average is sent back as a double extra.
				oIntent.putExtra("RATE_PLACE", _rateTotal);
				setResult(ACTIVITY_RESULT_RATE_PLACE_OK, oIntent);
				finish();
			}
		});
	}
}
