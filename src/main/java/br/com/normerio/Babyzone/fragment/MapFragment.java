/*
 * Shows nearby places on a Google map with a sliding list panel, loading them from Parse near the
 * current camera center and highlighting one of them in a first-place card. The map child fragment
 * is added in onActivityCreated and fetched in onStart, which wires the camera and click listeners
 * and centers on the device location. The first camera change starts the query in reportPlaces,
 * whose callback builds a fresh adapter and calls setPlaces to redraw the markers, the card and
 * the list. Filter changes rerun setPlaces on the cached results, and panel slides toggle the
 * header, the buttons and a camera offset. A shake opens a random place that is not yet saved.
 */
package br.com.normerio.Babyzone.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import br.com.normerio.Babyzone.R;
import br.com.normerio.Babyzone.activity.MainActivity;
import br.com.normerio.Babyzone.activity.PlaceActivity;
import br.com.normerio.Babyzone.activity.PlaceShakingActivity;
import br.com.normerio.Babyzone.activity.SearchActivity;
import br.com.normerio.Babyzone.adapter.PlaceAdapter;
import br.com.normerio.Babyzone.base.BaseFragment;
import br.com.normerio.Babyzone.interfaces.FilterChangeListener;
import br.com.normerio.Babyzone.model.Place;
import br.com.normerio.Babyzone.utils.Shaker;
import br.com.normerio.Babyzone.utils.Utils;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.OnCameraChangeListener;
import com.google.android.gms.maps.GoogleMap.OnInfoWindowClickListener;
import com.google.android.gms.maps.GoogleMap.OnMapClickListener;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseGeoPoint;
import com.parse.ParseQuery;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class MapFragment extends BaseFragment implements Shaker.Callback,SlidingUpPanelLayout.PanelSlideListener, FilterChangeListener {
	
	private View 				  _view;
	private GoogleMap			  _map;
	/**
	 * _centerMap lets centerLocation move the camera; _firstTime makes the first camera change run
	 * the query; _shouldSearch, when false, keeps the search-in-location button hidden through the
	 * next camera change.
	 */
	private boolean 			  _centerMap = false, _firstTime = true, _shouldSearch = true;
	private SupportMapFragment    oMapFragment;
	/**
	 * _location is the device position used for the own marker and for distances; _mapLocation is
	 * the camera center used as the query origin.
	 */
	private LatLng 				  _location, _mapLocation;
	private PlaceAdapter          oPlaceAdapter;
	/**
	 * _lstPlaces holds the last query result; _lstFilteredPlaces is rebuilt from it by
	 * getPlacesByFilter and then loses its first place to getFirstPlace.
	 */
	private List<Place>			  _lstPlaces, _lstFilteredPlaces;
	private boolean				  _shakingShow;
	/**
	 * Maps a marker id to the index of its place in _lstPlaces, not in the filtered list, so info
	 * window taps resolve through _lstPlaces.
	 */
	private HashMap<String, Integer> mapMarkers;
	private boolean 			  isExpanded = false;
	private Marker				  myLocationMarker = null;
	private boolean				  _filterShowAll = true;
	/**
	 * Previous slide offset minus 0.6, compared in onPanelSlide to tell which way the panel is
	 * moving.
	 */
	private float				  prevMovement = 1;
	private FragmentActivity      oActivity;
	LocationManager               oService;
	private MyLocationListener    oLocationListener = new MyLocationListener();
	/**
	 * Static, so these flags outlive any single fragment instance.
	 */
	static public boolean 		  listPlacesVisible = false, filterPlacesVisible = false;
	/**
	 * Request codes matched in onActivityResult.
	 */
	static public int         ACTIVITY_RESULT_PLACE_SHAKING=200, ACTIVITY_RESULT_LOCATION = 41; 
	
	
	@Override
	public View onCreateView(LayoutInflater oInflater, ViewGroup oContainer,
			                 Bundle oSavedInstanceState) {
		
		// onAttach normally sets oActivity first; this covers the case where it is still null.
		if (oActivity == null)
			oActivity = getActivity();
		oActivity.setTitle(R.string.Title_main);
		View oReturn = oInflater.inflate(R.layout.fragment_map, oContainer, false);
		((SlidingUpPanelLayout)oReturn.findViewById(R.id.sliding_layout)).setEnableDragViewTouchEvents(true);
		((SlidingUpPanelLayout)oReturn.findViewById(R.id.sliding_layout)).setPanelSlideListener(this);
		

		// Kept for every later view lookup in this class.
		_view = oReturn;
		return oReturn;
	}
	
	@Override
	public void onAttach(Activity activity) {
		 super.onAttach (activity);
		 oActivity = (FragmentActivity)activity;
	 }
	
	@Override
	public void onActivityCreated(Bundle oSavedInstanceState) {
		
		super.onActivityCreated(oSavedInstanceState);
		
		// Location service
		oService = (LocationManager)oActivity.getSystemService(Context.LOCATION_SERVICE);
		oActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		oActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		
		// The map is made before the provider check, since onStart needs it either way.
		setMap();
		callManagerIfNecessary();
		
	}
	
	/**
	 * Returning from the settings screen lands in onActivityResult, which calls this again, so the
	 * user is sent back to settings until the network provider is on.
	 */
	private void callManagerIfNecessary() {
		
		// Check that the network location provider is enabled, otherwise open the settings
		if (oService.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
			populate();
		else
			startActivityForResult(new Intent(
					Settings.ACTION_LOCATION_SOURCE_SETTINGS), ACTIVITY_RESULT_LOCATION);
	}
	
	/**
	 * _centerMap is set before centerLocation so that the call actually moves the camera and
	 * places the own marker.
	 */
	private void populate() {
		formPopulate();
		setEvents();
		centerLocation(true);
	}
	
	@Override
	public void onDestroy() {
		// Stops updates to MyLocationListener so it cannot call centerLocation after the fragment
		// is gone.
		if (oService != null)
			oService.removeUpdates(oLocationListener);
		// Removes the child map fragment; any failure, such as the fragment not being found, is
		// ignored.
		try {
			getChildFragmentManager().beginTransaction()
			.remove(getChildFragmentManager().findFragmentById(R.id.map)).commit();
		} catch (Exception Ex) {
		}
		super.onDestroy();
	}
	
	private void formPopulate() {
		_centerMap = true;
	}
	
	// Form Events
	private void setEvents() {
		setEventBtnMyLocation();
		setEventPlacesList();
		_view.findViewById(R.id.llSearch).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The search screen receives the camera-center string from MainActivity.getLatLng,
				// which onCameraChange keeps current.
				startActivity(new Intent(oActivity, SearchActivity.class).putExtra("MY_POSITION",((MainActivity)oActivity).getLatLng()));
				
			}
		});
		
		 
		setEventBtnSearchInLocation();
		setOnShaker();

	}

	private void setEventBtnSearchInLocation() {
		_view.findViewById(R.id.btnSearchInLocation).setOnClickListener(new OnClickListener() { 
			
			@Override
			public void onClick(View oView) {
				
				// _shouldSearch false makes setPlaces fit the camera to the markers and keeps the
				// button hidden on the camera change that this fitting causes.
				_shouldSearch = false;
				_centerMap = true;
				reportPlaces();
			}
		});
	}

	// Center Location event button
	private void setEventBtnMyLocation() {
		_view.findViewById(R.id.btnMyLocation).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View oView) {
				// Re-reads the device location and recenters; with _shouldSearch true, setPlaces
				// will not refit the camera to the markers.
				_shouldSearch = true;
				_centerMap = true;
				centerLocation(true);
			}
		});
		
	}

	// Map Events
	private void setEventMap() {
		_map.setOnCameraChangeListener(new OnCameraChangeListener() {
			
			@Override
			public void onCameraChange(CameraPosition oCameraPosition) {
				
				// Every camera move stores the new center here and in MainActivity as "lat,lng"
				// text, which getLocation can later parse as a fallback.
				_mapLocation = new LatLng(oCameraPosition.target.latitude, oCameraPosition.target.longitude);
				((MainActivity)oActivity).setLatLng(oCameraPosition.target.latitude +"," +oCameraPosition.target.longitude);
				// The first camera change, usually from the animateCamera in centerLocation, runs
				// the first query near that center.
				if(_firstTime) {
					showSearchInLocationBtn(false);
					reportPlaces();
					_firstTime = false;
				} else {
					// Later moves stop centerLocation from pulling the camera back, for example
					// when a delayed location fix arrives after the user has panned.
					_centerMap = false;
					// The button shows only while the panel is collapsed and the move was not
					// caused by the search button; _shouldSearch is reset so the next move can
					// show it again.
					showSearchInLocationBtn(!isExpanded && _shouldSearch);
					if(!_shouldSearch)
						_shouldSearch = true;
				}
			}
		});
		
		_map.setOnMapClickListener(new OnMapClickListener() {
			
			@Override
			public void onMapClick(LatLng oLatLng) {
				// Tapping empty map closes the header and collapses the list panel.
				MainTabsFragment.openHeader(false,false);
				showListPlaces(false);
			}
		});
		
	}

	private void setEventPlacesList() {
		((ListView)_view.findViewById(R.id.lstPlaces)).setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				// The item is read from the list's current adapter; null items are skipped.
				Place oPlace = (Place)((ListView)_view.findViewById(R.id.lstPlaces)).getAdapter().getItem(position);
				if(oPlace != null) {
					goDetailPlace(oPlace);
				}

			}
		});
	}

	private void goDetailPlace(Place oPlace) {
		// The place is handed to PlaceActivity through a static field, with only the device
		// position as an extra.
		MainActivity.currentPlace = oPlace;
		startActivity(new Intent(oActivity, PlaceActivity.class).putExtra("MY_POSITION",((MainActivity)oActivity).getMyLatlng()));
	}

	// Set Map
	private void setMap() {
		try {
			// A new map fragment is created on every call; it is added into map_cont the first
			// time and replaces the one at R.id.map otherwise. Failures are only printed.
			oMapFragment = SupportMapFragment.newInstance();
			FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
			if (getChildFragmentManager().findFragmentById(R.id.map) == null)
				fragmentTransaction.add(R.id.map_cont, oMapFragment);
			else
				fragmentTransaction.replace(R.id.map, oMapFragment);
			fragmentTransaction.commit();
	
		} catch (Exception Ex) {
			Ex.printStackTrace();
		}
	}
	
	private void centerLocation(boolean bGetLocation) {
		try {
			// The camera and the own marker change only while _centerMap is true; bGetLocation
			// false reuses _location, which MyLocationListener has just set.
			if (_centerMap) {
				_location = bGetLocation ? getLocation() : _location;
				if(_location != null) {
					
					if(myLocationMarker == null)
						addMyPositionMarker();
					else
						myLocationMarker.setPosition(_location);
					
					
					// Zoom 17 brings the camera to street level around the device position.
					final CameraUpdate oCameraUpdate = CameraUpdateFactory.newLatLngZoom(_location, 17.0f);
					_map.animateCamera(oCameraUpdate);
						
				}
			}
			
			// The adapter, if any, gets the current position so it can refresh distances; any
			// exception in this method is ignored.
			if(oPlaceAdapter != null) {
				oPlaceAdapter.setGeoPoint(new ParseGeoPoint(_location.latitude, _location.longitude));
				oPlaceAdapter.notifyDataSetChanged();
			}
		} catch (Exception Ex) {
		}
	}
	
	private LatLng getLocation() {
		LatLng oReturn = null;
		
		try {
			// The last known network fix is returned at once; a fresh fix arrives later through
			// MyLocationListener.
			final Location oLocation = oService
		                   .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			// Updates are requested only once the first camera change has happened; the listener
			// removes itself after one fix.
			if(!_firstTime)
				oService.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, oLocationListener);
			
			if (oLocation != null) {
				double dblLatitude = oLocation.getLatitude();
				double dblLongitude = oLocation.getLongitude();

				oReturn = new LatLng(dblLatitude, dblLongitude);
			} else {
				// With no cached fix, falls back to MainActivity's "lat,lng" string, so
				// "-23.5,-46.6" gives LatLng(-23.5, -46.6). Null is returned if parsing or any
				// other step throws.
				final String[] sPos = ((MainActivity)oActivity).getLatLng().split(",");
				oReturn = new LatLng(Double.valueOf(sPos[0]), Double.valueOf(sPos[1]));
			}
		} catch (Exception Ex) {
			Log.e("Babyzone", String.valueOf(Ex.getMessage()));
		}
		return oReturn;
	}
	
	
	private void reportPlaces() {
		// The loading indicator is turned off at the end of setPlaces, which runs in the query
		// callback.
		Utils.showLoading(oActivity, true);
		showSearchInLocationBtn(false);
		
		showFirstItem(false);

		ParseQuery<Place> oParseQuery = ParseQuery.getQuery(Place.class);
		// Only approved places, at most 20; when a map center is known, whereNear also orders the
		// results from nearest to farthest.
		oParseQuery.whereEqualTo("isApproved", true);
		oParseQuery.setLimit(20);
		
		if(_mapLocation != null) {
			oParseQuery.whereNear("position", new ParseGeoPoint(_mapLocation.latitude,_mapLocation.longitude));
		}

		oParseQuery.findInBackground(new FindCallback<Place>() {
			
			@Override
			public void done(List<Place> oData, ParseException oException) {
			
				// On error or null data, the previous _lstPlaces is kept and drawn again.
				if (oException == null && oData != null) {
					_lstPlaces = oData;
				}
					
				
				// A new adapter replaces the old one each time, so setPlaces fills an empty list.
				oPlaceAdapter = new PlaceAdapter(oActivity);
                oPlaceAdapter.setFilterChangeListener(MapFragment.this);
				((ListView)_view.findViewById(R.id.lstPlaces)).setAdapter(oPlaceAdapter);
                setPlaces();
				// Opens the list panel; this has effect only while listPlacesVisible is still
				// false.
				MapFragment.this.showListPlaces(true);
			}
		});
	}
	
	private void showFirstItem(boolean bShow) {
		
		_view.findViewById(R.id.llFirstPlace).setVisibility(bShow ? View.VISIBLE :  View.GONE);
	}
	
	
	
	private void addMyPositionMarker() {
		   
		// When no position is known yet, one is read first.
		if(_location == null) 
			_location = getLocation();
		
			myLocationMarker = _map.addMarker(new MarkerOptions()
			.position(_location)
			.icon(BitmapDescriptorFactory.fromResource(R.drawable.localizacion)));
	}
	private void setPlaces() {
		
		
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		// Clearing the map also removes the own-position marker, so it is added again right away
		// and myLocationMarker points to the new one.
		_map.clear();
		addMyPositionMarker();
		mapMarkers = new HashMap<String, Integer>();
		if(_lstPlaces != null && _lstPlaces.size() > 0) {
			
			getPlacesByFilter();
			
			// Marker ids resolve through mapMarkers to indices in _lstPlaces.
			_map.setOnInfoWindowClickListener(new OnInfoWindowClickListener() {
				
				@Override
				public void onInfoWindowClick(Marker oMarker) {
					
					goDetailPlace(_lstPlaces.get(mapMarkers.get(oMarker.getId())));
					
				}
			});	
			
			// Null entries, such as the two appended by getPlacesByFilter, and places without a
			// position get no marker.
			for(Place oPlace : _lstFilteredPlaces) {
				Marker oMarker;
				if(oPlace != null && oPlace.getPosition() != null) {
				    oMarker = _map.addMarker(new MarkerOptions()
					.position(new LatLng(oPlace.getPosition().getLatitude() ,oPlace.getPosition().getLongitude()))
					.icon(BitmapDescriptorFactory.fromResource(oPlace.getIsBabyzone() ? R.drawable.pin_bz : R.drawable.pin_fs))
					.snippet(oPlace.getCategory())
					.title(oPlace.getName()));
					
				// indexOf finds the place by equality in _lstPlaces; the bounds include every
				// marker placed.
				mapMarkers.put(oMarker.getId(), _lstPlaces.indexOf(oPlace));
				builder.include(oMarker.getPosition());
				}
				
				
			}
	
			// The size counts the two null entries too: one babyzone kept gives [p, null, null],
			// and getFirstPlace removes p, leaving [null, null], which still goes to the adapter
			// because its size is 2.
			if(_lstFilteredPlaces.size() > 0) {
				final Place oFirstPlace = getFirstPlace(_lstFilteredPlaces);
				setFirstPlace(oFirstPlace);
				if(_location != null) {
					oPlaceAdapter.setGeoPoint(new ParseGeoPoint(_location.latitude, _location.longitude));
				}
				if(_lstFilteredPlaces.size() > 1) 
					oPlaceAdapter.addPlaces(_lstFilteredPlaces);
				oPlaceAdapter.notifyDataSetChanged();
				((ListView)_view.findViewById(R.id.lstPlaces)).setSelection(1);
				
				// Only the search-button path refits the camera to the markers; other paths leave
				// it on the device position or wherever the user moved it.
				if(!_shouldSearch) {
					final LatLngBounds bounds = builder.build();
					
					try {
	                    // If a 200-pixel padding throws, the call is retried with zero padding; a
	                    // second failure is ignored.
	                    _map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 200));
	                } catch(Exception ex) {
	                	ex.printStackTrace();
	                	try {
	                		_map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 0));
	                	} catch(Exception ex2) {
	                		
	                	}
	                }
				}
			} else {
				// Nothing passed the filter, so the first-place card stays hidden.
				showFirstItem(false);
			}
		}
		// Ends the loading shown by reportPlaces; with no places at all, the map keeps only the
		// own marker.
		Utils.showLoading(oActivity, false);
	}
	/**
	 * Requires oPlaceAdapter, whose contents are cleared before the list is rebuilt.
	 */
	private void getPlacesByFilter() {
		
		if(_lstFilteredPlaces == null)
			_lstFilteredPlaces = new ArrayList<Place>();
			
		_lstFilteredPlaces.clear();
		oPlaceAdapter.clear();
		
		for(Place oPlace: _lstPlaces) {
			
			// With _filterShowAll false, only babyzones are kept; otherwise every place is copied.
			if(!_filterShowAll) {
				if(_filterShowAll || oPlace.getIsBabyzone())
					_lstFilteredPlaces.add(oPlace);
			}
			else
				_lstFilteredPlaces.add(oPlace);
		}
			
		if(_lstFilteredPlaces.size() > 0) {
			// Two null entries are appended after the places whenever any remain; the marker and
			// first-place code skip nulls.
			_lstFilteredPlaces.add(null);
		    _lstFilteredPlaces.add(null);
		}
	}

	/**
	 * Picks the place shown first: babyzones are preferred over other places,
	 * and among places of the same kind the lower one by compareTo wins.
	 * The chosen place is removed from the list.
	 */
	private Place getFirstPlace(List<Place> arPlaces) {
		
		// Example: for A (not a babyzone), then babyzones B and C where B.compareTo(C) is 1, A is
		// taken first, B replaces it as a babyzone, and C replaces B; C is removed and returned. A
		// compareTo result other than exactly 1 keeps the current choice.
		Place oFirstPlace = null;
		for(Place oPlace : arPlaces) {
			if(oPlace != null) {
				if(oFirstPlace == null)
					oFirstPlace = oPlace;
				else {
					if((!oFirstPlace.getIsBabyzone() && !oPlace.getIsBabyzone())||
				     oFirstPlace.getIsBabyzone() && oPlace.getIsBabyzone()) {
						if(oFirstPlace.compareTo(oPlace) == 1)
							oFirstPlace = oPlace;
					} else {
						if(!oFirstPlace.getIsBabyzone() && oPlace.getIsBabyzone())
							oFirstPlace = oPlace;
					}
				}
					
			}
		}
		
		// Null is returned, and nothing is removed, when the list holds only nulls.
		if(oFirstPlace != null)
			arPlaces.remove(oFirstPlace);
		return oFirstPlace;
	}
	private void setFirstPlace(final Place oPlace) {
		
		if(oPlace != null) {
			// Shows the card and then fills it; babyzone names get the darkBlue color and other
			// places the PlaceBorderBabyzone color.
			showFirstItem(true);
			_view.findViewById(R.id.incFirstPlace)
			.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// A tap on the card while the panel is collapsed expands it to 0.4; a tap
					// while it is expanded opens the detail screen.
					if(isExpanded) 
						goDetailPlace(oPlace);
					else
						((SlidingUpPanelLayout)_view.findViewById(R.id.sliding_layout)).expandPane(0.4f);
						
				}
			});
			
			((TextView)_view.findViewById(R.id.lblFirstPlaceName))
			    .setText(oPlace.getName());
		
			((TextView)_view.findViewById(R.id.lblFirstPlaceName))
			    .setTextColor(getResources().getColor((oPlace.getIsBabyzone() ? R.color.darkBlue : R.color.PlaceBorderBabyzone)));
			
			((TextView)_view.findViewById(R.id.lblFirstPlaceCategory))
			    .setText(oPlace.getCategory());
			
			// The distance label is set only when both positions are known; otherwise it keeps its
			// previous text.
			if(oPlace.getPosition() != null && _location != null) {
				final ParseGeoPoint oGeoPoint = new ParseGeoPoint(_location.latitude,_location.longitude);
			    ((TextView)_view.findViewById(R.id.lblFirstPlaceDistance))
			       .setText(Utils.formatDistance(oGeoPoint, oPlace.getPosition()));
			}
			
			((TextView)_view.findViewById(R.id.lblFirstPlaceAddress)).setText(oPlace.getAddress());
			
			// This image view is looked up in the activity's view hierarchy, not in _view.
			ImageView imgFirstPlace = (ImageView)oActivity.findViewById(R.id.imgFirstPlace);
			Utils.setBGPlaceShape(Color.WHITE, imgFirstPlace);

			Drawable stub = Utils.getStubImage(getResources());
			
			// The stub drawable is shown while loading, on failure and for an empty URI; loaded
			// bitmaps pass through Utils.getPlaceBitmap before display.
			ImageLoader.getInstance().displayImage(oPlace.getPicture(), imgFirstPlace,new DisplayImageOptions.Builder()
		    .displayer(new BitmapDisplayer() {
				
				@Override
				public void display(Bitmap bitmap, ImageAware imageAware,LoadedFrom loadedFrom) {
					Bitmap output = Utils.getPlaceBitmap(bitmap);
					imageAware.setImageBitmap(output);
				}
			})
		    .showImageOnLoading(stub) 
            .showImageOnFail(stub) 
            .showImageForEmptyUri(stub)
            .build());
			
			// A missing value counts as 0.0 for the five hearts.
			double dblvalue = (oPlace.getValue() != null ? oPlace.getValue().doubleValue() : 0.0);
			Utils.setValueHearts(oActivity,
				    (ImageView)_view.findViewById(R.id.imgFirstPlaceHeart1),
				    (ImageView)_view.findViewById(R.id.imgFirstPlaceHeart2),
				    (ImageView)_view.findViewById(R.id.imgFirstPlaceHeart3),
				    (ImageView)_view.findViewById(R.id.imgFirstPlaceHeart4),
				    (ImageView)_view.findViewById(R.id.imgFirstPlaceHeart5),
				    dblvalue, true);
		} else {
			showFirstItem(false);
		}
		
		
	}
	
	
	@Override
	public void onStart() {
		_map = oMapFragment.getMap();
		
		// The built-in zoom, my-location button and location dot are turned off; the own position
		// is shown by the custom marker and btnMyLocation instead.
		_map.getUiSettings().setZoomControlsEnabled(false);
		_map.getUiSettings().setMyLocationButtonEnabled(false);
		_map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		_map.setMyLocationEnabled(false);
		// Listeners are set before centerLocation, so the camera change it triggers reaches
		// onCameraChange and starts the first query.
		setEventMap();
		centerLocation(true);
		super.onStart();
	}
	
	/**
	 * Handles one fix: stores it in _location and in MainActivity, recenters without re-reading,
	 * then unregisters itself. When oActivity is null the fix is dropped, but the listener still
	 * unregisters.
	 */
	private class MyLocationListener implements LocationListener {

		  @Override
		  public void onLocationChanged(Location location) {
			  if(oActivity != null) {
			      _location = new LatLng(location.getLatitude(), location.getLongitude());
			      ((MainActivity)oActivity).setMyLatlng(location.getLatitude() +"," +location.getLongitude());
			      centerLocation(false);
			  }
			  oService.removeUpdates(this);
		  }

		@Override
		public void onProviderDisabled(String provider) {
			
			
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	}
	
	private void showListPlaces(boolean bShow) {
	  
		// listPlacesVisible is static and set only to true here, so once it is set, later calls
		// with true do nothing and calls with false collapse the panel.
		if(bShow && !listPlacesVisible) {
			listPlacesVisible = true;
			MainTabsFragment.openHeader(true, false);
			((SlidingUpPanelLayout)_view.findViewById(R.id.sliding_layout)).expandPane(0.4f);
		} else if (!bShow && listPlacesVisible) {
			((SlidingUpPanelLayout)_view.findViewById(R.id.sliding_layout)).collapsePane();
		}
	}

	private void setOnShaker() {
		// Shake
        new Shaker(oActivity, 2.6d, 1000, this); // <- set this
		                                      // fragment as Shaker
		                                      // Callback
	}
	
	@Override
	public void shakingStarted() {
		
	}

	@Override
	public void shakingStopped() {
		// Any exception, for example from _lstPlaces still being null before the first query, is
		// swallowed, so the shake is ignored.
		try {
			// A random place opens only for a logged-in user, when no shake screen is open, the
			// map view is on screen and the Place tab is current.
			if(MainActivity.isLogged() && !_shakingShow && _view.isShown() && MainTabsFragment.currentTab == MainTabsFragment.tab.Place) {
				ArrayList<Place> lstPlaceNoFavorite = new ArrayList<Place>();
				for(Place oPlace : _lstPlaces) {
					if(oPlace != null && !Utils.getIsPlaceSaved(oActivity, oPlace))
						lstPlaceNoFavorite.add(oPlace);
				}
				
				if(lstPlaceNoFavorite.size() > 0) {
					Random oRandom = new Random();
					// nextInt(n) gives 0 to n-1, so with 3 unsaved places the index is 0, 1 or 2.
					int iNumPlace = oRandom.nextInt(lstPlaceNoFavorite.size());
					MainActivity.currentPlace = lstPlaceNoFavorite.get(iNumPlace);
					
					// Set before launching, so further shakes do nothing until onActivityResult
					// clears it.
					_shakingShow = true;
					Intent oIntent = new Intent(oActivity, PlaceShakingActivity.class).putExtra("MY_POSITION",((MainActivity)oActivity).getMyLatlng());
				    startActivityForResult(oIntent,ACTIVITY_RESULT_PLACE_SHAKING);
				}
			}
		} catch(Exception ex) {
			
		}
			
	}
	
	@Override
	public void onActivityResult(int iRequestCode, int iResultCode, Intent oData) {
		super.onActivityResult(iRequestCode, iResultCode, oData);
		// Closing the shake screen re-enables shakes; returning from the location settings
		// rechecks the provider.
		if(iRequestCode == ACTIVITY_RESULT_PLACE_SHAKING) {
			_shakingShow = false;
		} else if (iRequestCode == ACTIVITY_RESULT_LOCATION ) {
			callManagerIfNecessary();
		}
	}
	
	private void showLocationBtn(boolean bShow) {
		
		// Fades the button over 250 ms by animating its alpha to 1 or 0.
		ObjectAnimator.ofFloat(_view.findViewById(R.id.btnMyLocation),"alpha", 
				bShow ? 1f : 0f).setDuration(250).start();
	}
	
	private void showSearchInLocationBtn(boolean bShow) {
	
		ObjectAnimator.ofFloat(_view.findViewById(R.id.btnSearchInLocation),"alpha", 
				bShow ? 1f : 0f).setDuration(250).start();
	}

	@Override
	public void onPanelSlide(View panel, float slideOffset) {
		// Offsets below 0.4 snap the panel back to 0.4 and are handled as an expansion, once until
		// the panel collapses, so the panel never rests lower than that.
		if(slideOffset < 0.4f) {
			((SlidingUpPanelLayout)_view.findViewById(R.id.sliding_layout)).expandPane(0.4f);
			if(!isExpanded)
				onPanelExpanded(panel);
		}
		else {

			// The header opens when the offset has dropped since the last event: a previous 0.9 is
			// stored as 0.3, and a current 0.8 gives 0.2, so 0.3 > 0.2 opens it. The initial value
			// of 1 makes the first comparison open it.
			MainTabsFragment.openHeader(prevMovement > (slideOffset - 0.6),true);
			prevMovement = slideOffset - 0.6f;
			
			// Rounding to one decimal makes this match for offsets from about 0.95 to 1.05. For
			// example, an offset of 0.96 gives 0.36, which rounds to 0.4. It collapses once until
			// the panel expands again.
			if(isExpanded && Math.round(prevMovement * 10) / 10f == 0.4f) 
				onPanelCollapsed(panel);
			
		}
		
	}

	@Override
	public void onPanelCollapsed(View panel) {
		isExpanded = false;
		MainTabsFragment.openHeader(false,false);
		// Scrolls back by a sixth of the screen height, undoing the shift from expanding or
		// anchoring; on a 1920-pixel screen that is 320 pixels.
		_map.animateCamera(CameraUpdateFactory.scrollBy(0, -getResources().getDisplayMetrics().heightPixels / 6));
		showLocationBtn(true);
		showSearchInLocationBtn(true);
	}

	@Override
	public void onPanelExpanded(View panel) {
		// Set first, so onPanelSlide will not call this again until the panel collapses.
		isExpanded = true;
		((SlidingUpPanelLayout)_view.findViewById(R.id.sliding_layout)).expandPane(0.4f);
		// Scrolls by plus heightPixels/6, which onPanelCollapsed reverses with the negative
		// amount.
		_map.animateCamera(CameraUpdateFactory.scrollBy(0, getResources().getDisplayMetrics().heightPixels / 6));
		MainTabsFragment.openHeader(true,false);
		
		showLocationBtn(false);
		showSearchInLocationBtn(false);
	}

	@Override
	public void onPanelAnchored(View panel) {
		// Same state change as onPanelExpanded, without re-expanding the panel to 0.4.
		isExpanded = true;
		MainTabsFragment.openHeader(true,false);
		
		_map.animateCamera(CameraUpdateFactory.scrollBy(0, getResources().getDisplayMetrics().heightPixels / 6));
		showLocationBtn(false);
		showSearchInLocationBtn(false);
	}

	@Override
	public void onFilterChanged(TypeFilter filter) {
		// Any filter other than ALL shows babyzones only; setPlaces redraws from the cached
		// _lstPlaces without a new query.
		_filterShowAll = (filter == TypeFilter.ALL);
		setPlaces();
		
	}
}
