/*
 * Fills a place detail screen for the static `place`, falling back to `MainActivity.currentPlace`,
 * with a fixed map preview and marker, the place fields, offer buttons, a heart rating and up to
 * three comments. `onAttach` keeps the host `PlaceActivity`, `onCreateView` inflates the layout,
 * and `onActivityCreated` leaves full screen and calls `getExtras`. `getExtras` either only
 * requests comments (the shaking path) or calls `formPopulate`, which draws everything and fires a
 * comments request whose answer arrives in `placeCommentsResult`. Actions that need a logged-in
 * user store `currentAction`, open `LoginToActivity`, and `onActivityResult` repopulates the form
 * and replays the click.
 */
package br.com.normerio.Babyzone.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.normerio.Babyzone.ApplicationGoogleAnalytics;
import br.com.normerio.Babyzone.R;
import br.com.normerio.Babyzone.activity.LoginToActivity;
import br.com.normerio.Babyzone.activity.MainActivity;
import br.com.normerio.Babyzone.activity.PlaceActivity;
import br.com.normerio.Babyzone.activity.RatePlaceActivity;
import br.com.normerio.Babyzone.interfaces.IconnectionError;
import br.com.normerio.Babyzone.model.Comment;
import br.com.normerio.Babyzone.model.Place;
import br.com.normerio.Babyzone.model.PlaceComments;
import br.com.normerio.Babyzone.model.User;
import br.com.normerio.Babyzone.model.interfaces.IplaceComments;
import br.com.normerio.Babyzone.utils.Synchronize;
import br.com.normerio.Babyzone.utils.Utils;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.parse.ParseGeoPoint;
import com.parse.ParseUser;

/**
 * Shows the details of a place: map, offers, rating and the latest comments.
 */
public class PlaceFragment extends Fragment implements IplaceComments, ViewTreeObserver.OnScrollChangedListener, IconnectionError{

	
	/**
	 * Static, so it outlives this fragment instance; `getExtras` copies
	 * `MainActivity.currentPlace` only when this is null, and the offer click handlers read it
	 * through the class name.
	 */
	public static Place place;
	/**
	 * Static result of the last successful comments load, stored by `placeCommentsResult` and read
	 * by `setComments`.
	 */
	public static PlaceComments placeComments;
	
	/**
	 * Cached saved state, refreshed only by `setStatusBtnSavePlace`; the save click reads it to
	 * choose between adding and removing the favorite.
	 */
	private boolean _placeIsSaved;
	/**
	 * Read from the FROM_SHAKING flag in `getExtras`. It decides whether a comments result opens
	 * the full list, and `showComments` passes it on.
	 */
	private boolean _fromShaking;
	
	/**
	 * Root view inflated in `onCreateView`; every view lookup in this fragment goes through it.
	 */
	private View _view;
	/**
	 * Host activity, cast in `onAttach` and again in `onCreateView` if still unset; the cast
	 * requires the host to be a `PlaceActivity`.
	 */
	private PlaceActivity oActivity;
	/**
	 * Set by `setMap`. It stays null when that fails, which is why `formPopulate` and
	 * `setEventMapClick` check it.
	 */
	private GoogleMap _map;
	
	/**
	 * Actions that send a logged-out user to the login screen first.
	 */
	private enum Action{
		COMMENT, RATE, SAVE
	}
	
	/**
	 * Records which action started the login, so `onActivityResult` can click the matching button
	 * again once the login succeeds.
	 */
	private Action currentAction = null;
	
	/**
	 * Logs the screen view and makes sure `oActivity` is set, then sets the title and inflates the
	 * layout. The `false` lets the fragment manager attach the view. Any exception is logged, and
	 * null is returned.
	 */
	@Override
	public View onCreateView(LayoutInflater oInflater, ViewGroup oContainer, Bundle oSavedInstanceState) {
		View oReturn = null;

		ApplicationGoogleAnalytics.sendScreenViewGoogle(getActivity(), "Places");
		
		if (oActivity==null)
			oActivity = (PlaceActivity)getActivity();
		
		try {
			oActivity.setTitle(R.string.Title_main);
		
			oReturn = oInflater.inflate(R.layout.fragment_place, oContainer, false);
			_view = oReturn;

		} catch (Exception e) {
			Log.e("Babyzone",e.getMessage());
		}
		
		
		return oReturn;
	}
	
	/**
	 * Runs before `onCreateView`, so `oActivity` is normally already set there; a host that isn't
	 * a `PlaceActivity` throws `ClassCastException`.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		oActivity = (PlaceActivity) activity;
	}
	
	/**
	 * Runs after `onCreateView`, so `_view` exists when `getExtras` uses it. The window flags drop
	 * full screen before the content is shown.
	 */
	@Override
	public void onActivityCreated(Bundle oSavedInstanceState) {
		super.onActivityCreated(oSavedInstanceState);

		oActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		oActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		
		getExtras();
	}
	
	/**
	 * Shows the loading indicator first. On the shaking path only a `PlaceComments` request is
	 * started and the form is not populated, so this method does not hide the indicator itself;
	 * `formPopulate` hides it on the other path.
	 */
	private void getExtras(){

		Utils.showLoading(_view, true);
		
		if (place==null)
			place = MainActivity.currentPlace;

		
		_fromShaking = Utils.getExtraBoolean(this, "FROM_SHAKING");
		
		if (_fromShaking)
			placeComments = new PlaceComments(this, place);
		else
			formPopulate();
	}
	
	/**
	 * Falls back to an empty header title when there is no place or it has no name.
	 */
	private void setTitlePlace(){
		String sTitle = (place!=null && place.getName() !=null) ? place.getName() : "";
		oActivity.setHeader(sTitle, true);
	}
	
	/**
	 * Map and fonts are set up first, and the comments block is put into its "no comments" state
	 * until `placeCommentsResult` fills it. Then the fields, buttons and listeners are set, the
	 * content is shown and loading is hidden. `onActivityResult` also calls this after a
	 * successful login.
	 */
	private void formPopulate(){
		
		setMap();
		setFonts();
		
		_view.findViewById(R.id.lblPlaceNoComments).setVisibility(View.VISIBLE);
		_view.findViewById(R.id.llPlaceComments).setVisibility(View.GONE);
		_view.findViewById(R.id.btnPlaceShowMoreComments).setVisibility(View.GONE);
		
		if (place!=null) {
			
			setTitlePlace();
						
			// Without a map (setMap failed) the place shows no map position.
			if (place.getPosition()!=null && _map!=null){
				LatLng oPos = new LatLng(
						place.getPosition().getLatitude(), 
						place.getPosition().getLongitude()
				);

				// Zoom level 16 frames the street around the place.
				CameraUpdate oCameraUpdate = CameraUpdateFactory.newLatLngZoom(oPos, 16);
				_map.moveCamera(oCameraUpdate);
				// The marker icon is `pin_bz` for Babyzone places and `pin_fs` for all others.
				_map.addMarker(
					new MarkerOptions()
					.position(oPos)
					.icon(BitmapDescriptorFactory.fromResource(place.getIsBabyzone() ? R.drawable.pin_bz : R.drawable.pin_fs))
				);
					
			}
			
			TextView lblPlaceNameContent = (TextView) _view.findViewById(R.id.lblPlaceNameContent);
			lblPlaceNameContent.setText(Utils.getStringValue(place.getName()));
			
			TextView lblPlaceCategoryContent = (TextView) _view.findViewById(R.id.lblPlaceCategoryContent);
			lblPlaceCategoryContent.setText(Utils.getStringValue(place.getCategory()));

			TextView lblPlaceDistanceContent = (TextView) _view.findViewById(R.id.lblPlaceDistanceContent);
			// `getDistance` returns an empty string when the current position can't be read.
			lblPlaceDistanceContent.setText(getDistance());
			
			TextView lblPlaceAddressContent = (TextView) _view.findViewById(R.id.lblPlaceAddressContent);
			lblPlaceAddressContent.setText(Utils.getStringValue(place.getAddress()));
			
			TextView lblPlaceDescriptionContent = (TextView) _view.findViewById(R.id.lblPlaceDescriptionContent);
			lblPlaceDescriptionContent.setText(Utils.getStringValue(place.getDescriptionPlace()));
			
			// A null or blank schedule, for example "   ", which trims to length 0, hides both the
			// schedule text and its label.
			if (place.getSchedule()!=null && place.getSchedule().trim().length()>0){
				TextView lblPlaceScheduleContent = (TextView) _view.findViewById(R.id.lblPlaceScheduleContent);
				lblPlaceScheduleContent.setText(Utils.getStringValue(place.getSchedule()));
			}else{
				_view.findViewById(R.id.lblPlaceScheduleContent).setVisibility(View.GONE);
				_view.findViewById(R.id.lblScheduleContent).setVisibility(View.GONE);
			}
			
			// The header image is found through the activity. `default_cell_detail` is shown while
			// loading, on failure and for an empty URI, and the result is cached on disk and in
			// memory.
			ImageView imPicture = (ImageView) oActivity.findViewById(R.id.imgPlaceTop);
			ImageLoader.getInstance().displayImage(place.getPicture(), imPicture, 
				new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.default_cell_detail)
					.showImageOnFail(R.drawable.default_cell_detail)
					.showImageForEmptyUri(R.drawable.default_cell_detail)
					.cacheOnDisc(true)
					.cacheInMemory(true)
					.build());
			
			// Each offer button is visible only when `Utils.getStringValue` of its field is not
			// the empty string; the same pattern repeats for the six offers.
			boolean bShowMonitoring = !Utils.getStringValue(place.getMonitoria()).equals("");
			_view.findViewById(R.id.btnMonitoring).setVisibility(bShowMonitoring ? View.VISIBLE : View.GONE);

			boolean bShowRecreation = !Utils.getStringValue(place.getRecreation()).equals("");
			_view.findViewById(R.id.btnRecreation).setVisibility(bShowRecreation ? View.VISIBLE : View.GONE);

			boolean bShowExchanger = !Utils.getStringValue(place.getExchanger()).equals("");
			_view.findViewById(R.id.btnExchanger).setVisibility(bShowExchanger ? View.VISIBLE : View.GONE);

			boolean bShowArmchair = !Utils.getStringValue(place.getArmchair()).equals("");
			_view.findViewById(R.id.btnArmchair).setVisibility(bShowArmchair ? View.VISIBLE : View.GONE);

			boolean bShowCart = !Utils.getStringValue(place.getCart()).equals("");
			_view.findViewById(R.id.btnCart).setVisibility(bShowCart ? View.VISIBLE : View.GONE);

			boolean bShowKidscup = !Utils.getStringValue(place.getKidscup()).equals("");
			_view.findViewById(R.id.btnKidscup).setVisibility(bShowKidscup ? View.VISIBLE : View.GONE);
			
			// Only Babyzone places show the description, sponsor image and offer block. Other
			// places hide them and give the comments block the offer background instead.
			boolean bIsBabyzone = place.getIsBabyzone();
			_view.findViewById(R.id.lblPlaceDescriptionContent).setVisibility(bIsBabyzone ? View.VISIBLE : View.GONE);
			_view.findViewById(R.id.imgSponsor).setVisibility(bIsBabyzone ? View.VISIBLE : View.GONE);
			_view.findViewById(R.id.rlPlaceOffer).setVisibility(bIsBabyzone ? View.VISIBLE : View.GONE);

			if(!bIsBabyzone){
				_view.findViewById(R.id.rlComments).setBackgroundDrawable(oActivity.getResources().getDrawable(R.drawable.bg_place_detail_offer));
			}
			// A place without a value is drawn with 0.0, so all hearts reflect an empty rating.
			setRatePlace((place.getValue()!=null) ? place.getValue().doubleValue() : 0.0);
			
			// loads the comments; the result arrives in placeCommentsResult
			new PlaceComments(this, place);
			
			_view.findViewById(R.id.llOptions).setVisibility(View.VISIBLE);
			
			// Save is styled from the stored saved state, while the value button always starts
			// unselected.
			setStatusBtnSavePlace();
			setStatusBtnValuePlace();
		}
		
		// Runs even when `place` is null, so the buttons always get their listeners.
		setEvents();
		
		showContent(true);

		
		// Registers this fragment so that `onScrollChanged` moves the header image as the scroll
		// view moves.
		_view.findViewById(R.id.scroll).getViewTreeObserver().addOnScrollChangedListener(this);

		Utils.showLoading(_view, false);
	}

	/**
	 * Hiding uses INVISIBLE for the content, which keeps its layout space, but GONE for the header
	 * image.
	 */
	private void showContent(boolean bShow){

		_view.findViewById(R.id.rlContent).setVisibility(bShow ? View.VISIBLE : View.INVISIBLE);
		_view.findViewById(R.id.imgPlaceTop).setVisibility(bShow ? View.VISIBLE : View.GONE);
	}
	
	
	/**
	 * Rebuilds the comments list from `placeComments` on every call; `removeAllViews` keeps a
	 * repeated result from adding duplicate rows.
	 */
	private void setComments(){
		
		LinearLayout llPlaceComments = (LinearLayout) _view.findViewById( R.id.llPlaceComments );
		llPlaceComments.removeAllViews();

		_view.findViewById(R.id.lblPlaceNoComments).setVisibility( (placeComments.hasComments()) ? View.GONE : View.VISIBLE );
		
		TextView btnPlaceShowMoreComments = (TextView) _view.findViewById( R.id.btnPlaceShowMoreComments );
		btnPlaceShowMoreComments.setVisibility(View.GONE);
		
		llPlaceComments.setVisibility( (placeComments.hasComments()) ? View.VISIBLE : View.GONE );

		if (placeComments.hasComments()){

			// The "show more" label appears only above three comments and shows the total count,
			// for example 5 for five comments.
			if(placeComments.getComments().size()>3){
				btnPlaceShowMoreComments.setText(String.format( getString(R.string.btnPlaceShowMoreComments) , String.valueOf(placeComments.getComments().size())));
				btnPlaceShowMoreComments.setVisibility(View.VISIBLE);
			}

			// shows at most the first three comments
			for (int iIndex = 0; iIndex <= ( (placeComments.getComments().size()>=3 ) ? 2 : placeComments.getComments().size() - 1); iIndex++) {
				
				Comment oComment = placeComments.getComments().get(iIndex);
				
				View vComment =  View.inflate(oActivity, R.layout.comment_item_list, null);
				
				// When the comment's user isn't found, the name, children summary and picture keep
				// their layout defaults, and only the text is filled.
				User oUserComment = placeComments.getUserComment(oComment.getUserId());
				if (oUserComment!=null){
					
					((TextView)vComment.findViewById(R.id.lblCommentUsername))
						.setText(
							Utils.getStringValue(oUserComment.getName())
						);

					((TextView)vComment.findViewById(R.id.lblCommentChilds))
						.setText(
							Utils.getStringValue(oUserComment.getResumeChilds())
						);

					oUserComment.setUserImageFacebook((ImageView) vComment.findViewById(R.id.imgCommentUserPicture));
				}					
				
				((TextView)vComment.findViewById(R.id.lblCommentDescription))
					.setText(
						Utils.getStringValue(oComment.getText())
					);

				// The minimum height is in pixels, since `setMinimumHeight` takes a pixel value.
				vComment.setMinimumHeight(120);

				llPlaceComments.addView(vComment);
			}
			
		}
		
	}
	
	
	/**
	 * Draws the value on the five heart images through `Utils.setValueHearts`. It is used both
	 * when populating and when a new rating comes back from `RatePlaceActivity`.
	 */
	private void setRatePlace(double dblValue){

		Utils.setValueHearts(
		oActivity,
			(ImageView) _view.findViewById(R.id.imgPlaceHeartContent1),
			(ImageView) _view.findViewById(R.id.imgPlaceHeartContent2),
			(ImageView) _view.findViewById(R.id.imgPlaceHeartContent3),
			(ImageView) _view.findViewById(R.id.imgPlaceHeartContent4),
			(ImageView) _view.findViewById(R.id.imgPlaceHeartContent5),
			dblValue
		);
	}
	
	/**
	 * Gives the three action buttons the same bold font at size 18.
	 */
	private void setFonts(){
		Utils.setFont((Button)_view.findViewById(R.id.btnSavePlace), "HoratioD Bold.TTF", 18, true);
		Utils.setFont((Button)_view.findViewById(R.id.btnValuePlace), "HoratioD Bold.TTF", 18, true);
		Utils.setFont((Button)_view.findViewById(R.id.btnAddComment), "HoratioD Bold.TTF", 18, true);
	}
	
	/**
	 * Reads the MY_POSITION extra as "lat,lng" text; for example "10.0,20.0" becomes a point at
	 * 10.0 and 20.0, which is measured against the place position. Any exception, such as a
	 * missing extra, too few parts, a non-numeric value or a null place, leaves the empty string.
	 */
	private String getDistance(){
		
		String sReturn = "";
		
		try {
			String sMyPos[] = oActivity.getIntent().getStringExtra("MY_POSITION").split(",");
						
			ParseGeoPoint oPosGeoPoint = new ParseGeoPoint(
				Double.valueOf(sMyPos[0]),
				Double.valueOf(sMyPos[1])
			);

			sReturn = Utils.formatDistance(oPosGeoPoint,place.getPosition());
		} catch (Exception e) {}
		
		return sReturn;
	}
	
	/**
	 * The map fragment is looked up in the activity's fragment manager, not in this fragment's
	 * child manager.
	 */
	private void setMap(){
		try {
			// Zoom controls and all gestures are off, so the map is a fixed preview. Any failure
			// here is swallowed and leaves _map unset; the map's users then skip it.
			_map = ((SupportMapFragment) oActivity.getSupportFragmentManager().findFragmentById(R.id.mapPlace)).getMap();
			_map.getUiSettings().setZoomControlsEnabled(false);
			_map.getUiSettings().setAllGesturesEnabled(false);
			_map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		} catch (Exception e) {}
	}
	
	/**
	 * The detail button is wired only for a place with details and is hidden otherwise.
	 */
	private void setEvents() {
		if (place!=null && place.hasDetail()){
			setEventBtnPlaceDetail();	
		}else{
			_view.findViewById(R.id.btnPlaceDetail).setVisibility(View.GONE);
		}
		
		setEventBtnSavePlace();
		setEventBtnValuePlace();
		setEventBtnMonitoring();
		setEventBtnRecreation();
		setEventBtnExchanger();
		setEventBtnArmchair();
		setEventBtnCart();
		setEventBtnKidscup();
		
		setEventBtnAddComment();
		setEventLblShowMoreComments();
		setEventMapClick();
	}
	
	/**
	 * Does nothing without a map. A tap opens an ACTION_VIEW intent for the maps URL with the
	 * tapped coordinates as `daddr`.
	 */
	private void setEventMapClick(){
		if (_map==null)
			return;
		_map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
			
			@Override
			public void onMapClick(LatLng oLatLng) {
				startActivity(new Intent( Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?&daddr="+oLatLng.latitude+","+oLatLng.longitude)));				
			}
		});
	}

	/**
	 * Always styles the value button as unselected, in pink text, whatever the place's rating.
	 */
	private void setStatusBtnValuePlace(){
		Button btnValuePlace = (Button) _view.findViewById(R.id.btnValuePlace);
		btnValuePlace.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_rounded_unselected));
		btnValuePlace.setTextColor(Color.parseColor("#f37a8b"));
		
	}

	/**
	 * Re-reads the saved state through `Utils.getIsPlaceSaved`. Saved shows `shape_salvo` with
	 * blue "saved" text; not saved shows the unselected shape with pink "save" text.
	 */
	private void setStatusBtnSavePlace(){
		
		_placeIsSaved = Utils.getIsPlaceSaved(oActivity, place);
		
		Button btnSavePlace = (Button) _view.findViewById(R.id.btnSavePlace);
		btnSavePlace.setBackgroundDrawable(getResources().getDrawable((_placeIsSaved) ? R.drawable.shape_salvo : R.drawable.btn_rounded_unselected));
		btnSavePlace.setTextColor(Color.parseColor((_placeIsSaved) ? "#25a9e0" : "#f37a8b"));
		btnSavePlace.setText(getString((_placeIsSaved) ? R.string.btnSavedPlace : R.string.btnSavePlace));
		
	}
	
	private void setEventBtnPlaceDetail() {
		
		_view.findViewById(R.id.btnPlaceDetail).setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View oView) {
				Fragment oFragment = new PlaceDetailFragment();								
				oActivity.setContent(oFragment, "Detail");	
			}
		});
	}
	
	/**
	 * A logged-in user toggles the favorite through `Synchronize`, and the button is restyled by
	 * re-reading the saved state. Without a user, SAVE is recorded and the login screen opens.
	 */
	private void setEventBtnSavePlace(){
		
		_view.findViewById(R.id.btnSavePlace).setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View oView) {
				
				if (ParseUser.getCurrentUser()!=null){
					
					if (!_placeIsSaved) 
			        	Synchronize.addFavorite(oActivity, place);
					else
						Synchronize.removeFavorite(oActivity, place);
			        
					setStatusBtnSavePlace();
					
				}else{
					
					Intent oIntent = new Intent(oActivity, LoginToActivity.class);
					oIntent.putExtra("REBOOT", true);
					oIntent.putExtra("LOGIN_TO_TITLE", oActivity.getString(R.string.lblLoginToCommentTitle));
					oIntent.putExtra("LOGIN_TO_DESCRIPTION", oActivity.getString(R.string.lblLoginToCommentDescription));
					
					currentAction = Action.SAVE;
					startActivityForResult(oIntent, LoginToActivity.LOGIN_TO_REQUEST);
				}
			}
        });
	}
	
	/**
	 * Rating first needs a connection. Without one, the connection error is shown with this
	 * fragment as its callback. With a connection, a logged-in user opens `RatePlaceActivity`, and
	 * anyone else is sent to log in with RATE recorded.
	 */
	private void setEventBtnValuePlace(){

		_view.findViewById(R.id.btnValuePlace).setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View oView) {
				
				if (Utils.checkInet(oActivity)){
					if (ParseUser.getCurrentUser()!=null){
						Intent oIntent = new Intent(oActivity, RatePlaceActivity.class);
						startActivityForResult(oIntent, RatePlaceActivity.ACTIVITY_RESULT_RATE_PLACE);
					}else{
						Intent oIntent = new Intent(oActivity, LoginToActivity.class);
						oIntent.putExtra("REBOOT", true);
						oIntent.putExtra("LOGIN_TO_TITLE", oActivity.getString(R.string.lblLoginToCommentTitle));
						oIntent.putExtra("LOGIN_TO_DESCRIPTION", oActivity.getString(R.string.lblLoginToCommentDescription));
						
						currentAction = Action.RATE;
						startActivityForResult(oIntent, LoginToActivity.LOGIN_TO_REQUEST);
					}
				}else{
					Utils.showErrorConnection(PlaceFragment.this, _view);
				}
			}
		});
	}
	
	/**
	 * Each offer button opens a `PlaceOffersFragment` with the place description plus one
	 * offer-specific key. Monitoring and recreation null-check inline, while the four others use
	 * `Utils.getStringValue`.
	 */
	private void setEventBtnMonitoring(){
		
		_view.findViewById(R.id.btnMonitoring).setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View oView) {
				String sMonitoring = (PlaceFragment.place.getMonitoria()!=null) 
					? PlaceFragment.place.getMonitoria() 
					: "";
				
				Fragment oFragment = new PlaceOffersFragment();
				Bundle oBundle = new Bundle();
				oBundle.putString("PLACE_DESCRIPTION", PlaceFragment.place.getDescriptionPlace());
				oBundle.putString("PLACE_MONITORING", sMonitoring);
				oFragment.setArguments(oBundle);
				
				oActivity.setContent(oFragment, "MONITORIA");	
			}
		});
	}

	private void setEventBtnRecreation(){
		
		_view.findViewById(R.id.btnRecreation).setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View oView) {
				String sRecreation = (PlaceFragment.place.getRecreation()!=null) 
					? PlaceFragment.place.getRecreation() 
					: "";
				
				Fragment oFragment = new PlaceOffersFragment();
				Bundle oBundle = new Bundle();
				oBundle.putString("PLACE_DESCRIPTION", PlaceFragment.place.getDescriptionPlace());
				oBundle.putString("PLACE_RECREATION", sRecreation);
				oFragment.setArguments(oBundle);
				
				oActivity.setContent(oFragment, "RECREATION");	
			}
		});
	}	

	private void setEventBtnExchanger(){
		
		_view.findViewById(R.id.btnExchanger).setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View oView) {
				
				String sExchanger = Utils.getStringValue(PlaceFragment.place.getExchanger());
				
				Fragment oFragment = new PlaceOffersFragment();
				Bundle oBundle = new Bundle();
				oBundle.putString("PLACE_DESCRIPTION", PlaceFragment.place.getDescriptionPlace());
				oBundle.putString("PLACE_EXCHANGER", sExchanger);
				oFragment.setArguments(oBundle);

				oActivity.setContent(oFragment, "Exchanger");	
			}
		});
	}
	
	private void setEventBtnArmchair(){
		
		_view.findViewById(R.id.btnArmchair).setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View oView) {
				
				String sArmchair = Utils.getStringValue(PlaceFragment.place.getArmchair());
				
				Fragment oFragment = new PlaceOffersFragment();
				Bundle oBundle = new Bundle();
				oBundle.putString("PLACE_DESCRIPTION", PlaceFragment.place.getDescriptionPlace());
				oBundle.putString("PLACE_ARMCHAIR", sArmchair);
				oFragment.setArguments(oBundle);					
				
				oActivity.setContent(oFragment, "Armchair");	
			}
		});
	}

	private void setEventBtnCart(){
		
		_view.findViewById(R.id.btnCart).setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View oView) {
				
				String sCart = Utils.getStringValue(PlaceFragment.place.getCart());
				Fragment oFragment = new PlaceOffersFragment();
				Bundle oBundle = new Bundle();
				
				oBundle.putString("PLACE_DESCRIPTION", PlaceFragment.place.getDescriptionPlace());
				oBundle.putString("PLACE_CART", sCart);
				oFragment.setArguments(oBundle);					
				
				oActivity.setContent(oFragment, "Cart");	
			}
		});
	}
	
	private void setEventBtnKidscup(){
		
		_view.findViewById(R.id.btnKidscup).setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View oView) {
					
				String sKidscup = Utils.getStringValue(PlaceFragment.place.getKidscup());
				Fragment oFragment = new PlaceOffersFragment();
				Bundle oBundle = new Bundle();
				oBundle.putString("PLACE_DESCRIPTION", PlaceFragment.place.getDescriptionPlace());
				oBundle.putString("PLACE_KIDS_CUP", sKidscup);
				
				oFragment.setArguments(oBundle);					
				
				oActivity.setContent(oFragment, "kidscup");	

			}
		});
	}
	
	/**
	 * A logged-in user goes straight to `AddPlaceCommentFragment`. Otherwise COMMENT is recorded
	 * and the same login screen as for saving and rating opens.
	 */
	private void setEventBtnAddComment(){
		
		_view.findViewById(R.id.btnAddComment).setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View oView) {
				
				if (ParseUser.getCurrentUser()!=null){
				
					Fragment oFragment = new AddPlaceCommentFragment();								
					oActivity.setContent(oFragment, "COMMENT");
					
				}else{
					Intent oIntent = new Intent(oActivity, LoginToActivity.class);
					oIntent.putExtra("REBOOT", true);
					oIntent.putExtra("LOGIN_TO_TITLE", oActivity.getString(R.string.lblLoginToCommentTitle));
					oIntent.putExtra("LOGIN_TO_DESCRIPTION", oActivity.getString(R.string.lblLoginToCommentDescription));
					
					currentAction = Action.COMMENT;
					startActivityForResult(oIntent, LoginToActivity.LOGIN_TO_REQUEST);
				}				
			}
		});		
	}

	private void setEventLblShowMoreComments(){
		
		_view.findViewById(R.id.btnPlaceShowMoreComments).setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View oView) {
				showComments();
			}
		});
	}

	/**
	 * Opens the full comment list and passes on whether this screen came from shaking.
	 */
	private void showComments(){
		Fragment oFragment = new PlaceCommentsFragment();
		Bundle args = new Bundle();
		args.putBoolean("FROM_SHAKING", _fromShaking);
		oFragment.setArguments(args);

		oActivity.setContent(oFragment, "ALLCOMMENTS");
	}	

	/**
	 * A successful rating carries the new value as the RATE_PLACE double, and the hearts are
	 * redrawn. A successful login repopulates the form and replays the stored action. A failed
	 * login shows a connection-error toast, and other result codes are ignored.
	 */
	@Override
	public void onActivityResult(int iRequestCode, int iResultCode, Intent oData) {
		super.onActivityResult(iRequestCode, iResultCode, oData);

		if (iRequestCode == RatePlaceActivity.ACTIVITY_RESULT_RATE_PLACE && iResultCode == RatePlaceActivity.ACTIVITY_RESULT_RATE_PLACE_OK) {
			double dblRatePlace = oData.getExtras().getDouble("RATE_PLACE");
			setRatePlace(dblRatePlace); 
		}
		
		if (iRequestCode == LoginToActivity.LOGIN_TO_REQUEST){
			if (iResultCode == LoginToActivity.ACTIVITY_RESULT_LOGIN_TO_OK){
				formPopulate();
				// repeat the action that required the login
				switch (currentAction) {
					case SAVE:
						_view.findViewById(R.id.btnSavePlace).performClick();
						break;
					case RATE:
						_view.findViewById(R.id.btnValuePlace).performClick();
						break;
					case COMMENT:
						_view.findViewById(R.id.btnAddComment).performClick();
						break;
					default:
						break;
				}
			}else if (iResultCode == LoginToActivity.ACTIVITY_RESULT_LOGIN_TO_FAILED){
				Toast.makeText(oActivity, getString(R.string.lblConnectionError), Toast.LENGTH_LONG).show();
			}			
		}
		
	}

	/**
	 * Called with the outcome of a `PlaceComments` request started here. Only a successful result
	 * is stored and shown; a failed one leaves the "no comments" state from `formPopulate`, and
	 * any exception is swallowed.
	 */
	@Override
	public void placeCommentsResult(boolean bResult, PlaceComments comments) {
		try {
			if (bResult){
				PlaceFragment.placeComments = comments;
				// On the shaking path the full comment list replaces this screen as soon as the
				// comments arrive.
				if (_fromShaking){
					PlaceCommentsFragment oFragment = new PlaceCommentsFragment();
					oActivity.setContent(oFragment,"ALLCOMMENTS");
				}else
					setComments();					
			}
		} catch (Exception e) {}

	}

	/**
	 * `maxOffset` divides a pixel dimension by the screen density, so the comparison uses
	 * density-independent units. Once scrollY passes 1500, offset turns negative and the image is
	 * shifted up by that amount. Between 0 and `maxOffset` the image is left unchanged.
	 */
	@Override
	public void onScrollChanged() {
		// scales and moves the header image as the content scrolls
		float offset = 1500 - _view.findViewById(R.id.scroll).getScrollY();
		float maxOffset = (oActivity.getResources().getDimensionPixelOffset(R.dimen.detail_img_offset)/ oActivity.getResources().getDisplayMetrics().density);
		
		// Duration 0 applies each value at once, so the image follows the scroll with no animation
		// lag.
		if(this.isAdded()){
			if(offset > maxOffset) {
				// This equals offset / maxOffset, so it is always above 1 here. With maxOffset 300
				// and scrollY 0: offset 1500, scale 5. With scrollY 1000: offset 500, scale about
				// 1.67.
				float scale = ((offset - maxOffset)/maxOffset) + 1;
				ObjectAnimator.ofFloat(_view.findViewById(R.id.imgPlaceTop), "scaleY", scale).setDuration(0).start();
				ObjectAnimator.ofFloat(_view.findViewById(R.id.imgPlaceTop), "translationY", scale).setDuration(0).start();
				ObjectAnimator.ofFloat(_view.findViewById(R.id.imgPlaceTop), "scaleX", scale).setDuration(0).start();
			}else{
				if(offset < 0) {
					ObjectAnimator.ofFloat(_view.findViewById(R.id.imgPlaceTop), "translationY", offset).setDuration(0).start();
				}
			}
		}
	}

	/**
	 * `IconnectionError` callback; it does nothing for this screen.
	 */
	@Override
	public void onClickRefresh() {
		
		
	}
	
}
