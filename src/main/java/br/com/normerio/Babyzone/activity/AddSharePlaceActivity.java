/*
 * Turns a place from the external search into a pending Place. onCreate shows its name and
 * address, builds one radio button per category, and keeps the add button off until a category is
 * checked. addPlace then copies every field onto a new Place and saves it in the background. The
 * saved place reaches MainActivity through a static field, not through the result intent.
 */
package br.com.normerio.Babyzone.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import br.com.normerio.Babyzone.R;
import br.com.normerio.Babyzone.model.FQPlace;
import br.com.normerio.Babyzone.model.Place;
import br.com.normerio.Babyzone.model.PlaceCategory;
import br.com.normerio.Babyzone.utils.Utils;

import com.parse.ParseException;
import com.parse.ParseGeoPoint;
import com.parse.SaveCallback;

import java.util.TreeMap;

/**
 * Shows the Foursquare place of the "PLACE_FS" extra and adds it as a new Place on Parse, not yet
 * approved, in the place category picked from those MainActivity loaded. On success the new place becomes MainActivity.currentPlace and RESULT_OK is returned.
 */
public class AddSharePlaceActivity extends Activity {

	private FQPlace _fqPlace;

	@Override
	protected void onCreate(Bundle oSavedInstanceState) {
		super.onCreate(oSavedInstanceState);
		setContentView(R.layout.activity_add_share_place);

		// Used without a null check, so the screen must always be started with this extra.
		_fqPlace = (FQPlace) getIntent().getSerializableExtra("PLACE_FS");

		((TextView) findViewById(R.id.lblPlaceName)).setText(Utils.getStringValue(_fqPlace.getName()));
		((TextView) findViewById(R.id.lblPlaceAddress)).setText(Utils.getStringValue(_fqPlace.getAddress()));
		Utils.setFont((Button) findViewById(R.id.btnAddPlace), "HoratioD Bold.TTF", 20);

		RadioGroup rgCategory = (RadioGroup) findViewById(R.id.rgPlaceCategory);
		// Copying into a TreeMap orders the buttons by key in String order and leaves
		// MainActivity's map untouched. That map must already be loaded and non-null.
		for (PlaceCategory oCategory : new TreeMap<String, PlaceCategory>(MainActivity.categories).values()) {
			RadioButton oButton = new RadioButton(this);
			oButton.setText(oCategory.getName());
			// The tag carries the category object itself, which addPlace reads back.
			oButton.setTag(oCategory);
			rgCategory.addView(oButton);
		}
		// Adding waits until a category is picked.
		findViewById(R.id.btnAddPlace).setEnabled(false);
		rgCategory.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup oGroup, int iCheckedId) {
				findViewById(R.id.btnAddPlace).setEnabled(true);
			}
		});

		findViewById(R.id.btnAddPlace).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View oView) {
				// Disabled so repeated taps can't add the same place twice. It is re-enabled only
				// if the save fails.
				oView.setEnabled(false);
				addPlace();
			}
		});
	}

	private void addPlace() {
		final Place oPlace = new Place();
		oPlace.setName(_fqPlace.getName());
		oPlace.setAddress(Utils.getStringValue(_fqPlace.getAddress()));
		// -1 in either coordinate marks an unknown position, and the place is then saved without
		// one. For example, lat -23.5 with lng -1 is dropped as well.
		if (_fqPlace.getLat() != -1D && _fqPlace.getLng() != -1D)
			oPlace.setPosition(new ParseGeoPoint(_fqPlace.getLat(), _fqPlace.getLng()));
		oPlace.setPhone(Utils.getStringValue(_fqPlace.getPhone()));
		oPlace.setSite(Utils.getStringValue(_fqPlace.getSite()));
		oPlace.setSchedule(Utils.getStringValue(_fqPlace.getSchedule()));
		oPlace.setPaymentForm(Utils.getStringValue(_fqPlace.getPayment()));
		oPlace.setWifi(Utils.getStringValue(_fqPlace.getWifi()));
		// category keeps the search result's own category text, apart from the PlaceCategory
		// chosen below.
		oPlace.setCategory(Utils.getStringValue(_fqPlace.getCat()));
		RadioGroup rgCategory = (RadioGroup) findViewById(R.id.rgPlaceCategory);
		// The checked id always belongs to one of the buttons built in onCreate, because the add
		// button is enabled only after a check and a radio group can't be unchecked by touch.
		oPlace.setPlaceCategory((PlaceCategory) findViewById(rgCategory.getCheckedRadioButtonId()).getTag());
		oPlace.setPlaceCity(Utils.getStringValue(_fqPlace.getCity()));
		oPlace.setFSId(_fqPlace.getId());
		oPlace.setPicture(Utils.getStringValue(_fqPlace.getUrl()));
		// Value 0 and both flags set to false mark a place that nobody has rated or approved yet.
		oPlace.setValue(0);
		oPlace.setIsApproved(false);
		oPlace.setIsBabyzone(false);

		oPlace.saveInBackground(new SaveCallback() {
			@Override
			public void done(ParseException Ex) {
				if (Ex != null) {
					Log.e("Babyzone", Ex.getMessage());
					Toast.makeText(AddSharePlaceActivity.this, getString(R.string.lblConnectionError), Toast.LENGTH_SHORT).show();
					findViewById(R.id.btnAddPlace).setEnabled(true);
					return;
				}

				// Set only on success, so MainActivity can read the saved place, with its object
				// id, once RESULT_OK comes back.
				MainActivity.currentPlace = oPlace;
				setResult(RESULT_OK);
				finish();
			}
		});
	}
}
