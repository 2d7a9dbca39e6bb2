/*
 * Shows a summary of MainActivity.currentPlace: a fixed map with a pin, name, category, address,
 * comment count, picture, heart rating and a save toggle. The MY_POSITION extra is read only to
 * pass it on to the detail screen. The detail and comments buttons each open PlaceActivity and
 * finish this one; the comments button also sets FROM_SHAKING. Because finish is overridden, every
 * exit sets the result code MapFragment.ACTIVITY_RESULT_PLACE_SHAKING.
 */
package br.com.normerio.Babyzone.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.normerio.Babyzone.R;
import br.com.normerio.Babyzone.fragment.MapFragment;
import br.com.normerio.Babyzone.utils.Synchronize;
import br.com.normerio.Babyzone.utils.Utils;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Activity shows information about Place in Shaking Mode
 */

public class PlaceShakingActivity extends FragmentActivity{
	/**
	 * Set by setMap; stays null if the map fragment lookup throws.
	 */
	private GoogleMap _map;
	
	/**
	 * Mirrors the stored saved state and is refreshed by setStatusBtnSavePlace after each toggle.
	 */
	private boolean _placeIsSaved;
	
	private String _myPosition;
	
	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle oSavedInstanceState) {
		super.onCreate(oSavedInstanceState);
		setContentView(R.layout.activity_place_shaking);
		
		getExtras();
		
		formPopulate();
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#finish()
	 */
	@Override
	public void finish() {
		Intent oIntent = new Intent();
		// Setting the result inside finish covers back presses and both buttons alike, so the
		// caller always receives this code.
		setResult(MapFragment.ACTIVITY_RESULT_PLACE_SHAKING, oIntent);
		super.finish();
	}
	
	private void getExtras() {
		_myPosition = Utils.getExtraString(this, "MY_POSITION");
	}
	
	private void formPopulate() {
		Utils.showLoading(this, false);
		
		// Must run before the camera and marker calls below, which use _map.
		setMap();
		setFonts();
		
		if (MainActivity.currentPlace != null) {
			if (MainActivity.currentPlace.getPosition() != null) {
				LatLng oPos = new LatLng(MainActivity.currentPlace.getPosition().getLatitude(), 
										 MainActivity.currentPlace.getPosition().getLongitude());
				// Zoom level 16 on the place's coordinates; the pin drawable depends on
				// getIsBabyzone.
				CameraUpdate oCameraUpdate = CameraUpdateFactory.newLatLngZoom(oPos, 16);
		        _map.moveCamera(oCameraUpdate);
		        _map.addMarker(new MarkerOptions()
		            .position(oPos)
		            .icon(BitmapDescriptorFactory.fromResource(MainActivity.currentPlace.getIsBabyzone() ? R.drawable.pin_bz : R.drawable.pin_fs)));
			}
			
			((TextView)findViewById(R.id.lblPlaceShakingNameContent)).setText(Utils.getStringValue(MainActivity.currentPlace.getName()));
			((TextView)findViewById(R.id.lblPlaceShakingCategoryContent)).setText(Utils.getStringValue(MainActivity.currentPlace.getCategory()));
			((TextView)findViewById(R.id.lblPlaceShakingAddressContent)).setText(Utils.getStringValue(MainActivity.currentPlace.getAddress()));
			
			int iNumComments = MainActivity.currentPlace.getCountComments().intValue();
			// With 0 comments the no-comments text is used. With 1, the format gets "1" and "".
			// With 3, it gets "3" and "s". Any nonzero count of 1 or less passes "1".
			String sComments = iNumComments == 0 ? getString(R.string.lblPlaceNoComments) : String.format(getString(R.string.btnPlaceShakingComments), iNumComments > 1 ? String.valueOf(iNumComments) : "1", iNumComments > 1 ? "s" : "");
			
			// With no comments the button only shows text and has no click handler.
			if (iNumComments > 0) setEventBtnPlaceShakingComments();
			((TextView)findViewById(R.id.btnPlaceShakingComments)).setText(sComments);
		
			
			ImageView imPicture = (ImageView) findViewById(R.id.imgPlaceShakingTop);
			// The same default drawable is used while loading, on failure and for an empty URI.
			ImageLoader.getInstance().displayImage(MainActivity.currentPlace.getPicture(), imPicture, new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_cell_big)
																									   .showImageOnFail(R.drawable.default_cell_big)
																									   .showImageForEmptyUri(R.drawable.default_cell_big)
																								       .build());
		
			// A null place value shows as zero hearts.
			setRatePlace(MainActivity.currentPlace.getValue() != null ? MainActivity.currentPlace.getValue().doubleValue() : 0);
		}
		
		setEvents();
		// Runs after setEvents and gives the save button its initial look from the stored state.
		setStatusBtnSavePlace();
		Utils.showLoading(this, false);
		
	}
	
	private void setRatePlace(double dblValue) {
		Utils.setValueHearts(this, 
							 (ImageView)findViewById(R.id.imgPlaceShakingHeartContent1), 
							 (ImageView)findViewById(R.id.imgPlaceShakingHeartContent2), 
							 (ImageView)findViewById(R.id.imgPlaceShakingHeartContent3), 
							 (ImageView)findViewById(R.id.imgPlaceShakingHeartContent4), 
							 (ImageView)findViewById(R.id.imgPlaceShakingHeartContent5), 
							 dblValue);
	}
	
	private void setFonts() {
		Utils.setFont((TextView)findViewById(R.id.btnSavePlaceShaking), "HoratioD Bold.TTF", 18, true);
	}
	
	
	private void setMap() {
		try
        {
            // Any exception here is swallowed and leaves _map unset.
            _map = ((SupportMapFragment)getSupportFragmentManager().findFragmentById(R.id.mapPlaceShaking)).getMap();
            _map.getUiSettings().setZoomControlsEnabled(false);
            // With gestures and zoom controls off, the map acts as a fixed preview.
            _map.getUiSettings().setAllGesturesEnabled(false);
            _map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        }
        catch (Exception e) { }
	}
	
	private void setEvents() {
		setEventBtnPlaceShakingDetail();
		setEventBtnSavePlace();
	}
	
	private void setEventBtnPlaceShakingDetail() {
		findViewById(R.id.btnPlaceShakingDetail).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View oView) {
				// Forwards MY_POSITION without FROM_SHAKING, so back in PlaceActivity pops
				// fragments normally.
				startActivity(new Intent(PlaceShakingActivity.this, PlaceActivity.class).putExtra("MY_POSITION", _myPosition));
			    finish();
			}
		});
	}
		
	private void setEventBtnPlaceShakingComments() {
		findViewById(R.id.btnPlaceShakingComments).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View oView) {
				Intent oIntent = new Intent(PlaceShakingActivity.this, PlaceActivity.class);
				// FROM_SHAKING makes back in PlaceActivity finish it directly.
				oIntent.putExtra("FROM_SHAKING", true);
				startActivity(oIntent);
			    finish();
			}
		});
	}
	
	
	private void setStatusBtnSavePlace() {
		// The saved state is read on opening and re-read after each toggle; it decides the next click's action.
		_placeIsSaved = Utils.getIsPlaceSaved(this, MainActivity.currentPlace);
		Button btnSavePlace = (Button)findViewById(R.id.btnSavePlaceShaking);
		// Saved shows the shape_salvo background with #25a9e0 text; unsaved shows
		// btn_rounded_unselected with #f37a8b text.
		btnSavePlace.setBackgroundDrawable(getResources().getDrawable(_placeIsSaved ? R.drawable.shape_salvo : R.drawable.btn_rounded_unselected));
		btnSavePlace.setTextColor(Color.parseColor(_placeIsSaved ? "#25a9e0" : "#f37a8b"));
		btnSavePlace.setText(getString(_placeIsSaved ? R.string.btnSavedPlace : R.string.btnSavePlace));
	}
	
	private void setEventBtnSavePlace() {
		findViewById(R.id.btnSavePlaceShaking).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View oView) {
				// The action is chosen from the cached state. The state is then re-read, so the
				// button reflects whatever Synchronize stored.
				if (!_placeIsSaved) {
					Synchronize.addFavorite(PlaceShakingActivity.this, MainActivity.currentPlace);
				} else {
					Synchronize.removeFavorite(PlaceShakingActivity.this, MainActivity.currentPlace);
				}
				
				setStatusBtnSavePlace();
			}
		});
	}
}
