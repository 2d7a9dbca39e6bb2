/*
 * Lists approved places for the category picked in SearchFragment, which arrives as a radio button
 * id under SEARCH_FILTER. onAttach keeps the activity, onCreateView sets the header title from the
 * filter, and onActivityCreated builds the adapter and runs one Parse query in the background. The
 * callback keeps two lists of at most 20 places, one in query order and one in Place's natural
 * order built through a TreeSet. The tabs radio group switches between the two lists. Tapping a
 * row stores the place in MainActivity.currentPlace and opens PlaceActivity with the user's
 * position.
 */
package br.com.normerio.Babyzone.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioGroup;

import br.com.normerio.Babyzone.R;
import br.com.normerio.Babyzone.activity.MainActivity;
import br.com.normerio.Babyzone.activity.PlaceActivity;
import br.com.normerio.Babyzone.activity.SearchActivity;
import br.com.normerio.Babyzone.adapter.PlaceAdapter;
import br.com.normerio.Babyzone.model.Place;
import br.com.normerio.Babyzone.utils.Utils;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseGeoPoint;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

public class SearchResultsFragment extends Fragment
implements RadioGroup.OnCheckedChangeListener,  AdapterView.OnItemClickListener{


	private View _view;
	public  SearchResultsFragment(){}
	PlaceAdapter _lstAdapter;
	/**
	 * Set in onAttach and used in place of getActivity() throughout, including inside the query
	 * callback.
	 */
	Activity _activity;
    /**
     * Both lists are filled by the query callback and read by the tab switch, so they stay null
     * until a non-empty result arrives.
     */
    List<Place> oPlaceArrayByProximity;
    List<Place> oPlaceArrayByValue;
    /**
     * true shows oPlaceArrayByProximity and false shows the value-ordered list; every tab change
     * flips it.
     */
    boolean isByProximity = true;
    
	@Override
	public View onCreateView(LayoutInflater oInflater, ViewGroup oContainer, Bundle oSavedInstanceState) {
		View oReturn = null;
		try {
			oReturn = oInflater.inflate(R.layout.search_results_layout, oContainer, false);

			((RadioGroup)oReturn.findViewById(R.id.tabs)).setOnCheckedChangeListener(this);
			_view = oReturn;
			// Ids outside these six cases leave the header unchanged.
			switch (getArguments().getInt("SEARCH_FILTER")){
				case R.id.radioMelhores:((SearchActivity)_activity).setHeader("Melhores Locais", true);break;
				case R.id.radioDermodex:((SearchActivity)_activity).setHeader("Locais Dermodex", true);break;
				case R.id.radioShoppings:((SearchActivity)_activity).setHeader("Shoppings", true);break;
				case R.id.radioRestaurantes:((SearchActivity)_activity).setHeader("Restaurantes", true);break;
				case R.id.radioHoteis:((SearchActivity)_activity).setHeader("Hotéis", true);break;
				case R.id.radioPasseios:((SearchActivity)_activity).setHeader("Passeios", true);break;
			}
		} catch (Exception e) {
		}
		return oReturn;
	}

	@Override
	public void onActivityCreated(Bundle oSavedInstanceState) {
		super.onActivityCreated(oSavedInstanceState);
		/*
		 * Builds the places list adapter
		 */
		_lstAdapter = new PlaceAdapter(_activity);
		_activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		_activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		setEventList();
		formPopulate();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		_activity = activity;
	}

	private void formPopulate() {
		Utils.showLoading(_view, true);
		((ListView)_view.findViewById(R.id.lstSearchResults)).setAdapter(_lstAdapter);
		setFonts();
		
		// Base query for the category cases: approved places ordered by distance from the picked
		// point, up to 50. The value-ordered list is therefore drawn from a wider pool than the 20
		// rows shown.
		ParseQuery<Place> oParseQuery = new ParseQuery<Place>(Place.class);
        oParseQuery.whereEqualTo("isApproved", true);
        oParseQuery.whereNear("position", ((SearchActivity)_activity).getNewGeoPoint().getGeoPoint());
        oParseQuery.setLimit(50);
		
        switch (getArguments().getInt("SEARCH_FILTER")){
			case R.id.radioMelhores:
												
                _view.findViewById(R.id.tabs).setVisibility(View.GONE);
                isByProximity = true;
                
                // Best places replaces the base query with up to 20 approved places within 30 km,
                // already sorted by value descending. The query-order list therefore holds that
                // value order, and the tabs are hidden.
                oParseQuery =  new ParseQuery<Place>(Place.class);
                oParseQuery.whereEqualTo("isApproved", true);
                oParseQuery.setLimit(20);
                oParseQuery.whereWithinKilometers("position", ((SearchActivity)_activity).getNewGeoPoint().getGeoPoint(), 30);
                oParseQuery.orderByDescending("value");
															
				break;
			case R.id.radioDermodex:
				_view.findViewById(R.id.tabs).setVisibility(View.VISIBLE);
				// Category lists start on the value-ordered list.
				isByProximity = false;
				
				oParseQuery.whereEqualTo("isBabyzone", true);		    				
				break;
			case R.id.radioShoppings:
				_view.findViewById(R.id.tabs).setVisibility(View.VISIBLE);
				oParseQuery.whereEqualTo("placeCategory", MainActivity.categories.get("shoppings"));
   				isByProximity = false;
				break;
			case R.id.radioRestaurantes:
				_view.findViewById(R.id.tabs).setVisibility(View.VISIBLE);
				oParseQuery.whereEqualTo("placeCategory", MainActivity.categories.get("restaurantes"));
   				isByProximity = false;
				break;
			case R.id.radioHoteis:
				_view.findViewById(R.id.tabs).setVisibility(View.VISIBLE);
   				oParseQuery.whereEqualTo("placeCategory", MainActivity.categories.get("hotéis"));
   				isByProximity = false;
				break;
			case R.id.radioPasseios:
				_view.findViewById(R.id.tabs).setVisibility(View.VISIBLE);
				oParseQuery.whereEqualTo("placeCategory", MainActivity.categories.get("passeios"));
   				isByProximity = false;
				break;
		}
        Utils.showLoading(_view, true);
        oParseQuery.findInBackground(new FindCallback<Place>(){

			@Override
			public void done(List<Place> places, ParseException oException) {
				if(oException == null && places.size() > 0){
					_view.findViewById(R.id.lbl_no_data).setVisibility(View.GONE);
					
					oPlaceArrayByProximity = new ArrayList<Place>();
				    // The TreeSet sorts with Place's compareTo; places that compare as equal keep
				    // only one entry, so this list can be shorter than places.
				    TreeSet<Place> oPlaceTSByValue = new TreeSet<Place>();
					                
	                oPlaceArrayByProximity.addAll(places);
	                for (Place oPlace : places) {
	                	oPlaceTSByValue.add(oPlace);
					}
	                oPlaceArrayByValue = new ArrayList<Place>(oPlaceTSByValue);
	                // Both lists are cut to their first 20 entries; for example, 50 results give
	                // the 20 nearest and the first 20 by value.
	                if(places.size() > 20) {
	                	oPlaceArrayByProximity = oPlaceArrayByProximity.subList(0, 20);
	                	oPlaceArrayByValue = oPlaceArrayByValue.subList(0, 20); 
	                }
	                // The adapter gets a reference point only when the activity has one.
	                if(((SearchActivity)_activity).getGeoPoint() != null){
	                    _lstAdapter.setGeoPoint(((SearchActivity)_activity).getGeoPoint().getGeoPoint());
	                }
	                
	                _lstAdapter.addPlaces(isByProximity ? oPlaceArrayByProximity : oPlaceArrayByValue);
					_lstAdapter.notifyDataSetChanged();
				} else {
					_view.findViewById(R.id.lbl_no_data).setVisibility(View.VISIBLE);
				}
				Utils.showLoading(_view, false);
			}});
	}

	private void setEventList() {
		((ListView)_view.findViewById(R.id.lstSearchResults)).setOnItemClickListener(this);
	}

	private void setFonts() {

	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Any check change flips the order, so with two tabs each tap alternates between the two
		// stored lists without querying again.
		isByProximity = !isByProximity;
		
		_lstAdapter.clear();
		_lstAdapter.addPlaces(isByProximity ? oPlaceArrayByProximity : oPlaceArrayByValue);
		_lstAdapter.notifyDataSetChanged();
		// The no-data label follows the adapter's count after the swap, so an empty stored list
		// shows it again.
		_view.findViewById(R.id.lbl_no_data).setVisibility(_lstAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	       // The place goes through the static MainActivity.currentPlace, and the user's point is
	       // sent as a 'lat,lng' string under MY_POSITION.
	       MainActivity.currentPlace = _lstAdapter.getItem(position);
	        ParseGeoPoint oGP = ((SearchActivity)_activity).getGeoPoint().getGeoPoint();
	        
	        startActivity(new Intent(_activity, PlaceActivity.class)
                    .putExtra("MY_POSITION", oGP.getLatitude() + "," + oGP.getLongitude()));
	}
}
